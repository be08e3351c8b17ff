/*
 * Base class for the app's fragments that bundles dialog handling, API calls and small shared
 * helpers. The openDialog overloads pack options into a Bundle, and showDialog adds a
 * DialogFactory dialog tagged by its DialogType. It shows at most one dialog per type, tracked in
 * mDialogTagHolder until closeDialog or the dialog's dismissal removes it. serverConnect runs
 * CmoaApiTask with mApiHandler, whose callback may close the server-connect dialog and then passes
 * the message to the subclass's callBackApi. Button and input events from a dialog close it before
 * reaching the onDialogClick hooks, and a host activity implementing OnFragmentListener receives
 * load and save failures.
 */
package jp.co.solrodex.cmoatab.fragment.base;

import jp.co.solrodex.cmoatab.R;
import app.ui.widget.OptionDialogFragment;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DialogFactory;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.api.base.AbstractApiAccessor;
import jp.co.solrodex.cmoatab.api.interfaces.IApiDefine;
import jp.co.solrodex.cmoatab.api.util.CmoaApiTask;

import app.preferences.AppPreferences;

public abstract class BaseFragment extends Fragment implements IApiDefine {

    /**
     * Maps each open dialog type to its fragment tag; an entry blocks a second dialog of that type
     * until it is removed.
     */
    private final HashMap<DialogType, String> mDialogTagHolder = new HashMap<>();
    private AppPreferences mSettingManger = null;
    /**
     * Stays null when the host activity does not implement OnFragmentListener, so callers check
     * for null.
     */
    protected OnFragmentListener mOnFragmentListener = null;
    private Handler mPrivateHandler = null;
    /**
     * Starts true; the titled serverConnect overwrites it, and the value persists until the next
     * such call.
     */
    private boolean mIsDismiss = true;
    /**
     * True for 500 ms after eventControl, then reset by mReleaseRunnable.
     */
    private boolean mEventEnabled = false;

    /**
     * Created on the thread that builds the fragment, so API results are delivered there;
     * returning false lets Handler.handleMessage run as well.
     */
    protected Handler mApiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Closes the server-connect dialog before the subclass sees the result, unless the
            // last titled serverConnect asked to keep it open.
            if (mIsDismiss) closeDialog(DialogType.SERVER_CONNECT);
            callBackApi(msg);
            return false;
        }
    });

    private final OptionDialogFragment.OptionDialogListener mDialogClickListener = new OptionDialogFragment.OptionDialogListener() {

        @Override
        public void onClick2(final DialogType pDialogType, final int pClickView) {
            // The dialog closes first, so the hook runs with the type already free to be opened
            // again.
            closeDialog(pDialogType);
            onDialogClick(pDialogType, pClickView);

            switch (pDialogType) {
                default:
                    break;
            }
        }

        @Override
        public void onToggle(DialogType aDialogType, int aViewId, boolean aCheckStatus) {
            // Toggles do not close the dialog, so several options can be changed in one dialog.
            onDialogClick(aDialogType, aViewId, aCheckStatus);
        }

        @Override
        public void onInput(final DialogType pDialogType, final int pClickView, final String pStatus) {
            closeDialog(pDialogType);
            onDialogClick(pDialogType, pClickView, pStatus);
        }

        @Override
        public void onDismiss(final DialogType pDialogType){
            // Clears the entry on dismissal as well, so the same type can be shown again.
            mDialogTagHolder.remove(pDialogType);
        }
    };

    protected abstract void callBackApi(Message msg);

    /**
     * These hooks are empty by default; subclasses override the ones that match the dialogs they
     * open.
     */
    protected void onDialogClick(final DialogType pDialogType, final int pClickView) {

    }

    protected void onDialogClick(final DialogType pDialogType, final int pClickView, final boolean pCheckStatus) {

    }

    protected void onDialogClick(final DialogType pDialogType, final int pClickView, final String pInputString) {

    }

    protected void openDialog(final int pType, final DialogType pDialogType, final String pTitle) {
        // The single string goes into the message slot with a null title, and the dialog is
        // cancelable.
        openDialog(pType, pDialogType, null, pTitle, true);
    }

    protected void openDialog(final int pType, final DialogType pDialogType, final String pTitle, final boolean pCancelable) {
        openDialog(pType, pDialogType, null, pTitle, pCancelable);
    }

    protected void openDialog(final int pType, final DialogType pDialogType, final String pTitle, final String pMessage) {
        openDialog(pType, pDialogType, pTitle, pMessage, true);
    }

    protected void openDialog(final int pType, final DialogType pDialogType, final String pTitle, final String pMessage, final boolean pCancelable) {
        final Bundle bundle = new Bundle();
        bundle.putInt("Type", pType);
        // Only the enum ordinal travels in the bundle, and showDialog turns it back into the
        // DialogType.
        bundle.putInt("DialogId", pDialogType.ordinal());
        bundle.putString("Title", pTitle);
        bundle.putString("Message", pMessage);
        bundle.putBoolean("Cancelable", pCancelable);
        showDialog(bundle);
    }

    protected void openDialog(final int pType, final DialogType pDialogType, final String pTitle, final int[] pBttonArray, final boolean pSingleLine) {
        openDialog(pType, pDialogType, pTitle, pBttonArray, pSingleLine, true);
    }

    protected void openDialog(final int pType, final DialogType pDialogType, final String pTitle, final int[] pBttonArray, final boolean pSingleLine, final boolean pCancelable) {
        final Bundle bundle = new Bundle();
        bundle.putInt("Type", pType);
        bundle.putInt("DialogId", pDialogType.ordinal());
        bundle.putString("Title", pTitle);
        bundle.putIntArray("ButtonIds", pBttonArray);
        bundle.putBoolean("SingleLine", pSingleLine);
        bundle.putBoolean("Cancelable", pCancelable);
        showDialog(bundle);
    }

    /**
     * Choice dialog where pSelectArray lists the options and pInitSelect is the preselected one;
     * no cancelable flag is stored.
     */
    protected void openDialog(final int pType, final DialogType pDialogType, final String pTitle, final int[] pSelectArray, final int pInitSelect) {
        final Bundle bundle = new Bundle();
        bundle.putInt("Type", pType);
        bundle.putInt("DialogId", pDialogType.ordinal());
        bundle.putString("Title", pTitle);
        bundle.putIntArray("ButtonIds", pSelectArray);
        bundle.putInt("ChoiceId", pInitSelect);
        showDialog(bundle);
    }

    private void showDialog(Bundle pBundle) {
        final int ordinal = pBundle.getInt("DialogId", 0);
        final DialogType[] values = DialogType.values();
        // The tag is the fixed prefix plus the type's string form, and closeDialog rebuilds the
        // same tag to find the fragment.
        final String tag = "dialog_tag_base_" + values[ordinal];
        final FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        // A request is dropped while a dialog of its type is tracked, so two quick offline
        // warnings show one dialog.
        if (mDialogTagHolder.get(values[ordinal]) == null) {
            mDialogTagHolder.put(values[ordinal], tag);
            DialogFragment dialog = DialogFactory.create(pBundle, mDialogClickListener);
            FragmentTransaction tra = supportFragmentManager.beginTransaction();
            tra.add(dialog, tag);
            // Allows the add after the activity has saved its state without throwing, but the
            // dialog may be lost on restore.
            tra.commitAllowingStateLoss();
        }
    }

    protected void closeDialog(final DialogType pType) {
        // The entry is removed before the activity checks, so the type is released even when the
        // dialog cannot be dismissed.
        mDialogTagHolder.remove(pType);

        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null) return;
        final DialogFragment optionDialog = (DialogFragment) fm.findFragmentByTag("dialog_tag_base_" + pType);
        if (optionDialog != null) {
            optionDialog.dismiss();
        }
    }

    /**
     * 画面遷移やDialog表示時にUIイベントを無効にする。<br/>
     * 処理後に{@link #isEventEnabled()}をチェックし、イベント非サポートの場合、処理を強制的に終了すること。
     *
     * @see #isEventEnabled()
     */
    protected void eventControl() {
        mEventEnabled = true;
        // The release is posted on the lazily created handler; calling again within 500 ms adds
        // another post, and the first one to fire clears the flag.
        getHandler().postDelayed(mReleaseRunnable, 500);
    }

    private Runnable mReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            mEventEnabled = false;
        }
    };

    protected void serverConnect(final int pType, final AbstractApiAccessor... pApiAccessor) {
        // Shows no progress dialog, and the task still reports to mApiHandler.
        new CmoaApiTask(getContext(), mApiHandler, pType).execute(pApiAccessor);
    }

    protected CmoaApplication getAppication() {
        return CmoaApplication.getInstance();
    }

    protected Handler getHandler() {
        // Created on first use on the calling thread's looper and reused after that.
        if (mPrivateHandler == null) mPrivateHandler = new Handler();
        return mPrivateHandler;
    }

    protected AppPreferences getSettingManager() {
        if (mSettingManger == null) {
            // Cached with the context of the first call.
            mSettingManger = AppPreferences.getInstance(getContext());
        }
        return mSettingManger;
    }

    protected boolean isPhone() {
        return !getAppication().isTabletDevice();
    }

    protected boolean isEventEnabled() {
        return mEventEnabled;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // When the host does not implement OnFragmentListener, the cast failure is only logged
            // and the listener stays null.
            mOnFragmentListener = (OnFragmentListener) activity;
        } catch (ClassCastException e) {
            AppLogger.logDebug(e.toString());
        }
    }

    protected void serverConnect(final int pType, final String pTitle, final boolean pDissmiss, final AbstractApiAccessor... pApiAccessor) {
        mIsDismiss = pDissmiss;
        // Shows a non-cancelable server-connect dialog of type 14, with pTitle as its message,
        // before the task starts.
        openDialog(14, DialogType.SERVER_CONNECT, pTitle, false);
        new CmoaApiTask(getContext(), mApiHandler, pType).execute(pApiAccessor);
    }

    protected void replece(final Fragment pFragment) {
        // Tablets use fragmentContainer and phones use contentContainer.
        final int rid = getAppication().isTabletDevice() ? R.id.fragmentContainer : R.id.contentContainer;
        final FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        // Pops the top back-stack entry before the replace is added, so the new fragment takes its
        // place and the stack depth stays the same.
        supportFragmentManager.popBackStack();
        FragmentTransaction tra = supportFragmentManager.beginTransaction();
        tra.replace(rid, pFragment);
        tra.addToBackStack(null);
        tra.commit();
    }

    protected boolean isOnline() {
        // requireContext throws when the fragment is not attached.
        return AppUtils.isNetworkAvailable(requireContext());
    }

    protected void showOffLineDialog() {
        final String msg = getString(R.string.offlineMessage);
        // Offline dialog of type 2 with the offline string as its message.
        openDialog(2, DialogType.OFFLINE, msg);
    }
    // Check datas migrating
    protected boolean isDataMigrating() {
        // True only when the stored status is exactly "1"; null or any other value gives false.
        return "1".equals(AppPreferences.getInstance(this.getContext()).getChangeStatus());
    }

    // Check datas migrating
    protected boolean isSdMigrating() {
        // Applies the same rule as isDataMigrating to the SD reading status.
        return "1".equals(AppPreferences.getInstance(this.getContext()).getSdReadingStatus());
    }

    /**
     * Implemented by the host activity to learn of load and save failures reported by subclasses.
     */
    public interface OnFragmentListener {

        void onSaveFailed();
        void onLoadFailed();
    }
}

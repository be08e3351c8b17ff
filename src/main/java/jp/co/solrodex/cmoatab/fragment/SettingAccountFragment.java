/*
 * Runs the account settings screen, which shows the user number and login status and drives a
 * multi-step logout. A tap on the logout button opens a three-choice confirm dialog. onDialogClick
 * stores the choice and raises mHasDecidedLogout, then tells the host activity through
 * onDecidedLogout. releaseDevice sends the release request only while that flag is set.
 * callBackApi handles the reply: it either wipes local user data in logoutTask or only releases
 * the database, and then shows the completion dialog, whose button triggers onLogout.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.AppUtils;

import app.cleanup.AesCipher;
import app.cleanup.FileUtils;
import app.cleanup.StoragePaths;

import app.data.DatabaseManager;

import java.io.File;

import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.api.access.ReleaseDeviceApiAccessor;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.api.dto.ReleaseDeviceRequest;
import jp.co.solrodex.cmoatab.api.dto.ReleaseDeviceResponse;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;
import jp.co.solrodex.cmoatab.service.BinBWrapper;
import jp.co.solrodex.cmoatab.viewer.binb.ReaderSettingsManager;

import jp.co.solrodex.cmoatab.R;

import app.tracing.MethodTracer;

public class SettingAccountFragment extends BaseFragment implements View.OnClickListener {
    private static final int SECOND_STORAGE = 1;
    private static final int SELECTION_CANCEL = 2;
    private static final int SELECTION_NO = 1;
    private static final int SELECTION_YES = 0;
    private static final int STANDARD_STORAGE = 0;
    /**
     * Dialog choices in index order, so the position passed to onDialogClick is 0 for yes, 1 for
     * no and 2 for cancel.
     */
    private static final int[] LOGOUT_IDS = {R.string.logoutSelectionYes, R.string.logoutSelectionNo, R.string.logoutSelectionCancel};
    /**
     * Stays null if the host activity does not implement the interface, so every use below
     * null-checks it.
     */
    private OnSettingAccountListener mOnSettingAccountListener = null;
    private int mSelectPosition = 0;
    /**
     * Set only by a yes or no choice in the logout confirm dialog; releaseDevice and
     * cancelReleaseDevice clear it, so each decision sends at most one request.
     */
    private boolean mHasDecidedLogout = false;

    public interface OnSettingAccountListener {
        void onDecidedLogout();

        void onDownloadDelete();

        void onLogout();
    }

    /**
     * Shows the final dialog; its click arrives in onDialogClick as LOGOUT_COMPLETE and calls
     * onLogout on the host.
     */
    private void complete() {
        openDialog(2, DialogType.LOGOUT_COMPLETE, getString(R.string.logoutCompleteMessage), false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLogger.logVerbose("onAttach処理開始");
        // A failed cast is only logged, leaving the listener null rather than failing the attach.
        try {
            this.mOnSettingAccountListener = (OnSettingAccountListener) activity;
        } catch (ClassCastException e) {
            AppLogger.logVerbose("onAttach処理時エラー");
            AppLogger.logDebug(e.toString());
        }
        AppLogger.logVerbose("onAttach処理終了");
    }

    @Override
    protected void callBackApi(Message message) {
        BaseResponse baseResponse = (BaseResponse) message.obj;
        // The reply can arrive after the fragment has been detached, when getString and dialogs
        // would fail.
        if (!isAdded()) {
            return;
        }
        if (baseResponse == null || !baseResponse.isSuccess()) {
            // A null reply is dropped silently, with no error dialog shown.
            if (baseResponse == null) {
                return;
            }
            String message2 = baseResponse.getMessage();
            openDialog(2, DialogType.ERROR_MESSAGE, getString(R.string.errorDialogTitle), message2, false);
        } else if (baseResponse instanceof ReleaseDeviceResponse) {
            if (this.mOnSettingAccountListener != null) {
                this.mOnSettingAccountListener.onDownloadDelete();
            }
            // The stored choice decides how much is removed: 0 (yes) runs the full local wipe in
            // the background, 1 (no) only releases the database and completes at once.
            switch (this.mSelectPosition) {
                case 0:
                    new logoutTask().execute(new Void[0]);
                    return;
                case 1:
                    DatabaseManager.getInstance().releaseDao(getActivity().getApplicationContext());
                    complete();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        // Taps are ignored while isEventEnabled() is true; eventControl() is called before any
        // dialog is opened.
        if (isEventEnabled()) {
            return;
        }
        eventControl();
        if (v.getId() == R.id.logoutButton) {
            AppLogger.logVerbose("アカウント管理:ログアウトボタンタッチイベント開始");
            // Logout is blocked during data or SD migration and when offline, and each case shows
            // its own message; only when all checks pass does the confirm dialog open.
            if (isDataMigrating()) {
                openDialog(2, DialogType.COM_DIALOG_OK, getString(R.string.dataMigratingMessage));
            } else if (isSdMigrating()) {
                AppLogger.logVerbose("アカウント管理:ログアウトボタンタッチイベント終了");
                openDialog(2, DialogType.COM_DIALOG_OK, getString(R.string.sdMigratingMessage));
            } else if (!isOnline()) {
                AppLogger.logVerbose("アカウント管理:ログアウトボタンタッチイベント終了");
                showOffLineDialog();
            } else {
                AppLogger.logVerbose("アカウント管理:ログアウトボタンタッチイベント終了");
                openDialog(10, DialogType.LOGOUT_CONFIRM, getString(R.string.logoutConfirmMessage), LOGOUT_IDS, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logVerbose("onCreateView処理開始");
        View rootView = inflater.inflate(R.layout.layoutSettingAccount, container, false);
        rootView.findViewById(R.id.logoutButton).setOnClickListener(this);
        // 4 is View.INVISIBLE, so the storage row keeps its space in the layout.
        if (getAppication().isSettingItemHidden()) {
            rootView.findViewById(R.id.storageItem).setVisibility(4);
        }
        try {
            TextView tvUserName = (TextView) rootView.findViewById(R.id.accountName);
            TextView tvStatus = (TextView) rootView.findViewById(R.id.accountStatus);
            String strUserId = getSettingManager().getUserNo();
            tvUserName.setText(strUserId);
            int intNewLoginStatus = DatabaseManager.getInstance().getIntSetting(getContext(), "KEY_NEW_LOGIN_STATUS");
            // For example, status 3 with an external login type of "4" shows loginBackend4Label.
            // Status 1 with a blank user number, any other status, and any other login type all
            // leave the label from the layout.
            switch (intNewLoginStatus) {
                case 1:
                    if (AppUtils.isNotBlank(strUserId)) {
                        tvStatus.setText(R.string.newLoginStatus1Label);
                        break;
                    }
                    break;
                case 2:
                    tvStatus.setText(R.string.newLoginStatus2Label);
                    break;
                case 3:
                    String strLoginBackend = getSettingManager().getExternalLoginType();
                    if (AppUtils.isNotBlank(strLoginBackend) && strLoginBackend.equals("1")) {
                        tvStatus.setText(R.string.loginBackend1Label);
                    } else if (AppUtils.isNotBlank(strLoginBackend) && strLoginBackend.equals("2")) {
                        tvStatus.setText(R.string.loginBackend2Label);
                    } else if (AppUtils.isNotBlank(strLoginBackend) && strLoginBackend.equals("3")) {
                        tvStatus.setText(R.string.loginBackend3Label);
                    } else if (AppUtils.isNotBlank(strLoginBackend) && strLoginBackend.equals("4")) {
                        tvStatus.setText(R.string.loginBackend4Label);
                    } else if (AppUtils.isNotBlank(strLoginBackend) && strLoginBackend.equals("5")) {
                        tvStatus.setText(R.string.loginBackend5Label);
                    } else if (AppUtils.isNotBlank(strLoginBackend) && strLoginBackend.equals("6")) {
                        tvStatus.setText(R.string.loginBackend6Label);
                    }
                    break;
            }
        } catch (ExceptionBase ex) {
            AppLogger.logVerbose("onCreateView処理時エラー");
            AppLogger.logError(ex.getErrorCode());
            openDialog(2, ex.getDialogType(), ex.getTitle(getContext()), ex.getLocalizedText(getContext()));
        }
        AppLogger.logVerbose("onCreateView処理終了");
        return rootView;
    }

    @Override
    protected void onDialogClick(DialogType type, int selectPosition) {
        closeDialog(type);
        switch (type) {
            case LOGOUT_CONFIRM:
                // Position 2 is cancel and changes nothing; yes or no is kept for callBackApi and
                // the host is asked to go on.
                if (selectPosition != 2) {
                    this.mSelectPosition = selectPosition;
                    this.mHasDecidedLogout = true;
                    if (this.mOnSettingAccountListener != null) {
                        this.mOnSettingAccountListener.onDecidedLogout();
                        return;
                    }
                    return;
                }
                return;
            case LOGOUT_COMPLETE:
                if (this.mOnSettingAccountListener != null) {
                    this.mOnSettingAccountListener.onLogout();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void cancelReleaseDevice() {
        this.mHasDecidedLogout = false;
    }

    /**
     * Without a prior yes or no in the confirm dialog this does nothing. The flag is cleared right
     * after the request is queued, so a repeat call does not send it twice.
     */
    public void releaseDevice() {
        if (!this.mHasDecidedLogout) {
            return;
        }
        ReleaseDeviceRequest request = new ReleaseDeviceRequest();
        ReleaseDeviceApiAccessor accessor = new ReleaseDeviceApiAccessor(getContext(), request);
        serverConnect(2, getString(R.string.processingMessage), true, accessor);
        this.mHasDecidedLogout = false;
    }

    /**
     * Returns null on success or the localized error text on failure; onPostExecute uses that
     * result to pick between the completion dialog and an error dialog.
     */
    private class logoutTask extends AsyncTask<Void, Integer, String> {
        private DialogType errorDialogType = null;
        private String errorMessage = null;
        private Context appContext = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The application context is taken here on the UI thread, so doInBackground does not
            // touch the activity.
            this.appContext = SettingAccountFragment.this.getActivity().getApplicationContext();
            SettingAccountFragment.this.openDialog(14, DialogType.LOGOUT_PROCESS, SettingAccountFragment.this.getString(R.string.processingMessage), false);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                DatabaseManager.getInstance().releaseDao(this.appContext);
                // The user number in encrypted form is the key used to build every per-user path
                // deleted below.
                String userId = AesCipher.encryptWithDefaultKey(SettingAccountFragment.this.getSettingManager().getUserNo(), 10);
                FileUtils.deleteDownloadContent(StoragePaths.getDatabasePath(userId));
                deleteStorageData(SettingAccountFragment.STANDARD_STORAGE, userId);
                deleteStorageData(SettingAccountFragment.SECOND_STORAGE, userId);
                BinBWrapper.getInstance().cleanAllDataString();
                ReaderSettingsManager.clearSettings(this.appContext);
                return null;
            } catch (ExceptionBase ex) {
                AppLogger.logError(ex.getErrorCode());
                this.errorDialogType = ex.getDialogType();
                this.errorMessage = ex.getTitle(this.appContext);
                return ex.getLocalizedText(this.appContext);
            }
        }

        @Override
        protected void onPostExecute(String errorString) {
            super.onPostExecute(errorString);
            SettingAccountFragment.this.closeDialog(DialogType.LOGOUT_PROCESS);
            if (errorString == null) {
                SettingAccountFragment.this.complete();
            } else {
                SettingAccountFragment.this.openDialog(2, this.errorDialogType, this.errorMessage, errorString, false);
            }
        }

        private void deleteStorageData(int storageType, String userId) {
            // On SDK 30 and above the legacy shelf directory is also removed, so both locations
            // are cleared for the same storage type.
            deleteIfMounted(StoragePaths.getShelfBookDir(storageType, userId));
            if (Build.VERSION.SDK_INT >= 30) {
                deleteIfMounted(StoragePaths.getLegacyShelfDir(storageType, userId));
            }
        }

        /**
         * Errors are logged and swallowed, so a failure on one path does not abort the logout.
         */
        private void deleteIfMounted(String path) {
            try {
                Boolean shouldDelete = false;
                String shelfRoot0 = StoragePaths.getShelfRootFor(SettingAccountFragment.STANDARD_STORAGE);
                // On SDK 30 and above, paths under the standard storage shelf root are deleted
                // without checking the mount state; any other path is deleted only when its
                // storage reports mounted.
                if (Build.VERSION.SDK_INT >= 30 && path.startsWith(shelfRoot0)) {
                    shouldDelete = true;
                } else if (Environment.getExternalStorageState(new File(path)).equals("mounted")) {
                    shouldDelete = true;
                }
                if (shouldDelete.booleanValue()) {
                    FileUtils.deleteDownloadContent(path);
                }
            } catch (ExceptionBase e) {
                AppLogger.logDebug(e.toString());
            }
        }
    }
}

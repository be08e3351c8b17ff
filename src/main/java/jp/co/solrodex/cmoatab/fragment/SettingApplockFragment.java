/*
 * Runs the app-lock setting, a checkbox that mirrors whether a passcode is stored. Checking it
 * opens SettingPasscodeActivity to set one, and unchecking it clears the stored passcode. onResume
 * reloads the state from the database, so after returning from the passcode screen the box shows
 * whether a non-blank passcode now exists, whatever was tapped.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.util.AppLogger;
import app.util.AppUtils;

import app.data.DatabaseManager;

import jp.co.solrodex.cmoatab.activity.SettingPasscodeActivity;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;

import jp.co.solrodex.cmoatab.R;


import app.tracing.MethodTracer;

public class SettingApplockFragment extends BaseFragment implements View.OnClickListener {
    public CheckBox mApplockChk = null;

    @Override
    protected void callBackApi(Message message) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layoutSettingApplock, container, false);
        this.mApplockChk = (CheckBox) rootView.findViewById(R.id.applockCheckbox);
        this.mApplockChk.setButtonDrawable(R.drawable.checkbox);
        this.mApplockChk.setOnClickListener(this);
        if (getAppication().isSettingItemHidden()) {
            // 4 is View.INVISIBLE, so the passcode row keeps its space in the layout.
            rootView.findViewById(R.id.passcodeItem).setVisibility(4);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        currentStatePasscode();
    }

    @Override
    public void onClick(View v) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
        if (isEventEnabled()) {
            return;
        }
        eventControl();
        // The CheckBox has already toggled when onClick runs, so isChecked is the state the user
        // asked for.
        boolean isCheck = this.mApplockChk.isChecked();
        if (isCheck) {
            this.mApplockChk.setChecked(isCheck);
            Intent intent = new Intent(getActivity(), SettingPasscodeActivity.class);
            startActivity(intent);
            return;
        }
        this.mApplockChk.setChecked(isCheck);
        try {
            DatabaseManager.getInstance().setStringSetting(getActivity().getApplicationContext(), "KEY_PASSCODE", null);
        } catch (ExceptionBase ex) {
            AppLogger.logError(ex.getErrorCode());
            if (this.mOnFragmentListener != null) {
                this.mOnFragmentListener.onSaveFailed();
            }
            // If clearing the passcode fails, the box is set back to checked to match the passcode
            // that is still stored.
            this.mApplockChk.setChecked(!isCheck);
        }
    }

    private void currentStatePasscode() {
        String strPasscode = null;
        try {
            strPasscode = DatabaseManager.getInstance().getPassCode2(getActivity().getApplicationContext());
        } catch (ExceptionBase ex) {
            AppLogger.logError(ex.getErrorCode());
            if (this.mOnFragmentListener != null) {
                this.mOnFragmentListener.onLoadFailed();
            }
        }
        // A read failure leaves strPasscode null, so the box shows unchecked after the
        // load-failure callback.
        if (AppUtils.isNotBlank(strPasscode)) {
            this.mApplockChk.setChecked(true);
        } else {
            this.mApplockChk.setChecked(false);
        }
    }
}

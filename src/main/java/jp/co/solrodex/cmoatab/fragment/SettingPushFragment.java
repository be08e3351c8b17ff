/*
 * Shows the push-notification setting screen, whose single toggle row flips a boolean stored
 * through DatabaseManager under the key KEY_PUSH_FLG. A click reads the current flag with
 * getPushRecieveStatus, negates it in setPushRecieveStatus and writes it through changePushStatus
 * and pushStateChanged. Read failures reach the host as onLoadFailed and write failures as
 * onSaveFailed, each logged with the exception's error code. Two helpers check whether this app is
 * an enabled notification listener and open the system app-details screen.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import app.data.DatabaseManager;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;

/**
 * 設定 通知のFragment
 *
 */
public class SettingPushFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layoutSettingPush, container, false);
		view.findViewById(R.id.resIdPushToggle).setOnClickListener(mOnClickListener);
		// On tablets the notice view is set to GONE so it takes no space, while phones keep it as
		// inflated.
		if(getAppication().isTabletDevice()){
			view.findViewById(R.id.resIdPushNotice).setVisibility(View.GONE);;
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the stored flag once the activity exists; a failure is logged and reported to the
		// host, which is null when the activity does not implement OnFragmentListener.
		try {
			DatabaseManager.getInstance().isPushEnabled(getActivity().getApplicationContext());
		} catch (ExceptionBase e) {
			AppLogger.logError(e.getErrorCode());
			if(mOnFragmentListener!=null) mOnFragmentListener.onLoadFailed();
		}
	}

	/**
	 * One listener serves the fragment; only the toggle row id leads to a change and other ids are
	 * ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});
            try {
				if (view.getId() == R.id.resIdPushToggle) {
					// The new stored value is the opposite of the stored flag.
					setPushRecieveStatus();
				}
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException is only logged, with no host callback.
				AppLogger.logError(e.toString());
			} catch (ExceptionBase e) {
				// Only read failures arrive here, because pushStateChanged catches its own write
				// failures and reports them as onSaveFailed.
				AppLogger.logError(e.getErrorCode());
				if(mOnFragmentListener!=null) mOnFragmentListener.onLoadFailed();
			}
		}
	};

	/**
	 * Pushのチェック状態を更新する
	 *
	 * @param pStatus
	 * 	true ： チェック。
	 * 	false ： チェックを外す。
	 */
	private void changePushStatus(final boolean pStatus) {
		pushStateChanged(pStatus);
	}

	private void pushStateChanged(boolean status) {
		// Writes under the fixed key; a failure never reaches the caller but is logged and sent to
		// the host as onSaveFailed.
		try {
			DatabaseManager.getInstance().setBooleanSetting(
                    getActivity().getApplicationContext(),
                    "KEY_PUSH_FLG",
                    status);
		} catch (ExceptionBase e) {
			AppLogger.logError(e.getErrorCode());
			if(mOnFragmentListener!=null) mOnFragmentListener.onSaveFailed();
		}
	}

	/**
	 * プッシュステータスを取得
	 *
	 */
	private boolean getPushRecieveStatus() {
		return DatabaseManager.getInstance().isPushEnabled(getActivity().getApplicationContext());
	}

	/**
	 * プッシュステータスを変更
	 *
	 */
	private void setPushRecieveStatus() {
		// Each click reads the stored value again, so a stored true is written back as false and
		// two clicks restore the original value.
		boolean status = getPushRecieveStatus();
		changePushStatus(!status);
	}

	@Override
	protected void callBackApi(Message pMessage) {
	}


    private boolean isEnabledReadNotification() {
        boolean rtnVal = false;
        // The secure setting holds enabled listener components separated by colons; a null or
        // empty value means none are enabled and the method returns false.
        String enabledNotificationListeners = Settings.Secure.getString(
                getContext().getContentResolver(),
                "enabled_notification_listeners");
        if (enabledNotificationListeners != null) {
            if (!"".equals(enabledNotificationListeners)) {
                String[] list = enabledNotificationListeners.split(":");
                for (String name : list) {
                    // An entry matches when it starts with this app's package name, as in
                    // "<package>/.Listener", and the first match ends the loop.
                    if (name.startsWith(getContext().getPackageName())) {
        rtnVal = true;
                        break;
                    }
                }
            }
        }
        return rtnVal;
    }

	private void jumpAppSetting() {
		// Builds an intent for the system application-details screen, with data set to "package:"
		// plus this app's package name.
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
		// NEW_TASK is needed because the activity is started from the application context, not an
		// activity; NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the
		// history stack and the recents list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		getActivity().getApplicationContext().startActivity(intent);
	}
}

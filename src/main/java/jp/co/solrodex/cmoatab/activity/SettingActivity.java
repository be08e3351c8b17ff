/*
 * Hosts the settings screens, either as one fragment container (single pane) or as a menu
 * container beside a content container (dual pane). On a fresh start, initFragments picks the
 * first fragments from the "fragment_id" intent extra; after that, selectMenuItem swaps content
 * fragments as the menu reports clicks through onItemSelected. The selected item id (fragmentId)
 * and whether the menu was built at startup (settingMenuCall) are saved and restored across
 * recreation, and checkDataMove reopens the saved item. Logging out runs LogoutTask, which clears
 * local state, stops the download process and restarts at EnterActivity.
 */
package jp.co.solrodex.cmoatab.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.data.DatabaseManager.Task;
import app.panel.ApiRequest;
import app.image.ImageLoader;
import jp.co.solrodex.cmoatab.R;
import app.ui.overlay.PopupButtons.ButtonType;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.AppUtils.ScreenName;

import jp.co.solrodex.cmoatab.activity.base.SlideMenuActivity;
import jp.co.solrodex.cmoatab.api.base.BaseResponse;
import jp.co.solrodex.cmoatab.fragment.SettingAboutFragment;
import jp.co.solrodex.cmoatab.fragment.SettingAccountFragment;
import jp.co.solrodex.cmoatab.fragment.SettingApplockFragment;
import jp.co.solrodex.cmoatab.fragment.SettingDldataFragment;
import jp.co.solrodex.cmoatab.fragment.SettingExpirationFragment;
import jp.co.solrodex.cmoatab.fragment.SettingInquireFragment;
import jp.co.solrodex.cmoatab.fragment.SettingLicenseFragment;
import jp.co.solrodex.cmoatab.fragment.SettingMenuFragment;
import jp.co.solrodex.cmoatab.fragment.SettingNewcomicFragment;
import jp.co.solrodex.cmoatab.fragment.SettingPrivacyFragment;
import jp.co.solrodex.cmoatab.fragment.SettingPushFragment;
import jp.co.solrodex.cmoatab.fragment.SettingViewerFragment;
import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;

/**
 * Receives callbacks from the settings fragments and routes them to menu selection, sync, logout,
 * download or error handling in the base activity.
 */
public class SettingActivity extends SlideMenuActivity implements
SettingAboutFragment.OnSettingAboutListener,
SettingMenuFragment.OnSettingMenuItemListener,
BaseFragment.OnFragmentListener,
SettingAccountFragment.OnSettingAccountListener,
SettingInquireFragment.OnSettingInquireListener,
SettingExpirationFragment.OnSettingExpirationListener {
	/**
	 * Runs three steps in order: onPreExecute clears local data on the UI thread, doInBackground
	 * stops the download process, and onPostExecute leaves for the entry screen.
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Void>{
		/**
		 * kill the Download Processes
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Searches the running processes for the one named exactly as below and stops it.
			final ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			for (final ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
				if ("jp.co.solrodex.cmoatab:downloadservice".equals(process.processName)) {
					Process.killProcess(process.pid);
					// At most one process is stopped, because the loop ends at the first matching
					// name.
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// FLAG_ACTIVITY_CLEAR_TOP lets an EnterActivity already in the task be reused with the
			// activities above it removed, and finish() then closes this screen as well.
			final Intent intent = new Intent(getApplicationContext(), EnterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("startup_pass", true);
			intent.putExtra("time_stamp", System.currentTimeMillis());
			// The request code comes from getActivityId, so it depends on the launching extra and
			// the login state (for example 12 when logged in and no fragment_id was given).
			startActivityForResult(intent, getActivityId());
			finish();
		}

		@Override
		protected void onPreExecute() {
		    super.onPreExecute();

		    AppUtils.cancelAllNotifications(getApplicationContext());

			// Clears the settings change status, the thumbnail disk cache, user data and the
			// analytics user id before the background step runs, then sends a push through the
			// outer activity.
			getSettingManager().resetChangeStatus(getApplicationContext());
			getThumbnailManager().clearDiskCache();
			getCmoaAppInstance().clearUserData();
			AppUtils.clearAnalyticsUserId(getApplicationContext());
			SettingActivity.this.sendPushNow();
		}
	}
	// =========================================================================
	// Fields
	// =========================================================================
	public final String fragmentIdKey = "jp.co.solrodex.cmoatab.SettingActivity.fragmentId";
	/**
	 * Bundle key for settingMenuCall; onSaveInstanceState writes it and onCreate reads it back.
	 */
	public final String settingMenuCallKey = "jp.co.solrodex.cmoatab.SettingActivity.mSettingMenuCall";
	/**
	 * Id of the open settings item, where -1 means no item is open. When logged out,
	 * selectMenuItem stores the logged-in ids (7, 9, 10) instead of the menu positions.
	 */
	private int fragmentId = -1;
	/**
	 * Set to true when initFragments builds the menu because no fragment_id was passed; in dual
	 * pane a false value makes Back end the activity with result 8.
	 */
	private boolean settingMenuCall = false;
	/**
	 * Created on first use by getThumbnailManager.
	 */
	private ImageLoader thumbnailManager = null;
	/** Title of the item selected last; the single pane's header shows it while an item is open. */
	private int headerTitleId = R.string.settingTitle;

	// =========================================================================
	// Methods
	// =========================================================================
    @Override
	protected void checkDataMove() {
        AppLogger.logVerbose("onAppStartCheckEnd処理開始");

        super.checkDataMove();

		// 選択したメニュー項目のFragmentを開く
		if ((fragmentId != -1) && (fragmentId != 8)) { // お問い合わせの場合は開かない
			// Reopens the restored item once the base start-up check has run. Id 8 (inquiry) is
			// skipped because selecting it calls finishWithResult(27) and would close the screen
			// again.
			selectMenuItem(fragmentId);
		}

		if (getCmoaAppInstance().isSinglePane()) {
			setHeaderText(R.string.settingHeader);
		}

        AppLogger.logVerbose("onAppStartCheckEnd処理終了");
	}

	/**
	 * ヘッダーボタン構成取得 個別処理
	 */
	@Override
	protected ApiRequest createPanelInfo() {
		// 引数
		Intent intent = getIntent();
		// A missing intent is treated like a missing extra, giving -1.
		int intentFragmentId = (intent != null) ? intent.getIntExtra("fragment_id", -1) : -1;

		// 新刊通知
		if (intentFragmentId == 4) {
			if (getCmoaAppInstance().isSinglePane()) {
				// For id 4 the header is fixed: in single pane it is a text button with the
				// new-comic title, otherwise the icon header with the settings title.
				return new ApiRequest(0, ButtonType.TYPE_TEXT, ButtonType.TYPE_NONE, R.string.newComicSettingTitle);
			}

			return new ApiRequest(0, ButtonType.TYPE_ICON, ButtonType.TYPE_NONE, R.string.settingTitle);
		}

		// When logged out, the header shows the about title instead of the settings title.
		int settingResId = R.string.settingTitle;
		if (!isLogin()) {
			settingResId = R.string.aboutTitle;
		}

		// 通常処理
		if (isFirstPage()) {
			// On the first page the icon header is used in both layouts. Otherwise single pane
			// shows a close button titled with the last selected item, and dual pane keeps the
			// icon header.
			return new ApiRequest(0, ButtonType.TYPE_ICON, ButtonType.TYPE_NONE, settingResId);
		}

		// 設定
		if (getCmoaAppInstance().isSinglePane()) {
			// 閉じるボタン
			return new ApiRequest(0, ButtonType.TYPE_CLOSE, ButtonType.TYPE_NONE, getHeaderTitleId());
		}

		// 設定
		return new ApiRequest(0, ButtonType.TYPE_ICON, ButtonType.TYPE_NONE, settingResId);
	}

	@Override
	protected void onSyncFinished(boolean hasError) {
		AppLogger.logVerbose("onFinishAllSync処理開始");

		// The tag is the one selectMenuItem gives the account fragment; instanceof is false when
		// no fragment has that tag, so nothing is called then.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_tag_account");
		if (fragment instanceof SettingAccountFragment) {
			((SettingAccountFragment) fragment).releaseDevice();
		}

		AppLogger.logVerbose("onFinishAllSync処理終了");
	}

	@Override
	protected void onSyncStopped() {
		AppLogger.logVerbose("onStopSync処理開始");

		// Same lookup as onSyncFinished, but here the device release is cancelled instead of
		// completed.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_tag_account");
		if (fragment instanceof SettingAccountFragment) {
			((SettingAccountFragment) fragment).cancelReleaseDevice();
		}

		AppLogger.logVerbose("onStopSync処理終了");
	}

    @Override
    protected void callBackApi(Message msg) {
        super.callBackApi(msg);
    }

	@Override
	protected int getActivityId() {
		// Maps the launch to an id, for example fragment_id 4 gives 23, fragment_id 3 gives 21,
		// otherwise 26 when logged out and 12 when logged in. The extra is checked before the
		// login state.
		Intent intent = getIntent();
		int fromFragmentId = -1;
		if (intent != null) {
			fromFragmentId = getIntent().getIntExtra("fragment_id", -1);
		}
		
		if (fromFragmentId == 4) {
			return 23;
		}
		if (fromFragmentId == 3) {
			return 21;
		}
		if (!isLogin()) {
			return 26;
		}
		return 12;
	}
	
	@Override
	public boolean getSettingMenuCall() {
		AppLogger.logVerbose("getSettingMenuCall処理開始");

		AppLogger.logVerbose("getSettingMenuCall処理終了");

		return this.settingMenuCall;
	}
	
	/**
	 * Creates the loader on the first call and returns the same instance on every later call.
	 */
	protected ImageLoader getThumbnailManager() {
		if (this.thumbnailManager == null) {
			this.thumbnailManager = ImageLoader.getInstance(this.getApplicationContext());
		}
		return this.thumbnailManager;
	}

	/**
	 * Holds the settings title until selectMenuItem records a valid item title.
	 */
	private int getHeaderTitleId() {
		return headerTitleId;
	}

	private int getFragmentIdExtra() {
		Intent intent = getIntent();
		// An empty Intent stands in for a missing one so that getIntExtra can return the default
		// -1.
		if (intent == null) intent = new Intent();
		return intent.getIntExtra("fragment_id", -1);
	}

	private void initFragments() {
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        // This local value shadows the fragmentId field, which is left unchanged here.
        int fragmentId = getFragmentIdExtra();
        // Without an extra, the menu is shown. In dual pane the content pane starts with the about
        // screen when logged out, or the viewer settings when logged in.
        if (fragmentId == -1) {
			if ( getCmoaAppInstance().isSinglePane() ) {	
				fragmentTransaction.add(R.id.fragmentContainer, new SettingMenuFragment());
			} else {
				if (!isLogin()) {
		        	fragmentTransaction.add(R.id.menuContainer, new SettingMenuFragment());
		        	fragmentTransaction.add(R.id.contentContainer, new SettingAboutFragment());
		        } else {
		        	fragmentTransaction.add(R.id.menuContainer, new SettingMenuFragment());
		        	fragmentTransaction.add(R.id.contentContainer, new SettingViewerFragment());
		        	AppUtils.logScreenView(getApplicationContext(), ScreenName.viewer_setting.name());
		        }
			}
			setSettingMenuCall(true);
        } else {
        	// With an extra, only ids 4 (new comic) and 3 (app lock) pick a content fragment. In
        	// dual pane the menu is added next to it.
        	BaseFragment contentFragment = null;
        	if(fragmentId == 4){
        		contentFragment = new SettingNewcomicFragment();
		    } else if (fragmentId == 3) {
		    	contentFragment = new SettingApplockFragment();
			}
			if (getCmoaAppInstance().isSinglePane() ) {
				fragmentTransaction.add(R.id.fragmentContainer, contentFragment);
			} else {			
				fragmentTransaction.add(R.id.menuContainer, new SettingMenuFragment());
				fragmentTransaction.add(R.id.contentContainer, contentFragment);
			}
        }
        // Fragments are added without tags here; tags are set only when selectMenuItem replaces
        // fragments.
        fragmentTransaction.commit();
    }

	@Override
	public void onBackPressed() {
		AppLogger.logVerbose("Backキータップ処理開始");

		// In single pane, Back from an item returns to the menu instead of leaving the activity.
		// The navigation mode goes back to 0 and the settings screen view is logged again.
		if (getCmoaAppInstance().isSinglePane() ) {
			if (isFirstPage()) {
				super.onBackPressed();
			} else {
				replaceFragment(new SettingMenuFragment(), null);
				this.setNavigation(0);
				AppUtils.logScreenView(getApplicationContext(), ScreenName.setting.name());
			}
		} else {
			super.onBackPressed();
			// In dual pane, a screen opened straight onto an item (the menu was not built at
			// startup) reports result 8 after the default Back handling.
			if(!this.settingMenuCall) {
				finishWithResult(8);
			}
		}

		AppLogger.logVerbose("Backキータップ処理終了");
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	AppLogger.logVerbose("onCreate処理開始");

    	super.onCreate(savedInstanceState);
		// The layout must be set before initFragments or restoration adds fragments, because the
		// container ids come from it.
		if (getCmoaAppInstance().isSinglePane() ) {
			this.setContentView(R.layout.activitySettingSingle);
		} else {
			this.setContentView(R.layout.activitySettingDual);
		}

        // A fresh start builds the fragments from the intent. After recreation the saved id
        // decides what to show: -1 shows the menu, 8 shows nothing extra, and any other id is
        // reselected.
        if (savedInstanceState == null) {
        	initFragments();
        } else {
        	this.fragmentId = savedInstanceState.getInt(this.fragmentIdKey);
			this.settingMenuCall = savedInstanceState.getBoolean(this.settingMenuCallKey);

			if (this.fragmentId == -1) {
				replaceFragment(new SettingMenuFragment(), null);
				this.setNavigation(0);
			}
			// お問い合わせ以外の場合
			else if (this.fragmentId != 8) {
				this.selectMenuItem(this.fragmentId);
			}
		}

		AppLogger.logVerbose("onCreate処理終了");
    }
        
	@Override
	public void onDecidedLogout() {
		AppLogger.logVerbose("onDecidedLogout処理開始");

		// Logout confirmation starts the sync flow instead of logging out directly.
		runSyncFlow();

		AppLogger.logVerbose("onDecidedLogout処理終了");
	}

	@Override
	public void onDispInquire() {
		AppLogger.logVerbose("onDispInquire処理開始");

		// Gives the same result code as choosing the inquiry item in selectMenuItem.
		finishWithResult(27);

		AppLogger.logVerbose("onDispInquire処理終了");
	}

	@Override
    public void onDownloadDelete() {
        AppLogger.logVerbose("onDownloadDelete処理開始");

        stopDownload(true);

        AppLogger.logVerbose("onDownloadDelete処理終了");
    }
	
	// リストクリック処理
	@Override
	public void onItemSelected(int action) {
		AppLogger.logVerbose("onItemSelected処理開始");

		AppLogger.logDebug("onItemSelected : " + action);
		// The action is a menu position, and selectMenuItem reads it differently depending on
		// whether the user is logged in.
		this.selectMenuItem(action);
		
		AppLogger.logVerbose("onItemSelected処理終了");
	}
	
	@Override
	public void onLoadFailed() {
		AppLogger.logVerbose("onSqlErrorQuery処理開始");
		// A failed load is sent to errorHandler in query mode; onSaveFailed uses execute mode.
		errorHandler.execute(Task.TaskMode.query);
		AppLogger.logVerbose("onSqlErrorQuery処理終了");
	}

	@Override
	public void onLogout() {
		AppLogger.logVerbose("onLogout処理開始");

		// A new task is created for each call.
		new LogoutTask().execute();

    	AppLogger.logVerbose("onLogout処理終了");
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		AppLogger.logVerbose("onResume開始");
		
		// The settings screen view is logged only when no fragment_id extra was given; item
		// screens log their own views in selectMenuItem.
		if (getFragmentIdExtra() == -1) {
			AppUtils.logScreenView(getApplicationContext(), ScreenName.setting.name());
		}

		AppLogger.logVerbose("onResume終了");
	}

	@Override
	public void onSaveFailed() {
		AppLogger.logVerbose("onSqlErrorExecute処理開始");
		errorHandler.execute(Task.TaskMode.execute);
		AppLogger.logVerbose("onSqlErrorExecute処理終了");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		// A screen opened directly on an item keeps that item while no other one was chosen.
		outState.putInt(fragmentIdKey,
				(this.fragmentId == -1 && !this.settingMenuCall) ? getFragmentIdExtra() : this.fragmentId);
		// Example: opened with fragment_id 3 and no item chosen, fragmentId is -1 and
		// settingMenuCall is false, so 3 is saved. onCreate then calls selectMenuItem(3) to reopen
		// app lock.
		outState.putBoolean(settingMenuCallKey, this.settingMenuCall);
	}

	@Override
	public void onShutDown() {
		AppLogger.logVerbose("onShutDown処理開始");

		// Shutdown finishes the activity through the base class error path.
		finishWithError();

		AppLogger.logVerbose("onShutDown処理終了");
	}

	@Override
	public void onUpdateBookShelf(BaseResponse response) {
		AppLogger.logVerbose("onUpdateBookShelf処理開始");

		onBookShelfListResponse(response);

		AppLogger.logVerbose("onUpdateBookShelf処理終了");
	}

	public void setSettingMenuCall(boolean settingMenuCall) {
		AppLogger.logVerbose("setSettingMenuCall処理開始");
		this.settingMenuCall = settingMenuCall;
		AppLogger.logVerbose("setSettingMenuCall処理終了");
	}

	/**
	 * メニューアイテム選択処理
	 */
	private void selectMenuItem(int position) {
		// A titleResId of -1 means the position matched no item, so the header title and window
		// title stay unchanged.
		int titleResId = -1;
		// When logged in, the position is stored directly as the item id. Positions 0 to 10 each
		// replace the content with a tagged fragment and log a screen view; any other position
		// only logs an error.
		if (isLogin()) {
			fragmentId = position;
			switch (position) {
			case 0: // ビューア設定
				AppLogger.logVerbose("ビューア設定ボタンタップイベント処理開始");
				titleResId = R.string.viewerSettingTitle;
				replaceFragment(new SettingViewerFragment(), "fragment_tag_viewer");
				AppUtils.logScreenView(getApplicationContext(), ScreenName.viewer_setting.name());
				break;
			case 1: // アカウント設定
				AppLogger.logVerbose("アカウント設定ボタンタップイベント処理開始");
				titleResId = R.string.accountSettingTitle;
				replaceFragment(new SettingAccountFragment(), "fragment_tag_account");
				AppUtils.logScreenView(getApplicationContext(), ScreenName.account_setting.name());
				break;
			case 2: // ダウンロードデータ管理
				AppLogger.logVerbose("ダウンロードデータ管理ボタンタップイベント処理開始");
				titleResId = R.string.downloadDataTitle;
				replaceFragment(new SettingDldataFragment(), "fragment_tag_dldata");
				AppUtils.logScreenView(getApplicationContext(), ScreenName.download_setting.name());
				break;
			case 3: // 本棚ロック設定
				AppLogger.logVerbose("本棚ロック設定ボタンタップイベント処理開始");
				titleResId = R.string.appLockSettingTitle;
				replaceFragment(new SettingApplockFragment(), "fragment_tag_applock");
				AppUtils.logScreenView(getApplicationContext(), ScreenName.passcode_setting.name());
				break;
			case 4: // 新刊通知設定
				AppLogger.logVerbose("新刊通知設定ボタンタップイベント処理開始");
				titleResId = R.string.newComicSettingTitle;
				replaceFragment(new SettingNewcomicFragment(), "fragment_tag_newcomic");
				AppUtils.logScreenView(getApplicationContext(), ScreenName.new_notice_setting.name());
				break;
			case 5: // プッシュ通知設定
				AppLogger.logVerbose("プッシュ通知設定ボタンタップイベント処理開始");
				titleResId = R.string.pushSettingTitle;
				replaceFragment(new SettingPushFragment(), "fragment_tag_push");
				AppUtils.logScreenView(getApplicationContext(), ScreenName.push_setting.name());
				break;
			case 6: // 作品の表示設定
				AppLogger.logVerbose("作品の表示設定ボタンタップイベント処理開始");
				titleResId = R.string.displaySettingTitle;
				replaceFragment(new SettingExpirationFragment(), "fragment_tag_expiration");
				AppUtils.logScreenView(getApplicationContext(), ScreenName.title_display_setting.name());
				break;
			case 7: // このアプリについて
				AppLogger.logVerbose("このアプリについてボタンタップイベント処理開始");
				titleResId = R.string.aboutTitle;
				replaceFragment(new SettingAboutFragment(), "fragment_tag_about");
				AppUtils.logScreenView(getApplicationContext(), ScreenName.about_this.name());
				break;
			case 8: // お問い合わせ
				AppLogger.logVerbose("お問い合わせボタンタップイベント処理開始");
				titleResId = R.string.inquireTitle;
				// Inquiry adds its fragment only on non-legacy devices, then ends the activity
				// with result 27 and resets fragmentId to -1. Because of the reset, a recreated or
				// resumed screen does not reopen the inquiry.
				if ( !AppUtils.isLegacyDevice(this.getApplicationContext())) {
					replaceFragment(new SettingInquireFragment(), "fragment_tag_inquire");
				}
				finishWithResult(27);
				this.fragmentId = -1;
				break;
			case 9: // ソフトウェア使用許諾契約
				AppLogger.logVerbose("ソフトウェア使用許諾契約ボタンタップイベント処理開始");
				titleResId = R.string.licenseTitle;
				replaceFragment(new SettingLicenseFragment(), "fragment_tag_license");
				AppUtils.logScreenView(getApplicationContext(), ScreenName.permission.name());
				break;
			case 10: // プライバシーポリシー
				AppLogger.logVerbose("プライバシーポリシーボタンタップイベント処理開始");
				titleResId = R.string.privacyPolicyTitle;
				replaceFragment(new SettingPrivacyFragment(), "fragment_tag_privacy");
				AppUtils.logScreenView(getApplicationContext(), ScreenName.privacy.name());
				break;
			default:
				AppLogger.logDebug("SettingMenu Select Error");
			}
		}
		else {
			
			// The logged-out menu has four positions, mapped to ids 7, (inquiry), 9 and 10. This
			// lets onCreate and checkDataMove reuse the stored id, although no screen views are
			// logged in this branch.
			if (position == 0) {
				AppLogger.logVerbose("このアプリについてボタンタップイベント処理開始");
				fragmentId = 7;
				titleResId = R.string.aboutTitle;
				replaceFragment(new SettingAboutFragment(), "fragment_tag_about");
			}
			else if (position == 1) {
				AppLogger.logVerbose("お問い合わせボタンタップイベント処理開始");
				titleResId = R.string.inquireTitle;
				if ( !AppUtils.isLegacyDevice(this.getApplicationContext())) {
					replaceFragment(new SettingInquireFragment(), "fragment_tag_inquire");
				}
				finishWithResult(27);
				fragmentId = -1;
			} else if (position == 2) {
				AppLogger.logVerbose("ソフトウェア使用許諾契約ボタンタップイベント処理開始");
				fragmentId = 9;
				titleResId = R.string.licenseTitle;
				replaceFragment(new SettingLicenseFragment(), "fragment_tag_license");
			} else if (position == 3) {
				AppLogger.logVerbose("プライバシーポリシーボタンタップイベント処理開始");
				fragmentId = 10;
				titleResId = R.string.privacyPolicyTitle;
				replaceFragment(new SettingPrivacyFragment(), "fragment_tag_privacy");
			}
			else {
				AppLogger.logDebug("SettingMenu Select Error");
			}
		}
		
		// The stored title is what createPanelInfo shows next to the single-pane close button.
		if (titleResId != -1) {
			headerTitleId = titleResId;
		}
		if ( getCmoaAppInstance().isSinglePane() ) {
			if ( titleResId != -1 ) {
				setTitle(getString(titleResId));
			}
		}
		
		// Inquiry (position 8 when logged in, 1 when logged out) sets navigation 0, as the menu
		// does. Every other position, including an unknown one, sets navigation 1.
		boolean isLegacyInquire = isLogin() && position == 8;
		boolean isUnlegacyInquire = !isLogin() && position == 1;
		if (isLegacyInquire || isUnlegacyInquire) {
			this.setNavigation(0);
		}
		else {
			this.setNavigation(1);
		}
	}
}

/*
 * Runs downloads through a bound download service and keeps the activity's side of that link.
 * doBindService stores the wanted action code in mBinBServiceInfo.mStatus, may start the service,
 * then binds. When the connection arrives, the callback is registered and the stored code is
 * replayed on the binder. downloadStart, downloadResume, downloadRestart and requestUpdate call
 * the binder directly when bound and connected, and otherwise bind with their own code. Service
 * callbacks reach the overridable hooks updateState and binBViewerStart. doUnbindService undoes
 * the link, optionally clearing the queue and stopping the service.
 */
package jp.co.solrodex.cmoatab.activity.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.cleanup.FileUtils;
import app.cleanup.StoragePaths;
import app.data.DatabaseManager;
import app.dialog.BaseDialogFragment;
import app.res.ActivityTracker;
import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DialogHelper;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;
import jp.co.solrodex.cmoatab.service.BinBWrapper;
import jp.co.solrodex.cmoatab.service.DownloadService;
import jp.co.solrodex.cmoatab.service.info.DLServiceInfo;
import jp.co.solrodex.cmoatab.service.interfaces.IDLService;
import jp.co.solrodex.cmoatab.service.interfaces.IDLServiceCallback;

import app.download.DownloadInfo;

/**
 * Activity内、またはService～Activity間でのdownloadServiceバインド、コンテンツダウンロード関連の基底クラス.
 * 
 */
public abstract class DownloadActivity extends BaseActivity {

	// Download関連
	protected static final int DL_STATUS_START = 0;
	/**
	 * Each DL_STATUS code is an action kept in DLServiceInfo.mStatus and replayed by a
	 * connection's onServiceConnected once the binding completes.
	 */
	protected static final int DL_STATUS_RESUME = 1;
	protected static final int DL_STATUS_STOP = 2;
	protected static final int DL_STATUS_SAMPLE = 3;
	protected static final int DL_STATUS_SAMPLE_STOP = 4;
	protected static final int DL_STATUS_UPDATE = 5;
	protected static final int DL_STATUS_CANCEL = 6;
	protected static final int DL_STATUS_RESTART = 7;
	/**
	 * JUMP and SAMPLE_JUMP appear only in mConnection's switch; for mBinBConnection they hit the
	 * default branch and nothing is sent.
	 */
	protected static final int DL_STATUS_JUMP = 8;
	protected static final int DL_STATUS_SAMPLE_JUMP = 9;
	protected static final int DL_STATUS_SETTING_RESET = 10;
	protected static final int DL_STATUS_RETRY = 11;

	/**
	 * Static, so every instance of every subclass in the process shares it. doBindService sets it
	 * after a successful startService, and only doUnbindService with stopFlag true resets it, so a
	 * second activity skips startService until then.
	 */
	private static boolean mDoingDownLoadService = false;

	/**
	 * Passed as the page argument to downloadJump or downloadSampleJump when JUMP or SAMPLE_JUMP
	 * is replayed.
	 */
	protected int mDLRequestPage = 0;	// Downloadが押下されたページ
	/**
	 * Together with mTmpContentType, read in the SAMPLE case once connected. Both are reset to
	 * null and -1 after use so a later reconnect does not restart the same sample; -1 means no
	 * pending sample.
	 */
	protected String mTmpContentId = null; //体験版ダウンロード時にバインドが遅れるため値を保持しておく
	protected int mTmpContentType = -1; //体験版ダウンロード時にバインドが遅れるため値を保持しておく

	/**
	 * When true, a replayed STOP also clears the queue, unbinds and stops the service, just as the
	 * logout flag does.
	 */
	protected boolean mDLQueueFlg = false;

	/**
	 * Set only by mConnection; mDLBinder is set by mBinBConnection, the only connection
	 * doBindService binds.
	 */
	protected IDLService mDLService = null;

	/*
	 * ダウンロード処理
	 */
	protected IDLService mDLBinder = null;

	/**
	 * mStatus is the action to replay, mBound the result of bindService, and mLogoutFlag is read
	 * on STOP.
	 */
	public DLServiceInfo mBinBServiceInfo = new DLServiceInfo();

	public DLServiceInfo mServiceInfo = new DLServiceInfo();

	/**
	 * Registered on each binder after connecting, it passes progress and viewer-start events to
	 * this activity's overridable hooks.
	 */
	protected final IDLServiceCallback mServiceCallback = new IDLServiceCallback.Stub() {

		@Override
		public void updateState(String id, int status, boolean isLogin) {
			AppLogger.logDebug("rate=" + status);
			// 進捗を更新する
			DownloadActivity.this.updateState(id, status, isLogin);
		}

		@Override
		public void binBViewerStart(String contentId, String serial, int compMode, String userId, String password,
			String cid, int pages, int type, boolean compressed, boolean progressBar, String status, boolean ttsFlag) {
			DownloadActivity.this.binBViewerStart(contentId, serial, compMode, userId, password, cid, pages, type,
				compressed, progressBar, status, ttsFlag);
		}

	};

	private final ServiceConnection mBinBConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// showDlErrorMessage stores the hashCode of the activity that showed a DL error, and
			// -1 means none. If another activity owns the error, this one clears the code and
			// finishes without registering or replaying anything.
			AppLogger.logEmptyDebug();
			// BinBサービスバインド完了時のコールバック
			if (BinBWrapper.getInstance().getDlErrorCode() != -1 &&
				BinBWrapper.getInstance().getDlErrorCode() != DownloadActivity.this.hashCode()) {
				BinBWrapper.getInstance().resetDlErrorCode();
				// 他アクティビティでエラーが発生していたらfinishする
				finish();
				return;
			}

			// サービスに接続できた場合の処理.
			mDLBinder = IDLService.Stub.asInterface(service);
			try {
				// Registering before the replay lets state updates caused by the replayed action
				// reach this activity.
				mDLBinder.registerCallback(mServiceCallback);

				// DL状態に応じて、ダウンロード制御を行う.
				switch (mBinBServiceInfo.mStatus) {
				case DownloadActivity.DL_STATUS_START:
					mDLBinder.downloadStart();
					break;
				case DownloadActivity.DL_STATUS_RESUME:
					mDLBinder.downloadResume();
					break;
				case DownloadActivity.DL_STATUS_STOP:
					// The logout flag is passed so the service can tell a logout stop from a
					// normal stop.
					mDLBinder.downloadStop(mBinBServiceInfo.mLogoutFlag);
					if (mBinBServiceInfo.mLogoutFlag || mDLQueueFlg) {
						// ログアウトの場合はDLをやめてサービスも開放
						doUnbindService(true, true);
					}
					break;
				case DownloadActivity.DL_STATUS_SAMPLE:
					// The sample to start was set before binding (startSampleDownload).
					if (AppUtils.isNotBlank(mTmpContentId) && mTmpContentType != -1) {
						mDLBinder.downloadSampleStart(mTmpContentId, mTmpContentType);
						mTmpContentId = null;
						mTmpContentType = -1;
					}
					break;
				case DownloadActivity.DL_STATUS_SAMPLE_STOP:
					mDLBinder.downloadSampleCancel();
					break;
				case DownloadActivity.DL_STATUS_UPDATE:
					mDLBinder.requestUpdate();
					break;
				case DownloadActivity.DL_STATUS_CANCEL:
					mDLBinder.downloadCancel();
					break;
				case DownloadActivity.DL_STATUS_RESTART:
					mDLBinder.downloadRestart();
					break;
				case DownloadActivity.DL_STATUS_SETTING_RESET:
					mDLBinder.downloadSettingReset();
					break;
				case DownloadActivity.DL_STATUS_RETRY:
					mDLBinder.downloadRetry();
				default:
					break;
				}

			} catch (RemoteException e) {
				AppLogger.logDebug(e.toString());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the binder makes the entry methods take the rebind path on their next call.
			mBinBServiceInfo.mBound = false;
			mDLBinder = null;
		}
	};

	/*
	 * 配信ダウンロード
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AppLogger.logEmptyDebug();
			// DLサービスにバインドできた場合
			mDLService = IDLService.Stub.asInterface(service);
			try {
				mDLService.registerCallback(mServiceCallback);

				// DL状態に応じて、ダウンロード制御を行う.
				switch (mServiceInfo.mStatus) {
				case DL_STATUS_START:
					mDLService.downloadStart();
					break;
				case DL_STATUS_RESUME:
					mDLService.downloadResume();
					break;
				case DL_STATUS_STOP:
					mDLService.downloadStop(mServiceInfo.mLogoutFlag);
					if (mServiceInfo.mLogoutFlag || mDLQueueFlg) {
						// ログアウトの場合はDLをやめてサービスも開放
						doUnbindService(true, true);
					}
					break;
				case DL_STATUS_SAMPLE:
					if (AppUtils.isNotBlank(mTmpContentId) && mTmpContentType != -1) {
						mDLService.downloadSampleStart(mTmpContentId, mTmpContentType);
						mTmpContentId = null;
						mTmpContentType = -1;
					}
					break;
				case DL_STATUS_SAMPLE_STOP:
					mDLService.downloadSampleCancel();
					break;
				case DL_STATUS_UPDATE:
					mDLService.requestUpdate();
					break;
				case DL_STATUS_CANCEL:
					mDLService.downloadCancel();
					break;
				case DL_STATUS_RESTART:
					mDLService.downloadRestart();
					break;
				case DL_STATUS_JUMP:
					mDLService.downloadJump(mDLRequestPage);
					break;
				case DL_STATUS_SAMPLE_JUMP:
					mDLService.downloadSampleJump(mDLRequestPage);
					break;
				case DL_STATUS_SETTING_RESET:
					mDLService.downloadSettingReset();
					break;
				default:
					break;
				}

			} catch (RemoteException e) {
				AppLogger.logDebug(e.toString());
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mServiceInfo.mBound = false;
			mDLService = null;
		}
	};

	/**
	 * DL完了コールバック.
	 * 
	 * @param status
	 *            DL結果
	 * @param contentId
	 *            コンテンツID
	 */
	protected void downloadNotify(int status, String contentId, int bound, boolean buyed) {
		// 5は再開、6は再始動
		if (status != 5) {
			// Only 5 (resume) and 6 (restart) act here; for example status 5 calls downloadResume,
			// while 2 does nothing in this overload. contentId, bound and buyed are not used.
			if (status == 6) {
				downloadRestart();
			}
		} else {
			downloadResume();
		}
	}

	/**
	 * Runs the resume or restart dispatch first. For status 2 it then checks the download queue:
	 * if nothing is queued, it unbinds and stops the service but leaves the queue alone (flg
	 * false). Activity id 33 skips this check.
	 */
	protected void downloadNotify(int status, String contentId, boolean buyed) {
		downloadNotify(status, contentId, 0, buyed);

		if (status == 2) {

			if (33 == this.getActivityId()) {
				return;
			}
			DownloadInfo info = null;
			// If the read throws, info stays null, so after onSqlError the service is still
			// unbound and stopped.
			try {
				info = DatabaseManager.getInstance().getFirstDownloadInfo(getApplicationContext());
			} catch (ExceptionBase e) {
				AppLogger.logError(e.getErrorCode());
				onSqlError();
			}

			if (info == null) {
				// データがなければ
				doUnbindService(false, true);
			}
		}
	}

	protected void downloadNotify(int status) {
		downloadNotify(status, null, false);
	}

	/**
	 * binBViewerStartコールバック.
	 */
	protected void binBViewerStart(String id, String name, int viewerId, String userId, String userPass,
			String url, int playPage, int openMode, boolean sampleFlag, boolean zipFlag, String magFlag, boolean bookFlag) {
	}

	/**
	 * DLサービスのbind処理. DLのstatusを設定する.
	 * 
	 * @param status
	 *            DLステータス
	 */
	protected void doBindService(int status) {
		AppLogger.logDebug("サービス接続");
		mBinBServiceInfo.mStatus = status;

		// Paired with keepScreen(false) in doUnbindService.
		keepScreen(true);

		Intent downLoadIntent = new Intent(this, DownloadService.class);
		downLoadIntent.setPackage(getPackageName());
		String logMessage = "";
		ActivityTracker.ProcessState state = ActivityTracker.getProcessState();
		logMessage += "[ActivityProcessState] = " + state + ", ";
		logMessage += "[DL_STATUS] = " + status + ", ";
		AppLogger.logVerbose(logMessage);
		// startService runs only in the foreground and only once per process. In the other cases
		// the bindService call at the end still runs, and BIND_AUTO_CREATE creates the service for
		// as long as it is bound.
		if (state != ActivityTracker.ProcessState.Foreground) {
			AppLogger.logVerbose("アプリケーションがバックグラウンド中のためダウンロードサービスは起動しない");
			logMessage = "アプリケーションがバックグラウンド中のためダウンロードサービスは起動しない" + "mDoingDownLoadService = "
				+ mDoingDownLoadService;
			AppLogger.logVerbose(logMessage);
		} else if (mDoingDownLoadService) {
			AppLogger.logVerbose("既にダウンロードサービスが起動している");
		} else {
			try {
				// For activity id 4 asking for UPDATE while the activity lifecycle is balanced,
				// the service is not started and is only bound.
				if (getActivityId() == 4
					&& status == DL_STATUS_UPDATE && ActivityTracker.isLifecycleBalanced()) {
					AppLogger.logVerbose("アプリ復帰直後の進捗更新のタイミングではダウンロードサービスを起動しない");
				} else {
					AppLogger.logVerbose("startService " + "mDoingDownLoadService = " + mDoingDownLoadService);
					logMessage += "Activity ID = " + getActivityId();

					startService(downLoadIntent);
					// Set only after startService returns. If it throws, the exception is logged
					// and rethrown, the flag stays false and the bind below is skipped.
					mDoingDownLoadService = true;
				}
			} catch (IllegalStateException e) {
				logMessage += "\n" + ActivityTracker.describeState();
				logMessage += "\n" + "startService IllegalStateException message = " + e.getMessage()
					+ " mDoingDownLoadService = "
					+ mDoingDownLoadService;
				AppLogger.logVerbose(logMessage);
				AppLogger.logError(logMessage);
				throw e;
			} catch (SecurityException e) {
				logMessage += "\n" + ActivityTracker.describeState();
				logMessage += "\n" + "startService IllegalStateException message = " + e.getMessage()
					+ " mDoingDownLoadService = "
					+ mDoingDownLoadService;
				AppLogger.logVerbose(logMessage);
				AppLogger.logError(logMessage);
				throw e;
			}
		}

		// サービスのバインド
		mBinBServiceInfo.mBound = bindService(downLoadIntent, mBinBConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * DLサービスのバインド解除処理.
	 * 
	 * @param flg
	 *            DL待ちコンテンツ削除フラグ
	 * @param stopFlag
	 *            DLストップフラグ
	 */
	protected void doUnbindService(boolean flg, boolean stopFlag) {
		AppLogger.logDebug("サービス切断");
		keepScreen(false);
		try {
			// DL待ちコンテンツを完全削除する
			if (flg) {
				// Deletes every queued download row and both download directories, then calls
				// updateNotify. A database failure goes to onSqlError, but the files are still
				// deleted.
				AppLogger.logDebug("DL待ちコンテンツ全キャンセル");

				try {
					DatabaseManager.getInstance().deleteAllDownloads(getApplicationContext(), true);
				} catch (ExceptionBase e) {
					AppLogger.logError(e.getErrorCode());
					onSqlError();
				}
				FileUtils.deleteDownloadContent(StoragePaths.getDownloadDir());
				FileUtils.deleteDownloadContent(StoragePaths.getDownloadDirFor(getApplicationContext()));

				// 変更を通知
				updateNotify();
			}

			// BinBサービスのバインド解除
			if (mBinBServiceInfo.mBound) {
				// The finally block makes unbindService run even when unregisterCallback throws;
				// that RemoteException then reaches the outer catch.
				try {
					if (mDLBinder != null) {
						mDLBinder.unregisterCallback(mServiceCallback);
					}
				} finally {
					// Android throws IllegalArgumentException when the connection is not
					// registered, and the outer catch logs it.
					unbindService(mBinBConnection);
				}
			}

		} catch (RemoteException e) {
			AppLogger.logError(e.toString());
		} catch (IllegalArgumentException e) {
			AppLogger.logError(e.toString());
		} finally {
			// Runs even after an exception. Resetting the static flag lets the next doBindService
			// start the service again.
			if (stopFlag) {
				AppLogger.logDebug("サービス終了");
				Intent downLoadIntent = new Intent(this, DownloadService.class);
				mDoingDownLoadService = false;
				downLoadIntent.setPackage(getPackageName());
				AppLogger.logVerbose("stopService");
				stopService(downLoadIntent);
			}

			// Cleared whatever happened above, so the next entry-method call always rebinds.
			mBinBServiceInfo.mBound = false;
			mDLBinder = null;
		}

	}

	/**
	 * ダウンロード再始動
	 */
	protected void downloadRestart() {
		// Three cases: not bound leads to a bind with RESTART; bound and connected calls the
		// binder; bound but not yet connected (binder still null) calls doBindService again, which
		// overwrites mStatus and binds once more.
		AppLogger.logEmptyDebug();
		if (!mBinBServiceInfo.mBound) {
			doBindService(DL_STATUS_RESTART);
		} else {
			try {
				if (mDLBinder != null) {
					mDLBinder.downloadRestart();
				} else {
					doBindService(DL_STATUS_RESTART);
				}
			} catch (RemoteException e) {
				AppLogger.logError(e.toString());
			}
		}
	}

	/**
	 * ダウンロード再開（通常）
	 */
	public void downloadResume() {
		// Same three-way dispatch as downloadRestart, but with RESUME, and public.
		AppLogger.logEmptyDebug();
		if (!mBinBServiceInfo.mBound) {
			doBindService(DL_STATUS_RESUME);
		} else {
			try {
				if (mDLBinder != null) {
					mDLBinder.downloadResume();
				} else {
					doBindService(DL_STATUS_RESUME);
				}
			} catch (RemoteException e) {
				AppLogger.logError(e.toString());
			}
		}
	}

	/**
	 * ダウンロード開始／再開.
	 */
	protected void downloadStart() {
		AppLogger.logEmptyDebug();
		// When the WiFi-confirm setting is on and the network is up but not WiFi, only the
		// DOWNLOAD_WIFI_CONFIRM dialog opens (tag 20) and nothing is bound. For example, setting
		// on over mobile data opens the dialog, while setting on with no network falls through to
		// binding.
		final boolean isConstraint = DatabaseManager.getInstance().isWifiConfirmEnabled(getApplicationContext());
		final boolean isConnectOK = AppUtils.isNetworkAvailable(getApplicationContext());
		final boolean isWifi = AppUtils.isWifiConnected(getApplicationContext());
		if (isConstraint && isConnectOK && !isWifi) {
			String message = getString(R.string.downloadWifiConfirmMessage);
			openDialog(20, DialogType.DOWNLOAD_WIFI_CONFIRM, message);
		} else if (!mBinBServiceInfo.mBound) {
			doBindService(DL_STATUS_START);
		} else {
			try {
				if (mDLBinder != null) {
					mDLBinder.downloadStart();
				} else {
					doBindService(DL_STATUS_START);
				}
			} catch (RemoteException e) {
				AppLogger.logError(e.toString());
			}
		}
	}

	/**
	 * 進捗状態更新（リクエスト）
	 */
	protected void requestUpdate() {
		// Same dispatch with UPDATE; this is also the case doBindService may handle by binding
		// without starting the service.
		AppLogger.logEmptyDebug();
		if (!mBinBServiceInfo.mBound) {
			doBindService(DL_STATUS_UPDATE);
		} else {
			try {
				if (mDLBinder != null) {
					mDLBinder.requestUpdate();
				} else {
					doBindService(DL_STATUS_UPDATE);
				}
			} catch (RemoteException e) {
				AppLogger.logError(e.toString());
			}
		}
	}

	// ************
	// イベント
	// ************

	protected void updateNotify() {

	}

	/**
	 * 状態更新処理.
	 *
	 * @param id       コンテンツID
	 * @param rate     進捗
	 */
	protected void updateState(String id, int rate, boolean isImport) {

	}

	/**
	 * Hook with an empty body here: true on bind, false on unbind.
	 */
	protected void keepScreen(boolean isKeep) {

	}

	/**
	 * ダイヤログを開きます.
	 *
	 * @param msg   メッセージ
	 */
	protected abstract void openDialog(final int tag, final DialogType dialogType, String msg);

	/**
	 * ダイヤログを開きます.
	 */
	protected abstract void openDialog(final int tag, final DialogType dialogType, String msg, String contentId,
		boolean isStoryDL);

	//データベースエラー時
	protected void onSqlError() {
	}

	/**
	 * DLエラーメッセージの表示
	 *
	 * @param errorType DLエラータイプ
	 */
	protected void showDlErrorMessage(int errorType) {
		// Marks this activity as the owner of the DL error, so other activities connecting later
		// finish themselves. The code is set even for types other than 3 and 4, which show no
		// dialog.
		BinBWrapper.getInstance().setDlErrorCode(this.hashCode());
		if (errorType == 3) {
			String message = this.getString(R.string.binbDlErrorRetryMessage);
			String button = this.getString(R.string.binbDlErrorRetryButton);
			// The retry button label is passed in the parameter declared as contentId.
			this.openDialog(22, DialogType.BINB_DL_ERROR_RETRY, message, button, false);
		} else if (errorType == 4) {
			String message = this.getString(R.string.dlErrorNoticeMessage);
			String buttonLabel = this.getString(R.string.dlErrorNoticeButton);
			DialogHelper.showNoticeDialog(this.getSupportFragmentManager(), this.getClass().getSimpleName(), message, buttonLabel,
					new BaseDialogFragment.InputListener() {
						@Override
						public void onSubmit(String value) {
							// Submitting the notice clears the whole queue and its files, unbinds
							// and stops the service.
							doUnbindService(true, true);
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}
}

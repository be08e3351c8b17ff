/*
 * Bound Android service that returns an IDLService binder and forwards each call to one
 * DownloadRunnable created in onCreate. The stub only logs and delegates, except that
 * downloadSampleStart first records a trial entry in the download database. downloadJump and
 * downloadSampleJump do nothing.
 */
package jp.co.solrodex.cmoatab.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.data.DatabaseManager;
import app.download.DownloadInfo;
import app.util.AppLogger;

import jp.co.solrodex.cmoatab.service.interfaces.IDLService;
import jp.co.solrodex.cmoatab.service.interfaces.IDLServiceCallback;

public class DownloadService extends Service {

	/**
	 * These methods run on binder threads; Android calls onCreate before onBind, so
	 * mDownloadRunnable is set before any call arrives.
	 */
	private final IDLService.Stub mDlServiceIf = new IDLService.Stub() {

		@Override
		public void downloadCancel() {
			AppLogger.logEmptyDebug();
			mDownloadRunnable.cancel();
		}

		@Override
		public void downloadJump(int offset) {

		}

		@Override
		public void downloadRestart() {
			AppLogger.logEmptyDebug();
			mDownloadRunnable.restart();
		}

		@Override
		public void downloadResume() {
			AppLogger.logEmptyDebug();
			mDownloadRunnable.resume();
		}

		@Override
		public void downloadRetry() {
			AppLogger.logEmptyDebug();
			mDownloadRunnable.downloadRetry();
		}

		@Override
		public void downloadSampleCancel() {
			AppLogger.logEmptyDebug();
			mDownloadRunnable.cancel();
		}

		@Override
		public void downloadSampleJump(int offset) {

		}

		@Override
		public void downloadSampleStart(String contentId, int downloadFileNum) {
			AppLogger.logEmptyDebug();
			// A sample is queued as a trial of its content and downloaded like the others.
			DownloadInfo sample = new DownloadInfo();
			sample.setContentId(contentId);
			sample.setContentType(downloadFileNum);
			sample.setTraialFlg(1);
			DatabaseManager.getInstance().addDownload(getApplicationContext(), sample);
			mDownloadRunnable.startCheck(false);
		}

		@Override
		public void downloadSettingReset() {
			AppLogger.logEmptyDebug();
			mDownloadRunnable.settingReset();
		}

		@Override
		public void downloadStart() {
			AppLogger.logEmptyDebug();
			mDownloadRunnable.startCheck(false);
		}

		@Override
		public void downloadStop(boolean sign_out) {
			AppLogger.logEmptyDebug();
			// sign_out is passed straight to the runnable's stop.
			mDownloadRunnable.stop(sign_out);
		}

		@Override
		public void registerCallback(IDLServiceCallback callback) {
			AppLogger.logEmptyDebug();
			mDownloadRunnable.registerCallback(callback);
		}

		@Override
		public void requestUpdate() {
			AppLogger.logEmptyDebug();
			mDownloadRunnable.requestUpdate(true);
		}

		@Override
		public void unregisterCallback(IDLServiceCallback callback) {
			AppLogger.logEmptyDebug();
			mDownloadRunnable.unregisterCallback(callback);
		}

	};

	/**
	 * Null until onCreate.
	 */
	private DownloadRunnable mDownloadRunnable;

	public DownloadService() {
		mDownloadRunnable = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mDlServiceIf;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadRunnable = new DownloadRunnable(getApplicationContext());
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}

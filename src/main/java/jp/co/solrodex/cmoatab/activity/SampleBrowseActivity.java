/*
 * Shows a progress bar while a sample, chosen by the content_id and content_type extras of the
 * launching intent, downloads through the base class's download service. downloadNotify moves the
 * bar on status 4 and marks the download finished on status 2. The back key and dialog clicks
 * cancel, return an app_finish result and close the screen. downloadFinished tells onDestroy
 * whether the cancel and unbind still need doing.
 */
package jp.co.solrodex.cmoatab.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import jp.co.solrodex.cmoatab.activity.base.AppBaseActivity;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.service.interfaces.IDownloadServiceInfo;

import jp.co.solrodex.cmoatab.R;

import app.util.AppLogger;

public class SampleBrowseActivity extends AppBaseActivity implements IDownloadServiceInfo {
	
	private ProgressBar progressBar = null;
	/**
	 * Set on status 2, or after the back key has already cancelled, so that onDestroy does not
	 * cancel and unbind a second time.
	 */
	private boolean downloadFinished = false;
	
	private void returnAppFinish() {
		
		Intent intent = new Intent();
		intent.putExtra("app_finish", true);
		intent.putExtra("time_stamp", System.currentTimeMillis());
		startActivityForResultWith(1, intent);
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		AppLogger.logVerbose("onCreate処理開始");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitySampleBrowse);
		
		progressBar = (ProgressBar)findViewById(R.id.sampleProgressBar);
		progressBar.setProgress(0);
		
		setFinishRequested(true);
		
		Intent intent = getIntent();
		if(intent == null) {
			intent = new Intent();
		}
		String contentId = intent.getStringExtra("content_id");
		int ctt = intent.getIntExtra("content_type", 0);
		startSampleDownload(contentId, ctt);
		
		AppLogger.logVerbose("onCreate処理終了");
	}
	
	@Override
	public void onBackPressed() {
		
		AppLogger.logVerbose("Backキータップ処理開始");
		
		cancelSampleDownload();
		doUnbindService(false, false);
		
		returnAppFinish();
		
		downloadFinished = true;
		
		AppLogger.logVerbose("Backキータップ処理終了");
	}
	
	@Override
	protected void downloadNotify(int status, String contentId, int progressPercent, boolean cancelable) {
		
		AppLogger.logVerbose("downloadNotify処理開始");
		
		super.downloadNotify(status, contentId, progressPercent, cancelable);
		
		switch(status) {
			case 4:
				if(progressBar != null) {
					progressBar.setProgress(progressPercent);
				}
				break;
			case 2:
				downloadFinished = true;
				break;
			default:
				break;
		}
		
		AppLogger.logVerbose("downloadNotify処理終了");
	}
	
	@Override
	protected void onDialogClick(DialogType dialogType, int which) {
		
		if(dialogType == DialogType.DOWNLOAD_WIFI_CONFIRM_SAMPLE) {
			// For the Wi-Fi sample confirmation, only the negative button returns. For any other
			// dialog, every button returns.
			if(which == DialogInterface.BUTTON_NEGATIVE) {
				returnAppFinish();
			}
		} else {
			returnAppFinish();
		}
		
		super.onDialogClick(dialogType, which);
	}
	
	@Override
	protected void onDestroy() {
		
		AppLogger.logVerbose("onDestroy処理開始");
		AppLogger.logEmptyDebug();
		
		// The bar is reset and set to null before cancelling, so a later status-4 notification
		// skips it because of the null check in downloadNotify.
		if(!downloadFinished) {
			
			if(progressBar != null) {
				progressBar.setProgress(0);
				progressBar = null;
			}
			
			cancelSampleDownload();
			doUnbindService(false, false);
		}
		
		super.onDestroy();
		
		AppLogger.logVerbose("onDestroy処理終了");
	}
	
	@Override
	protected int getActivityId() {
		
		return 33;
	}
}

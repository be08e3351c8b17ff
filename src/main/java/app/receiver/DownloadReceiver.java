/*
 * Turns download error broadcasts into callbacks on a single DownloadListener, and sends a
 * download content API request for each handled event. onReceive chooses by action. An error
 * notice maps its flags to the retry, failed-retry, auto-retry, restart or plain error callback. A
 * full stop is passed on as a plain error, and a sample error opens EnterActivity with the
 * broadcast's extras. ContentRequestTask builds and sends the requests off the main thread. The
 * listener field is read on each broadcast, so setListener can swap it at any time.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.util.AppLogger;
import jp.co.solrodex.cmoatab.activity.EnterActivity;
import jp.co.solrodex.cmoatab.api.access.GetDlContentApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentResponse;
import jp.co.solrodex.cmoatab.api.interfaces.IDLStatus;
import jp.co.solrodex.cmoatab.service.interfaces.IDownloadServiceInfo;

/**
 * ダウンロード時の共通処理
 * 
 * 
 */
@SuppressWarnings({ "unchecked" })
public class DownloadReceiver extends BroadcastReceiver implements IDownloadServiceInfo, IDLStatus {

	public interface DownloadListener {
		public void onError(int errType, String errCode, String errMsg);
		public void onAutoRetry();
		public void onRetry();
		public void onRetryFailed(int errType, String errCode, String errMsg);
		public void onRestartRequired(int errType, String errCode, String errMsg);
	}

	// When null, each callback is skipped, but the content request still goes out.
	private DownloadListener listener = null;
	
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	// Holds the context weakly so that a pending task does not keep it alive.
	private static class ContentRequestTask extends AsyncTask<Void, Void, Void> {

		private String contentId;

		private final WeakReference<Context> contextRef;

		private final boolean sampleFlag;

		public ContentRequestTask(Context context, String contentId, boolean sampleFlag) {
			this.contextRef = new WeakReference<>(context);
			this.contentId = contentId;
			this.sampleFlag = sampleFlag;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Context context = maybeContext();

			try {
				GetDlContentRequest request = new GetDlContentRequest();
				request.setContentId(contentId);
				// Type 2 and the status below are the same for every download event; only the
				// content ID and the sample flag vary.
				request.setContentType(2);
				request.setSampleFlg(sampleFlag ? 1 : 0);
				request.setStatus("AL_APN_11104");

				GetDlContentApiAccessor accessor = new GetDlContentApiAccessor(context, request);
				GetDlContentResponse response = (GetDlContentResponse) accessor.executeApi();

			} catch (Exception e) {
				AppLogger.logDebug(e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			contentId = null;
		}

		private Context maybeContext() {

			return contextRef.get();
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		String contentId = intent.getStringExtra("content_id");

		AppLogger.logDebug(action);

		// Flags are tested in order and the first true one wins: with both error_retry and
		// error_restart set, only onRetry is called, and the request is still sent.
		if ("android.intent.action.DOWNLOAD_ERROR_NOTICE".equals(action)) {

			if (intent.getBooleanExtra("error_retry", false)) {
				if(listener != null) {
					listener.onRetry();
				}
			} else if (intent.getBooleanExtra("error_retry_jpeg", false)) {
				int errType = intent.getIntExtra("error_type", 0);
				String errCode = intent.getStringExtra("error_code");
				String errMsg = intent.getStringExtra("error_message");
				
				if(listener != null) {
					listener.onRetryFailed(errType, errCode, errMsg);
				}
			} else if (intent.getBooleanExtra("error_autoretry", false)) {
				if(listener != null) {
					listener.onAutoRetry();
				}
			} else if (intent.getBooleanExtra("error_restart", false)) {
				int errType = intent.getIntExtra("error_type", 0);
				String errCode = intent.getStringExtra("error_code");
				String errMsg = intent.getStringExtra("error_message");
				
				if(listener != null) {
					listener.onRestartRequired(errType, errCode, errMsg);
				}
				// This is the only branch that returns early, so a restart sends no content
				// request.
				return;
			} else {
				int errType = intent.getIntExtra("error_type", 0);
				String errCode = intent.getStringExtra("error_code");
				String errMsg = intent.getStringExtra("error_message");
				 
				 if(listener != null) {
					 listener.onError(errType, errCode, errMsg);
				 }
				 
			}
			// Reached after the retry, failed-retry, auto-retry and plain error branches alike;
			// content_id is null if the broadcast carried none.
			new ContentRequestTask(context, contentId, false).execute();

		} else if ("android.intent.action.DOWNLOAD_ALL_STOP".equals(action)) {
			int errType = intent.getIntExtra("error_type", 0);
			String errCode = intent.getStringExtra("error_code");
			String errMsg = intent.getStringExtra("error_message");
			
			 if(listener != null) {
				 listener.onError(errType, errCode, errMsg);
			 }
			 
			new ContentRequestTask(context, contentId, false).execute();

		} else if ("android.intent.action.SAMPLE_ERROR".equals(action)) {
			new ContentRequestTask(context, contentId, true).execute();

			Intent intent2 = new Intent(context, EnterActivity.class);
			intent2.putExtras(intent.getExtras());
			intent2.putExtra("app_error_finish", true);
			intent2.putExtra("time_stamp", System.currentTimeMillis());
			// NEW_TASK is required because a receiver's context is not an Activity; CLEAR_TOP
			// closes any activities above an EnterActivity already in the task.
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}
	}
}

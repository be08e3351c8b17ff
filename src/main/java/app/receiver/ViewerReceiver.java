/*
 * Reacts to broadcasts from the viewer. When the viewer finishes, it cleans the sample or temp
 * folder according to the content kind, sends content API requests for sample reads, and may
 * reopen EnterActivity. On a version-up notice it opens EnterActivity with an app_finish flag.
 * Unlike DownloadReceiver, requests here run directly inside onReceive rather than on a background
 * task.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.solrodex.cmoatab.activity.EnterActivity;
import jp.co.solrodex.cmoatab.api.access.GetDlContentApiAccessor;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentRequest;
import jp.co.solrodex.cmoatab.api.dto.GetDlContentResponse;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

import app.util.AppLogger;
import app.util.AppUtils;
import app.cleanup.FileUtils;
import app.cleanup.StoragePaths;

public class ViewerReceiver extends BroadcastReceiver {

	/**
	 * Content type 1 and sample flag 0 are fixed; only the status varies. Any exception is logged
	 * and dropped, so a failed request never stops the rest of onReceive.
	 */
	private void requestContent(Context context, String contentId, String status) {
		try {
			GetDlContentRequest request = new GetDlContentRequest();
			request.setContentId(contentId);
			request.setContentType(1);
			request.setSampleFlg(0);
			request.setStatus(status);

			GetDlContentApiAccessor accessor = new GetDlContentApiAccessor(context, request);
			GetDlContentResponse response = (GetDlContentResponse) accessor.executeApi();

		} catch (Exception e) {
			AppLogger.logDebug(e.toString());
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLogger.logDebug(action);

		if ("android.intent.action.VIEWER_FINISHED".equals(action)) {
			// If the extra is missing, the kind is -1 and matches no case, so no folder is
			// cleaned, but the next-comic check below still runs.
			int type = intent.getIntExtra("intent_viewer_contents_kind", -1);
			switch (type) {
			case 1:
				AppLogger.logDebug("ビューア終了時にTmp/Sampleフォルダのファイルを削除");

				// ダウンロードコンテンツをクリア
				String contentId = intent.getStringExtra("intent_viewer_contents_id");
				try {
					FileUtils.deleteDownloadContent(StoragePaths.getSampleDir());

				} catch (ExceptionBase e) {
					AppLogger.logError(e.getErrorCode());
					// On a delete failure, a failure-status request is sent first and the regular
					// request below still follows, so two requests go out.
					requestContent(context, contentId, "AL_FIO_11200_");
				}

				requestContent(context, contentId, "AL_SCC_10400");

				// 無料立ち読み終了後はブラウザに戻さず元の画面に戻す
				AppLogger.logDebug("無料立ち読み終了後はブラウザに戻さず元の画面に戻す");
				Intent intent2 = new Intent(context, EnterActivity.class);
				intent2.putExtra("sample_content_finish", true);
				intent2.putExtra("time_stamp", System.currentTimeMillis());
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);

				break;

			case 0:
			case 2:
				AppLogger.logDebug("ビューア終了時にTmpフォルダのファイルを削除");
				// Tmpフォルダの中身をクリア
				try {
					FileUtils.clearDirectory(StoragePaths.getTmpDir());

				} catch (ExceptionBase e) {
					AppLogger.logError(e.getErrorCode());
				}
			}

			// ビューア終了時に「続きを読むを抑下」かどうかを判断
			boolean nextFlag = intent.getBooleanExtra("intent_viewer_purchased_next_comic", false);
			// Checked for every kind, so after kind 1 a second EnterActivity start can follow the
			// one above.
			if (nextFlag) {
				AppLogger.logDebug("ビューアの続きを読むを押下時");

				Intent intent2 = new Intent(context, EnterActivity.class);
				String contentsId = intent.getStringExtra("intent_viewer_contents_id");
				String titleId = AppUtils.extractTitleId(contentsId);
				intent2.putExtra("content_id", contentsId);
				intent2.putExtra("title_id", titleId);
				intent2.putExtra("translate_chk_flg", true);
				intent2.putExtra("next_comic_flg", true);
				intent2.putExtra("time_stamp", System.currentTimeMillis());
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);
			}

		} else if ("android.intent.action.VIEWER_VERSION_UP".equals(action)) {
			Intent intent2 = new Intent(context, EnterActivity.class);
			intent2.putExtra("app_finish", true);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}
	}
}

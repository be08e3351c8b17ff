/*
 * Shows download progress, completion, error and cancellation as one Android notification under an
 * ID that callers set or draw from a counter. showNotification does nothing until
 * setNotificationFlag(true). It then picks text and icon by type, builds a PendingIntent to
 * EnterActivity carrying the content ID, fills a custom RemoteViews layout, ensures the download
 * channel exists and posts through updateNotification. updateNotification holds back a completion
 * notice that comes within a second of the previous post.
 */
package jp.co.solrodex.cmoatab.service;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import app.util.AppUtils;

import java.util.concurrent.atomic.AtomicInteger;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.EnterActivity;
import jp.co.solrodex.cmoatab.service.interfaces.IDownloadServiceInfo;

import jp.co.solrodex.cmoatab.R;

public class DownloadNotificationManager implements
		IDownloadServiceInfo {

	/**
	 * Counter starting at 1 that feeds the no-argument setNotificationId.
	 */
	private static class IdGenerator {

		private final AtomicInteger nextId = new AtomicInteger(1);

		public int next() {
			int vn = nextId.get();
			nextId.addAndGet(1);
			return vn;
		}
	}

	/**
	 * volatile is needed for double-checked locking in getInstance.
	 */
	private static volatile DownloadNotificationManager instance;

	public static DownloadNotificationManager getInstance() {
		if (instance == null) {
			synchronized (DownloadNotificationManager.class) {
				if (instance == null)
					instance = new DownloadNotificationManager();
			}
		}
		return instance;
	}

	/**
	 * "kk" is the 1–24 hour, so midnight shows as 24:00.
	 */
	private static final String DATE_FORMAT = "kk:mm";

	private final IdGenerator mAtomic;

	private final Context mContext;

	private final NotificationManager mNotificationManager;

	/**
	 * Created in the constructor, so it is bound to the constructing thread's Looper, where
	 * delayed completion notices run; a thread without a Looper makes the constructor throw.
	 */
	private final Handler mNotificationHandler;

	private Notification mNotification;

	/**
	 * Used both as the notification ID and as the PendingIntent request code.
	 */
	private int mNotificationId;

	/**
	 * Time of the last post, or of the scheduled post when a completion notice was delayed.
	 */
	private long mNotificationLastTime;

	/**
	 * Off by default, so nothing is shown until a caller enables it.
	 */
	private boolean mNotificationFlag;

	public DownloadNotificationManager() {
		mNotificationHandler = new Handler();
		mNotification = null;
		mNotificationId = 0;
		mNotificationLastTime = 0L;
		mNotificationFlag = false;
		mContext = CmoaApplication.getInstance().getApplicationContext();
		mAtomic =  new IdGenerator();
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Intent createIntent(Intent intent, String contentId) {
		intent.putExtra("content_id", contentId);
		intent.putExtra("title_id", AppUtils.extractTitleId(contentId));
		intent.putExtra("translate_chk_flg", true);
		intent.putExtra("notification_flg", true);
		intent.putExtra("time_stamp", System.currentTimeMillis());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public int getNotificationId() {
		return mNotificationId;
	}

	public void hideNotification() {
		mNotificationManager.cancel(mNotificationId);
	}

	public void setNotification(Notification notification) {
		mNotification = notification;
	}

	public void setNotificationFlag(boolean flag) {
		mNotificationFlag = flag;
	}

	/**
	 * IDs from this overload start at 1 and increase with each call.
	 */
	protected void setNotificationId() {
		setNotificationId(mAtomic.next());
	}

	public void setNotificationId(int notify_id) {
		mNotificationId = notify_id;
	}

	public void showNotification(String contentId,
	        NOTICATION_TYPE type, String title, int percent) {
		if (!mNotificationFlag) {
			return;
		}

		Intent intent = new Intent(mContext, EnterActivity.class);

		int smallIconResId = 0;
		String contentText = null;
		String subText = null;

		// Only DOWNLOADING and DL_CANCEL set subText, so only they show the percent and progress
		// layout; DL_ERROR also marks the intent with dl_error_flg.
		switch (type) {
		case DOWNLOADING:
			contentText = mContext
					.getString(R.string.notification_downloading);
			subText = percent + "%";
			smallIconResId = android.R.drawable.stat_sys_download;
			break;
		case DL_COMPLETE:
			contentText = mContext
					.getString(R.string.notification_download_complete);
			smallIconResId = android.R.drawable.stat_sys_download_done;
			break;
		case DL_ERROR:
			intent.putExtra("dl_error_flg", true);
			contentText = mContext
					.getString(R.string.notification_download_error);
			smallIconResId = android.R.drawable.stat_sys_warning;
			break;
		case DL_CANCEL:
			contentText = mContext
					.getString(R.string.notification_download_cancel);
			subText = percent + "%";
			smallIconResId = android.R.drawable.stat_sys_download_done;
			break;
		// Any other type posts nothing.
		default:
			return;
		}



		// FLAG_UPDATE_CURRENT with the notification ID as request code replaces the extras of an
		// existing matching intent, so repeated posts for one ID carry the latest content ID.
		PendingIntent pi = PendingIntent.getActivity(mContext,
				mNotificationId,
				createIntent(intent, contentId),
				PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);

		// On Android 14 and later the intent is rebuilt with options that allow the activity to
		// start from the background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			ActivityOptions opts =
					ActivityOptions.makeBasic();
			opts.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
			pi = PendingIntent.getActivity(mContext, mNotificationId, createIntent(intent,contentId),
					PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE,
					opts.toBundle());
		}

		String eventTime = AppUtils.formatCurrentDate(DATE_FORMAT);
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_download);
		remoteViews.setImageViewResource(
				R.id.notification_icon,
				smallIconResId);
		remoteViews.setTextViewText(
				R.id.notification_title, title);
		remoteViews.setTextViewText(
				R.id.notification_message,
				contentText);
		remoteViews.setTextViewText(
				R.id.notification_percent,
				subText);
		remoteViews.setTextViewText(
				R.id.notification_time,
				eventTime);
		// The maximum is 100, so percent is expected in 0–100; it is set even when the layout is
		// hidden.
		remoteViews
				.setProgressBar(
						R.id.notification_progress_bar,
						100, percent, false);
		remoteViews
				.setViewVisibility(
						R.id.notification_progress_layout,
						AppUtils.isNotBlank(subText) ? View.VISIBLE : View.GONE);
		remoteViews
				.setViewVisibility(
						R.id.notification_percent,
						AppUtils.isNotBlank(subText) ? View.VISIBLE
								: View.GONE);
		if (mNotification == null) {
			mNotification = new Notification();
		}

		// Channel ID and name are the same string; creating an existing channel again is allowed,
		// so it is done on every post.
		String channelID = mContext.getString(R.string.notification_channel_download);
		NotificationChannel ch = new NotificationChannel(channelID, channelID, NotificationManager.IMPORTANCE_DEFAULT);
		mNotificationManager.createNotificationChannel(ch);
		Resources res = mContext.getApplicationContext().getResources();
		Bitmap bitmap = null;
		// The large icon is a bitmap only when the drawable resolves to a BitmapDrawable;
		// otherwise setLargeIcon gets null.
		Drawable drawable = ResourcesCompat.getDrawable(res, smallIconResId,
				mContext.getTheme());
		if (null != drawable && drawable.getCurrent() instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = ((BitmapDrawable)drawable.getCurrent());
			bitmap = bitmapDrawable.getBitmap();
		}



		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext,channelID)
				.setContentTitle(title)
				.setContentText(contentText)
				.setLargeIcon(bitmap)
				.setCustomContentView(remoteViews)
				.setCustomBigContentView(remoteViews)
				.setSmallIcon(smallIconResId)
				.setContentIntent(pi);

		mNotification = builder.build();
		// Auto-cancel removes the notification when the user taps it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		updateNotification(mNotificationId, mNotification, type);
	}

	// Delays a completion notice that follows the previous one within a second
	private void updateNotification(int notificationId,
			Notification notification, NOTICATION_TYPE type) {
		long currentTimeMillis = System.currentTimeMillis();
		// Example: last post at 10,000 ms and a completion at 10,400 give a difftime of 600, so
		// the post lands at 11,000. The delayed lambda posts the Notification captured now, even
		// if a later call replaces mNotification.
		long difftime = mNotificationLastTime + 1000L - currentTimeMillis;
			if (type.equals(NOTICATION_TYPE.DL_COMPLETE)
					&& (currentTimeMillis - mNotificationLastTime) < 1000L) {
				mNotificationHandler.postDelayed(() -> mNotificationManager.notify(notificationId, notification), difftime);
			} else {
				mNotificationManager.notify(notificationId, notification);
				difftime = 0L;
			}
		// Reads the clock again; other types reset it to now, so only completions wait.
		mNotificationLastTime = System.currentTimeMillis() + difftime;
	}
}

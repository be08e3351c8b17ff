/*
 * A WorkManager worker that posts one reminder notification each time it runs. doWork calls
 * sendRemindNotification, which reads an optional mail address from the input data and prepends it
 * to the body text. It wraps the app's launch intent in an immutable PendingIntent, rebuilt with
 * background-activity-start options on Android 14 and later. It then fills a builder on the remind
 * channel and posts the notification under a fixed id. Any exception turns into a failure result
 * instead of a retry.
 */
package jp.co.solrodex.cmoatab.util;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.AppLogger;
import app.util.AppUtils;

import jp.co.solrodex.cmoatab.R;

/**
 * リマインド画面の配信通知を行うクラスです。
 *
 */
public class RemindNotification<str> extends Worker {
    /**
     * Serves as both the PendingIntent request code and the notification id, so a new reminder
     * replaces the previous one instead of stacking.
     */
    private final int notificationId = 1;

    /**
     * コンストラクタ
     *
     */
    public RemindNotification(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    /**
     * 通知の設定を行うインスタンスを作成します。
     * @return NotificationCompat.Builder
     *
     */
    private NotificationCompat.Builder createNotificationBuilder() {
        String channelId = this.getApplicationContext().getString(R.string.remindChannelId);
        // On Android 8 and later, a channel with this id must already exist for the notification
        // to appear.
        return new NotificationCompat.Builder(this.getApplicationContext(), channelId);
    }

    /**
     * アプリを起動するIntentを作成します。
     * @param context Context
     * @return Intent
     *
     */
    private Intent createLaunchIntent(Context context) {
        return AppUtils.getLaunchIntent(context);
    }

    /**
     * 通知のタイトル等の設定を行います。
     * @param mBuilder NotificationCompat.Builder
     * @param title    タイトル
     * @param body     本文
     * @param pIntent  通知ステータスバークリック後のPendingIntent
     *
     */
    private void applyNotificationContent(NotificationCompat.Builder mBuilder, String title, String body, PendingIntent pIntent) {
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setSmallIcon(R.drawable.notificationIcon);//アイコン
        mBuilder.setContentIntent(pIntent);
        // Removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);
        // BigTextStyle lets a long body expand beyond a single line.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
    }

    /**
     * 配信通知を送信します。
     *
     */
    private void sendRemindNotification() {
        String mailAddress = this.getInputData().getString("userMailAddressKey");

        // リマインド画面用の配信通知内容を設定
        Resources resource = this.getApplicationContext().getResources();
        String title = resource.getString(R.string.remindNotificationTitle);
        String body;
        // A null or empty address gives the plain body; otherwise the body becomes, e.g., 「a@b」の
        // followed by the body text.
        if (mailAddress == null || mailAddress.isEmpty()) {
            body = resource.getString(R.string.remindNotificationBody);
        } else {
            // メールアドレスの存在する場合は、本文の頭にメールアドレスを加える
            body = "「"+ mailAddress + "」の" + resource.getString(R.string.remindNotificationBody);
        }

        // ステータスバーをタップした時の飛び先を指定
        final PendingIntent pIntent = PendingIntent.getActivity(
                this.getApplicationContext(), notificationId, createLaunchIntent(this.getApplicationContext()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Android 14 以上にて PendingIntent BFSL対応
        PendingIntent pIntent2 = pIntent;
        // Both PendingIntents use the same request code with FLAG_UPDATE_CURRENT, so on API 34 and
        // later the second one updates the same entry and adds the options. FLAG_IMMUTABLE is
        // required when targeting Android 12 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityOptions opts = ActivityOptions.makeBasic();
            opts.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            pIntent2 = PendingIntent.getActivity(
                    this.getApplicationContext(), notificationId, createLaunchIntent(this.getApplicationContext()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                    opts.toBundle()
            );
        }

        NotificationCompat.Builder mBuilder = createNotificationBuilder();
        applyNotificationContent(mBuilder, title, body, pIntent2);

        // 配信通知送信
        Notification notification = mBuilder.build();

        NotificationManager manager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);

        AppLogger.logVerbose("メールアドレス「" + mailAddress + "」で問合せ実行後のリマインダー表示");
    }

    /**
     * 通知を行う処理を開始します。
     * @return Result
     *
     */
    @Override
    public ListenableWorker.Result doWork() {
        try {
            sendRemindNotification();
            return ListenableWorker.Result.success();
        } catch (Exception e)  {
            // With failure(), WorkManager does not rerun this request.
            e.printStackTrace();
            AppLogger.logError(e.toString());
            return ListenableWorker.Result.failure();
        }
    }
}

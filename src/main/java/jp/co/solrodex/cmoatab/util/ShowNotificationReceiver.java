/*
 * Turns an incoming push broadcast into a system notification. onReceive checks the show action,
 * reads the RemoteMessage from the "data" extra and copies its data map into a JSONObject. Unless
 * that object contains rpr_body, it shows the message through AppUtils on Android 12 and later, or
 * through showNotification otherwise. showNotification sets the title and body and builds an
 * intent to OpenNotificationReceiver carrying the pushURL from the CustomPayload JSON and the
 * ems_open value. It wraps that intent in a PendingIntent and posts it under a shared tag with an
 * incrementing id.
 */
package jp.co.solrodex.cmoatab.util;

import android.app.ActivityOptions;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import jp.co.solrodex.cmoatab.R;

import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowNotificationReceiver extends BroadcastReceiver {
    private final String rprBodyKey = "rpr_body";
    private final String titleKey = "title";
    private final String bodyKey = "body";
    private final String customPayloadKey = "CustomPayload";
    private final String pushUrlKey = "pushURL";
    private final String emsOpenKey = "ems_open";
    private final String notificationTag = "cmoaNotification";

    /**
     * Static, so it is shared by every receiver instance in the process and restarts at 0 with a
     * new process. It is used as the PendingIntent request code and the notification id.
     */
    private static int notificationCounter = 0;

    /**
     * 受信したPushメッセージから通知を表示する
     *
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = AppUtils.getEmsShowAction(context);
        if (intent.getAction().equals(action)) {
            Object remoteMessage = intent.getExtras().get("data");
            if (remoteMessage != null) {
                RemoteMessage message = (RemoteMessage) remoteMessage;

                // message.getData() の値からデータを一つに集めて、JSONObjectを作成
                JSONObject data = new JSONObject(message.getData());

                // The JSONObject holds one entry per data key; any message with an rpr_body key
                // produces no notification here.
                if (!data.has(this.rprBodyKey)) {
                    // rpr_body を含まないメッセージのみ通知を表示
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        AppUtils.showNotification(context, data);
                    } else {
                        showNotification(context, data);
                    }
                }
            }
        }
    }

    protected void showNotification(Context context, JSONObject data) {
        String channelId = context.getString(R.string.notificationChannelId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
        builder.setSmallIcon(R.drawable.notificationIcon);
        // タイトルの設定
        if (data.has(this.titleKey)) {
            // Without a title key no title is set; a JSONException falls back to an empty title.
            try {
                builder.setContentTitle(data.getString(this.titleKey));
            } catch (JSONException e) {
                builder.setContentTitle("");
            }
        }
        if (data.has(this.bodyKey)) {
            // 本文の設定
            try {
                builder.setContentText(data.getString(this.bodyKey));
            } catch (JSONException e) {
                builder.setContentText("");
            }
        }

        // タップ時にOpenNotificationReceiverへ送るIntentの設定
        String action = AppUtils.getEmsOpenAction(context);
        Class<?> cls = OpenNotificationReceiver.class;
        String packageName = cls.getPackage().getName();
        Intent openIntent = new Intent(context, cls);
        openIntent.setAction(action);
        // Both reads share one try: if CustomPayload is missing or not JSON, ems_open is not read
        // either. The intent then carries no URL, so OpenNotificationReceiver opens the app.
        try {
            // Pushメッセージcustom → pushURLを取得
            String customPayload = data.getString(this.customPayloadKey);
            JSONObject urlObj = new JSONObject(customPayload);
            // optString with a null default yields null when pushURL is absent, so no extra is
            // added.
            String url = urlObj.optString(this.pushUrlKey, null);
            if (url != null) {
                openIntent.putExtra(action, url);
            }

            // Pushメッセージems_openを取得
            String ems_open = data.getString(this.emsOpenKey);
            if (ems_open != null) {
                openIntent.putExtra(emsOpenKey, ems_open);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Using the counter as the request code gives each notification its own PendingIntent, so
        // extras from one do not overwrite another's.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationCounter, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Android 14 以上にて PendingIntent BFSL対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On API 34 and later, contentIntent is replaced by an activity PendingIntent built
            // from the same openIntent, with request code 0 and options allowing a background
            // activity start.
            ActivityOptions opts = ActivityOptions.makeBasic();
            opts.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            contentIntent = PendingIntent.getActivity(
                    context,
                    0,
                    openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                    opts.toBundle());
        }

        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        // 配信通知送信
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Post-increment: the first notification is posted with id 0, the next with id 1, and so
        // on.
        manager.notify(this.notificationTag, this.notificationCounter++, builder.build());
    }
}

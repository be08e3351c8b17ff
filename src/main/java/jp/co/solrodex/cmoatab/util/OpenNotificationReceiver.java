/*
 * Handles the broadcast fired when a push notification is tapped. For the configured open action
 * it first reports the open to NotificationTracker. It then views the URL stored under the action
 * string as an extra key, or starts the app's launch intent when no URL is present. Any exception
 * while starting activities is only logged.
 */
package jp.co.solrodex.cmoatab.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.tracking.NotificationTracker;

import app.util.AppLogger;
import app.util.AppUtils;

public class OpenNotificationReceiver extends BroadcastReceiver {
    /**
     * 通知タップ時にURLまたはアプリを開く
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = AppUtils.getEmsOpenAction(context);
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(action)) {
            NotificationTracker.getInstance().onNotificationOpened(context, intent);

            try {
                // URLの取得、開く
                String url = intent.getStringExtra(action);
                // The action string doubles as the extra key, matching how
                // ShowNotificationReceiver stores the pushURL.
                if (url != null && !url.isEmpty()) {
                    // Web画面を開く
                    Uri uri = Uri.parse(url);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK is required when starting an activity from a receiver's
                    // non-activity context.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent2);
                } else {
                    // アプリを開く
                    Intent launchIntent = AppUtils.getLaunchIntent(context);
                    if (launchIntent != null) {
                        context.startActivity(launchIntent);
                        AppLogger.logVerbose("Leaving Receiver: startActivity "+launchIntent.getClass().toString());
                    } else {
                        AppLogger.logVerbose("Unable to find launch intent");
                    }
                }
            } catch (Exception e) {
                // Swallows failures such as an ActivityNotFoundException for a URL no installed
                // app can view.
                AppLogger.logVerbose("OpenNotificationReceiver onReceive " + e.getMessage());
            }
        }
    }
}

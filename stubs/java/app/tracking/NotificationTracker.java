package app.tracking;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the tracking SDK's notice-opened report (KARTE, which Maven Central does not
 * serve), a tracking service that is not rebuilt: the opened notice is accepted and sent nowhere.
 */
public final class NotificationTracker {
    private static final NotificationTracker INSTANCE = new NotificationTracker();

    private NotificationTracker() {
    }

    public static NotificationTracker getInstance() {
        return INSTANCE;
    }

    public void onNotificationOpened(Context context, Intent intent) {
    }
}

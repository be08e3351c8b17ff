package app.util;

import android.content.Context;

/**
 * Stand-in for the push SDK's token registration (the service that sends the app its push
 * messages, which is not rebuilt): the device token is accepted and sent nowhere.
 */
public final class PushTokenRegistrar {
    private PushTokenRegistrar() {
    }

    public static void registerToken(Context context, String token) {
    }
}

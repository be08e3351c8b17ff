/*
 * Receives each new push token from Firebase Cloud Messaging, logs it verbosely and passes it with
 * the application context to PushTokenRegistrar for registration.
 */
package jp.co.solrodex.cmoatab.util;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.util.AppLogger;
import app.util.PushTokenRegistrar;

/**
 * FireBaseInstance ID Serviceクラス
 */

public class CmoaFirebaseInstanceIDService extends FirebaseMessagingService {

    public CmoaFirebaseInstanceIDService() {
    }
    /*
     * FireBaseからプッシュ送信用のデバイストークンを取得
     */
    @Override
    public void onNewToken(String token) {
        AppLogger.logVerbose("CmoaFirebaseInstanceIDService onNewToken token = " + token);
        PushTokenRegistrar.registerToken(getApplicationContext(), token);
    }
}

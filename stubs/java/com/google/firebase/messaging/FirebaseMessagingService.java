package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Messaging's service (com.google.firebase:firebase-messaging), a push
 * service that is not rebuilt: without the google-services settings and Google's servers no token
 * is issued, so onNewToken is called by nobody here. Only the member the app overrides is kept.
 */
public class FirebaseMessagingService extends Service {

    /** A new registration token for this device. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object (com.google.firebase:firebase-common). The real SDK needs the
 * Firebase project settings of a google-services file, which this app does not ship, and Google's
 * servers; here initialisation just hands back the one instance.
 */
public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}

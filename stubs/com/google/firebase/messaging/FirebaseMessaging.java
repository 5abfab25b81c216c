// Stand-in for Firebase Cloud Messaging's entry point: the real SDK needs Google Play services.
// It keeps the auto-init switch; no messages arrive from outside.
package com.google.firebase.messaging;

public final class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private boolean mAutoInitEnabled;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        mAutoInitEnabled = enabled;
    }
}

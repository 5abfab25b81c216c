// Stand-in for Firebase Cloud Messaging's service: the real one is fed by Google Play services.
// It is a plain Service, so the manifest entry holds and a caller delivers a message by handing
// a RemoteMessage to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

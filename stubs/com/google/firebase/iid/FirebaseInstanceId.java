// Stand-in for Firebase's instance id: the real one gets the push token from Google Play services.
// This one makes a random token once per install, keeps it in the app's SharedPreferences and
// hands it to the success listeners. The real SDK gets the app context from a provider that the
// library's manifest adds; the Maven build merges no library manifest, so the context is the
// running Application.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId sInstance;

    private final SharedPreferences mPreferences;

    private FirebaseInstanceId(Context context) {
        mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId(ActivityThread.currentApplication());
        }
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token;
        synchronized (this) {
            token = mPreferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                mPreferences.edit().putString(KEY_TOKEN, token).apply();
            }
        }
        final String value = token;
        InstanceIdResult result = () -> value;
        return new Task<>(result);
    }
}

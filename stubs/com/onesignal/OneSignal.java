// Stand-in for the OneSignal push SDK (4.x static calls): the real one registers the device with
// OneSignal's servers and Google Play services. This one keeps what it is given and sends nothing.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class OneSignal {

    private static Context sContext;
    private static String sAppId;
    private static boolean sUnsubscribeWhenNotificationsAreDisabled;
    private static boolean sPushDisabled;
    private static String sExternalUserId;
    private static final Map<String, String> sTags = new HashMap<>();

    private OneSignal() {
    }

    public static void initWithContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
        sUnsubscribeWhenNotificationsAreDisabled = unsubscribe;
    }

    public static void disablePush(boolean disable) {
        sPushDisabled = disable;
    }

    public static void setExternalUserId(String externalUserId) {
        sExternalUserId = externalUserId;
    }

    public static synchronized void sendTag(String key, String value) {
        sTags.put(key, value);
    }
}

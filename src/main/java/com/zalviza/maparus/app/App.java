/*
 * Application entry that, on start, opens the Realm store, restores the saved auth token into the
 * REST client and registers the stored account with the push services. It also keeps the current
 * language in static state shared with callers: getLanguage reads it from preferences,
 * saveLanguage writes it, setLocale sets it and can relaunch the app, and getLanguageCode returns
 * it. The default language depends on isMapa, which onCreate sets, so language defaults read
 * before onCreate fall back to English.
 */
package com.zalviza.maparus.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.downloader.PRDownloader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.database.model.Account;
import com.zalviza.maparus.database.model.Token;
import com.zalviza.maparus.firebase.AppFirebaseInstanceIDManager;
import com.zalviza.maparus.network.RestClient;
import com.onesignal.OneSignal;

public class App extends MultiDexApplication {

    public final static String LANGUAGE_KEY = "LANGUAGE_KEY";
    private static Application sApplication;
    /**
     * Null until one of the language methods sets it; getLanguageCode fills in the default when it
     * is still null.
     */
    private static SUPPORTED_LANGUAGES mCurrentLang;
    private FirebaseAnalytics mTracker;

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    public enum SUPPORTED_LANGUAGES {
        en,
        lv,
        pl,
        de,
        nb,
        ru,
        lt
    }

    /**
     * Synchronized so that concurrent first calls create the analytics instance only once.
     */
    synchronized public FirebaseAnalytics getDefaultTracker() {
        if (mTracker == null) {
            mTracker = FirebaseAnalytics.getInstance(this);
        }
        return mTracker;
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * Valid only after onCreate has stored the instance in sApplication.
     */
    public static Context getContext() {
        return getApplication().getApplicationContext();
    }

    /**
     * True when the package name contains the app's base package; it makes Russian the default
     * language instead of English.
     */
    private static boolean isMapa;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        sApplication = this;
        // A runtime failure while opening storage or restoring the token is logged, and startup
        // continues.
        try {
            isMapa = getPackageName().contains("com.zalviza.maparus");
            // Realm must be initialised before any RealmHelper read, including the token lookup
            // below and the account lookup further down.
            RealmHelper.init(this);
            AppFirebaseInstanceIDManager.getInstance(this).init();
            Token token = RealmHelper.getToken();
            if (token != null) {
                Log.e("App", "token found");
                // With no stored token, the REST client is not initialised here.
                RestClient.init(token.getToken());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e("tr", "e: " + e.getMessage());
        }

        PRDownloader.initialize(getApplicationContext());
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
        OneSignal.disablePush(false);
        // Tags the push registration with the stored account's id and email when an account
        // exists.
        Account account = RealmHelper.getAccount();
        if (account != null) {
            OneSignal.setExternalUserId(String.valueOf(account.getId()));
            OneSignal.sendTag("email", account.getEmail());
        }

    }

    /**
     * A null language loads the saved one. Only the static value changes here; with isReboot, the
     * launch activity is started again with CLEAR_TOP so the screens rebuild with it.
     */
    public static void setLocale(Activity activity, SUPPORTED_LANGUAGES currentLang, boolean isReboot) {
        if (currentLang == null) {
            mCurrentLang = getLanguage(activity);
        } else {
            mCurrentLang = currentLang;
        }

        if (isReboot) {
            Intent refresh = activity.getBaseContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(activity.getBaseContext()
                            .getPackageName());
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(refresh);
        }
    }

    public static SUPPORTED_LANGUAGES getLanguage(Context context) {
        // Falls back to ru or en, chosen by isMapa, when nothing is saved; valueOf throws
        // IllegalArgumentException if the stored string is not a constant name.
        String languageString = context.getSharedPreferences("My_PREF", Context.MODE_PRIVATE).getString(LANGUAGE_KEY, isMapa ? SUPPORTED_LANGUAGES.ru.toString() : SUPPORTED_LANGUAGES.en.toString());
        mCurrentLang = SUPPORTED_LANGUAGES.valueOf(languageString);
        return mCurrentLang;
    }

    public static void saveLanguage(Activity activity, SUPPORTED_LANGUAGES currentLang) {
        mCurrentLang = currentLang;
        // apply writes in the background; the static value is already updated for this process.
        activity.getSharedPreferences("My_PREF", Context.MODE_PRIVATE).edit().putString(LANGUAGE_KEY, currentLang.toString()).apply();
    }

    public static String getLanguageCode() {
        if (mCurrentLang == null) {
            Log.e("null", mCurrentLang + " mCurrentLang");
            mCurrentLang = isMapa ? SUPPORTED_LANGUAGES.ru : SUPPORTED_LANGUAGES.en;
        }
        Log.e("mCurrentLang", mCurrentLang + " mCurrentLang");
        return mCurrentLang.toString();
    }

}

/*
 * Robolectric tests of the sign-in screen: a successful sign-in, the auto-login on a restart with
 * the token stored, the push-token update on a second sign-in, and the error messages for wrong
 * credentials and for a server that cannot be reached. The static launch and signIn helpers are
 * also called by the profile and sign-out tests to sign in before their own steps. Each test runs
 * against a StubBackend that TestHost starts in setUp and stops in tearDown.
 */
package com.zalviza.maparus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.firebase.AppFirebaseInstanceIDManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Set;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private StubBackend mBackend;
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        mBackend = TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.stop(mBackend);
    }

    /** The sign-in screen as the launcher starts it, its controls shown after the logo animation. */
    static SignInActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the package's launcher intent, so the screen starts with the same intent a tap on
        // the app icon gives.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, launch)
                .setup().windowFocusChanged(true).get();
        TestHost.waitFor(activity.findViewById(R.id.controls)::isShown);
        return activity;
    }

    /**
     * Only fills the fields and taps sign in; callers wait for the result themselves, since the
     * request finishes later.
     */
    static void signIn(SignInActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
    }

    private static Intent nextStarted(SignInActivity activity) {
        // Peeking while waiting leaves the intent in place, so getNextStartedActivity can then
        // return it and consume it.
        TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signInStoresTokenAccountAndChildrenAndOpensMainInTheAccountsLanguage() {
        SignInActivity activity = launch();

        signIn(activity, "anna.parent@example.com", "parent123");

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("anna.parent@example.com", RealmHelper.getAccount().getEmail());
        assertEquals(2, RealmHelper.getChildren().size());
        // The first child, key 11, is selected after sign-in without any user choice.
        assertEquals(11, RealmHelper.getSelectedChildPK());
        // The language saved on sign-in is the account's own, English, and not the device default.
        assertEquals(App.SUPPORTED_LANGUAGES.en, App.getLanguage(activity));

        // Auto-login: the app started again, with the token stored, skips the sign-in screen.
        App.saveLanguage(activity, App.SUPPORTED_LANGUAGES.lv);
        // The language is set to Latvian just before, so the checks below show that the auto-login
        // sets it back from the stored account.
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // Only create() is run; with a token stored, the screen starts the main screen at once
        // without showing its controls.
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class, launch).create().get();
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(App.SUPPORTED_LANGUAGES.en, App.getLanguage(again));
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).create().get();
        // The main screen's resources follow the restored language, so "en" is the locale in use
        // and not the Latvian choice saved before.
        assertEquals("en", mainActivity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aSignInWithARenewedPushTokenLeavesTheServerOnlyTheNewOne() {
        SignInActivity activity = launch();
        signIn(activity, "anna.parent@example.com", "parent123");
        // The first sign-in has to finish and register its token before the token is renewed.
        nextStarted(activity);
        AppFirebaseInstanceIDManager tokens = AppFirebaseInstanceIDManager.getInstance(mContext);

        // Firebase renewed the token; init keeps the one before as the old token.
        tokens.setOldToken(tokens.getNewToken());
        // After these two calls the manager holds the earlier token as old and "renewed" as new,
        // as after a Firebase refresh.
        tokens.setNewToken("renewed");
        signIn(activity, "anna.parent@example.com", "parent123");
        nextStarted(activity);

        // The server keeps only the renewed token for this account, so the sign-in replaced the
        // old one instead of adding a second.
        assertEquals(Set.of("renewed"), StubBackend.pushTokens("anna.parent@example.com"));
    }

    @Test
    public void wrongCredentialsAndAnUnreachableServerShowTheirMessages() throws Exception {
        SignInActivity activity = launch();

        signIn(activity, "anna.parent@example.com", "wrong");
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mContext.getString(R.string.error_login_credentials), ShadowToast.getTextOfLatestToast());
        // No token is stored after a rejected sign-in.
        assertNull(RealmHelper.getToken());

        int closedPort;
        // Binding to port 0 takes a free port, and closing the socket at the end of the try leaves
        // nothing listening on it, so a connection there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Points the backend URL property at the closed port, so the next sign-in cannot reach any
        // server.
        System.setProperty("backend.url", "http://127.0.0.1:" + closedPort + "/");
        // The earlier credentials toast is cleared so the wait below only ends on a new one.
        ShadowToast.reset();
        signIn(activity, "anna.parent@example.com", "parent123");
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mContext.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertNull(RealmHelper.getToken());
    }
}

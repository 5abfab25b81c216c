/*
 * Robolectric test of signing out from the profile screen's menu after a nanny account signs in,
 * against the StubBackend started for the test. It checks that the sign-in registered this
 * device's push token on the server, and that signing out opens sign-in on a cleared task,
 * finishes the screen, empties the local store and, after the server call finishes, removes that
 * token on the server.
 */
package com.zalviza.maparus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.firebase.AppFirebaseInstanceIDManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

/** BaseActivity.signOut, chosen from a screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /**
     * The one account this test signs in with, used both for the sign-in and to read its push
     * tokens from the backend.
     */
    private static final String EMAIL = "olga.nanny@example.com";

    private StubBackend mBackend;

    @Before
    public void setUp() {
        mBackend = TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.stop(mBackend);
    }

    @Test
    public void signOutClearsTheStoreTellsTheServerAndOpensSignIn() {
        SignInActivity signIn = SignInActivityTest.launch();
        SignInActivityTest.signIn(signIn, EMAIL, "nanny123");
        TestHost.waitFor(() -> shadowOf(signIn).getNextStartedActivity() != null);
        String pushToken = AppFirebaseInstanceIDManager.getInstance(RuntimeEnvironment.getApplication()).getNewToken();
        // The token has to be on the server first, or its removal at the end would prove nothing.
        assertTrue(StubBackend.pushTokens(EMAIL).contains(pushToken));

        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.sign_out);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The cleared-task flag means the back button cannot return to a signed-in screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertNull(RealmHelper.getToken());
        assertNull(RealmHelper.getAccount());
        // -1 is what the store gives for the selected child once it is cleared.
        assertEquals(-1, RealmHelper.getSelectedChildPK());
        // The server removes the token after the screen has already moved on, so the check waits
        // for it rather than reading it at once.
        TestHost.waitFor(() -> StubBackend.pushTokens(EMAIL).isEmpty());
    }
}

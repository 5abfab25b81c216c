/*
 * Tests the password-reset screen against the StubBackend. askPin types an email and requests a
 * PIN, changePassword enters the PIN and a new password, and canSignIn checks the outcome by
 * signing in through RestClient directly. StubBackend.pin supplies the PIN the server issued for
 * an email, so the tests can finish the flow. The password step counts as reached when the
 * pin_code view appears, which the tests wait for after each PIN request.
 */
package com.zalviza.maparus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.request.SignInRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private static final String EMAIL = "peter.parent@example.com";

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

    private static void askPin(ForgotPasswordActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.send_email).performClick();
    }

    private static void changePassword(ForgotPasswordActivity activity, String pin, String password) {
        ((EditText) activity.findViewById(R.id.pin_code)).setText(pin);
        ((EditText) activity.findViewById(R.id.new_password)).setText(password);
        activity.findViewById(R.id.confirm_new_password).performClick();
    }

    /**
     * Returns whether the backend accepts this password for the test email; the call runs
     * synchronously on the test thread.
     */
    private boolean canSignIn(String password) throws Exception {
        return RestClient.signIn(mContext, new SignInRequest(EMAIL, password, null, null, "4", "1"))
                .execute().isSuccessful();
    }

    /**
     * Waits for any toast and returns its text. A toast left from an earlier step would return at
     * once, hence the reset before the second check below.
     */
    private String toast() {
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void thePinSentForTheEmailSetsANewPassword() throws Exception {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();

        askPin(activity, EMAIL);
        // pin_code is absent until the backend answers the PIN request, so its appearance marks
        // the second step.
        TestHost.waitFor(() -> activity.findViewById(R.id.pin_code) != null);
        changePassword(activity, StubBackend.pin(EMAIL), "fresh345");
        // The screen finishes after a successful change.
        TestHost.waitFor(activity::isFinishing);

        assertTrue(canSignIn("fresh345"));
        // The old password no longer works.
        assertFalse(canSignIn("parent234"));
    }

    @Test
    public void anUnknownEmailAndAWrongPinShowTheirMessages() throws Exception {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();

        askPin(activity, "nobody@example.com");
        assertEquals(mContext.getString(R.string.error_email_not_exist), toast());

        askPin(activity, EMAIL);
        TestHost.waitFor(() -> activity.findViewById(R.id.pin_code) != null);
        // Clears the toast from the unknown-email attempt, so toast() waits for the next one.
        ShadowToast.reset();
        // Picks a PIN that cannot match: "1111" if the issued one is "0000", otherwise "0000".
        String wrong = StubBackend.pin(EMAIL).equals("0000") ? "1111" : "0000";
        changePassword(activity, wrong, "fresh345");
        assertEquals(mContext.getString(R.string.error_incorrect_pin), toast());
        assertFalse(activity.isFinishing());
        // The failed attempt leaves the old password in place.
        assertTrue(canSignIn("parent234"));
    }

    @Test
    public void thePinAnsweredWhileInTheBackgroundOpensThePasswordStep() {
        ActivityController<ForgotPasswordActivity> controller = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        ForgotPasswordActivity activity = controller.get();

        askPin(activity, EMAIL);
        // The activity is stopped with its state saved before the backend answers, so the reply
        // arrives while it is in the background.
        controller.pause().saveInstanceState(new Bundle()).stop();
        TestHost.waitFor(() -> activity.findViewById(R.id.pin_code) != null);
        controller.start().resume();

        // After start and resume, the password step is on screen.
        assertTrue(activity.findViewById(R.id.pin_code).isShown());
    }
}

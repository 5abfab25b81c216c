/*
 * Tests the hidden backend chooser. Holding four fingers on the sign-in screen for over five
 * seconds starts ChooseBackendActivity, the right passphrase reveals its radio group, and picking
 * an option stores the choice in the shared preferences that RestClient reads. touch builds
 * multi-pointer MotionEvents, and unlock opens the chooser, types a passphrase and presses unlock.
 * A wrong passphrase finishes the screen.
 */
package com.zalviza.maparus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ChooseBackendActivityTest {

    /** What the screen compares the typed text with (ChooseBackendActivity.onClick). */
    private static final String PASSPHRASE = "ImCamel";

    private StubBackend mBackend;

    @Before
    public void setUp() {
        mBackend = TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.stop(mBackend);
    }

    /**
     * Sends one event with pointers numbered 0 to n-1, placed 40 pixels apart on x at y 40. The
     * index of the last pointer goes into the action bits.
     */
    private static void touch(Activity screen, int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 50 + 40 * i;
            coords[i].y = 40;
        }
        // For example, ACTION_POINTER_DOWN is 5 and ACTION_POINTER_INDEX_SHIFT is 8, so with 3
        // pointers the action is 5 | (2 << 8) = 517: the third finger went down.
        int indexed = action | ((pointers - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, indexed, pointers, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static ChooseBackendActivity unlock(String passphrase) {
        ChooseBackendActivity activity = Robolectric.buildActivity(ChooseBackendActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.pass)).setText(passphrase);
        activity.findViewById(R.id.unlock).performClick();
        return activity;
    }

    @Test
    public void fourFingersHeldOpenTheChooserWhoseChoiceRestClientReads() {
        SignInActivity signIn = SignInActivityTest.launch();
        // The first finger comes with ACTION_DOWN, then pointers two to four each arrive with
        // ACTION_POINTER_DOWN, ending with four down.
        touch(signIn, MotionEvent.ACTION_DOWN, 1);
        for (int pointers = 2; pointers <= 4; pointers++) {
            touch(signIn, MotionEvent.ACTION_POINTER_DOWN, pointers);
        }
        long held = System.currentTimeMillis();
        // Waits over 5.1 seconds of wall-clock time while waitFor keeps the main looper and its
        // delayed work running.
        TestHost.waitFor(() -> System.currentTimeMillis() - held > 5100);
        // Lifting the fourth finger ends the gesture; the chooser is then checked as the next
        // started activity.
        touch(signIn, MotionEvent.ACTION_POINTER_UP, 4);
        Intent chooser = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ChooseBackendActivity.class.getName(), chooser.getComponent().getClassName());

        ChooseBackendActivity activity = unlock(PASSPHRASE);
        assertTrue(activity.findViewById(R.id.radioGroup).isShown());
        // The right passphrase keeps the screen open.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.radio_dev).performClick();

        Context context = RuntimeEnvironment.getApplication();
        // RestClient.getEndpoint reads this preference.
        assertEquals(1, context.getSharedPreferences(ChooseBackendActivity.BACKEND, Context.MODE_PRIVATE)
                .getInt(ChooseBackendActivity.BACKEND_HOST, 0));
    }

    @Test
    public void aWrongPassphraseClosesTheScreen() {
        ChooseBackendActivity activity = unlock("camel");

        assertTrue(activity.isFinishing());
        assertFalse(activity.findViewById(R.id.radioGroup).isShown());
    }
}

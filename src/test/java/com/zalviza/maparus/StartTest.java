/*
 * Starts the app the way Android launches it and prints its first screen. TestHost.start brings up
 * the StubBackend and points RestClient at it. The package manager's launch intent names the
 * launcher activity, which Robolectric builds through setup with window focus. Once the controls
 * view is shown, describe walks the decor view and prints each visible text, and the test checks
 * that the launcher is SignInActivity and that the sign-in label appears. The finally block stops
 * the backend so its system property does not reach later tests.
 */
package com.zalviza.maparus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalviza.maparus.activities.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

/**
 * The start (README): the stand-in backend, then the app as Android starts it: the Application
 * from the manifest, then the launcher activity. Prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsTheLauncherActivityAgainstTheStandInBackend() throws Exception {
        StubBackend backend = TestHost.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class name comes from the manifest's launcher entry; asSubclass throws
            // ClassCastException at once if that class is not an Activity.
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true).get();
            View controls = activity.findViewById(R.id.controls);
            // The screen may fill in after setup, so waitFor keeps running the main looper until
            // the controls are shown, failing after ten seconds.
            TestHost.waitFor(controls::isShown);

            StringBuilder screen = new StringBuilder();
            describe(activity.getWindow().getDecorView(), screen);
            System.out.println("First screen, " + launcher.getSimpleName() + ":\n" + screen);

            assertEquals(SignInActivity.class, launcher);
            assertTrue(screen.toString().contains(context.getString(R.string.sign_in)));
        } finally {
            TestHost.stop(backend);
        }
    }

    /**
     * Depth-first walk that appends one line per visible TextView, indented by two spaces and
     * prefixed with the view's class name.
     */
    private static void describe(View view, StringBuilder out) {
        // isShown is false for a view inside a hidden parent as well, so the whole hidden subtree
        // is left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An EditText with no typed text contributes its hint instead. Any other TextView
            // gives its text even when empty, and the length check below then drops it. For
            // example, an empty field with hint "Email" prints "EditText: Email".
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText)
                    ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

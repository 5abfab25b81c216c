/*
 * Robolectric tests of the profile screen against the StubBackend that TestHost starts, each run
 * after a parent account has signed in through the sign-in screen so the Realm store already holds
 * that account. One test reads the stored values, opens edit mode through the menu, picks a
 * language and a cropped photo, turns the screen and saves, then checks the store, the server copy
 * and the locale after the restart. The other test checks that an empty required field stops the
 * save with its own message.
 */
package com.zalviza.maparus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.ShadowFdImageDecoder;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.database.model.Account;
import com.zalviza.maparus.network.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFdImageDecoder.class)
public class ProfileActivityTest {

    private StubBackend mBackend;
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        mBackend = TestHost.start();
        // The sign-in has to finish before any test starts; the wait only returns once the screen
        // has started its next activity, which it does after the account is stored.
        SignInActivity signIn = SignInActivityTest.launch();
        SignInActivityTest.signIn(signIn, "anna.parent@example.com", "parent123");
        TestHost.waitFor(() -> shadowOf(signIn).getNextStartedActivity() != null);
    }

    @After
    public void tearDown() {
        // Stops the backend started in setUp so the next test can start a fresh one.
        TestHost.stop(mBackend);
    }

    /**
     * Builds the profile screen through the whole create, start and resume cycle, then switches it
     * to edit mode from its menu item.
     */
    private static ActivityController<ProfileActivity> openEdit() {
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.edit_profile);
        // The menu click posts its work to the main looper; idling runs it so the edit fields and
        // the save button are live when the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Fills all three edit fields and taps save, so each call is one full save attempt; an empty
     * string tests the matching check.
     */
    private static void edit(ProfileActivity activity, String firstName, String lastName, String phone) {
        ((EditText) activity.findViewById(R.id.name)).setText(firstName);
        ((EditText) activity.findViewById(R.id.last_name)).setText(lastName);
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        activity.findViewById(R.id.save).performClick();
    }

    /**
     * Reads whatever the view with that id shows, whether it is an edit field or a plain label.
     */
    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anEditIsSentAndStoredAndTheAppRestartsInTheChosenLanguage() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // These values come from the account stored by the sign-in in setUp, so the read-only
        // profile shows the server's data.
        assertEquals("Anna", text(profile, R.id.name));
        assertEquals("Berzina", text(profile, R.id.last_name));
        assertEquals("anna.parent@example.com", text(profile, R.id.email));
        assertEquals("+371 21111111", text(profile, R.id.phone));
        assertEquals("English", text(profile, R.id.language));

        ActivityController<ProfileActivity> edit = openEdit();
        ((Spinner) edit.get().findViewById(R.id.spinner1)).setSelection(5);
        // Idling lets the spinner's selection callback run; position 5 is the choice that the
        // later assertions expect to be stored as "ru".
        shadowOf(Looper.getMainLooper()).idle();
        // Granting the camera permission first means the photo chooser needs no permission prompt.
        shadowOf(mContext).grantPermissions(Manifest.permission.CAMERA);
        SignUpActivityTest.pickPhoto(edit.get(), edit.get().findViewById(R.id.photo));
        // The device turns before the save: the cropped photo is still the one sent.
        ProfileActivity activity = edit.recreate().get();
        edit(activity, "Anne", "Berzins", "+371 29999999");

        // Peeking does not consume the started intent, so the next line can still take it.
        TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // After a save that changes the language, the screen restarts the app at the sign-in
        // screen instead of staying on the profile.
        assertEquals(SignInActivity.class.getName(), restart.getComponent().getClassName());
        Account stored = RealmHelper.getAccount();
        assertEquals("Anne", stored.getFirstName());
        assertEquals("Berzins", stored.getLastName());
        assertEquals("+371 29999999", stored.getPhone());
        // The language is stored as its code, "ru", not as the spinner's label.
        assertEquals("ru", stored.getLanguage());
        // The RestClient is already set up with the token from setUp, so this reads the account
        // back from the backend rather than from the local store.
        Account onServer = RestClient.getInstance().getAccount().execute().body();
        assertEquals("Anne", onServer.getFirstName());
        // The server-side image name carries the cropper's prefix, which shows the cropped file,
        // not the gallery original, was uploaded even after the screen was recreated.
        assertTrue(onServer.getUrlImage(), onServer.getUrlImage().contains("cropped_"));

        // Built from the restart intent with only create(); the stored token makes the sign-in
        // screen go straight on to the main screen.
        SignInActivity restarted = Robolectric.buildActivity(SignInActivity.class, restart).create().get();
        Intent main = shadowOf(restarted).getNextStartedActivity();
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).create().get();
        // The main screen's resources use the new locale, so the change applies to the whole app
        // and not just the stored setting.
        assertEquals("ru", mainActivity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(App.SUPPORTED_LANGUAGES.ru, App.getLanguage(mainActivity));
    }

    @Test
    public void anEmptyFirstNameLastNameOrPhoneShowsItsMessage() {
        ProfileActivity activity = openEdit().get();
        // The progress view appears only once a request is under way, so it shows whether any
        // check let a save through.
        View progress = activity.findViewById(R.id.progress_view);

        // Only one field is empty per attempt, so each toast can be matched to its own check.
        edit(activity, "", "Berzina", "+371 21111111");
        assertEquals(mContext.getString(R.string.error_empty_first_name), ShadowToast.getTextOfLatestToast());
        edit(activity, "Anna", "", "+371 21111111");
        assertEquals(mContext.getString(R.string.error_empty_last_name), ShadowToast.getTextOfLatestToast());
        edit(activity, "Anna", "Berzina", "");
        assertEquals(mContext.getString(R.string.error_empty_phone), ShadowToast.getTextOfLatestToast());

        assertNotEquals(View.VISIBLE, progress.getVisibility());
        // The stored phone still holds the sign-in value, so none of the three rejected saves
        // reached the store.
        assertEquals("+371 21111111", RealmHelper.getAccount().getPhone());
    }
}

/*
 * Robolectric tests of the sign-up screen against the StubBackend started for each test: an
 * account made with a picked and cropped photo, the photo surviving a screen turn, a denied camera
 * permission, the input and server error messages, and a turn while the request is still running.
 * The static pickPhoto helper also serves the profile tests, since both screens use the same photo
 * chooser and cropper flow. The results are checked through the toast, the next started screen,
 * the stored language and the account image that the backend returns after a fresh sign-in.
 */
package com.zalviza.maparus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zalviza.maparus.R;
import com.zalviza.maparus.ShadowFdImageDecoder;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.model.Token;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import backend.StubBackend;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFdImageDecoder.class)
public class SignUpActivityTest {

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

    /** A picture in the gallery, picked through TakePhotoDialogFragment and cut by the cropper stand-in. */
    static void pickPhoto(Activity activity, View photo) throws Exception {
        // A real 640 by 480 PNG is written to the cache directory so the cropper has an image it
        // can decode.
        File picture = new File(activity.getCacheDir(), "picture.png");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
        photo.performClick();
        // The tap on the photo shows the chooser dialog through the main looper, so the looper has
        // to be idled before the dialog can be read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 is the gallery choice, as the assertion on the started intent below confirms.
        shadowOf(dialog).clickOnItem(0);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Returns the file's URI as the gallery result, and the screen answers by starting the
        // cropper.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The cropper runs only through create(), which is enough for it to set the result that is
        // passed back to the screen.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static void fill(SignUpActivity activity, String email, String password, boolean terms) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.check_the_terms)).setChecked(terms);
        activity.findViewById(R.id.sign_up).performClick();
    }

    /**
     * Waits for a toast, reads it, then resets the toast record so the next call waits for a fresh
     * message instead of reading this one again.
     */
    private String toastAfterSignUp() {
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    private String accountImage(String email, String password) throws Exception {
        // Signs in directly through RestClient and sets it up with the returned token, so the
        // account can be read the same way the app reads it.
        Response<Token> token = RestClient.signIn(mContext, new SignInRequest(email, password, null, null, "4", "1")).execute();
        RestClient.init(token.body().getToken());
        return RestClient.getInstance().getAccount().execute().body().getUrlImage();
    }

    @Test
    public void signUpWithAPhotoCreatesTheAccountAndOpensSignIn() throws Exception {
        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class).setup();
        SignUpActivity activity = screen.get();
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
        // Idling delivers the spinner choice, position 1, which the later check expects to be
        // stored as Latvian.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The screen is paused while the photo is picked, so the gallery and cropper results
        // arrive as they would with another screen in front.
        screen.pause();
        pickPhoto(activity, activity.findViewById(R.id.add_photo));
        screen.resume();

        fill(activity, "new.parent@example.com", "secret1", true);

        // The account_created toast shows the backend accepted the sign-up.
        assertEquals(mContext.getString(R.string.account_created), toastAfterSignUp());
        assertEquals(SignInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The language picked on the sign-up screen is saved for the app at once.
        assertEquals(App.SUPPORTED_LANGUAGES.lv, App.getLanguage(activity));
        String image = accountImage("new.parent@example.com", "secret1");
        // The image name carries the cropper's prefix, so the cropped file was the one uploaded.
        assertTrue(image, image.contains("cropped_"));
    }

    @Test
    public void theCroppedPhotoOutlivesARotation() throws Exception {
        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class).setup();
        screen.pause();
        pickPhoto(screen.get(), screen.get().findViewById(R.id.add_photo));
        // The screen is recreated after the photo is picked and before the form is sent, so the
        // cropped photo has to survive the new instance.
        screen.resume().recreate();

        fill(screen.get(), "turned.parent@example.com", "secret1", true);

        assertEquals(mContext.getString(R.string.account_created), toastAfterSignUp());
        String image = accountImage("turned.parent@example.com", "secret1");
        assertTrue(image, image.contains("cropped_"));
    }

    @Test
    public void aDeniedCameraIsNotAskedForAgain() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Called directly to start the camera path, which first asks for the camera permission.
        activity.takeFromCamera();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{denied, denied});

        // The same request object is still the last one, so the denial made no second permission
        // request.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aTakenEmailAnEmptyPasswordAndUncheckedTermsShowTheirMessages() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress_view);

        fill(activity, "new.parent@example.com", "", true);
        assertEquals(mContext.getString(R.string.error_empty_password), toastAfterSignUp());
        // An input error stops the sign-up before the progress view appears.
        assertNotEquals(View.VISIBLE, progress.getVisibility());

        fill(activity, "new.parent@example.com", "secret1", false);
        assertEquals(mContext.getString(R.string.term_alert), toastAfterSignUp());
        assertNotEquals(View.VISIBLE, progress.getVisibility());

        // With the backend stopped, the sign-up can only fail with the network message.
        TestHost.stop(mBackend);
        fill(activity, "anna.parent@example.com", "secret1", true);
        assertEquals(mContext.getString(R.string.error_network), toastAfterSignUp());

        // With the server back, a taken email says so.
        mBackend = TestHost.start();
        // mBackend now holds the new backend, so tearDown stops the one that is running.
        fill(activity, "anna.parent@example.com", "secret1", true);
        // The progress view shows while this request waits for the server's answer.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(mContext.getString(R.string.error_email_taken), toastAfterSignUp());
        assertNotEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void aScreenTurnedWhileTheRequestRunsShowsItsProgress() throws Exception {
        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class).setup();
        // The stand-in answers nothing while the test holds it, so the request stays on its way.
        synchronized (mBackend) {
            // The form is sent while the test holds the backend's lock, so the request cannot be
            // answered before the screen is turned.
            fill(screen.get(), "new.parent@example.com", "secret1", true);
            // The model's task has queued the request and finished.
            FutureTask<Void> queued = new FutureTask<>(() -> null);
            // SERIAL_EXECUTOR runs tasks one at a time in the order they are queued, so once this
            // empty task is done, every task queued before it has finished too.
            AsyncTask.SERIAL_EXECUTOR.execute(queued);
            TestHost.waitFor(queued::isDone);
            screen.recreate();
            // The new screen instance shows the progress view for the request that is still
            // pending.
            assertEquals(View.VISIBLE, screen.get().findViewById(R.id.progress_view).getVisibility());
        }
        // The answer comes only after the lock is released, and the toast shows that the new
        // screen instance got it.
        assertEquals(mContext.getString(R.string.account_created), toastAfterSignUp());
    }
}

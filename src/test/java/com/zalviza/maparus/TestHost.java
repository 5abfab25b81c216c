package com.zalviza.maparus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.database.model.Token;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.request.SignInRequest;
import com.zalviza.maparus.service.DownloadMediaContentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/**
 * The host's part for the tests and the start: the stand-in backend that RestClient is pointed at,
 * Picasso's provider (Robolectric merges no library manifest), FileProvider's paths for this
 * test's data folder, the download service's binder for bindService as Android hands it on, and
 * waiting for the app's background work while the main looper runs.
 */
public final class TestHost {

    private TestHost() {
    }

    public static StubBackend start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // FileProvider keeps the paths it resolved in a static cache, which outlives the test whose
        // data folder they name; a process on a device has one data folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadMediaContentService.class),
                Robolectric.setupService(DownloadMediaContentService.class).onBind(null));
        StubBackend backend = StubBackend.start();
        System.setProperty("backend.url", backend.url());
        return backend;
    }

    public static void stop(StubBackend backend) {
        System.clearProperty("backend.url");
        backend.stop();
    }

    /** Signs in as SignInModel does: the token, the client with it, the account and the children. */
    public static void signIn(String email, String password) throws IOException {
        Token token = RestClient.signIn(RuntimeEnvironment.getApplication(),
                new SignInRequest(email, password, null, null, null, null)).execute().body();
        RestClient.init(token.getToken());
        RealmHelper.saveToken(token);
        RealmHelper.saveAccount(RestClient.getInstance().getAccount().execute().body());
        RealmHelper.saveChildList(RestClient.getInstance().getChildList().execute().body());
    }

    /** Ends the children's view animations, as their last frame would: Robolectric draws no frames. */
    public static void endAnimations(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getAnimation() != null) ReflectionHelpers.callInstanceMethod(View.class, child, "onAnimationEnd");
        }
    }

    /** Runs the main looper, its clock beside the real one, until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

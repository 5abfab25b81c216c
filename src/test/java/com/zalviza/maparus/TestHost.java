package com.zalviza.maparus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/**
 * The host's part for the tests and the start: the stand-in backend that RestClient is pointed at,
 * Picasso's provider (Robolectric merges no library manifest), and waiting for the app's
 * background work while the main looper runs.
 */
public final class TestHost {

    private TestHost() {
    }

    public static StubBackend start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        StubBackend backend = StubBackend.start();
        System.setProperty("backend.url", backend.url());
        return backend;
    }

    public static void stop(StubBackend backend) {
        System.clearProperty("backend.url");
        backend.stop();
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

package com.zalviza.maparus.fragments.main;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Signs in as anna.parent@example.com (children Mia 11 and Leo 12) the way SignInModel does,
 * then starts the main screen as SignInActivity does.
 */
public final class SignedInParent {

    private SignedInParent() {
    }

    public static void signIn() throws Exception {
        TestHost.signIn("anna.parent@example.com", "parent123");
    }

    /** The main screen's page of this type. */
    public static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    public static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Refreshes as a pull on the layout does: the listener the page set on it is called. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    public static ActivityController<MainActivity> startMain() throws Exception {
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}

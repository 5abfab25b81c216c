/*
 * Smoke tests that open each screen with the intent its caller builds and check its toolbar and
 * key views, against the StubBackend that TestHost starts for each test. The sign-in test runs on
 * an empty store, and the others sign in first through SignedInParent.startMain. The open helper
 * turns any started intent into a running activity of the class named in its component, so one
 * screen's started intent becomes the next screen in each chain. select waits for a toolbar menu
 * item to become visible before dispatching it, and assertToolbar checks the title, stray toolbar
 * text and the back arrow.
 */
package com.zalviza.maparus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.enumerable.TabInfo;
import com.zalviza.maparus.fragments.main.ActivityFragment;
import com.zalviza.maparus.fragments.main.ChatListFragment;
import com.zalviza.maparus.fragments.main.SignedInParent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;

/**
 * Every screen of the manifest opened from the intent that its caller builds, on the data that the
 * caller's screen stored: the sign-in screen on an empty store, the rest after a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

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
    public void signInScreenOpensOnAnEmptyStoreAndLeadsToItsScreens() {
        // windowFocusChanged(true) has to be sent for the sign-in controls to appear; the wait
        // below depends on it.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().windowFocusChanged(true).get();
        TestHost.waitFor(signIn.findViewById(R.id.controls)::isShown);

        signIn.findViewById(R.id.sign_up).performClick();
        // getNextStartedActivity consumes the intent, so the forgot-password click below is read
        // on its own and not mixed with this one.
        Activity signUp = open(shadowOf(signIn).getNextStartedActivity());
        assertTrue(signUp.findViewById(R.id.sign_up).isShown());

        signIn.findViewById(R.id.forgot_password).performClick();
        Activity forgot = open(shadowOf(signIn).getNextStartedActivity());
        assertTrue(forgot.findViewById(R.id.send_email).isShown());

        // Its caller, a long four-finger touch on the sign-in screen, builds this plain intent.
        Activity chooser = open(new Intent(signIn, ChooseBackendActivity.class));
        assertTrue(chooser.findViewById(R.id.unlock).isShown());
    }

    @Test
    public void fullThemeOfTheDayOpensFromTheDayPage() throws Exception {
        MainActivity main = signedInMain();
        View day = SignedInParent.page(main, ActivityFragment.class).getView();
        // A non-empty comment shows the day page has loaded from the backend, so the theme text
        // read next holds real data.
        TestHost.waitFor(() -> ((TextView) day.findViewById(R.id.comment)).getText().length() > 0);

        // The theme screen opens when the theme is cut short on screen; its caller passes the theme.
        Intent theme = new Intent(main, FullThemeOfDayActivity.class);
        // The extra key is the one the theme screen reads its text from, and it carries the day
        // page's theme text as it was shown.
        theme.putExtra("extra_full_theme_of", ((TextView) day.findViewById(R.id.theme_of_the_day)).getText().toString());
        BaseActivity fullTheme = open(theme);
        assertToolbar(fullTheme, main.getString(R.string.title_full_theme_of_day), true);
        TextView full = fullTheme.findViewById(R.id.full_theme_of_day);
        // The text is checked after the view's transformation method has run, as it is drawn, and
        // not as raw text.
        assertTrue(full.getTransformationMethod().getTransformation(full.getText(), full).toString().startsWith("SPRING FLOWERS"));
    }

    @Test
    public void profileOpensFromTheMainMenu() throws Exception {
        // Going through the main menu checks that the profile item is visible to this role as well
        // as the screen it opens.
        MainActivity main = signedInMain();
        select(main, R.id.profile);
        BaseActivity profile = open(shadowOf(main).getNextStartedActivity());
        assertToolbar(profile, main.getString(R.string.title_profile), true);
    }

    @Test
    public void chatScreensOpenFromTheChatList() throws Exception {
        MainActivity main = signedInMain();
        ChatListFragment chats = SignedInParent.page(main, ChatListFragment.class);
        RecyclerView list = chats.getView().findViewById(R.id.recycler_view);
        // The list only fills after the backend answers; clicking before then would open screens
        // on an empty store. The tab click that follows finds the messages tab by the TabInfo
        // ordinal, so it assumes the tabs sit in enum order.
        TestHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
        ((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(TabInfo.MESSAGES.ordinal()).performClick();

        select(main, R.id.add_chat);
        BaseActivity newChat = open(shadowOf(main).getNextStartedActivity());
        assertToolbar(newChat, main.getString(R.string.title_new_chat), true);

        // The group chat of five members.
        chats.itemClick(RealmHelper.getThreadItemByID(102));
        // Thread 102 is read from the store the chat list filled, and its title, matched next,
        // arrives after the screen loads it.
        ShowCreateChatActivity chat = open(shadowOf(main).getNextStartedActivity());
        TestHost.waitFor(() -> "Spring concert".contentEquals(chat.getTitleToolbar()));
        assertToolbar(chat, "Spring concert", true);

        // A chat of more than two members has the group menu; the members item shows as the role may see contacts.
        select(chat, R.id.group);
        ChatGroupMembersActivity members = open(shadowOf(chat).getNextStartedActivity());
        assertToolbar(members, main.getString(R.string.title_chat_members), true);
        RecyclerView memberList = members.findViewById(R.id.members_list);
        // All five members of the group chat are listed once loading ends.
        TestHost.waitFor(() -> memberList.getAdapter().getItemCount() == 5);

        members.findViewById(R.id.add_member_btn).performClick();
        BaseActivity add = open(shadowOf(members).getNextStartedActivity());
        // This screen's title is the add string in upper case, not a title string of its own.
        assertToolbar(add, main.getString(R.string.add).toUpperCase(), true);

        // The chat screen is still usable after starting the members screen, so its menu is used
        // again for the settings.
        select(chat, R.id.chat_settings);
        ChatPermissionsActivity settings = open(shadowOf(chat).getNextStartedActivity());
        assertToolbar(settings, main.getString(R.string.title_chat_permissions), true);
        ViewGroup roles = settings.findViewById(R.id.permissions_container);
        TestHost.waitFor(() -> roles.getChildCount() > 0);

        // The back arrow closes the screen.
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // The navigation button has no id, so it is found as the ImageButton whose drawable is the
        // toolbar's navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton
                    && ((ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon()) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // isFinishing being true shows the arrow finished the screen rather than only moving back
        // within it.
        assertTrue(settings.isFinishing());
    }

    private static MainActivity signedInMain() throws Exception {
        MainActivity main = SignedInParent.startMain().get();
        // The two stored children show the sign-in inside startMain finished before any test uses
        // the main screen.
        assertEquals(2, RealmHelper.getChildren().size());
        return main;
    }

    /** Taps the toolbar's menu item once it shows. */
    private static void select(Activity screen, int id) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // Menu items can be added or shown only after data loads, so the item has to exist and be
        // visible before it is dispatched.
        TestHost.waitFor(() -> menu.findItem(id) != null && menu.findItem(id).isVisible());
        // Dispatching through onMenuItemSelected with the options-panel feature takes the same
        // path as a tap on the menu.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        // A null intent means the last click started nothing, and the message says so instead of
        // failing with a NullPointerException on the next line.
        assertNotNull("the caller started no screen", intent);
        try {
            // The class named in the intent's component decides the type, so callers get the
            // screen they expect without naming it; a wrong expected type fails as a
            // ClassCastException at the caller.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** The screen's own title in title_toolbar, no other text in the toolbar, the back arrow where asked. */
    private static void assertToolbar(BaseActivity screen, String title, boolean backArrow) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        TextView titleView = screen.findViewById(R.id.title_toolbar);
        assertEquals(title, titleView.getText().toString());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Only visible TextViews other than the title are checked, so hidden views and the
            // navigation button do not count.
            if (child != titleView && child instanceof TextView && child.isShown()) {
                assertEquals("", ((TextView) child).getText().toString());
            }
        }
        // The back arrow counts as present exactly when the toolbar has a navigation icon.
        assertEquals(backArrow, toolbar.getNavigationIcon() != null);
    }
}

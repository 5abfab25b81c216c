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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.database.model.Token;
import com.zalviza.maparus.enumerable.TabInfo;
import com.zalviza.maparus.fragments.main.ActivityFragment;
import com.zalviza.maparus.fragments.main.AnalysisFragment;
import com.zalviza.maparus.fragments.main.ChatListFragment;
import com.zalviza.maparus.fragments.main.GalleryFragment;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.request.SignInRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().windowFocusChanged(true).get();
        TestHost.waitFor(signIn.findViewById(R.id.controls)::isShown);

        signIn.findViewById(R.id.sign_up).performClick();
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
    public void mainScreenShowsItsFivePagesAndOpensTheDayDetails() throws Exception {
        MainActivity main = signedInMain();
        ViewPager pager = main.findViewById(R.id.view_pager);
        LinearLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(TabInfo.values().length, pager.getAdapter().getCount());
        assertEquals(TabInfo.values().length, tabs.getChildCount());
        for (TabInfo tab : TabInfo.values()) {
            tabs.getChildAt(tab.ordinal()).performClick();
            assertEquals(tab.ordinal(), pager.getCurrentItem());
            assertToolbar(main, main.getString(tab.getLabel()), false);
            assertNotNull(page(main, tab).getView());
        }

        View day = page(main, TabInfo.ACTIVITY).getView();
        TestHost.waitFor(() -> ((TextView) day.findViewById(R.id.comment)).getText().length() > 0);

        day.findViewById(R.id.food_activity).performClick();
        BaseActivity food = open(shadowOf(main).getNextStartedActivity());
        assertToolbar(food, main.getString(R.string.title_food_activity), true);
        assertTrue(((RecyclerView) food.findViewById(R.id.food_activity_grid)).getAdapter().getItemCount() > 1);

        day.findViewById(R.id.block_comments).performClick();
        BaseActivity comments = open(shadowOf(main).getNextStartedActivity());
        assertToolbar(comments, main.getString(R.string.title_comments), true);
        assertEquals("Mia helped to water the plants.", ((TextView) comments.findViewById(R.id.comments)).getText().toString());

        day.findViewById(R.id.positive_competencies).performClick();
        BaseActivity competencies = open(shadowOf(main).getNextStartedActivity());
        assertToolbar(competencies, main.getString(R.string.title_positive_competencies), true);
        assertEquals(4, ((ListView) competencies.findViewById(android.R.id.list)).getCount());

        // The theme screen opens when the theme is cut short on screen; its caller passes the theme.
        Intent theme = new Intent(main, FullThemeOfDayActivity.class);
        theme.putExtra("extra_full_theme_of", ((TextView) day.findViewById(R.id.theme_of_the_day)).getText().toString());
        BaseActivity fullTheme = open(theme);
        assertToolbar(fullTheme, main.getString(R.string.title_full_theme_of_day), true);
        assertTrue(((TextView) fullTheme.findViewById(R.id.full_theme_of_day)).getText().toString().startsWith("SPRING FLOWERS"));

        GridView dayPhotos = day.findViewById(R.id.photo_grid);
        dayPhotos.getAdapter().getView(0, null, dayPhotos).findViewById(R.id.photo).performClick();
        Activity photos = open(shadowOf(main).getNextStartedActivity());
        assertEquals(3, ((ViewPager) photos.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void galleryAnalysisAndProfileOpenFromTheMainScreen() throws Exception {
        MainActivity main = signedInMain();

        View gallery = page(main, TabInfo.GALLERY).getView();
        RecyclerView weeks = gallery.findViewById(R.id.gallery_recycler);
        TestHost.waitFor(() -> weeks.getChildCount() > 0);
        GridView week = weeks.getChildAt(0).findViewById(R.id.photo_grid);
        week.performItemClick(null, 0, 0);
        Activity photos = open(shadowOf(main).getNextStartedActivity());
        assertTrue(((ViewPager) photos.findViewById(R.id.pager)).getAdapter().getCount() > 0);

        View analysis = page(main, TabInfo.ANALYSIS).getView();
        ViewGroup rows = analysis.findViewById(R.id.inflate_list);
        TestHost.waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        BaseActivity details = open(shadowOf(main).getNextStartedActivity());
        assertToolbar(details, main.getString(R.string.title_analysis_details), true);
        assertTrue(((ListView) details.findViewById(R.id.competencies_details_grid)).getCount() > 1);

        select(main, R.id.profile);
        BaseActivity profile = open(shadowOf(main).getNextStartedActivity());
        assertToolbar(profile, main.getString(R.string.title_profile), true);
    }

    @Test
    public void chatScreensOpenFromTheChatList() throws Exception {
        MainActivity main = signedInMain();
        ChatListFragment chats = (ChatListFragment) page(main, TabInfo.MESSAGES);
        RecyclerView list = chats.getView().findViewById(R.id.recycler_view);
        TestHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
        ((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(TabInfo.MESSAGES.ordinal()).performClick();

        select(main, R.id.add_chat);
        BaseActivity newChat = open(shadowOf(main).getNextStartedActivity());
        assertToolbar(newChat, main.getString(R.string.title_new_chat), true);

        // The group chat of five members.
        chats.itemClick(RealmHelper.getThreadItemByID(102));
        ShowCreateChatActivity chat = open(shadowOf(main).getNextStartedActivity());
        TestHost.waitFor(() -> "Spring concert".contentEquals(chat.getTitleToolbar()));
        assertToolbar(chat, "Spring concert", true);

        // A chat of more than two members has the group menu; the members item shows as the role may see contacts.
        select(chat, R.id.group);
        ChatGroupMembersActivity members = open(shadowOf(chat).getNextStartedActivity());
        assertToolbar(members, main.getString(R.string.title_chat_members), true);
        RecyclerView memberList = members.findViewById(R.id.members_list);
        TestHost.waitFor(() -> memberList.getAdapter().getItemCount() == 5);

        members.findViewById(R.id.add_member_btn).performClick();
        BaseActivity add = open(shadowOf(members).getNextStartedActivity());
        assertToolbar(add, main.getString(R.string.add).toUpperCase(), true);

        select(chat, R.id.chat_settings);
        ChatPermissionsActivity settings = open(shadowOf(chat).getNextStartedActivity());
        assertToolbar(settings, main.getString(R.string.title_chat_permissions), true);
        ViewGroup roles = settings.findViewById(R.id.permissions_container);
        TestHost.waitFor(() -> roles.getChildCount() > 0);

        // The back arrow closes the screen.
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton
                    && ((ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon()) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
    }

    private static MainActivity signedInMain() throws Exception {
        Token token = RestClient.signIn(RuntimeEnvironment.getApplication(),
                new SignInRequest("anna.parent@example.com", "parent123", null, null, null, null)).execute().body();
        RestClient.init(token.getToken());
        RealmHelper.saveToken(token);
        RealmHelper.saveAccount(RestClient.getInstance().getAccount().execute().body());
        RealmHelper.saveChildList(RestClient.getInstance().getChildList().execute().body());
        assertEquals(2, RealmHelper.getChildren().size());
        // Sign-in opens the main screen with a plain intent.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /** Taps the toolbar's menu item once it shows. */
    private static void select(Activity screen, int id) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        TestHost.waitFor(() -> menu.findItem(id) != null && menu.findItem(id).isVisible());
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    private static Fragment page(MainActivity main, TabInfo tab) {
        Class<?> type = tab == TabInfo.ACTIVITY ? ActivityFragment.class : tab == TabInfo.GALLERY ? GalleryFragment.class
                : tab == TabInfo.MESSAGES ? ChatListFragment.class : tab == TabInfo.ANALYSIS ? AnalysisFragment.class
                : com.zalviza.maparus.fragments.main.ProgressFragment.class;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no page " + tab);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        assertNotNull("the caller started no screen", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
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
            if (child != titleView && child instanceof TextView && child.isShown()) {
                assertEquals("", ((TextView) child).getText().toString());
            }
        }
        assertEquals(backArrow, toolbar.getNavigationIcon() != null);
    }
}

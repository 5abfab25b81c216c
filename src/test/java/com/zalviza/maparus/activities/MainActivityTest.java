/*
 * Tests the signed-in main screen. SignedInParent.startMain signs in and starts MainActivity,
 * while page and text fetch a tab's fragment and a view's text. The first test checks the five
 * tabs against TabInfo, the unread badge, the child picker with each child's staff, and that
 * choosing the second child reloads the day, analysis, progress and gallery pages for that child.
 * The second test uses the options menu to open the profile and to sign out, which finishes the
 * activity and clears the stored token.
 */
package com.zalviza.maparus.activities;

import static com.zalviza.maparus.fragments.main.SignedInParent.page;
import static com.zalviza.maparus.fragments.main.SignedInParent.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.adapter.ProgressItemsFilterAdapter;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.enumerable.TabInfo;
import com.zalviza.maparus.fragments.main.ActivityFragment;
import com.zalviza.maparus.fragments.main.AnalysisFragment;
import com.zalviza.maparus.fragments.main.ChatListFragment;
import com.zalviza.maparus.fragments.main.GalleryFragment;
import com.zalviza.maparus.fragments.main.ProgressFragment;
import com.zalviza.maparus.fragments.main.SignedInParent;
import com.zalviza.maparus.model.GalleryViewModel;
import com.zalviza.maparus.network.model.response.child.Staff;

import antistatic.spinnerwheel.WheelHorizontalView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
     * Joins the first names of every item in the staff list's adapter with single spaces, so two
     * staff give "A B". Reading the adapter rather than the rows on screen also counts items
     * scrolled out of view.
     */
    private static String staff(MainActivity activity) {
        ListView list = activity.findViewById(R.id.staff_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Staff s = (Staff) list.getAdapter().getItem(i);
            names.append(s.getFirstName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void showsTheTabsAndTheChildrenAndSwitchesTheChildOnEveryPage() throws Exception {
        MainActivity activity = SignedInParent.startMain().get();
        ActivityFragment day = page(activity, ActivityFragment.class);
        AnalysisFragment analysis = page(activity, AnalysisFragment.class);
        // Waits until both the day page and the analysis page show the first child's data from the
        // backend.
        TestHost.waitFor(() -> text(day, R.id.theme_of_the_day).startsWith("Spring flowers")
                && text(analysis, R.id.food_value).equals("80"));

        // Five tabs in TabInfo order, each with its label and icon; a tab opens its page.
        LinearLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Indexed by TabInfo ordinal, so this array must follow TabInfo's order.
        Class<?>[] pages = {ActivityFragment.class, GalleryFragment.class, ChatListFragment.class,
                ProgressFragment.class, AnalysisFragment.class};
        assertEquals(5, tabs.getChildCount());
        for (TabInfo tab : TabInfo.values()) {
            View view = tabs.getChildAt(tab.ordinal());
            assertEquals(activity.getString(tab.getLabel()),
                    ((TextView) view.findViewById(R.id.tab_label)).getText().toString());
            assertNotNull(((ImageView) view.findViewById(R.id.tab_icon)).getDrawable());
            // instantiateItem gives the fragment at each tab's position, which must be the page
            // class expected for that tab.
            assertTrue(pages[tab.ordinal()].isInstance(
                    pager.getAdapter().instantiateItem(pager, tab.ordinal())));
        }
        assertEquals(TabInfo.ACTIVITY.ordinal(), pager.getCurrentItem());
        tabs.getChildAt(TabInfo.PROGRESS.ordinal()).performClick();
        assertEquals(TabInfo.PROGRESS.ordinal(), pager.getCurrentItem());
        // Choosing a tab also sets the toolbar title to that tab's label.
        assertEquals(activity.getString(R.string.tab_progress), activity.getTitleToolbar().toString());

        // The unread count of the threads on the MESSAGES tab.
        TextView badge = tabs.getChildAt(TabInfo.MESSAGES.ordinal()).findViewById(R.id.tab_notification);
        // The badge becomes visible once the threads have loaded; its number is then compared with
        // Realm's unread count.
        TestHost.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(RealmHelper.getCountNewMessage()), badge.getText().toString());

        // The picker holds both children, Mia current, with her staff.
        WheelHorizontalView children = activity.findViewById(R.id.children);
        // The picker's first child holds a row with one view per child, so two children give two
        // views.
        ViewGroup row = (ViewGroup) ((ViewGroup) children.getChildAt(0)).getChildAt(0);
        assertEquals(2, row.getChildCount());
        // Position 0, the first child, is current at start.
        assertEquals(0, children.getCurrentItem());
        assertEquals("Olga Maria", staff(activity));

        // Picking Leo stores him, shows his staff, and every page reloads for him.
        row.getChildAt(1).performClick();
        assertEquals(12, RealmHelper.getSelectedChildPK());
        assertEquals(1, children.getCurrentItem());
        assertEquals("Irina Maria", staff(activity));
        // The analysis fragment is fetched again after the switch, and the wait below also
        // requires its view, since the check reads a view inside it.
        AnalysisFragment analysisOfLeo = page(activity, AnalysisFragment.class);
        TestHost.waitFor(() -> text(day, R.id.theme_of_the_day).equals("Animals")
                && analysisOfLeo.getView() != null && text(analysisOfLeo, R.id.food_value).equals("85"));
        RecyclerView ages = page(activity, ProgressFragment.class).getView().findViewById(R.id.progress_filter);
        // The progress filter's adapter can be set later, so it is checked for null before its
        // current age label is read.
        TestHost.waitFor(() -> ages.getAdapter() != null
                && ((ProgressItemsFilterAdapter) ages.getAdapter()).getCurrentItemLabel().equals("3-4 years"));
        // The gallery fragment is the ViewModel owner, so this is the same GalleryViewModel
        // instance the page uses.
        GalleryViewModel gallery = new ViewModelProvider(page(activity, GalleryFragment.class)).get(GalleryViewModel.class);
        // The gallery has reloaded for the new child when its page data holds one page whose first
        // item carries that child's comment.
        TestHost.waitFor(() -> gallery.getPageData().getValue() != null && gallery.getPageData().getValue().size() == 1
                && gallery.getPageData().getValue().get(0).getPhotoItems().get(0).getComment().equals("The fish"));
    }

    @Test
    public void theMenuOpensTheProfileAndSignsOut() throws Exception {
        MainActivity activity = SignedInParent.startMain().get();

        shadowOf(activity).clickMenuItem(R.id.profile);
        // The profile item starts ProfileActivity.
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.sign_out);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // Signing out starts the sign-in screen, finishes this activity and removes the stored
        // token.
        assertTrue(activity.isFinishing());
        assertNull(RealmHelper.getToken());
    }
}

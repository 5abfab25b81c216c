package com.zalviza.maparus.fragments.main;

import static com.zalviza.maparus.fragments.main.SignedInParent.page;
import static com.zalviza.maparus.fragments.main.SignedInParent.pullToRefresh;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.adapter.ProgressItemsFilterAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ProgressFragmentTest {

    private StubBackend mBackend;

    @Before
    public void setUp() {
        mBackend = TestHost.start();
    }

    @After
    public void tearDown() {
        if (mBackend != null) TestHost.stop(mBackend);
    }

    /** The groups as shown: "label: row, row, ..." with a rated row's rate after it. */
    private static String shown(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.append(((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.progress_group_label)).getText()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                TextView rate = row.findViewById(R.id.skill_rate);
                out.append(' ').append(((TextView) row.findViewById(R.id.progress_item_label)).getText())
                        .append(rate.getVisibility() == View.VISIBLE ? " " + rate.getText() : "");
            }
            out.append(';');
        }
        return out.toString();
    }

    @Test
    public void showsTheChildsSkillsByGroupAndAgeAndReloads() throws Exception {
        ProgressFragment progress = page(SignedInParent.startMain().get(), ProgressFragment.class);
        View view = progress.getView();
        ExpandableListView list = view.findViewById(R.id.progress_items_view);
        RecyclerView strip = view.findViewById(R.id.progress_filter);
        SwipeRefreshLayout refresh = view.findViewById(R.id.swipe_refresh_layout);
        TestHost.waitFor(() -> strip.getAdapter() != null && !refresh.isRefreshing());

        // Mia is four: the strip opens on her age; a group of more than three rows is collapsed.
        ProgressItemsFilterAdapter filters = (ProgressItemsFilterAdapter) strip.getAdapter();
        assertEquals("[3-4 years, 4-5 years, 5-6 years, All]", filters.getItems().toString());
        assertEquals(1, filters.getmCurrentItemPosition());
        assertEquals("Motor skills: Jumps on one leg Catches a ball 4 Throws a ball overhand Show all;"
                + "Social skills: Plays with others;", shown(list));

        // "Show all" opens the whole group.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3)), 0);
        assertEquals("Motor skills: Jumps on one leg Catches a ball 4 Throws a ball overhand Walks along a line;"
                + "Social skills: Plays with others;", shown(list));

        // The arrows move along the ages; the last entry shows every group.
        view.findViewById(R.id.next_filter_item).performClick();
        assertEquals("Motor skills: Rides a bike;Social skills: Dresses alone;Speech: Retells a short tale 0;", shown(list));
        view.findViewById(R.id.prev_item_filter).performClick();
        view.findViewById(R.id.prev_item_filter).performClick();
        view.findViewById(R.id.prev_item_filter).performClick();
        assertEquals(0, filters.getmCurrentItemPosition());
        // Scrolling the strip 250 px or more moves to the next age (the strip's own scroll event,
        // as Robolectric's narrow text leaves the four labels nothing to scroll).
        Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        scrolled.setAccessible(true);
        scrolled.invoke(strip, 300, 0);
        assertEquals(1, filters.getmCurrentItemPosition());
        TestHost.waitFor(() -> !strip.isLayoutRequested());
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        assertEquals(3, filters.getmCurrentItemPosition());
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(7, list.getExpandableListAdapter().getChildrenCount(0));

        // Pull-to-refresh loads the skills again and returns to the child's age.
        pullToRefresh(refresh);
        TestHost.waitFor(() -> strip.getAdapter() != filters && !refresh.isRefreshing());
        assertEquals(1, ((ProgressItemsFilterAdapter) strip.getAdapter()).getmCurrentItemPosition());

        // A failed refresh keeps the ages, and the arrows still move along them.
        TestHost.stop(mBackend);
        mBackend = null;
        pullToRefresh(refresh);
        TestHost.waitFor(() -> !refresh.isRefreshing());
        view.findViewById(R.id.next_filter_item).performClick();
        assertEquals(2, ((ProgressItemsFilterAdapter) strip.getAdapter()).getmCurrentItemPosition());
    }
}

/*
 * Robolectric tests of the day page of MainActivity for a signed-in parent, served by the stub
 * backend. setUp starts the backend and MainActivity, then takes the ActivityFragment page. Small
 * helpers read text and visibility or click inside that fragment's view. open() takes the next
 * started intent that names a component, checks its class and builds that activity, so each tap
 * can be followed into the screen it opens. The tests read one day's blocks and their screens,
 * move between days by arrows and the wheel, and check the cached day when the server is stopped.
 */
package com.zalviza.maparus.fragments.main;

import static com.zalviza.maparus.fragments.main.SignedInParent.page;
import static com.zalviza.maparus.fragments.main.SignedInParent.pullToRefresh;
import static com.zalviza.maparus.fragments.main.SignedInParent.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.activities.CommentsActivity;
import com.zalviza.maparus.activities.CompetenciesActivity;
import com.zalviza.maparus.activities.FoodActivity;
import com.zalviza.maparus.activities.MainActivity;
import com.zalviza.maparus.activities.PhotosListActivity;
import com.zalviza.maparus.database.RealmHelper;

import antistatic.spinnerwheel.WheelHorizontalView;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {

    private StubBackend mBackend;
    private MainActivity mMain;
    private ActivityFragment mDay;

    @Before
    public void setUp() throws Exception {
        mBackend = TestHost.start();
        mMain = SignedInParent.startMain().get();
        mDay = page(mMain, ActivityFragment.class);
    }

    @After
    public void tearDown() {
        // Null once the second test has stopped the backend itself.
        if (mBackend != null) TestHost.stop(mBackend);
    }

    private String shown(int id) {
        return text(mDay, id);
    }

    private boolean visible(int id) {
        // isShown is true only when the view and every ancestor are visible, so a hidden parent
        // makes it false.
        return mDay.getView().findViewById(id).isShown();
    }

    private void tap(int id) {
        mDay.getView().findViewById(id).performClick();
    }

    private void waitForTheme(String theme) {
        // startsWith allows the theme text to carry more after the theme's name.
        TestHost.waitFor(() -> shown(R.id.theme_of_the_day).startsWith(theme));
    }

    private Activity open(Class<? extends Activity> type) {
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        // The gallery page's storage permission request goes the same way.
        while (intent.getComponent() == null) intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The intent is reused to build and resume the target activity, so its extras reach it as
        // if the app had started it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String row(RecyclerView list, int position, int id) {
        // Measuring and laying out at a fixed 480 by 4000 binds the rows; without a layout
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSelectedChildsDayAndOpensItsParts() {
        waitForTheme("Spring flowers");
        // The first day shows food 75 %, activity 95 minutes as "1:35" h:min, sleep "1:10"; later
        // a 45-minute day shows "45" min.
        assertEquals("75", shown(R.id.food_value));
        assertEquals("%", shown(R.id.food_units));
        assertEquals("1:35", shown(R.id.activity_value));
        assertEquals("h:min", shown(R.id.activity_units));
        assertEquals("1:10", shown(R.id.sleep_value));
        assertEquals("3", shown(R.id.positive_competencies));
        assertEquals("Mia helped to water the plants.", shown(R.id.comment));
        GridView photos = mDay.getView().findViewById(R.id.photo_grid);
        // Three grid items: position 1 is opened as a photo below and position 2 as the video.
        assertEquals(3, photos.getAdapter().getCount());

        tap(R.id.food_activity);
        RecyclerView dishes = open(FoodActivity.class).findViewById(R.id.food_activity_grid);
        assertEquals(4, dishes.getAdapter().getItemCount());
        // Four rows, with the total at position 0 and the lunch row at position 2.
        assertEquals("75%", row(dishes, 0, R.id.food_activity_total));
        assertEquals("Lunch", row(dishes, 2, R.id.type_food));
        assertEquals("75%", row(dishes, 2, R.id.value_food));
        assertEquals("Soup, rice", row(dishes, 2, R.id.comment_food));

        tap(R.id.positive_competencies);
        ListView competencies = open(CompetenciesActivity.class).findViewById(android.R.id.list);
        // The ListView's adapter count includes header rows, so they are subtracted to count the
        // competences.
        assertEquals(3, competencies.getAdapter().getCount() - competencies.getHeaderViewsCount());

        tap(R.id.block_comments);
        TextView comment = open(CommentsActivity.class).findViewById(R.id.comments);
        assertEquals("Mia helped to water the plants.", comment.getText().toString());

        // The cell is built through the adapter with no convert view and its photo clicked; the
        // gallery then opens with the pager on item 1 of 3.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.photo).performClick();
        ViewPager pager = open(PhotosListActivity.class).findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // The day's video, with no gallery stored: the viewer shows the day's item, its comment.
        RealmHelper.clearPhotoGallery();
        photos.getAdapter().getView(2, null, photos).findViewById(R.id.photo).performClick();
        ViewPager video = open(PhotosListActivity.class).findViewById(R.id.pager);
        // instantiateItem hands back the fragment for page 0, whose view is awaited until its
        // photo is visible.
        Fragment item = (Fragment) ((FragmentStatePagerAdapter) video.getAdapter()).instantiateItem(video, 0);
        TestHost.waitFor(() -> item.getView() != null && item.getView().findViewById(R.id.photo).getVisibility() == View.VISIBLE);
        assertEquals("A walk", ((TextView) item.getView().findViewById(R.id.photo_comment)).getText().toString());
    }

    @Test
    public void theArrowsTheWheelAndRefreshLoadThatDayAndTheCacheServesAFailure() throws Exception {
        waitForTheme("Spring flowers");
        // One day back the theme is "Colours" with its own activity and sleep values.
        tap(R.id.prev_day);
        waitForTheme("Colours");
        assertEquals("1:00", shown(R.id.activity_value));
        assertEquals("1:30", shown(R.id.sleep_value));

        // Three days back on the wheel: nothing was recorded, and the day comes with no theme.
        WheelHorizontalView wheel = mDay.getView().findViewById(R.id.calendar);
        // The wheel's day cells sit two levels down; the index is taken relative to currentItem,
        // so it relies on cell positions matching wheel items.
        ViewGroup days = (ViewGroup) ((ViewGroup) wheel.getChildAt(0)).getChildAt(0);
        days.getChildAt(wheel.getCurrentItem() - 2).performClick();
        TestHost.waitFor(() -> visible(R.id.item_no_data));
        assertEquals("No data for this day", shown(R.id.item_no_data));

        // Four days back only the menu was given: the food block offers it.
        tap(R.id.prev_day);
        waitForTheme("Music");
        // With only the menu given, food shows "Menu" and the 45-minute activity drops to "min"
        // units.
        assertEquals("Menu", shown(R.id.food_value));
        assertEquals("45", shown(R.id.activity_value));
        assertEquals("min", shown(R.id.activity_units));
        tap(R.id.food_activity);
        RecyclerView menu = open(FoodActivity.class).findViewById(R.id.food_activity_grid);
        // The food screen puts "Menu" in the total row and the menu text in row 1.
        assertEquals("Menu", row(menu, 0, R.id.food_activity_total));
        assertEquals("Vegetable soup, fish with potatoes", row(menu, 1, R.id.comment_food));

        // With the server gone, a refresh tells of the error and shows the cached day.
        TestHost.stop(mBackend);
        // Nulled so tearDown does not stop the backend again.
        mBackend = null;
        SwipeRefreshLayout refresh = mDay.getView().findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(refresh);
        // The wait needs both the error toast and the spinner stopped; the page must then still
        // show the cached "Music" day.
        TestHost.waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()) && !refresh.isRefreshing());
        assertEquals("Music", shown(R.id.theme_of_the_day));
        assertEquals("Menu", shown(R.id.food_value));
    }
}

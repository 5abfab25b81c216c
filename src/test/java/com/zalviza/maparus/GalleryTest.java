/*
 * Drives the gallery tab of MainActivity under Robolectric on a 360 by 780 dp screen against the
 * stub backend. One test walks the whole flow: it checks the newest week's header and thumbnails,
 * pages to the end with upward drags, reloads with a downward pull, opens a photo and a video in
 * PhotosListActivity, then detaches and reattaches the page's view. The helpers flatten the view
 * model's weeks, compare them with the gallery rows stored in Realm, build week labels in the
 * app's language and synthesize drags as touch events.
 */
package com.zalviza.maparus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.zalviza.maparus.activities.MainActivity;
import com.zalviza.maparus.activities.PhotosListActivity;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.enumerable.TabInfo;
import com.zalviza.maparus.fragments.main.GalleryFragment;
import com.zalviza.maparus.fragments.main.SignedInParent;
import com.zalviza.maparus.model.GalleryViewModel;
import com.zalviza.maparus.network.model.response.gallery.PhotoGroupWeek;
import com.zalviza.maparus.network.model.response.photo.PhotoGallery;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class GalleryTest {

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
    public void galleryShowsWeeksLoadsPagesReloadsAndOpensTheViewer() throws Exception {
        MainActivity activity = SignedInParent.startMain().get();
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(TabInfo.GALLERY.ordinal()).performClick();
        GalleryFragment fragment = SignedInParent.page(activity, GalleryFragment.class);
        // A ViewModelProvider keyed on the fragment returns the instance already made for that
        // owner, so this is the model the page itself uses.
        GalleryViewModel model = new ViewModelProvider(fragment).get(GalleryViewModel.class);
        SwipyRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_refresh_layout);
        RecyclerView recycler = fragment.getView().findViewById(R.id.gallery_recycler);
        // Waits until the list has laid out at least one row.
        TestHost.waitFor(() -> recycler.getChildCount() > 0);

        // The newest week first: its header and its thumbnails, the video of today first.
        View row = recycler.getChildAt(0);
        // with(MONDAY) stays inside the ISO week, so on a Sunday it goes six days back.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        LocalDate sunday = monday.plusDays(6);
        // The label reads "year month day - day" and adds Sunday's month only when the week
        // crosses a month; in English, a week from 29 April to 5 May reads "2024 April 29 - May 5"
        // for that year.
        assertEquals(monday.getYear() + " " + month(monday) + " " + monday.getDayOfMonth() + " - "
                        + (sunday.getMonth() == monday.getMonth() ? "" : month(sunday) + " ") + sunday.getDayOfMonth(),
                ((TextView) row.findViewById(R.id.header)).getText().toString());
        GridView grid = row.findViewById(R.id.photo_grid);
        // Expects at least three thumbnails in the newest week's grid.
        assertTrue(grid.getChildCount() >= 3);
        // Waits until the image loader has set a picture on the first thumbnail.
        TestHost.waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.photo)).getDrawable() != null);

        // Pulling up at the end loads the next page while there is one: Mia's nine photos, stored once.
        TestHost.waitFor(() -> {
            // Drags only while no load is running, so each pull asks for one more page; polling
            // stops once the model reports no further pages.
            if (!Boolean.TRUE.equals(model.isImagesLoading().getValue())) {
                recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
                // Drags 600 pixels upward from the bottom edge, which is the layout's bottom pull.
                drag(swipe, false, -600);
            }
            return Boolean.FALSE.equals(model.getHasMoreItems().getValue());
        });
        assertEquals(9, shown(model).size());
        // The same count and the same links in Realm show that paging stored no photo twice.
        assertStoredOnce(shown(model));

        // Pulling down at the top reloads from the first page.
        recycler.scrollToPosition(0);
        // canScrollVertically(-1) is false only at the top of the list, where a downward pull
        // refreshes.
        TestHost.waitFor(() -> !recycler.canScrollVertically(-1));
        List<Boolean> forced = new ArrayList<>();
        // observeForever records every value, so a true that is soon reset to false is still seen.
        model.isSwipeRefreshing().observeForever(forced::add);
        drag(swipe, true, 600);
        // The layout must be refreshing as soon as the drag is released.
        assertTrue(swipe.isRefreshing());
        TestHost.endAnimations(swipe);
        // Waits until the forced refresh was signalled, the spinner has stopped and loading has
        // ended.
        TestHost.waitFor(() -> forced.contains(true) && !swipe.isRefreshing()
                && !Boolean.TRUE.equals(model.isImagesLoading().getValue()));
        // The reload must not add a second copy of any stored photo.
        assertStoredOnce(shown(model));

        // A photo opens the viewer on it, a video on its page.
        PhotoGallery video = (PhotoGallery) grid.getAdapter().getItem(0);
        PhotoGallery photo = (PhotoGallery) grid.getAdapter().getItem(1);
        // Clicks position 1 with id 1, the photo that follows the video.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Robolectric's shadow returns the next started intent and removes it, so the following
        // call sees the video's intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotosListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(photo.getPhoto(), opened.getStringExtra(PhotosListActivity.EXTRA_GALLERY_PHOTO_URL));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(video.getPhoto().endsWith(".mp4"));
        assertEquals(video.getPhoto(), opened.getStringExtra(PhotosListActivity.EXTRA_VIDEO_URL));
        // A video also carries the gallery photo url extra.
        assertNotNull(opened.getStringExtra(PhotosListActivity.EXTRA_GALLERY_PHOTO_URL));

        // The page's view torn down, the page kept: nothing is left observing the gallery for it;
        // the view built again shows the gallery.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // After the detach the LiveData has no observers, so every observer tied to the view's
        // lifecycle went away with the view.
        assertFalse(model.getPageData().hasObservers());
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Reattaching builds a new view, so the recycler is looked up again instead of reusing the
        // old reference.
        TestHost.waitFor(() -> ((RecyclerView) fragment.getView().findViewById(R.id.gallery_recycler)).getChildCount() > 0);
    }

    private static String month(LocalDate date) {
        // Month names come from the app's language so they match the header text.
        Locale locale = new Locale(App.getLanguage(RuntimeEnvironment.getApplication()).toString());
        return date.getMonth().getDisplayName(TextStyle.FULL, locale);
    }

    private static List<PhotoGallery> shown(GalleryViewModel model) {
        List<PhotoGallery> photos = new ArrayList<>();
        // Flattens the weeks in order; a null page value would throw here.
        for (PhotoGroupWeek week : model.getPageData().getValue()) {
            photos.addAll(week.getPhotoItems());
        }
        return photos;
    }

    /**
     * When the shown links are distinct, equal sizes and equal link sets mean each one is stored
     * exactly once.
     */
    private static void assertStoredOnce(List<PhotoGallery> shown) {
        HashSet<String> expected = new HashSet<>();
        shown.forEach(p -> expected.add(p.getPhoto()));
        List<PhotoGallery> stored = RealmHelper.getGalleryPhotos();
        HashSet<String> urls = new HashSet<>();
        stored.forEach(p -> urls.add(p.getPhoto()));
        assertEquals(shown.size(), stored.size());
        assertEquals(expected, urls);
    }

    /** A finger drawn down the middle of the view, from its top or bottom edge by the given pixels. */
    private static void drag(View view, boolean fromTop, float by) {
        // All events share down time t; the ten moves come 10 ms apart and the up comes at 110 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starts one pixel in from the chosen edge so the touch lands inside the view.
        float y0 = fromTop ? 1 : view.getHeight() - 1;
        float y1 = y0 + by;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves the finger in tenths of the distance; from y0 = 1 by 600, step 5 is at 301.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y1, 0));
    }
}

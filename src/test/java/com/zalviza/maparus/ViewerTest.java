/*
 * Drives the photo and video viewer, PhotosListActivity, against the StubBackend and a
 * MediaProvider registered under the MediaStore authority. setUp signs in, loads the gallery's
 * first page through GalleryViewModel and waits until Realm holds it. The single test then opens
 * the viewer on stored items and works through swiping, zooming, sharing, saving into the media
 * store, leaving during a save, playing a video and queuing video downloads. page waits for the
 * current pager fragment's picture, and dateOf rebuilds the date text a page should show.
 */
package com.zalviza.maparus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalviza.maparus.activities.PhotosListActivity;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.fragments.DetailsFragment;
import com.zalviza.maparus.fragments.main.SignedInParent;
import com.zalviza.maparus.model.GalleryViewModel;
import com.zalviza.maparus.network.model.response.photo.PhotoGallery;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private StubBackend mBackend;
    /**
     * Created fresh in each setUp, so its rows and files start empty for every test.
     */
    private MediaProvider mMedia;

    @Before
    public void setUp() throws Exception {
        mBackend = TestHost.start();
        // Registering under MediaStore.AUTHORITY makes the app's media-store inserts and updates
        // land in this provider.
        mMedia = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        SignedInParent.signIn();
        // The gallery's first page, stored as the gallery screen stores it.
        GalleryViewModel gallery = new GalleryViewModel();
        gallery.setChildPK(RealmHelper.getSelectedChildPK());
        gallery.loadNext();
        // The load runs in the background, so this polls Realm until at least one gallery item is
        // stored.
        TestHost.waitFor(() -> !RealmHelper.getGalleryPhotos().isEmpty());
    }

    /** The device's media store: its rows and their files. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows and files are kept in step: the row at index i owns the stream at index i, and its
         * Uri ends in id i + 1.
         */
        final List<ContentValues> mRows = new ArrayList<>();
        final List<ByteArrayOutputStream> mFiles = new ArrayList<>();
        /** When set, an insert waits until it opens. */
        CountDownLatch mHold;
        /** The thread of the last insert. */
        Thread mInserter;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Set before the hold, so the test can see that an insert has begun and can later join
            // this thread.
            mInserter = Thread.currentThread();
            if (mHold != null) {
                try {
                    // Blocks the inserting thread rather than the test thread, which lets the test
                    // destroy the activity while a save is midway.
                    mHold.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // Stores a copy, so later changes to the caller's ContentValues do not alter the row.
            mRows.add(new ContentValues(values));
            mFiles.add(new ByteArrayOutputStream());
            // Ids are one-based. The first insert gets id 1, which update maps back to index 0.
            Uri row = ContentUris.withAppendedId(uri, mRows.size());
            // Handed out as a stream: a file descriptor does not close on this JVM under Robolectric.
            shadowOf(getContext().getContentResolver()).registerOutputStream(row, mFiles.get(mFiles.size() - 1));
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Merges the new values into the row, as when the app clears IS_PENDING after writing.
            // An id with no row throws IndexOutOfBoundsException.
            mRows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            // Reports one changed row whatever the selection.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No query is answered; callers get null.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        // Clears backend.url and stops the server, so the next test starts its own.
        TestHost.stop(mBackend);
    }

    @Test
    public void viewerSwipesZoomsSharesAndSavesPhotosAndPlaysAndDownloadsVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, so the save and share paths do not stop
        // at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<PhotoGallery> stored = RealmHelper.getGalleryPhotos();
        // Takes the second photo-type item, so there is always a stored item before it (index at -
        // 1) to swipe back to.
        PhotoGallery photo = stored.stream().filter(p -> "photo".equals(p.getType())).skip(1).findFirst().get();
        int at = stored.indexOf(photo);

        // Opened from the gallery on a photo: its date and comment.
        Intent intent = new Intent(app, PhotosListActivity.class)
                .putExtra(PhotosListActivity.EXTRA_GALLERY_PHOTO_URL, photo.getPhoto());
        ActivityController<PhotosListActivity> viewer = Robolectric.buildActivity(PhotosListActivity.class, intent).setup();
        PhotosListActivity activity = viewer.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager holds every stored gallery item, photos and videos alike, and opens on the one
        // whose URL was passed.
        assertEquals(stored.size(), pager.getAdapter().getCount());
        assertEquals(at, pager.getCurrentItem());
        View page = page(pager);
        // dateOf formats the stored date the way the page is expected to show it.
        assertEquals(dateOf(photo), ((TextView) page.findViewById(R.id.photo_date)).getText().toString());
        assertEquals(photo.getComment(), ((TextView) page.findViewById(R.id.photo_comment)).getText().toString());

        // A swipe to the photo before it shows that one's comment.
        pager.setCurrentItem(at - 1);
        PhotoGallery before = stored.get(at - 1);
        assertEquals(before.getComment(), ((TextView) page(pager).findViewById(R.id.photo_comment)).getText().toString());
        // page is fetched again after swiping back, so the actions below work on the view of the
        // item now current.
        pager.setCurrentItem(at);
        page = page(pager);

        // A tap zooms the photo, whose download saves nothing before the photo has come; a tap on
        // the zoomed photo goes back.
        page.findViewById(R.id.photo).performClick();
        // Commits the transaction the tap started, so the zoomed fragment can be found at once.
        activity.getSupportFragmentManager().executePendingTransactions();
        // This click comes before the wait for the drawable, which is what puts the download ahead
        // of the photo's arrival.
        activity.getSupportFragmentManager().findFragmentById(R.id.photo_detail).getView().findViewById(R.id.download_photo).performClick();
        TestHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.photo_detail) instanceof DetailsFragment);
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.photo_detail);
        // Waits until the zoomed image has a drawable, meaning the picture has arrived, before
        // tapping it.
        TestHost.waitFor(() -> ((ImageView) details.getView().findViewById(R.id.photo)).getDrawable() != null);
        details.getView().findViewById(R.id.photo).performClick();
        TestHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.photo_detail) == null);

        // Share: the image goes out through ACTION_SEND.
        page.findViewById(R.id.share_photo).performClick();
        // The chooser starts after the click returns, so the test polls with peek, which leaves it
        // queued for the next line to take.
        TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Save: the picture goes into the device's pictures, "saved" shows and the button hides.
        View save = page.findViewById(R.id.save_photo);
        save.performClick();
        String saved = app.getString(R.string.saved);
        // String.valueOf turns a missing toast into "null", so the comparison can run before any
        // toast exists.
        TestHost.waitFor(() -> saved.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.INVISIBLE, save.getVisibility());
        // The saved picture is found by its .jpg display name. String.valueOf lets rows without a
        // name compare as "null" instead of failing.
        ContentValues picture = mMedia.mRows.stream()
                .filter(v -> String.valueOf(v.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).endsWith(".jpg"))
                .findFirst().get();
        assertEquals(Environment.DIRECTORY_PICTURES + File.separator + app.getString(R.string.app_name),
                picture.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // IS_PENDING is 0 only after the app's update, handled by update above, has reached the
        // row.
        assertEquals(0, (int) picture.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        // The stream at the row's index holds what the app wrote, so a non-empty stream shows the
        // image bytes arrived.
        assertTrue(mMedia.mFiles.get(mMedia.mRows.indexOf(picture)).size() > 0);

        // Share, then leave before the picture is stored: nothing is shared, nothing crashes.
        List<Throwable> crashes = new ArrayList<>();
        // The current default handler is kept so it can be put back once this step ends.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads after the activity is gone are collected here
        // rather than ending the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // The next insert waits on this latch, which leaves the share's save blocked midway.
        mMedia.mHold = new CountDownLatch(1);
        // Cleared so the wait below responds only to the insert that this share starts.
        mMedia.mInserter = null;
        page.findViewById(R.id.share_photo).performClick();
        TestHost.waitFor(() -> mMedia.mInserter != null);
        // The viewer is destroyed while the insert is still held.
        viewer.pause().stop().destroy();
        mMedia.mHold.countDown();
        mMedia.mInserter.join();
        // The insert is released and its thread joined first; idling then runs whatever it posted
        // to the main looper, where a late share or crash would show.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // List.of() equals an empty ArrayList, so this asserts that nothing was caught.
        assertEquals(List.of(), crashes);
        // No chooser was started for the destroyed activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A video, opened from the gallery on its page: a tap plays it, its save asks the quality.
        PhotoGallery video = stored.stream().filter(p -> p.getPhoto().endsWith(".mp4")).findFirst().get();
        intent = new Intent(app, PhotosListActivity.class)
                .putExtra(PhotosListActivity.EXTRA_GALLERY_PHOTO_URL, video.getPhotoSmall())
                .putExtra(PhotosListActivity.EXTRA_VIDEO_URL, video.getPhoto());
        PhotosListActivity player = Robolectric.buildActivity(PhotosListActivity.class, intent).setup().get();
        ViewPager videoPager = player.findViewById(R.id.pager);
        assertEquals(stored.indexOf(video), videoPager.getCurrentItem());
        View videoPage = page(videoPager);
        assertEquals(View.VISIBLE, videoPage.findViewById(R.id.iconPlay).getVisibility());
        videoPage.findViewById(R.id.photo).performClick();
        Intent play = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(video.getPhoto()), play.getData());
        assertEquals("video/*", play.getType());

        View saveVideo = videoPage.findViewById(R.id.save_photo);
        saveVideo.performClick();
        // Saving a video shows a list dialog of two qualities instead of saving at once; item 0 is
        // then picked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AlertDialog quality = (AlertDialog) dialog;
        assertEquals(2, quality.getListView().getCount());
        quality.getListView().performItemClick(null, 0, 0);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The DownloadManager query returns every queued request, so one row here is the 360p
        // choice.
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertEquals(1, queued.getCount());
        queued.moveToFirst();
        assertEquals(video.getVideo360p(), queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals(View.INVISIBLE, saveVideo.getVisibility());

        // A video stored with no small copy: its small quality saves the original.
        video.setVideo360p(null);
        // A new viewer is built from the same intent after the change, so its page is made with
        // the item's 360p link now null.
        PhotosListActivity noSmall = Robolectric.buildActivity(PhotosListActivity.class, intent).setup().get();
        page(noSmall.findViewById(R.id.pager)).findViewById(R.id.save_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        queued = downloads.query(new DownloadManager.Query());
        // The earlier request stays queued, so the count is two and this save's request is the
        // second row.
        assertEquals(2, queued.getCount());
        queued.moveToFirst();
        queued.moveToNext();
        assertEquals(video.getPhoto(), queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    /** The page on screen, once its picture has come. */
    private static View page(ViewPager pager) {
        // instantiateItem returns the fragment the adapter already holds for that position, or
        // creates one if it has none.
        Fragment item = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
        // The page counts as ready once its view exists and its photo view is VISIBLE.
        TestHost.waitFor(() -> item.getView() != null && item.getView().findViewById(R.id.photo).getVisibility() == View.VISIBLE);
        return item.getView();
    }

    private static String dateOf(PhotoGallery photo) {
        // The app's language becomes the Locale, so month names match the app's. The pattern yyyy
        // MMMM dd gives the year, the full month name, then a two-digit day.
        Locale locale = new Locale(App.getLanguage(RuntimeEnvironment.getApplication()).toString());
        return DateTimeFormatter.ofPattern("yyyy MMMM dd", locale)
                .format(photo.getDate().toInstant().atZone(ZoneId.systemDefault()));
    }
}

/*
 * Runs the chat list in the messages tab of MainActivity against a StubBackend that TestHost
 * starts before each test and stops after it. setUp starts the activity through SignedInParent,
 * switches the pager to the messages tab and waits until the first page has settled. The row
 * helpers scroll a position into view and idle the main looper before reading it, so each read
 * sees a bound holder. The tests drive clicks, long presses, a faked pull gesture and dialogs,
 * then compare the list with the server's thread ids, which serverThreads fetches page by page
 * through RestClient.
 */
package com.zalviza.maparus.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.activities.MainActivity;
import com.zalviza.maparus.activities.ShowCreateChatActivity;
import com.zalviza.maparus.adapter.ChatsAdapter;
import com.zalviza.maparus.enumerable.TabInfo;
import com.zalviza.maparus.fragments.main.SignedInParent;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.threads.ThreadItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ChatListTest {

    private StubBackend mBackend;
    private MainActivity mActivity;
    private RecyclerView mList;
    private SwipeRefreshLayout mSwipe;

    @Before
    public void setUp() throws Exception {
        mBackend = TestHost.start();
        mActivity = SignedInParent.startMain().get();
        ((ViewPager) mActivity.findViewById(R.id.view_pager)).setCurrentItem(TabInfo.MESSAGES.ordinal());
        mList = mActivity.findViewById(R.id.recycler_view);
        // The swipe layout is taken to be the RecyclerView's direct parent; pullToRefresh sends
        // its touches there, and the waits read its refreshing state.
        mSwipe = (SwipeRefreshLayout) mList.getParent();
        // The tab asks for the first page several times and each answer resets the list to its five
        // rows, in whatever order they come; the list also loads page 2 by itself when its end shows.
        // So the wait is for five rows or more with no load running: no later answer resets them.
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() >= 5 && mList.findViewHolderForAdapterPosition(0) != null
                && !mSwipe.isRefreshing());
    }

    @After
    public void tearDown() {
        TestHost.stop(mBackend);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so the
     * scroll and the looper idle must come first or the dereference below throws.
     */
    private View row(int position) {
        mList.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.chat_title)).getText().toString();
    }

    private String unread(int position) {
        TextView count = row(position).findViewById(R.id.new_count);
        // A hidden counter reads as "", so a row with no unread messages compares equal to ""
        // whatever text the view still holds.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** Long-presses the row and returns the context menu's items. */
    private static List<String> items(AlertDialog menu) {
        // The context menu dialog's list adapter holds MenuItem objects, and their titles are what
        // the assertions compare.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((android.view.MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    /**
     * Each title(i) call scrolls to row i, so the search walks the list from the top and the first
     * row with a matching title wins. Robolectric clears dialogs between tests, so in a test that
     * has shown none yet, null means the press opened no menu.
     */
    private AlertDialog longPress(String title) {
        for (int i = 0; i < mList.getAdapter().getItemCount(); i++) {
            if (title(i).equals(title)) {
                row(i).performLongClick();
                shadowOf(Looper.getMainLooper()).idle();
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void pullToRefresh() {
        // A pull while page 2 loads is lost: the layout ignores it and the model starts no load then.
        TestHost.waitFor(() -> !mSwipe.isRefreshing());
        // One press at y 10, twenty moves in steps of 30 from 30 to 600, then a release at 600,
        // all stamped with the same time t: a drag of 590 pixels down from the top of the layout.
        long t = SystemClock.uptimeMillis();
        mSwipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            mSwipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        mSwipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        TestHost.endAnimations(mSwipe);
    }

    /**
     * Follows next links until one is null; the next page is the link with every non-digit
     * removed, so a link whose only digits are a page number 2 yields "2", and that value goes
     * into getThreads on the next pass.
     */
    private static List<Long> serverThreads() throws java.io.IOException {
        List<Long> ids = new ArrayList<>();
        String page = null;
        do {
            var body = RestClient.getInstance().getThreads(page).execute().body();
            for (ThreadItem t : body.getThreads()) ids.add(t.getId());
            page = body.getNext() == null ? null : body.getNext().replaceAll("\\D", "");
        } while (page != null);
        return ids;
    }

    @Test
    public void threadsNewestFirstRefreshNextPageAndOpen() throws Exception {
        // A private chat's title is the other members' names run together with no separator, as
        // the server sends them.
        assertEquals("Mia BerzinaLeo Berzins", title(0));
        assertEquals("2", unread(0));
        assertEquals("Spring concert", title(1));
        assertEquals("1", unread(1));
        assertEquals("", unread(2));

        // Opening a row starts ShowCreateChatActivity with the thread's title and id as extras;
        // 102 is the id of the second row.
        row(1).performClick();
        Intent open = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ShowCreateChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Spring concert", open.getStringExtra(ShowCreateChatActivity.EXTRA_TITLE));
        assertEquals(102, open.getLongExtra(ShowCreateChatActivity.EXTRA_ID_THREAD, 0));

        // Another account posts into thread 105 through Session.as; after the refresh that thread
        // must be first, since the list is ordered by newest activity.
        Session.as("olga.nanny@example.com", "nanny123", c -> c.sendMessage(105, "Tomorrow we bake cookies.").execute());
        pullToRefresh();
        TestHost.waitFor(() -> title(0).equals("Sunflowers group"));

        // Scrolling far past the end makes the list fetch page 2; a count of six means one more
        // thread was appended after the five from page 1.
        mList.scrollBy(0, 5000);
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() == 6);
        assertEquals("Ladybugs group", title(5));
    }

    @Test
    public void aThreadsTimeShowsTheMinuteItWasUpdated() {
        // The server's times carry microseconds.
        ((ChatsAdapter) mList.getAdapter()).getItem(0).setUpdateAt("2026-05-04T18:23:10.500000");
        // notifyItemChanged makes row 0 rebind with the new time; the expected text keeps the date
        // and the minute and drops the seconds and the half-second fraction.
        mList.getAdapter().notifyItemChanged(0);
        assertEquals("2026-05-04 18:23", ((TextView) row(0).findViewById(R.id.chat_date)).getText().toString());
    }

    @Test
    public void longPressLeavesAGroupOrDeletesItForEveryoneAfterConfirming() throws Exception {
        // Page 2 is loaded first so that longPress can find a row from either page.
        mList.scrollBy(0, 5000);
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() == 6);
        // A long press on this one-to-one chat opens no menu at all.
        assertNull(longPress("Irina Liepa"));

        AlertDialog menu = longPress("Spring concert");
        // This chat offers only "Delete"; the group chat further down also offers "Delete for
        // everyone".
        assertEquals(List.of("Delete"), items(menu));
        shadowOf(menu).clickOnItem(0);
        // The confirmation is an androidx AlertDialog, not the framework one ShadowAlertDialog
        // tracks, so it is found through ShadowDialog and cast.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() == 5);

        menu = longPress("Ladybugs group");
        assertEquals(List.of("Delete", "Delete for everyone"), items(menu));
        shadowOf(menu).clickOnItem(1);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() == 4);

        // This account now sees four threads, while the second account still has 102, which was
        // deleted only for this user. The group deleted for everyone is gone from both lists.
        assertEquals(List.of(101L, 103L, 104L, 105L), serverThreads());
        Session.as("director@example.com", "admin123", c -> assertEquals(List.of(102L, 104L), serverThreads()));

        // A reload while the confirm dialog is open moves the chats: the one pressed is still the one left.
        menu = longPress("Sunflowers group");
        shadowOf(menu).clickOnItem(0);
        confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The new message moves "Sunflowers group" to the top while the confirm dialog is still
        // open, shifting every row below it.
        Session.as("olga.nanny@example.com", "nanny123", c -> c.sendMessage(105, "Tomorrow we bake cookies.").execute());
        pullToRefresh();
        TestHost.waitFor(() -> title(0).equals("Sunflowers group") && !mSwipe.isRefreshing());
        // The dialog was built before the reload; confirming now must still remove thread 105,
        // leaving 101, 103 and 104 on the server.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() == 3);
        assertEquals(List.of(101L, 103L, 104L), serverThreads());
    }
}

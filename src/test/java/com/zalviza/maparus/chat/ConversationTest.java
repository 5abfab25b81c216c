/*
 * Runs the chat screen ShowCreateChatActivity against the StubBackend: paging, left and right
 * placement, quotes, photo download with progress, the readers dialog, reload on a push, editing
 * rights after switching accounts, and the send, edit, delete, quote, forward and private reply
 * actions. open builds the activity for a thread id and a member count and waits for the first
 * messages. row scrolls and idles the main looper before returning a bound row, and actions
 * selects a row and opens its actions dialog. Other accounts post through Session.as, and each
 * result is checked both on screen and through RestClient.
 */
package com.zalviza.maparus.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.activities.ShowCreateChatActivity;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.fragments.chat.ChatFragment;
import com.zalviza.maparus.fragments.main.SignedInParent;
import com.zalviza.maparus.model.ChatModel;
import com.zalviza.maparus.model.DownloadMediaContent;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.message.MessageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StubBackend;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ConversationTest {

    /**
     * 20,000 bytes that setUp fills with 7; the downloaded file must match them byte for byte.
     */
    private static final byte[] PHOTO = new byte[20_000];

    private StubBackend mBackend;
    private ShowCreateChatActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        mBackend = TestHost.start();
        SignedInParent.signIn();
        Arrays.fill(PHOTO, (byte) 7);
        Application app = RuntimeEnvironment.getApplication();
        // A device with a charged battery.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
    }

    @After
    public void tearDown() {
        TestHost.stop(mBackend);
    }

    private void open(long thread, long members) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowCreateChatActivity.class);
        intent.putExtra(ShowCreateChatActivity.EXTRA_ID_THREAD, thread);
        intent.putExtra(ShowCreateChatActivity.MEMBERS_COUNT, members);
        mActivity = Robolectric.buildActivity(ShowCreateChatActivity.class, intent).setup().get();
        mList = mActivity.findViewById(R.id.messages_list);
        // Only the first rows are awaited here; a check that needs an exact count waits for it
        // again.
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() > 0);
    }

    private View row(int position) {
        mList.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Own messages sit on the right, others' on the left. */
    private static boolean onTheRight(View row) {
        // The bubble counts as right-aligned when its left edge lies more than a tenth of the
        // row's width in, so for a row 360 wide that means past 36.
        return row.findViewById(R.id.background).getLeft() > row.getWidth() / 10;
    }

    @Test
    public void pagesSidesQuotesMediaReadersDownloadAndReload() throws Exception {
        // Another account sends the photo as a multipart "attachment" with empty text, which makes
        // it the newest message, row 0, when the chat opens.
        Session.as("olga.nanny@example.com", "nanny123", c -> c.sendFile(101, "", MultipartBody.Part.createFormData(
                "attachment", "garden.png", RequestBody.create(MediaType.parse("image/png"), PHOTO))).execute());
        open(101, 2);
        assertEquals("Olga Kalnina", text(mActivity.getWindow().getDecorView(), R.id.title_toolbar));
        // The first load shows 11 rows; row 10 is the one that later triggers loading older
        // messages.
        assertEquals(11, mList.getAdapter().getItemCount());

        View photo = row(0);
        assertNotNull(photo.findViewById(R.id.msg_image));
        View quote = row(1);
        assertEquals("Do not forget a hat.", text(quote, R.id.message_text));
        assertEquals("We are going to the park tomorrow.", text(quote, R.id.quote_msg));
        assertEquals("Olga Kalnina", text(quote, R.id.quote_name));
        // The quoted message came from the other member and sits on the left; row 3 is this
        // account's own message and sits on the right.
        assertTrue(!onTheRight(quote) && onTheRight(row(3)));

        // The photo downloads with its progress shown, then opens.
        List<Integer> progress = new ArrayList<>();
        // For every changed range, the observer binds a fresh holder at the first changed position
        // and records its progress visibility, so each update is captured whether or not the row
        // on screen is laid out again.
        mList.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                RecyclerView.ViewHolder h = mList.getAdapter().createViewHolder(mList, mList.getAdapter().getItemViewType(start));
                mList.getAdapter().bindViewHolder(h, start);
                progress.add(h.itemView.findViewById(R.id.progress).getVisibility());
            }
        });
        row(0).findViewById(R.id.msg_image).performClick();
        // The download counts as finished once Realm holds a media record for message 101; its
        // filePath points to the saved file.
        TestHost.waitFor(() -> !RealmHelper.getMediaContent(101).isEmpty());
        DownloadMediaContent saved = RealmHelper.getMediaContent(101).get(0);
        assertTrue(Arrays.equals(PHOTO, Files.readAllBytes(Paths.get(saved.filePath))));
        assertTrue(progress.contains(View.VISIBLE));
        // Progress must have been visible at some point and hidden by the last change.
        assertEquals(View.GONE, (int) progress.get(progress.size() - 1));
        // A second tap on the photo, now downloaded, starts an ACTION_VIEW intent instead of a new
        // download.
        row(0).findViewById(R.id.msg_image).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(mActivity).getNextStartedActivity().getAction());

        // Who read an own message.
        row(3).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        RecyclerView readers = (RecyclerView) ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.profile_text_view).getParent().getParent();
        assertEquals(1, readers.getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().dismiss();

        // Older messages come on reaching the load-next row.
        row(10);
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() == 13);
        // The file name is shown with a numeric prefix and an underscore, which the regex strips,
        // so "12_menu.pdf" becomes "menu.pdf".
        assertEquals("menu.pdf", text(row(8), R.id.file_name).replaceAll("^\\d+_", ""));

        // A push reloads the open chat.
        Session.as("olga.nanny@example.com", "nanny123", c -> c.sendMessage(101, "See you at five.").execute());
        // A local broadcast with this action makes the open chat reload, and the new message must
        // then show at row 0.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_mess_should_update_chat"));
        TestHost.waitFor(() -> text(row(0), R.id.message_text).equals("See you at five."));
    }

    private Dialog actions(int position) {
        // Selecting a row through its trigger and then pressing the actions button opens the
        // dialog for that row, which ShadowDialog returns as the latest.
        row(position).findViewById(R.id.trigger_select).performClick();
        mActivity.findViewById(R.id.actions_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The same send button also completes an edit or a quote after the matching action has been
     * picked.
     */
    private void send(String text) {
        ((EditText) mActivity.findViewById(R.id.message_edit)).setText(text);
        mActivity.findViewById(R.id.send).performClick();
    }

    private static List<MessageResponse> serverMessages(long thread) {
        // Reads page 1 of the thread's messages and blocks until they arrive; get(0) is read as
        // the newest.
        return RestClient.getInstance().getMessages(thread, 1).blockingGet().getResults();
    }

    /** Anna signs out and Peter signs in, the app not killed: Peter's own message is his to edit. */
    @Test
    public void anotherParentSignedInInTheSameProcessOwnsTheirMessages() throws Exception {
        open(102, 5);
        // The first account is not offered the edit action on row 1.
        assertEquals(View.GONE, actions(1).findViewById(R.id.edit_btn).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        row(1).findViewById(R.id.trigger_select).performClick();
        mActivity.finish();
        // The activity is finished and Realm's session cleared in the same process before the
        // second account signs in; the reopened chat must then offer the edit action on row 1.
        RealmHelper.signOut();

        TestHost.signIn("peter.parent@example.com", "parent234");
        open(102, 5);
        assertEquals(View.VISIBLE, actions(1).findViewById(R.id.edit_btn).getVisibility());
    }

    @Test
    public void sendEditDeleteQuoteForwardAndReplyPrivately() throws Exception {
        // Downloads the chat list first, and the wait below also requires Realm to hold thread
        // items before the test goes on.
        new ChatModel().startDownloadChatList();
        open(102, 5);
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() == 3 && !RealmHelper.getThreadItems().isEmpty());

        send("Thank you!");
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() == 4);
        assertTrue(onTheRight(row(0)));
        Dialog own = actions(0);
        // An own message offers no private reply.
        assertEquals(View.GONE, own.findViewById(R.id.private_reply_btn).getVisibility());
        own.findViewById(R.id.edit_btn).performClick();
        send("Thank you very much!");
        TestHost.waitFor(() -> text(row(0), R.id.message_text).equals("Thank you very much!"));
        // After the edit, row 0 shows the new text together with the changed-date marker.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.changed_date).getVisibility());
        actions(0).findViewById(R.id.delete_btn).performClick();
        // Deleting the own message brings the count back to 3.
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() == 3);

        Dialog others = actions(1);
        // A message from someone else offers no delete action.
        assertEquals(View.GONE, others.findViewById(R.id.delete_btn).getVisibility());
        others.findViewById(R.id.quote_btn).performClick();
        assertEquals("Peter Ozols", text(mActivity.getWindow().getDecorView(), R.id.quote_name));
        send("Grandparents are welcome.");
        TestHost.waitFor(() -> mList.getAdapter().getItemCount() == 4);
        assertEquals("Can grandparents come too?", text(row(0), R.id.quote_msg));
        // The server stores the quoted message as the parent of the reply; its id is 14.
        assertEquals(14, serverMessages(102).get(0).getParentId());

        actions(3).findViewById(R.id.forward_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.existing_chat_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The forward dialog's chat list is reached four parents up from a chat_title view;
        // clicking its first chat forwards row 3 there, and thread 101's newest message must carry
        // the forwarded body.
        RecyclerView chats = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.chat_title).getParent().getParent().getParent().getParent();
        chats.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestHost.waitFor(() -> !serverMessages(101).get(0).getForwardedMessages().isEmpty());
        assertEquals("Dear parents, the spring concert is on Friday at 16:00.", serverMessages(101).get(0).getForwardedMessages().get(0).getBody());

        // A private reply takes the quoted text into a new one-to-one chat. Sending it replaces
        // the screen's content, so mList is looked up again inside the wait until the new chat
        // shows its single message.
        actions(2).findViewById(R.id.private_reply_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Can grandparents come too?", text(mActivity.getWindow().getDecorView(), R.id.quote_msg));
        send("Will you bring the cake?");
        TestHost.waitFor(() -> "Peter Ozols".equals(text(mActivity.getWindow().getDecorView(), R.id.title_toolbar)));
        TestHost.waitFor(() -> (mList = mActivity.findViewById(R.id.messages_list)).getAdapter().getItemCount() == 1);

        actions(0).findViewById(R.id.forward_btn).performClick();
        // Forwarding to a new chat opens the contact list inside the activity; picking the first
        // contact and sending must leave a ChatFragment in frame_content whose single message
        // shows the forwarded container.
        ShadowDialog.getLatestDialog().findViewById(R.id.new_chat_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView contacts = mActivity.findViewById(R.id.contacts_expand_list);
        TestHost.waitFor(() -> contacts.getChildCount() == 2);
        contacts.getChildAt(0).performClick();
        mActivity.findViewById(R.id.send).performClick();
        TestHost.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof ChatFragment
                && (mList = mActivity.findViewById(R.id.messages_list)) != null && mList.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.f_container).getVisibility());
    }
}

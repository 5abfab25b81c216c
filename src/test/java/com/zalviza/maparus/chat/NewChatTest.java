/*
 * Robolectric tests of the create-chat screen, run in create mode against a stub backend started
 * through TestHost. The screen is a ShowCreateChatActivity with a signed-in parent. setUp waits
 * until the contact list holds two groups. The tests then pick recipients by tapping rows, type
 * and send, and check the screen's reaction through toasts and views. They also check the server's
 * copy through threads() and members(). waitForError covers the failure paths, where the recipient
 * block must come back. tearDown clears the MessageManager singleton and stops the backend unless
 * a test has already stopped it and set the field to null.
 */
package com.zalviza.maparus.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.activities.ShowCreateChatActivity;
import com.zalviza.maparus.fragments.chat.ChatFragment;
import com.zalviza.maparus.fragments.main.SignedInParent;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.message.MessageResponse;
import com.zalviza.maparus.network.model.response.threads.MemberChat;
import com.zalviza.maparus.network.model.response.threads.ThreadItem;
import com.zalviza.maparus.utils.MessageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NewChatTest {

    /**
     * Set to null by a test that stops the server itself, so tearDown does not stop it a second
     * time.
     */
    private StubBackend mBackend;
    private ActivityController<ShowCreateChatActivity> mController;
    private ShowCreateChatActivity mActivity;
    private RecyclerView mContacts;

    @Before
    public void setUp() throws Exception {
        mBackend = TestHost.start();
        SignedInParent.signIn();
        // The intent carries the create flag under the literal key the tests depend on; without it
        // the screen would not be in the state these tests expect.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShowCreateChatActivity.class);
        intent.putExtra("extra_is_create", true);
        // setup() drives the activity through create, start and resume, so its views can be
        // searched straight away.
        mController = Robolectric.buildActivity(ShowCreateChatActivity.class, intent).setup();
        mActivity = mController.get();
        mContacts = mActivity.findViewById(R.id.contacts_expand_list);
        // The groups arrive asynchronously; the count of two matches the Educators and
        // Administration groups the tests look up. Idling the main looper afterwards runs pending
        // layout so their rows exist as child views.
        TestHost.waitFor(() -> mContacts.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The singleton outlives each test; clearing it keeps a message selected for forwarding in
        // one test from turning a later send into a forward.
        MessageManager.getInstance().clearAllMessages();
        if (mBackend != null) TestHost.stop(mBackend);
    }

    /**
     * Searches only the rows currently attached to the RecyclerView, matching the shown full name,
     * and fails with an AssertionError naming the group when none matches.
     */
    private View group(String name) {
        for (int i = 0; i < mContacts.getChildCount(); i++) {
            View row = mContacts.getChildAt(i);
            if (((TextView) row.findViewById(R.id.full_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no group " + name);
    }

    /**
     * Builds a fresh row for each adapter position (null convert view), so it reads the adapter's
     * data in order even when rows are not laid out; it returns the short names shown in
     * name_contact.
     */
    private List<String> picked() {
        ListView list = mActivity.findViewById(R.id.selected_contact);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.name_contact)).getText().toString());
        }
        return names;
    }

    private void send(String text) {
        ((EditText) mActivity.findViewById(R.id.message_edit)).setText(text);
        mActivity.findViewById(R.id.send).performClick();
    }

    /**
     * The toast record is reset after the match, because the failure test calls this three times;
     * without the reset the next wait would succeed at once on the old "Error". A failed send must
     * leave the recipient block visible and the progress view gone.
     */
    private void waitForError() {
        TestHost.waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.block_to).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.progress).getVisibility());
    }

    /**
     * Runs the thread query synchronously with a null argument and copies the result; the tests
     * read index 0 as the thread just created.
     */
    private static List<ThreadItem> threads() throws Exception {
        return new ArrayList<>(RestClient.getInstance().getThreads(null).execute().body().getThreads());
    }

    /**
     * Keeps the server's member order, and the assertion on it compares order as well as ids.
     */
    private static List<Long> members(ThreadItem thread) {
        List<Long> ids = new ArrayList<>();
        for (MemberChat m : thread.getMemberChats()) ids.add(m.getId());
        return ids;
    }

    @Test
    public void pickContactsAndAGroupThenAMessageCreatesTheThreadAndOpensIt() throws Exception {
        // The toolbar's look-up of the thread not yet made is no error.
        int[] ticks = {0};
        // The counter makes the condition true only on its eleventh evaluation, so waitFor loops
        // that many times before returning, giving background work time to raise a toast if it
        // were going to.
        TestHost.waitFor(() -> ++ticks[0] > 10);
        assertNull(ShadowToast.getTextOfLatestToast());
        send("Hello");
        assertEquals("Choose a recipient", ShadowToast.getTextOfLatestToast());

        // Tapping the indicator expands the group; idling lays out its child rows before
        // child_layout is read.
        group("Educators").findViewById(R.id.group_indicator).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup educators = group("Educators").findViewById(R.id.child_layout);
        assertEquals("Irina Liepa", ((TextView) educators.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // One child row adds that person alone (first name "Irina"), while clicking the whole
        // Administration row adds its member, giving the list [Irina, Maria].
        educators.getChildAt(0).performClick();
        group("Administration").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Irina", "Maria"), picked());

        ListView selected = mActivity.findViewById(R.id.selected_contact);
        // Clicking position 0 of the selected list removes that recipient, so [Irina, Maria]
        // becomes [Maria].
        selected.performItemClick(null, 0, 0);
        assertEquals(List.of("Maria"), picked());

        // A message of one space is refused like an empty one, so the text is checked after
        // trimming.
        send(" ");
        assertEquals("Enter a message", ShadowToast.getTextOfLatestToast());
        send("When is the next parents' meeting?");
        // A valid send replaces frame_content with a ChatFragment. The waits then follow its load:
        // one message in the list, and the toolbar titled with the remaining recipient's full
        // name.
        TestHost.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof ChatFragment);
        RecyclerView messages = mActivity.findViewById(R.id.messages_list);
        TestHost.waitFor(() -> messages.getAdapter().getItemCount() == 1);
        TextView title = mActivity.findViewById(R.id.title_toolbar);
        TestHost.waitFor(() -> "Maria Sprogis".equals(title.getText().toString()));

        // A long-pressed message is marked while its menu is open.
        View row = messages.findViewHolderForAdapterPosition(0).itemView;
        View bubble = row.findViewById(R.id.background);
        Drawable plain = bubble.getBackground();
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long press swaps the bubble's background; after the dialog is dismissed, assertSame
        // demands the very same Drawable object back, not just an equal one.
        assertNotSame(plain, bubble.getBackground());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(plain, bubble.getBackground());

        // The server's view must match the screen: the new thread has members 1 and 5 in that
        // order, and its first message is the text just sent.
        ThreadItem created = threads().get(0);
        assertEquals(List.of(1L, 5L), members(created));
        MessageResponse sent = RestClient.getInstance().getMessages(created.getId(), 1).blockingGet().getResults().get(0);
        assertEquals("When is the next parents' meeting?", sent.getBody());
    }

    @Test
    public void anAttachedFileIsSentWithTheNewThread() throws Exception {
        // Administration is the only recipient; the text is typed but not sent, since sending
        // happens once the file is chosen.
        group("Administration").performClick();
        ((EditText) mActivity.findViewById(R.id.message_edit)).setText("The signed form");
        // The attachment button opens a choice dialog, and its file button starts an
        // ACTION_GET_CONTENT request for a result.
        mActivity.findViewById(R.id.attachment).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.btn_file).performClick();
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A real file with content is handed back as a file Uri through receiveResult, which
        // delivers it like a picker's answer.
        File file = File.createTempFile("form", ".txt");
        Files.writeString(file.toPath(), "signed");
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Network errors are wrapped in AssertionError so the condition can call threads(), which
        // throws a checked exception, and a failure ends the test instead of being lost.
        TestHost.waitFor(() -> {
            try {
                ThreadItem created = threads().get(0);
                // The wait treats an id above 1000 as the new thread and needs two messages in it:
                // the attachment and the typed text.
                return created.getId() > 1000 && RestClient.getInstance().getMessages(created.getId(), 1).blockingGet().getResults().size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        List<MessageResponse> sent = RestClient.getInstance().getMessages(threads().get(0).getId(), 1).blockingGet().getResults();
        // Index 0 holds the attachment, whose path ends with the temp file's name, and index 1
        // holds the body.
        assertTrue(sent.get(0).getAttachment().endsWith(file.getName()));
        assertEquals("The signed form", sent.get(1).getBody());
    }

    @Test
    public void aRefusedOrUnsentCreateOrForwardShowsTheErrorAndTheRecipientsAgain() throws Exception {
        group("Administration").performClick();
        // The session has ended on the server: it refuses the new thread.
        RestClient.init("ended");
        send("Hello");
        waitForError();

        // The server can't be reached: neither the new thread nor a forward goes.
        TestHost.stop(mBackend);
        // Nulled so tearDown does not stop the already stopped backend.
        mBackend = null;
        send("Hello");
        waitForError();
        // With a message selected for forwarding, an empty send is not refused as "Enter a
        // message" but goes out as a forward and fails on the network.
        MessageManager.getInstance().onMessageSelect(1, 3, false);
        send("");
        waitForError();
    }

    @Test
    public void leavingBeforeTheNewThreadIsAnsweredCrashesNothing() throws Exception {
        group("Administration").performClick();
        send("Are you there?");
        // The user leaves before the server answers; the answer then finds no screen to update.
        mController.pause().stop().destroy();
        // The server still receives the thread, which the wait detects by an id above 1000,
        // showing the request went out after the screen was gone.
        TestHost.waitFor(() -> {
            try {
                return threads().get(0).getId() > 1000;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Ten more polls give the late response time to arrive; the test passes as long as nothing
        // throws while it finds no screen.
        int[] ticks = {0};
        TestHost.waitFor(() -> ++ticks[0] > 10);
    }
}

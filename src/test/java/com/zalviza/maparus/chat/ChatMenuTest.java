/*
 * Goes through the group chat screens against the StubBackend: from an open chat's options menu to
 * the member list, adding a contact, removing a member, renaming the chat and opening the
 * permissions screen, with the server's state checked through RestClient after each change. Each
 * screen is built with Robolectric from the intent the previous screen started, so the steps
 * follow the app's own navigation. The second test writes thread 106 into Realm by hand and stops
 * the backend partway through, to check that a failed add puts the contact back and shows the
 * network error toast.
 */
package com.zalviza.maparus.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.activities.AddMemberToChatActivity;
import com.zalviza.maparus.activities.ChatGroupMembersActivity;
import com.zalviza.maparus.activities.ChatPermissionsActivity;
import com.zalviza.maparus.activities.ShowCreateChatActivity;
import com.zalviza.maparus.fragments.main.SignedInParent;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.threads.MemberChat;
import com.zalviza.maparus.network.model.response.threads.ThreadItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ChatMenuTest {

    private StubBackend mBackend;

    @Before
    public void setUp() throws Exception {
        mBackend = TestHost.start();
        SignedInParent.signIn();
    }

    @After
    public void tearDown() {
        TestHost.stop(mBackend);
    }

    /**
     * Fetches the thread from the server and takes the first thread in the response.
     */
    private static ThreadItem thread(long id) throws Exception {
        return RestClient.getInstance().getThread(id).execute().body().getThreads().first();
    }

    /**
     * Keeps the server's order and skips every member whose isActive is false.
     */
    private static List<Long> activeMembers(long id) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (MemberChat m : thread(id).getMemberChats()) if (m.isActive()) ids.add(m.getId());
        return ids;
    }

    @Test
    public void groupMembersAddRemoveRetitleAndSettings() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowCreateChatActivity.class);
        intent.putExtra(ShowCreateChatActivity.EXTRA_ID_THREAD, 106L);
        // A count of 3 matches the three rows the member list is expected to show before anyone is
        // added.
        intent.putExtra(ShowCreateChatActivity.MEMBERS_COUNT, 3L);
        ShowCreateChatActivity chat = Robolectric.buildActivity(ShowCreateChatActivity.class, intent).setup().get();
        // The menu item is checked for both presence and visibility, since clickMenuItem would
        // have nothing to act on until it appears.
        TestHost.waitFor(() -> shadowOf(chat).getOptionsMenu().findItem(R.id.group) != null
                && shadowOf(chat).getOptionsMenu().findItem(R.id.group).isVisible());

        shadowOf(chat).clickMenuItem(R.id.group);
        Intent members = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatGroupMembersActivity.class.getName(), members.getComponent().getClassName());
        // The controller is kept so the member screen can be paused and resumed later on.
        ActivityController<ChatGroupMembersActivity> controller = Robolectric.buildActivity(ChatGroupMembersActivity.class, members).setup();
        ChatGroupMembersActivity membersScreen = controller.get();
        RecyclerView list = membersScreen.findViewById(R.id.members_list);
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 3);

        membersScreen.findViewById(R.id.add_member_btn).performClick();
        Intent add = shadowOf(membersScreen).getNextStartedActivity();
        AddMemberToChatActivity addScreen = Robolectric.buildActivity(AddMemberToChatActivity.class, add).setup().get();
        RecyclerView contacts = addScreen.findViewById(R.id.contacts_expand_list);
        // The contact list holds a single group row; its indicator expands it, and idling the
        // looper lets the child layout fill before its first child is clicked.
        TestHost.waitFor(() -> contacts.getChildCount() == 1);
        assertEquals("Educators", ((TextView) contacts.getChildAt(0).findViewById(R.id.full_name)).getText().toString());
        contacts.getChildAt(0).findViewById(R.id.group_indicator).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) contacts.getChildAt(0).findViewById(R.id.child_layout)).getChildAt(0).performClick();
        // The server is polled until member 3 is active. The catch turns the checked exceptions of
        // the network call into an AssertionError, so a failing call fails the test with its
        // cause.
        TestHost.waitFor(() -> {
            try {
                return activeMembers(106).contains(3L);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The test relies on pause and resume to bring the new member into the list, which then
        // holds four rows.
        controller.pause().resume();
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Clicking the row at position 1 and confirming removes that member; the active ids left
        // are 1, 5 and 3, with the added member 3 last.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(List.of(1L, 5L, 3L), activeMembers(106));

        ((EditText) membersScreen.findViewById(R.id.chat_title_edit)).setText("Ladybugs parents");
        membersScreen.findViewById(R.id.change_title_btn).performClick();
        TestHost.waitFor(() -> {
            try {
                return "Ladybugs parents".equals(thread(106).getTitle());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The settings screen is opened from the chat's options menu, not from the member screen.
        shadowOf(chat).clickMenuItem(R.id.chat_settings);
        ChatPermissionsActivity settings = Robolectric.buildActivity(ChatPermissionsActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        LinearLayout roles = settings.findViewById(R.id.permissions_container);
        // The container ends up with six children; the first is a TextView heading and the second
        // a RecyclerView whose adapter has six items.
        TestHost.waitFor(() -> roles.getChildCount() == 6);
        assertEquals("ADMINISTRATION", ((TextView) roles.getChildAt(0)).getText().toString());
        assertTrue(((RecyclerView) roles.getChildAt(1)).getAdapter().getItemCount() == 6);
    }

    @Test
    public void aContactThatCannotBeAddedComesBackWithAMessage() throws Exception {
        // The add screen is opened on its own here with no chat screen before it, so thread 106 is
        // fetched and written to the default Realm first.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(RestClient.getInstance().getThread(106).execute().body());
        realm.commitTransaction();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddMemberToChatActivity.class).putExtra("extra_id_thread", 106L);
        AddMemberToChatActivity addScreen = Robolectric.buildActivity(AddMemberToChatActivity.class, add).setup().get();
        RecyclerView contacts = addScreen.findViewById(R.id.contacts_expand_list);
        TestHost.waitFor(() -> contacts.getChildCount() == 1);
        contacts.getChildAt(0).findViewById(R.id.group_indicator).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With the backend stopped, the add request cannot reach the server. The clicked contact
        // leaves the list at once, so the count is 0 before any wait, and it must come back once
        // the failure shows as a toast.
        TestHost.stop(mBackend);
        ((ViewGroup) contacts.getChildAt(0).findViewById(R.id.child_layout)).getChildAt(0).performClick();
        assertEquals(0, contacts.getAdapter().getItemCount());
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A new backend is started and stored in mBackend, so tearDown stops this one rather than
        // the one already stopped.
        mBackend = TestHost.start();

        assertEquals(addScreen.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(1, contacts.getAdapter().getItemCount());
    }
}

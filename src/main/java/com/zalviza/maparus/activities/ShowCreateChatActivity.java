/*
 * Opens either a new-chat screen or an existing chat thread in frame_content, depending on intent
 * extras, and keeps the toolbar and options menu matched to the thread data. threadID and
 * membersCount are shared state. The intent sets them first, then updateToolbar and
 * succeededCreateNewThread refresh them from server responses. onCreateOptionsMenu and navigateTo
 * read them. A count above two is treated as a group chat: it gets the member menu and a
 * permissions request that decides whether the group item shows. After a new thread is created,
 * succeededCreateNewThread swaps in the chat fragment, stores the thread in Realm and refreshes
 * the title and menu.
 */
package com.zalviza.maparus.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalviza.maparus.R;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.database.model.Account;
import com.zalviza.maparus.firebase.AppFirebaseMessagingService;
import com.zalviza.maparus.fragments.NewChatFragment;
import com.zalviza.maparus.fragments.chat.ChatFragment;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.premissions.ThreadPermissions;
import com.zalviza.maparus.network.model.response.threads.ThreadItem;
import com.zalviza.maparus.network.model.response.threads.ThreadsResponse;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowCreateChatActivity extends BaseActivity {
    /**
     * Extra key for the member count; a missing value reads as -1, which fails the "> 2" group
     * test.
     */
    public static final String MEMBERS_COUNT = "thread_item";
    public static final String EXTRA_TITLE = "extra_title";
    /**
     * When true, the new-chat form is shown and EXTRA_ID_THREAD is not read.
     */
    public static final String EXTRA_IS_NEW_CHAT = "extra_is_create";
    public static final String EXTRA_ID_THREAD = "extra_id_thread";

    /**
     * Set only when this activity itself places a fragment; context-menu closes are forwarded to
     * it.
     */
    private Fragment fragment;
    private long threadID;
    private long membersCount;

    public ShowCreateChatActivity() {
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_show_create_chat;
    }

    @Override
    protected boolean isShowBackArrow() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isCreate = getIntent().getBooleanExtra(EXTRA_IS_NEW_CHAT, false);
        membersCount = getIntent().getLongExtra(MEMBERS_COUNT, -1);

        if (isCreate) {
            setTitleToolbar(R.string.title_new_chat);
            NewChatFragment newChatFragment = new NewChatFragment();
            newChatFragment.setArguments(new Bundle());
            replaceFragment(newChatFragment, NewChatFragment.class.getSimpleName());
        } else {
            threadID = getIntent().getLongExtra(EXTRA_ID_THREAD, -1);
            // The second argument tells ChatFragment whether this is a group chat, for example
            // true for 3 members and false for 2 or an unknown count.
            replaceFragment(ChatFragment.newInstance(threadID, membersCount > 2), ChatFragment.class.getSimpleName());
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // Forwards the close only when the tracked fragment is a chat, since only ChatFragment
        // takes this call.
        if (fragment instanceof ChatFragment){
            ((ChatFragment)fragment).onContextMenuClosed(menu);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setCurrentScreen(this, ShowCreateChatActivity.class.getSimpleName(), this.getClass().getSimpleName());
        // Refetches the thread on every resume so the title and menu reflect current membership.
        updateToolbar(threadID);
        // Broadcasts a chat-update request with SHOULD_SCROLL_DOWN set to false, so receivers
        // refresh without jumping to the newest message.
        Intent intentNewMsg = new Intent(AppFirebaseMessagingService.NEW_MESSAGE_SHOULD_UPDATE_CHAT);
        intentNewMsg.putExtra(AppFirebaseMessagingService.SHOULD_SCROLL_DOWN, false);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentNewMsg);
    }

    public void updateToolbar(long threadId) {
        // Stored before the request so navigateTo and the permissions request use the same thread.
        this.threadID = threadId;
        RestClient.getInstance().getThread(threadId).enqueue(new Callback<ThreadsResponse>() {
            @Override
            public void onResponse(Call<ThreadsResponse> call, Response<ThreadsResponse> response) {
                if (response.isSuccessful()) {
                    // Only the first thread of the response is used.
                    if (response.body() != null && response.body().getThreads() != null && response.body().getThreads().size() >= 1) {
                        ThreadItem threadItem = response.body().getThreads().first();
                        if (threadItem != null && threadItem.getMemberChats() != null) {
                            membersCount =  threadItem.getMemberChats().size();
                            // Reruns onCreateOptionsMenu with the new count, for example switching
                            // to the member menu once 3 members come back.
                            invalidateOptionsMenu();
                            setTitleToolbar(threadItem);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ThreadsResponse> call, Throwable throwable) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
            }
        });
    }


    private void setTitleToolbar(ThreadItem threadItem) {
        // With 2 or fewer members and a subtitle present, the subtitle is the title; otherwise,
        // for example with 3 members, the thread title is used.
        if (threadItem.getMemberChats().size() <= 2 && threadItem.getSubTitle() != null) {
            setTitleToolbar(threadItem.getSubTitle());
        } else {
            setTitleToolbar(threadItem.getTitle());
        }
    }

    private void replaceFragment(Fragment fr, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentById(R.id.frame_content);
        // Places a fragment only into an empty container, so a fragment restored after recreation
        // is kept.
        if (fragment == null) {
            fragmentManager.beginTransaction().replace(R.id.frame_content, fr, tag).commit();
            this.fragment = fr;

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Fragment fragment  = getSupportFragmentManager().findFragmentById(R.id.frame_content);

        // The new-chat form gets no chat menu, only the base class items.
        if (fragment.getClass().getSimpleName().equals(NewChatFragment.class.getSimpleName())) {
            return super.onCreateOptionsMenu(menu);
        }

        // Group chats only; one-to-one chats and an unknown count (-1) get no chat_member menu.
        if (membersCount > 2) {
            getMenuInflater().inflate(R.menu.chat_member, menu);
            MenuItem menuItem = menu.findItem(R.id.group);
            if (menuItem != null) {
                // The group item starts hidden and is shown only if the permissions response
                // allows viewing contacts.
                menuItem.setVisible(false);
            }

            // The request is asynchronous, so the menu first appears with the group item hidden
            // and changes when the response arrives.
            RestClient.getInstance().getPermissions(threadID).enqueue(new Callback<ArrayList<ThreadPermissions>>() {
                @Override
                public void onResponse(Call<ArrayList<ThreadPermissions>> call, Response<ArrayList<ThreadPermissions>> response) {
                    List<ThreadPermissions> permissions = response.body();

                    Account account = RealmHelper.getAccount();

                    if (permissions != null) {
                        for (ThreadPermissions threadPermissions : permissions) {
                            // Only entries whose role equals the account's role count; if several
                            // match, the last one decides visibility.
                            if (account.getRole().equals(threadPermissions.getRole())) {
                                if (menu.findItem(R.id.group) != null){
                                    menu.findItem(R.id.group).setVisible(threadPermissions.isAllowViewContacts());

                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<ThreadPermissions>> call, Throwable t) {
                    Toast.makeText(ShowCreateChatActivity.this, "Fail to load chat settings", Toast.LENGTH_LONG).show();
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.group:
                navigateTo(ChatGroupMembersActivity.class);
                return true;
            case R.id.chat_settings:
                navigateTo(ChatPermissionsActivity.class);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void navigateTo(Class cls) {
        // Both target activities receive the current thread id under EXTRA_ID_THREAD.
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_ID_THREAD, threadID);
        startActivity(intent);
    }

    public void succeededCreateNewThread(long threadId, String chatTitle, Uri avatar, boolean isMember) {
        // Shows the given title at once; once the thread loads, it is replaced by the
        // server-derived title.
        setTitleToolbar(chatTitle);
        this.threadID = threadId;
        Fragment chatFragment;

        // A non-null avatar goes to ChatFragment as well; the group flag uses the membersCount
        // from the intent extra.
        if (avatar != null) {
            chatFragment  = ChatFragment.newInstance(threadId, avatar, isMember, membersCount > 2);
        } else {
            chatFragment  = ChatFragment.newInstance(threadId, membersCount > 2);
        }

        // Unlike replaceFragment, this always replaces, swapping out the new-chat form for the
        // created chat.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, chatFragment).commit();
        fragment = chatFragment;

        RestClient.getInstance().getThread(threadId).enqueue(new Callback<ThreadsResponse>() {
            @Override
            public void onResponse(Call<ThreadsResponse> call, Response<ThreadsResponse> response) {
                ThreadsResponse threadsResponse = response.body();

                if (threadsResponse != null && threadsResponse.getThreads() != null && threadsResponse.getThreads().size() >= 1) {

                        // Caches the fetched thread response in the default Realm inside a
                        // transaction and closes the instance afterwards.
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(threadsResponse);
                        realm.commitTransaction();
                        realm.close();

                        ThreadItem threadItem = threadsResponse.getThreads().first();
                        // Falls back to 0 when the thread or its members are missing, which hides
                        // the group menu after invalidation.
                        membersCount = threadItem != null && threadItem.getMemberChats() != null ? threadItem.getMemberChats().size() : 0;
                        invalidateOptionsMenu();
                        if (threadItem != null) {
                            setTitleToolbar(threadItem);
                        }
                }
            }

            @Override
            public void onFailure(Call<ThreadsResponse> call, Throwable t) {

            }
        });
    }
}

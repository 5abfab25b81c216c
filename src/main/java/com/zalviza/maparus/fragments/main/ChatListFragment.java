/*
 * Lists chat threads from RealmHelper in a one-column staggered RecyclerView. Downloading and
 * paging go through the ChatModel owned by MainActivity. The list reloads when the view is
 * created, on resume, when the fragment becomes visible and on swipe refresh, and scrolling near
 * the end requests the next page while the model reports one. Observer callbacks hop to the UI
 * thread to refresh the adapter and the spinner. A long press on a thread with more than two
 * active members offers leaving it, or deleting it for everyone if the account created it. A
 * confirmed choice calls RestClient and, on success, removes the records from Realm.
 */
package com.zalviza.maparus.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalviza.maparus.R;
import com.zalviza.maparus.activities.MainActivity;
import com.zalviza.maparus.activities.ShowCreateChatActivity;
import com.zalviza.maparus.adapter.ChatsAdapter;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.database.model.Account;
import com.zalviza.maparus.model.ChatModel;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.ThreadDeletePostResponse;
import com.zalviza.maparus.network.model.response.threads.MemberChat;
import com.zalviza.maparus.network.model.response.threads.ThreadItem;
import com.zalviza.maparus.views.ContextMenuRecyclerView;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatListFragment extends Fragment implements ChatModel.Observer, ChatsAdapter.ItemClickListener {

    public static final String TAG = "ChatListFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ContextMenuRecyclerView listView;

    public StaggeredGridLayoutManager mLayoutManager;
    private ChatModel mChatModel;
    private ChatsAdapter mAdapter;
    /**
     * Position and thread id captured in onCreateContextMenu and read later by the dialog
     * handlers.
     */
    private int messagePosition;
    private long messageThreadID;

    /**
     * Static so that the row highlighted when the menu opened can be reset in onContextMenuClosed;
     * it is null whenever no row is highlighted.
     */
    private static View itemView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_chat, container, false);
    }


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        mAdapter = new ChatsAdapter(getActivity(), RealmHelper.getThreadItems(), this);

        listView = view.findViewById(R.id.recycler_view);
        listView.setAdapter(mAdapter);
        mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        listView.setLayoutManager(mLayoutManager);
        listView.setOnScrollListener(onScroll);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

        MainActivity activity = (MainActivity) getActivity();
        mChatModel = activity.getChatModel();
        // Clears the paging marker before the first download, so the scroll listener requests no
        // further pages until the model sets it again.
        mChatModel.setNext(null);
        mChatModel.registerObserver(this);
        mChatModel.startDownloadChatList();

        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.recycler_view) {
            ContextMenuRecyclerView.ContextMenuInfo info = (ContextMenuRecyclerView.ContextMenuInfo) menuInfo;
            // The thread's id is saved for the dialog confirmation handlers: a reload while the
            // dialog is open may put another thread at this position.
            messagePosition = info.getPosition();
            ThreadItem item = mAdapter.getItem(messagePosition);
            messageThreadID = item.getId();
            Account account = RealmHelper.getAccount();
            // Threads with two or fewer active members get no menu items and no highlight.
            if (item.getActiveMembersCount() > 2) {
                menu.add(getString(R.string.delete_));
                if (item.getCreatorId() == account.getId()) {
                    menu.add(getString(R.string.delete_anywhere));
                }
                itemView = info.getItemView().findViewById(R.id.background);
                itemView.setBackgroundResource(R.drawable.green_round);
            }
        }
    }

    public void onContextMenuClosed(Menu menu) {
        if(itemView != null) {
            itemView.setBackgroundResource(R.drawable.white_round);
            itemView = null;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are added without ids, so the choice is matched by its localized title.
        if (item.getTitle().equals(getString(R.string.delete_anywhere))) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder
                    .setTitle(R.string.delete_chat)
                    .setMessage(R.string.sure_to_delete_chat)
                    .setPositiveButton(R.string.confirm,(dialog, id) -> {
                            // The thread is the one saved when the menu opened.
                            // Passing true deletes the chat for everyone.
                            deleteThread(messageThreadID, true);
                            dialog.dismiss();
                    })
                    .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return true;
        } else if (item.getTitle().equals(getString(R.string.delete_))) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder
                    .setTitle(R.string.delete_self_from_chat)
                    .setMessage(R.string.sure_to_exit_from_chat)
                    .setPositiveButton(R.string.confirm, (dialog, id) -> {
                        deleteThread(messageThreadID, false);
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.cancel, (dialog,id) ->  dialog.dismiss());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * When to_all is false, only this account leaves the thread. In both cases, a success removes
     * the thread locally as well.
     */
    private void deleteThread(long id, boolean to_all) {
        mSwipeRefreshLayout.setRefreshing(true);
        RestClient client = RestClient.getInstance();
        final Account account = RealmHelper.getAccount();
        // Looked up before the request so the response handler deletes the record that was chosen,
        // even if the list reloads meanwhile.
        final ThreadItem threadItem = RealmHelper.getThreadItemByID(id);

        Call<ThreadDeletePostResponse> call = client.deleteChat(id, to_all);
        call.enqueue(new Callback<ThreadDeletePostResponse>() {
            @Override
            public void onResponse(Call<ThreadDeletePostResponse> call, Response<ThreadDeletePostResponse> response) {
                // Local changes happen only for a successful response while the fragment is added
                // and the activity is not finishing; the refresh spinner stops whatever the answer.
                if (isAdded() && !getActivity().isFinishing() && response.isSuccessful()) {
                    // The account's own member entry is removed first, in its own transaction, and
                    // then the thread is removed in a second one.
                    MemberChat member = threadItem.getMemberChats().where().equalTo("id", account.getId()).findFirst();
                    if(member != null) {
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        member.deleteFromRealm();
                        realm.commitTransaction();
                        realm.close();
                    }
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    threadItem.deleteFromRealm();
                    realm.commitTransaction();
                    realm.close();
                    // Refreshes the list after the Realm deletion so the removed thread
                    // disappears.
                    mAdapter.update();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ThreadDeletePostResponse> call, Throwable t) {
                if (isAdded())
                    Toast.makeText(ChatListFragment.this.getActivity(), "Error " + t.getMessage(), Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Counters persist across scroll events; pastVisiblesItems keeps its last value if the layout
     * manager returns no positions.
     */
    private RecyclerView.OnScrollListener onScroll = new RecyclerView.OnScrollListener() {
        int visibleItemCount, totalItemCount, pastVisiblesItems;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            int[] firstVisibleItems = null;
            // Passing null lets the layout manager allocate the array, with one entry per span;
            // with one span, index 0 is the first visible item.
            firstVisibleItems = mLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
            if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                pastVisiblesItems = firstVisibleItems[0];
            }
            // Load the next page once the list is scrolled close to its end
            if (visibleItemCount + pastVisiblesItems >= totalItemCount - 2) {
                if (mChatModel.getNext() != null) {
                    mChatModel.startDownloadNextChatList();
                }
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();

        // Redraws from local data first, then starts a fresh first-page download.
        mAdapter.update();
        mChatModel.setNext(null);
        mChatModel.startDownloadChatList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            mChatModel.setNext(null);
            mChatModel.startDownloadChatList();
        }
    }

    @Override
    public void onDestroyView() {
        mChatModel.unregisterObserver(this);

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_chat:
                addChat();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addChat() {
        Intent intent = new Intent(getActivity(), ShowCreateChatActivity.class);
        intent.putExtra("extra_is_create", true);
        startActivity(intent);
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mChatModel.setNext(null);
            mChatModel.startDownloadChatList();
        }
    };

    private void startRefreshProgress() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void started(ChatModel model) {
        // The model may report from another thread, so work is posted to the UI thread, and
        // isAdded keeps getActivity from being used once the fragment is detached.
        if (isAdded())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startRefreshProgress();
                }
            });
    }

    @Override
    public void succeeded(ChatModel model) {
        if (isAdded())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.update();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
    }

    @Override
    public void successAdd(ChatModel model) {
        if (isAdded())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.update();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
    }

    @Override
    public void failed(ChatModel model) {
        if (isAdded())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
    }

    @Override
    public void itemClick(ThreadItem threadItem) {
        Intent intent = new Intent(getActivity(), ShowCreateChatActivity.class);
        String title = mAdapter.getTitle(threadItem);
        // Falls back to the thread's subtitle when the adapter yields an empty title.
        title = TextUtils.isEmpty(title) ? threadItem.getSubTitle() : title;
        intent.putExtra(ShowCreateChatActivity.EXTRA_ID_THREAD, threadItem.getId());
        // Under this key the extra carries the active member count, not the thread item itself.
        intent.putExtra("thread_item", threadItem.getActiveMembersCount());
        intent.putExtra("extra_title", title);
        startActivity(intent);
    }
}

/*
 * Shows the active members of one group chat thread from the local Realm store and lets the user
 * change the chat title, remove a member through a confirm dialog, or open another screen to add
 * one. The thread id read from the intent is the key for every Realm lookup and every request.
 * Each successful server change calls updateThread, which fetches the thread, writes it into Realm
 * and then redraws the list from the stored copy through showMembers. onResume shows the stored
 * members at once and then fetches, so the list can change twice on each return to the screen.
 */
package com.zalviza.maparus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zalviza.maparus.R;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.ChangeTitleResponse;
import com.zalviza.maparus.network.model.response.ThreadDeletePostResponse;
import com.zalviza.maparus.network.model.response.threads.MemberChat;
import com.zalviza.maparus.network.model.response.threads.RealmString;
import com.zalviza.maparus.network.model.response.threads.ThreadItem;
import com.zalviza.maparus.network.model.response.threads.ThreadsResponse;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The group chat's active members, with the thread admin actions: add a member, remove one
 * (tap a row) and change the chat title. After each change the thread is fetched again and stored.
 */
public class ChatGroupMembersActivity extends BaseActivity {

    /**
     * Thread id from the intent, or -1 when the extra is missing; it is also passed on to the
     * add-member screen.
     */
    private long threadID;
    private EditText mTitleEdit;
    private MembersAdapter mAdapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_chat_group_members;
    }

    @Override
    protected boolean isShowBackArrow() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleToolbar(R.string.title_chat_members);
        threadID = getIntent().getLongExtra(ShowCreateChatActivity.EXTRA_ID_THREAD, -1);

        mTitleEdit = findViewById(R.id.chat_title_edit);
        findViewById(R.id.change_title_btn).setOnClickListener(v -> changeTitle());
        findViewById(R.id.add_member_btn).setOnClickListener(v -> {
            Intent intent = new Intent(this, AddMemberToChatActivity.class);
            intent.putExtra(ShowCreateChatActivity.EXTRA_ID_THREAD, threadID);
            startActivity(intent);
        });

        mAdapter = new MembersAdapter();
        RecyclerView list = findViewById(R.id.members_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);

        // The title field is filled from the stored thread only here. Later fetches redraw the
        // member list but never rewrite the field.
        ThreadItem threadItem = RealmHelper.getThreadItemByID(threadID);
        if (threadItem != null) {
            mTitleEdit.setText(threadItem.getTitle());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored members are shown at once; members added on the other screen arrive with the
        // fetched thread.
        showMembers();
        updateThread();
    }

    private void showMembers() {
        // A new list is built on each call and handed to the adapter. With no stored thread, or a
        // null member list, the list is empty and all rows are cleared.
        List<MemberChat> members = new ArrayList<>();
        ThreadItem threadItem = RealmHelper.getThreadItemByID(threadID);
        if (threadItem != null && threadItem.getMemberChats() != null) {
            for (MemberChat member : threadItem.getMemberChats()) {
                // Inactive members stay in the stored thread but are left out of the rows.
                if (member.isActive()) members.add(member);
            }
        }
        mAdapter.setItems(members);
    }

    private void updateThread() {
        RestClient.getInstance().getThread(threadID).enqueue(new Callback<ThreadsResponse>() {
            @Override
            public void onResponse(Call<ThreadsResponse> call, Response<ThreadsResponse> response) {
                ThreadsResponse threadsResponse = response.body();
                // The response is stored only when its body has at least one thread. An
                // unsuccessful response (null body) or an empty one leaves Realm and the list
                // unchanged and shows no message.
                if (threadsResponse != null && threadsResponse.getThreads() != null && threadsResponse.getThreads().size() >= 1) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // The whole response is copied in, or updated in place, inside one
                    // transaction. It is committed before showMembers runs, so the redraw reads
                    // the new data back from Realm.
                    realm.copyToRealmOrUpdate(threadsResponse);
                    realm.commitTransaction();
                    realm.close();
                    showMembers();
                }
            }

            @Override
            public void onFailure(Call<ThreadsResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void changeTitle() {
        // The title is trimmed. A blank title sends no request and shows no message.
        String title = mTitleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // The thread id goes out as a string here, while the other calls pass it as a long.
        RestClient.getInstance().changeTitle(String.valueOf(threadID), title).enqueue(new Callback<ChangeTitleResponse>() {
            @Override
            public void onResponse(Call<ChangeTitleResponse> call, Response<ChangeTitleResponse> response) {
                // On success only the thread is fetched again. The field keeps the text the user
                // typed.
                if (response.isSuccessful()) {
                    updateThread();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ChangeTitleResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void confirmRemove(MemberChat member) {
        // The dialog names the member as first and last name joined by a space, and its confirm
        // button removes by this id.
        final long userId = member.getId();
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.remove_member, member.getFirstName() + " " + member.getLastName()))
                .setPositiveButton(R.string.confirm, (dialog, id) -> {
                    // The removal request is only queued here. Its result arrives later, after the
                    // dialog has closed.
                    removeMember(userId);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss())
                .show();
    }

    private void removeMember(long userId) {
        RestClient.getInstance().deleteUserFromChat(threadID, userId).enqueue(new Callback<ThreadDeletePostResponse>() {
            @Override
            public void onResponse(Call<ThreadDeletePostResponse> call, Response<ThreadDeletePostResponse> response) {
                if (response.isSuccessful()) {
                    // The list changes only once the refetched thread has been stored and read
                    // back, not straight from this response.
                    updateThread();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ThreadDeletePostResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Member rows: the name, the member's children and the photo.
     */
    private class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.ViewHolder> {
        /**
         * The list starts empty, so the adapter reports zero rows until the first setItems.
         */
        private List<MemberChat> mItems = new ArrayList<>();

        void setItems(List<MemberChat> items) {
            // The list is kept by reference rather than copied, and every row is redrawn.
            mItems = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_user_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            MemberChat member = mItems.get(position);
            holder.name.setText(String.format("%s %s", member.getFirstName(), member.getLastName()));
            // The children's values are each followed by a space, so two children give "A B " with
            // a trailing space. A null list leaves the second line empty.
            StringBuilder children = new StringBuilder();
            if (member.getChildren() != null) {
                for (RealmString child : member.getChildren()) {
                    children.append(child.getValue()).append(" ");
                }
            }
            holder.title.setText(children.toString());
            Picasso.get().load(member.getPhoto()).into(holder.photo);
            // The listener is set again on every bind, so a recycled row always targets the member
            // it currently shows. Tapping any row asks to remove that member.
            holder.itemView.setOnClickListener(v -> confirmRemove(member));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * The title view holds the children line, not a chat title.
             */
            TextView name, title;
            ImageView photo;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                title = itemView.findViewById(R.id.title);
                photo = itemView.findViewById(R.id.photo);
            }
        }
    }
}

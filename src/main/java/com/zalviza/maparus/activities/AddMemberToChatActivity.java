/*
 * Lists the contacts that can still be added to an existing chat, grouped as the stored contact
 * groups are. onCreate reads the thread id from the intent and starts a ContactGroupModel taken
 * from a worker fragment that is found by tag or newly added, and registers this activity as its
 * observer. When the model reports success, succeeded reads the thread and the groups from Realm,
 * drops contacts already in the chat and groups left empty, and fills the adapter. A child click
 * removes that row at once and sends the add-user request; an error response or a network failure
 * puts the contact back. mGroups and mGroupMembers are filled by succeeded and read by
 * onChildClick and its callback.
 */
package com.zalviza.maparus.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.adapter.ContactAdapter;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.fragments.worker.ContactGroupWorker;
import com.zalviza.maparus.model.ContactGroupModel;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.ThreadAddUserPostResponse;
import com.zalviza.maparus.network.model.response.contacts.ContactGroup;
import com.zalviza.maparus.network.model.response.contacts.ContactsResponse;
import com.zalviza.maparus.network.model.response.contacts.MemberContactGroup;
import com.zalviza.maparus.network.model.response.contacts.MemberContactGroupWrapper;
import com.zalviza.maparus.network.model.response.threads.MemberChat;
import com.zalviza.maparus.network.model.response.threads.ThreadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddMemberToChatActivity extends BaseActivity implements ContactGroupModel.Observer, ContactAdapter.ItemClickListener
{

    /**
     * Tag under which the worker is added, so a worker already in the fragment manager is reused
     * instead of a second one being added.
     */
    private static final String TAG_WORKER = "tag_worker_contacts";
    private List<ContactGroup> mGroups;
    /**
     * Holds only groups with at least one addable contact, each mapped to those contacts;
     * onFailure searches it to restore a removed contact.
     */
    private Map<ContactGroup, List<MemberContactGroupWrapper>> mGroupMembers;
    private ContactAdapter mAdapter;
    private long threadID;

    private RecyclerView mExpandableListView;

    private ContactGroupModel mModel;

    @Override
    protected boolean isShowBackArrow()
    {
        return true;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.activity_add_member_to_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleToolbar(getString(R.string.add).toUpperCase());

        // Defaults to -1 when the intent has no thread id.
        threadID = getIntent().getLongExtra(ShowCreateChatActivity.EXTRA_ID_THREAD, -1);

        mAdapter = new ContactAdapter(this, this);
        mExpandableListView = findViewById(R.id.contacts_expand_list);
        mExpandableListView.setLayoutManager(new LinearLayoutManager(this));
        mExpandableListView.setAdapter(mAdapter);
        startDownloadListContacts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // After going back, the item is still passed to super because the case breaks
                // instead of returning.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void startDownloadListContacts()
    {
        ContactGroupWorker worker = (ContactGroupWorker) getSupportFragmentManager().findFragmentByTag(TAG_WORKER);
        if (worker == null)
        {
            worker = new ContactGroupWorker();
            getSupportFragmentManager().beginTransaction().add(worker, TAG_WORKER).commit();
        }
        mModel = worker.getModel();
        // Registering before the download starts means callbacks fired by startDownloadContacts
        // reach this activity; onDestroy undoes the registration.
        mModel.registerObserver(this);
        mModel.startDownloadContacts();
    }

    @Override
    public void started(ContactGroupModel model)
    {
    }

    @Override
    public void succeeded(ContactGroupModel model)
    {
        // Looked up once, and its member list is checked against every contact below.
        ThreadItem currentItem = RealmHelper.getThreadItemByID(threadID);

        ContactsResponse responses = RealmHelper.getContactGroup();

      // When nothing is stored yet, the activity unregisters and then calls
      // startDownloadListContacts, which registers again, so it is never registered twice.
      if (responses!=null)
      {
          // Starts as a copy of all groups; groups left with no addable contacts are removed in
          // the else below.
          mGroups = new ArrayList<>(responses.getGroup());
            mGroupMembers = new HashMap<>();
            Map<ContactGroup, List<MemberContactGroupWrapper>> wrapperMap = new HashMap<>();
            // Example: a group with members 5, 7 and 9 in a chat that already has 7 keeps 5 and 9.
            // If all three were in the chat, the group's list would be empty and the group would
            // be dropped.
            for (int i = 0; i < responses.getGroup().size(); i++)
            {
                ContactGroup contactGroup = responses.getGroup().get(i);
                List<MemberContactGroup> contactsResponseList = contactGroup.getMemberContactGroups();
                List<MemberContactGroupWrapper> listMember = new ArrayList<>(contactsResponseList.size());
                for (MemberContactGroup item : contactsResponseList)
                {
                    long memberID = item.getId();
                    // Only offer contacts that are not already in the chat
                    boolean shouldAdd = true;
                    // This is a linear scan for each contact, so the work grows with the number of
                    // contacts times the number of chat members.
                    for (MemberChat member : currentItem.getMemberChats())
                    {
                        if (memberID == member.getId())
                        {
                            shouldAdd = false;
                            break;
                        }
                    }

                    if (shouldAdd)
                    {
                        listMember.add(new MemberContactGroupWrapper(item));
                    }
                }
                if (listMember.size() > 0)
                {
                    mGroupMembers.put(contactGroup, listMember);
                    // The adapter gets its own list copies, so its lists are separate objects from
                    // those in mGroupMembers, which onFailure still searches after a row is
                    // removed.
                    wrapperMap.put(contactGroup, new ArrayList<>(listMember));
                }
                else mGroups.remove(contactGroup);
            }
            // Passes a copy, so mGroups itself is not the adapter's group list.
            mAdapter.update(new ArrayList<>(mGroups), wrapperMap);
        }
        else
        {
            model.unregisterObserver(this);
            startDownloadListContacts();
        }
    }

    @Override
    public void failed(ContactGroupModel model)
    {

    }

    @Override
    public void onChildClick(int childPosition, int groupPosition)
    {

        // groupPosition is read as an index into mGroups.
        ContactGroup group = mGroups.get(groupPosition);
        long finalItemID;
        MemberContactGroupWrapper removed = null;
        // An empty member list sends -1 as the user id and drops the whole group row. Otherwise
        // the clicked child row is removed and its id is sent.
        if (mGroupMembers.get(group).size()==0)
        {
            finalItemID = -1;
            mAdapter.removeGroup(groupPosition);
        }
        else
        {
            removed = mAdapter.removeChild(groupPosition, childPosition);
            finalItemID = removed.getId();
        }
        // Effectively-final copy so the anonymous callback can read it; it stays null when no
        // child was removed.
        final MemberContactGroupWrapper finalRemoved = removed;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The row is already gone from the list. When the server refuses or can't be
                // reached, the contact goes back into every group that lists it.
                RestClient.getInstance().addUserToChat(String.valueOf(threadID),String.valueOf(finalItemID)).enqueue(new Callback<ThreadAddUserPostResponse>()
                {
                    @Override
                    public void onResponse(Call<ThreadAddUserPostResponse> call, Response<ThreadAddUserPostResponse> response)
                    {
                        if (!response.isSuccessful())
                        {
                            // A non-success HTTP response is sent into onFailure with a null
                            // throwable, so both paths restore the row and show the same toast.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ThreadAddUserPostResponse> call, Throwable t)
                    {
                        for (Map.Entry<ContactGroup, List<MemberContactGroupWrapper>> entry : mGroupMembers.entrySet())
                        {
                            if (entry.getValue().contains(finalRemoved))
                            {
                                mAdapter.addItem(entry.getKey(), finalRemoved);
                            }
                        }
                        // The same network-error toast is shown for error responses and for failed
                        // calls.
                        Toast.makeText(AddMemberToChatActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onUserClick(int childPosition, int groupPosition)
    {

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // mModel was set in onCreate through startDownloadListContacts; unregistering stops model
        // callbacks into this activity after it is destroyed.
        mModel.unregisterObserver(this);
    }

    @Override
    public void onGroupClick(int groupPosition)
    {

    }
}

/*
 * Lets the user choose recipients from downloaded contact groups and open a new conversation with
 * them: with typed text, as a private reply to one message, or by forwarding the messages
 * currently selected in MessageManager. Contacts come through a retained ContactGroupWorker whose
 * model calls succeeded, which fills ContactAdapter. Tapping a group or contact moves members into
 * SelectedContactAdapter, and tapping a selected row puts it back. Focus switches the layout: the
 * recipient field shows both lists, while the message field hides them and writes the chosen first
 * names. Sending, or any accepted attachment pick, reaches createNewChat, whose callback hands the
 * new thread id to the hosting ShowCreateChatActivity.
 */
package com.zalviza.maparus.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.activities.ShowCreateChatActivity;
import com.zalviza.maparus.adapter.ContactAdapter;
import com.zalviza.maparus.adapter.SelectedContactAdapter;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.fragments.worker.ContactGroupWorker;
import com.zalviza.maparus.model.ContactGroupModel;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.PrivateReplyResponse;
import com.zalviza.maparus.network.model.response.contacts.ContactGroup;
import com.zalviza.maparus.network.model.response.contacts.ContactsResponse;
import com.zalviza.maparus.network.model.response.contacts.MemberContactGroup;
import com.zalviza.maparus.network.model.response.contacts.MemberContactGroupWrapper;
import com.zalviza.maparus.network.model.response.new_htread.NewThreadsResponse;
import com.zalviza.maparus.network.model.response.threads.MemberChat;
import com.zalviza.maparus.network.model.response.threads.RealmString;
import com.zalviza.maparus.network.model.response.threads.ThreadItem;
import com.zalviza.maparus.utils.MessageManager;
import com.zalviza.maparus.utils.UriUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the observer of the contact model and as ContactAdapter's tap listener, so download
 * results and tap events both arrive here.
 */
public class NewChatFragment extends Fragment implements ContactGroupModel.Observer,
        ContactAdapter.ItemClickListener {

    public static final String TAG = "NewChatFragment";
    /**
     * Tag for the headless worker fragment; startDownloadListContacts looks it up first so that
     * repeated calls reuse one worker instead of adding another.
     */
    private static final String TAG_WORKER = "tag_worker_contacts";
    /**
     * Key for the new thread id, which a successful private reply writes into the arguments of the
     * fragment tagged "ChatFragment" before this screen is popped.
     */
    public static final String TAG_PRIVATE_REPLY = "tag_private_reply";
    public static final String ARG_NEW_THREAD_ID = "arg_new_thread_id";
    /**
     * When this argument holds anything other than -1, the recipient is fixed: succeeded
     * preselects only that member and selected rows can't be removed.
     */
    public static final String ARG_ACCOUNT_ID = "arg_account_id";
    /**
     * Id of the message being answered; -1 or absent means a normal new chat, so the send button
     * goes to createNewChat instead of privateReply.
     */
    private static final String ARG_MSG_ID = "arg_mag_id";
    private static final String ARG_QUOTE_TEXT = "arg_quote_text";
    private static final String ARG_QUOTE_NAME = "arg_quote_name";
    private static final String ARG_IS_FORWARDING = "arg_is_forwarding";

    private View mProgress;

    private ExpandableListView.OnGroupClickListener mGroupClickListener =
            new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                            long id) {
                    return true;
                }
            };
    private ExpandableListView.OnChildClickListener mChildClickListener =
            new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    return true;
                }
            };

    private TextView mNameContacts;
    private RecyclerView mExpandableListView;

    /**
     * Recipients chosen so far; an empty adapter makes createNewChat refuse with the empty_contact
     * toast.
     */
    private SelectedContactAdapter mSelectedContactAdapter;
    private ListView mListViewContact;

    private ContactAdapter mAdapter;
    private List<ContactGroup> mGroups;
    /**
     * Master copy of every non-empty group's wrappers, kept apart from the lists handed to
     * ContactAdapter so that a removed recipient can be found again and returned to its group.
     */
    private Map<ContactGroup, List<MemberContactGroupWrapper>> mGroupMembers;

    private EditText mMessageEdit;
    /**
     * A second EditText used only as a placeholder; the text watcher shows it while the message is
     * empty and hides it once anything is typed.
     */
    private EditText mMessageHint;
    private ImageView mAttach;

    /**
     * Set by any successful activity result; createNewChat then passes attachmentUri and
     * isSelectedFile on to the host activity.
     */
    private boolean isAttachmentSelected = false;
    /**
     * True for a pick from the file chooser (request 101), false for the photo chooser (request
     * 100).
     */
    private boolean isSelectedFile = false;
    private boolean isForwarding = false;
    /**
     * For the camera this is prepared before the camera starts, because the camera writes to this
     * output URI and may return no data; for a gallery or file pick it is replaced by the returned
     * URI, or set to null if no intent comes back.
     */
    private Uri attachmentUri;
    private ImageView mSend;
    private ViewGroup mQuoteBox;
    private ViewGroup mMsgBox;
    /**
     * Recipient area; it is made invisible while a create or forward request runs and shown again
     * by showCreateError.
     */
    private View mBlockTo;

    /**
     * Only gaining focus matters. Focusing the recipient field shows the lists and clears the
     * joined names so the field acts as a picker; focusing the message field hides the lists and
     * writes the names back.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                switch (v.getId()) {
                    case R.id.names_contact:
                        mExpandableListView.setVisibility(View.VISIBLE);
                        mListViewContact.setVisibility(View.VISIBLE);
                        hideKeyboard();
                        mNameContacts.setText("");
                        break;
                    case R.id.message_edit:
                        mExpandableListView.setVisibility(View.GONE);
                        mListViewContact.setVisibility(View.GONE);
                        updateNamesContact();
                        break;
                }
        }
    };

    /**
     * Handles only the send button; privateReply takes the text as it stands, while every other
     * case is checked inside createNewChat.
     */
    private View.OnClickListener mClickListener = v -> {
        switch (v.getId()) {
            case R.id.send:
                // -1 means there is no message to reply to, so sending falls through to
                // createNewChat.
                if (getArguments() != null && getArguments().getLong(ARG_MSG_ID, -1) != -1) {
                    String txt = mMessageEdit.getText().toString();
                    if (TextUtils.isEmpty(txt) || (txt.trim().length() == 0)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.empty_message), Toast.LENGTH_SHORT).show();
                       return;
                    }
                    // On success the back stack is popped first, and then the reply's thread id is
                    // written into the chat fragment's arguments, but only if that fragment, its
                    // arguments and the response body all exist.
                    RestClient.getInstance().privateReply(getArguments().getLong(ARG_MSG_ID, -1),
                            txt).enqueue(
                            new Callback<PrivateReplyResponse>() {
                                @Override
                                public void onResponse(Call<PrivateReplyResponse> call, Response<PrivateReplyResponse> response) {
                                    // Nothing is left to update once the user has left the screen.
                                    if (!isAdded()) return;
                                    if (response.isSuccessful()) {
                                        Log.i(TAG, "Private reply was successful");
                                        getFragmentManager().popBackStack();
                                        Fragment chatFragment = getFragmentManager().findFragmentByTag("ChatFragment");
                                        if (chatFragment != null && chatFragment.getArguments() != null
                                                && response.body() != null)
                                            chatFragment.getArguments().putLong(ARG_NEW_THREAD_ID, response.body().getThreadID());
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<PrivateReplyResponse> call, Throwable t) {
                                    if (isAdded())
                                        Toast.makeText(getActivity(), getResources().getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                } else createNewChat();
                break;
        }
    };
    private ContactGroupModel mModel;

    /**
     * Builds a reply screen: the account id becomes the fixed recipient, and the message id
     * together with the quote name and text fill the quote box.
     */
    public static NewChatFragment newInstance(long accountId,
                                              long messageId,
                                              String quoteTxt,
                                              String quoteName) {
        Bundle args = new Bundle();
        args.putLong(ARG_ACCOUNT_ID, accountId);
        args.putLong(ARG_MSG_ID, messageId);
        args.putString(ARG_QUOTE_TEXT, quoteTxt);
        args.putString(ARG_QUOTE_NAME, quoteName);
        NewChatFragment fragment = new NewChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a forward screen; no account or message id is stored, so both read as -1 and the full
     * contact list is offered.
     */
    public static NewChatFragment newInstanceForward() {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FORWARDING, true);
        NewChatFragment fragment = new NewChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mProgress = view.findViewById(R.id.progress);
        mSend = view.findViewById(R.id.send);
        mSend.setOnClickListener(mClickListener);
        mSend.setColorFilter(getActivity().getResources().getColor(R.color.brand));
        mMessageEdit = view.findViewById(R.id.message_edit);
        mMessageHint = view.findViewById(R.id.message_hint);
        mQuoteBox = view.findViewById(R.id.quote_background);
        mMsgBox = view.findViewById(R.id.msg_box);
        // Asks the host to rebuild its options menu for this screen.
        getActivity().invalidateOptionsMenu();
        // With no arguments (a plain new instance) the fragment starts with neither forwarding nor
        // a quote.
        if (getArguments() != null) {
            isForwarding = getArguments().getBoolean(ARG_IS_FORWARDING, false);
            if (getArguments() != null && getArguments().getLong(ARG_MSG_ID, -1) != -1) {
                mQuoteBox.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.quote_name)).setText(getArguments().getString(ARG_QUOTE_NAME));
                ((TextView) view.findViewById(R.id.quote_msg)).setText(getArguments().getString(ARG_QUOTE_TEXT));
            }
        }

        mMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mMessageHint.setVisibility(View.VISIBLE);
                } else mMessageHint.setVisibility(View.GONE);
            }
        });

        // The adapters must exist before startDownloadListContacts runs at the end, because
        // succeeded writes into both of them.
        mAdapter = new ContactAdapter(getActivity(), this);

        mExpandableListView = view.findViewById(R.id.contacts_expand_list);
        mExpandableListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mExpandableListView.setAdapter(mAdapter);

        mSelectedContactAdapter = new SelectedContactAdapter(getActivity());

        mListViewContact = view.findViewById(R.id.selected_contact);
        mListViewContact.setAdapter(mSelectedContactAdapter);
        mListViewContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fixed recipient from ARG_ACCOUNT_ID can't be deselected.
                if (getArguments() != null && getArguments().getLong(ARG_ACCOUNT_ID, -1) != -1)
                    return;
                // The tapped row leaves the selected list and the list height is recomputed before
                // the contact is restored below.
                MemberContactGroupWrapper wrapper = mSelectedContactAdapter.getItem(position);
                mSelectedContactAdapter.removeContact(wrapper);
                updateListSelectedContactHeight();
                // Every group whose master list holds an equal wrapper gets it back, so a member
                // listed in two groups reappears in both; mGroupMembers is only filled by the
                // non-account branch of succeeded, which is the only branch where this loop is
                // reached.
                for (Map.Entry<ContactGroup, List<MemberContactGroupWrapper>> entry : mGroupMembers.entrySet())
                    for (MemberContactGroupWrapper groupWrapper : entry.getValue()) {
                        if (wrapper.equals(groupWrapper)) mAdapter.addItem(entry.getKey(), groupWrapper);

                    }
            }
        });

        mNameContacts = view.findViewById(R.id.names_contact);
        mNameContacts.setOnFocusChangeListener(mFocusChangeListener);

        mBlockTo = view.findViewById(R.id.block_to);
        // Tapping the recipient area while the lists are hidden moves focus to the recipient
        // field, and the focus listener then shows the lists.
        mBlockTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpandableListView.getVisibility() == View.GONE) {
                    mNameContacts.requestFocus();
                }
            }
        });

        mAttach = view.findViewById(R.id.attachment);
        mAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceAttachFragment();
            }
        });

        mMessageEdit.setOnFocusChangeListener(mFocusChangeListener);

        // Focusing the recipient field at start makes the contact lists visible straight away
        // through the focus listener.
        mNameContacts.requestFocus();
        // Forwarding has no options menu, message box or attachment button; the quote box instead
        // shows how many messages will be forwarded.
        if (isForwarding) {
            setHasOptionsMenu(false);
            showForwardsCount();
        }
        startDownloadListContacts();
    }

    /**
     * Reuses the worker found by tag when there is one, so the model survives view rebuilds. The
     * observer is registered before the download starts so that its callbacks reach this fragment.
     */
    private void startDownloadListContacts() {
        ContactGroupWorker worker = (ContactGroupWorker) getFragmentManager().findFragmentByTag(TAG_WORKER);
        if (worker == null) {
            worker = new ContactGroupWorker();
            getFragmentManager().beginTransaction().add(worker, TAG_WORKER).commit();
        }
        mModel = worker.getModel();
        mModel.registerObserver(this);
        mModel.startDownloadContacts();
    }

    /**
     * Offers two sources: the photo button leads to openImageIntent (request 100), and the file
     * button opens a chooser for any type with request code 101; either way the dialog closes.
     */
    private void showChoiceAttachFragment() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_choise_source, null);
        dialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageIntent();
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btn_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UriUtils.getBaseIntent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, 101);
                dialog.cancel();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    private void openImageIntent() {
        // From API 23 on, a missing camera permission leads to a request for camera and storage
        // access with request code 500, and this call ends; the picker only opens on a later tap
        // once permission is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    500);
            return;
        }
        // A camera result is written to this timestamped file under the base directory; mkdirs
        // makes sure the directory exists before the URI is built.
        File dir = UriUtils.getBaseDirectory();
        dir.mkdirs();
        String uniqueFileName = createUniqueFileName();
        File file = new File(dir, "File-" + uniqueFileName);
        attachmentUri = UriUtils.getFileUri(getActivity(), file);

        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = UriUtils.getBaseIntent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Adds one copy of the capture intent per installed camera app, each pinned to that app's
        // activity and told to write into attachmentUri.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, attachmentUri);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = UriUtils.getBaseIntent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // The gallery picker is the chooser's main target and the camera intents are added as
        // extra initial choices, so all of them appear in one list.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.title_take_photo));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, 100);
    }

    /**
     * Formats the current time as day, month, two-digit year, then the hour on a 12-hour clock,
     * minutes, seconds and milliseconds, in the device's default locale.
     */
    private String createUniqueFileName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy-hhmmss.SSS");
        Date now = new Date(System.currentTimeMillis());
        return dateFormat.format(now);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick changes nothing. Any OK result, for whatever request code, marks an
        // attachment and sends at once through createNewChat, so the chosen recipients and text
        // must already be set.
        if (resultCode == Activity.RESULT_OK) {
            isAttachmentSelected = true;
            if (requestCode == 101) {
                attachmentUri = data == null ? null : data.getData();
                isSelectedFile = true;
            } else if (requestCode == 100) {
                isSelectedFile = false;
                // A camera shot is assumed when no intent comes back, or when the returned action
                // is ACTION_IMAGE_CAPTURE. An intent with no action counts as a gallery pick.
                final boolean isCamera;
                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);

                    }
                }
                // A camera shot keeps the URI prepared in openImageIntent; a gallery pick takes
                // the URI the picker returned.
                if (!isCamera) {
                    attachmentUri = data == null ? null : data.getData();
                }
            }
            createNewChat();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops model callbacks from reaching views that no longer exist; mModel is always set
        // here, since onViewCreated ends by calling startDownloadListContacts.
        mModel.unregisterObserver(this);
    }

    /**
     * Joins the selected first names with ", ", for example Ann, Bob and Cy give "Ann, Bob, Cy".
     * With nothing selected the field keeps whatever it held.
     */
    private void updateNamesContact() {
        if (mSelectedContactAdapter.getCount() > 0) {
            List<MemberContactGroupWrapper> items = mSelectedContactAdapter.getItems();
            mNameContacts.setText("");
            StringBuilder value = new StringBuilder();
            int last = items.size() - 1;
            for (int i = 0; i < items.size(); i++) {
                value.append(items.get(i).getFirstName());
                if (i != last) value.append(", ");
            }
            mNameContacts.setText(value.toString());
        }
    }

    @Override
    public void onGroupClick(int position) {
        // A group tap moves the whole group: the adapter drops it and returns its members, and
        // each member is added to the selection.
        List<MemberContactGroupWrapper> wrappers = mAdapter.removeGroup(position);

        for (MemberContactGroupWrapper wrapper : wrappers)
            mSelectedContactAdapter.addContact(wrapper);

        updateListSelectedContactHeight();
    }

    @Override
    public void onChildClick(int groupPosition, int childPosition) {
        // The adapter's removeChild takes the child position first and the group position second,
        // the reverse of this callback's parameters.
        MemberContactGroupWrapper wrapper = mAdapter.removeChild(childPosition, groupPosition);
        mSelectedContactAdapter.addContact(wrapper);
        updateListSelectedContactHeight();
    }

    @Override
    public void onUserClick(int parentPosition, int position) {
        // Only position is used, as the group index, so a user tap moves that whole group just
        // like onGroupClick; parentPosition is ignored.
        List<MemberContactGroupWrapper> wrappers = mAdapter.removeGroup(position);
        for (MemberContactGroupWrapper member : wrappers) mSelectedContactAdapter.addContact(member);
        updateListSelectedContactHeight();
    }

    private void updateListSelectedContactHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListViewContact.getLayoutParams();
        // Up to five rows the list wraps its content; above that its height is fixed at five times
        // the measured first row. For example, with a 48 px row and 7 recipients the height is 240
        // px and the rest scroll.
        if (mSelectedContactAdapter.getCount() > 5) {
            View view = mSelectedContactAdapter.getView(0, null, mListViewContact);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            params.height = view.getMeasuredHeight() * 5;
        } else
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mListViewContact.setLayoutParams(params);
    }

    /**
     * A create or forward that failed or was refused: the recipients come back, the progress goes
     * and the error is shown.
     */
    private void showCreateError() {
        mBlockTo.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard() {
        // Uses the focused view's window token; when nothing has focus the keyboard is left as it
        // is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void createNewChat() {
        // Checks run in order: at least one recipient, then forwarding when MessageManager holds
        // selected messages, otherwise a non-blank text.
        if (mSelectedContactAdapter.getCount() > 0) {
            String txt = mMessageEdit.getText().toString();

            // Forwarding ignores the typed text and doesn't check it, because the selected
            // messages are what is sent.
            if (MessageManager.getInstance().getSelectedCount() > 0) {
                List<MemberContactGroupWrapper> listMember = mSelectedContactAdapter.getItems();
                final List<Long> ids = new ArrayList<>();
                for (MemberContactGroupWrapper member : listMember)
                    ids.add(member.getId());
                // The recipient area is hidden and the progress shown until the callback runs.
                mBlockTo.setVisibility(View.INVISIBLE);
                mProgress.setVisibility(View.VISIBLE);

                MessageManager.getInstance().forwardToNewThread(ids).enqueue(
                        new Callback<NewThreadsResponse>() {
                            @Override
                            public void onResponse(Call<NewThreadsResponse> call, Response<NewThreadsResponse> response) {
                                if (response.isSuccessful()) {
                                    // The forward selection is cleared only after the server
                                    // accepted it, so a failed request leaves the messages
                                    // selected for another try.
                                    MessageManager.getInstance().clearAllMessages();
                                    ResultTask resultTask = new ResultTask();
                                    resultTask.result = true;
                                    // The body is read without a null check on a successful
                                    // response. The title in ResultTask is never set here, so it
                                    // reaches the activity as null.
                                    resultTask.threadID = response.body().getThreadID();
                                    // The host must be ShowCreateChatActivity, because of the
                                    // cast; the attachment URI and file flag go along only when an
                                    // activity result marked an attachment.
                                    if (isAdded()) getActivity().runOnUiThread(() -> {
                                        if (resultTask.result) {
                                            ShowCreateChatActivity chatActivity = (ShowCreateChatActivity) getActivity();
                                            if (isAttachmentSelected)
                                                chatActivity.succeededCreateNewThread(resultTask.threadID, resultTask.title, attachmentUri, isSelectedFile);
                                            else
                                                chatActivity.succeededCreateNewThread(resultTask.threadID, resultTask.title, null, false);
                                        } else {
                                            mBlockTo.setVisibility(View.VISIBLE);
                                            mProgress.setVisibility(View.GONE);
                                            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if (isAdded()) showCreateError();
                            }

                            @Override
                            public void onFailure(Call<NewThreadsResponse> call, Throwable t) {
                                if (isAdded()) showCreateError();
                            }
                        }
                );
            } else {
                // A new thread without forwarding needs text that isn't blank; only spaces counts
                // as empty and shows the empty_message toast.
                if (TextUtils.isEmpty(txt) || (txt.trim().length() == 0)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.empty_message), Toast.LENGTH_SHORT).show();
                    return;
                }

                List<MemberContactGroupWrapper> listMember = mSelectedContactAdapter.getItems();
                final List<Long> ids = new ArrayList<>();
                for (MemberContactGroupWrapper member : listMember)
                    ids.add(member.getId());
                mBlockTo.setVisibility(View.INVISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                // The server creates the thread from the recipient ids and the first message text;
                // success follows the same hand-off to the activity as forwarding.
                RestClient.getInstance().createNewThread(ids, txt).enqueue(
                        new Callback<NewThreadsResponse>() {
                            @Override
                            public void onResponse(Call<NewThreadsResponse> call, Response<NewThreadsResponse> response) {
                                if (response.isSuccessful()) {
                                    ResultTask resultTask = new ResultTask();
                                    resultTask.result = true;
                                    resultTask.threadID = response.body().getThreadID();
                                    if (isAdded()) getActivity().runOnUiThread(() -> {
                                        if (resultTask.result) {
                                            ShowCreateChatActivity chatActivity = (ShowCreateChatActivity) getActivity();
                                            if (isAttachmentSelected)
                                                chatActivity.succeededCreateNewThread(resultTask.threadID, resultTask.title, attachmentUri, isSelectedFile);
                                            else
                                                chatActivity.succeededCreateNewThread(resultTask.threadID, resultTask.title, null, false);
                                        } else {
                                            mBlockTo.setVisibility(View.VISIBLE);
                                            mProgress.setVisibility(View.GONE);
                                            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if (isAdded()) showCreateError();
                            }

                            @Override
                            public void onFailure(Call<NewThreadsResponse> call, Throwable t) {
                                Log.e(TAG_WORKER, "error", t);
                                if (isAdded()) showCreateError();
                            }
                        }
                );

                // Runs as soon as the request is queued, before any response arrives.
                hideKeyboard();
            }
        } else Toast.makeText(getActivity(), getResources().getString(R.string.empty_contact), Toast.LENGTH_SHORT).show();
    }

    /**
     * For a thread with exactly two active members, the title is the concatenated child values of
     * the first member whose id differs from the creator's, or an empty string if there is none;
     * otherwise the thread's own title is used.
     */
    private String getTitle(ThreadItem threadItem) {
        if (threadItem.getActiveMembersCount() == 2) {
            MemberChat memberChat = threadItem.
                    getMemberChats().
                    where().
                    notEqualTo("id", threadItem.getCreatorId()).
                    findFirst();
            StringBuilder title = new StringBuilder();
            if (memberChat != null)
                for (RealmString s : memberChat.getChildren())
                    title.append(s.getValue());
            return title.toString();
        } else return threadItem.getTitle();
    }

    @Override
    public void succeeded(ContactGroupModel model) {
        // Reads the contacts that were stored locally. When there are none, the observer is
        // removed and a fresh download starts, which registers this fragment again.
        ContactsResponse contact = RealmHelper.getContactGroup();
        if (contact != null) {
            // Reply mode: the first member whose id equals the account id is preselected and the
            // method returns, so the contact list stays empty and no other recipient can be
            // chosen.
            if (getArguments() != null && getArguments().getLong(ARG_ACCOUNT_ID, -1) != -1) {
                for (int i = 0; i < contact.getGroup().size(); i++) {
                    List<MemberContactGroup> memberContactGroups = contact.getGroup().get(i).getMemberContactGroups();
                    for (MemberContactGroup item : memberContactGroups) {
                        if (item.getId() == getArguments().getLong(ARG_ACCOUNT_ID, -1)) {
                            MemberContactGroupWrapper wrapper = new MemberContactGroupWrapper(item);
                            mSelectedContactAdapter.addContact(wrapper);
                            return;
                        }
                    }
                }
            } else {
                // mGroups starts as a copy of every group, and groups without members are taken
                // out of it below, so the adapter never shows an empty group.
                mGroups = new ArrayList<>(contact.getGroup());
                mGroupMembers = new HashMap<>();

                // The adapter gets its own copies of the member lists, so removing rows from it
                // leaves mGroupMembers whole for restoring deselected contacts.
                Map<ContactGroup, List<MemberContactGroupWrapper>> groupMemberMap = new HashMap<>();
                for (int i = 0; i < contact.getGroup().size(); i++) {
                    ContactGroup group = contact.getGroup().get(i);
                    List<MemberContactGroup> memberContactGroups = group.getMemberContactGroups();
                    List<MemberContactGroupWrapper> memberWrapper = new ArrayList<>(memberContactGroups.size());
                    for (MemberContactGroup member : memberContactGroups)
                        memberWrapper.add(new MemberContactGroupWrapper(member));
                    if (memberContactGroups != null && memberContactGroups.size() > 0) {
                        mGroupMembers.put(group, memberWrapper);
                        groupMemberMap.put(group, new ArrayList<>(memberWrapper));
                    } else mGroups.remove(group);
                }
                // The adapter also receives a copy of mGroups, so its changes don't reach the
                // field.
                mAdapter.update(new ArrayList<>(mGroups), groupMemberMap);
            }
        } else {
            model.unregisterObserver(this);
            startDownloadListContacts();
        }
    }

    @Override
    public void failed(ContactGroupModel model) {
    }

    @Override
    public void started(ContactGroupModel model) {
    }

    /**
     * Carries a create result into the UI-thread callback; result is always true on the paths that
     * build it, and threadID comes from the response.
     */
    public static class ResultTask {
        String title;
        long threadID;
        boolean result;
    }

    private void showForwardsCount() {
        mQuoteBox.setVisibility(View.VISIBLE);
        mQuoteBox.findViewById(R.id.quote_name).setVisibility(View.GONE);
        TextView textView = mQuoteBox.findViewById(R.id.quote_msg);
        // The singular string is chosen when the count's decimal form ends in 1, so 1, 11 and 21
        // use it, while 2 or 12 use the plural; the text reads, for example, "3" followed by the
        // plural string.
        String last = String.valueOf(MessageManager.getInstance().getSelectedCount()).endsWith("1") ?
                getString(R.string.forwarded_message) : getString(R.string.forwarded_messages);
        textView.setText(String.format(Locale.getDefault(), "%d %s", MessageManager.getInstance().getSelectedCount(), last));
        // A forward sends no typed text or attachment, so the message box is hidden and the attach
        // button is made invisible.
        mMsgBox.setVisibility(View.GONE);
        mAttach.setVisibility(View.INVISIBLE);
    }
}

/*
 * Shows a single chat thread and drives its actions from one fragment. onCreate reads the thread
 * id and flags that newInstance stored, registers for new-message broadcasts and may start a
 * one-time upload. onViewCreated then gets a ChatViewModel keyed by the thread id; its items,
 * loading state and scroll events flow to MessagesAdapter and the progress view. Sends, deletes
 * and forwards go through RestClient and reload the view model on success. The selection lives in
 * the MessageManager singleton and feeds the selection bar and the action dialogs. Downloads run
 * in DownloadMediaContentService, which is bound from onStart to onStop.
 */
package com.zalviza.maparus.fragments.chat;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.activities.ShowCreateChatActivity;
import com.zalviza.maparus.adapter.ChatsAdapter;
import com.zalviza.maparus.adapter.MessagesAdapter;
import com.zalviza.maparus.adapter.ReadProfilesAdapter;
import com.zalviza.maparus.adapter.message.ContextMenuConstraintLayout;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.dialog.ChoiceForwardDialog;
import com.zalviza.maparus.dialog.MessageActionsDialog;
import com.zalviza.maparus.firebase.AppFirebaseMessagingService;
import com.zalviza.maparus.fragments.NewChatFragment;
import com.zalviza.maparus.model.DownloadMediaContent;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.message.MessageDetails;
import com.zalviza.maparus.network.model.response.message.MessageResponse;
import com.zalviza.maparus.service.DownloadMediaContentService;
import com.zalviza.maparus.utils.Const;
import com.zalviza.maparus.utils.MessageAction;
import com.zalviza.maparus.utils.MessageManager;
import com.zalviza.maparus.utils.UriUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One chat: its messages page by page, newest at the bottom, and a field to write. Tapping a
 * message selects it for the actions dialog; a long press asks who read it. An attachment handed
 * in on creation is sent once.
 */
public class ChatFragment extends Fragment implements MessagesAdapter.Listener,
        MessageActionsDialog.OnActionSelectedListener, ChoiceForwardDialog.OnChoiceSelectedListener {

    public static final String TAG = "ChatFragment";
    /**
     * Bundle keys that newInstance writes and onCreate reads; ARG_ATTACHMENT is removed once it
     * has been consumed.
     */
    private static final String ARG_THREAD_ID = "arg_thread_id";
    private static final String ARG_ATTACHMENT = "arg_attachment";
    private static final String ARG_IS_FILE = "arg_is_file";
    private static final String ARG_IS_GROUP = "arg_is_group";

    /**
     * -1 when the arguments lack it. onViewCreated can replace it with a handed-back thread id,
     * and it also serves as the ViewModel key.
     */
    private long threadId;
    private boolean isGroup;
    private ChatViewModel viewModel;
    private MessagesAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mProgress;
    private EditText mMessageEdit;
    private ImageView mSend;
    private View mQuoteBox;
    private TextView mQuoteName;
    private TextView mQuoteMsg;
    private View mSelectionBar;
    private TextView mSelectedCount;

    /**
     * The message that the next send edits or quotes; -1 when it is a plain message.
     */
    private long mEditMessageId = -1;
    /**
     * onActionSelected sets only one of the two at a time; if both were ever set, send would check
     * the edit id first.
     */
    private long mQuoteMessageId = -1;

    /**
     * The row highlighted while its context menu is open, and its own background to restore.
     */
    private View mMenuRow;
    private Drawable mMenuRowBackground;

    /**
     * Non-null only from onServiceConnected until onStop or a disconnect; attachment taps need it
     * in order to start a download.
     */
    private DownloadMediaContentService mService;

    public static ChatFragment newInstance(long threadId, boolean isGroup) {
        return newInstance(threadId, null, false, isGroup);
    }

    /**
     * attachment may be null. When the content resolver reports no MIME type, isFile picks the
     * fallback type in sendAttachment.
     */
    public static ChatFragment newInstance(long threadId, Uri attachment, boolean isFile, boolean isGroup) {
        Bundle args = new Bundle();
        args.putLong(ARG_THREAD_ID, threadId);
        args.putParcelable(ARG_ATTACHMENT, attachment);
        args.putBoolean(ARG_IS_FILE, isFile);
        args.putBoolean(ARG_IS_GROUP, isGroup);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays registered from onCreate to onDestroy, so it can fire while no view exists. The null
     * check covers a broadcast that arrives before onViewCreated. The scroll extra defaults to
     * true when absent.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewModel != null) viewModel.reload(intent.getBooleanExtra(AppFirebaseMessagingService.SHOULD_SCROLL_DOWN, true));
        }
    };

    /**
     * Binding is asynchronous: mService remains null until this callback runs, and
     * onAttachmentClick ignores taps until then.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((DownloadMediaContentService.LocalBinder) binder).getServiceObj();
            mService.setCallback(downloadCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * The service reports from its own threads, so each report is moved to the UI thread.
     */
    private final DownloadMediaContentService.DownloadPrepare downloadCallback = new DownloadMediaContentService.DownloadPrepare() {
        @Override
        public void onPrepared(Set<DownloadMediaContent> downloadContent) {
            // Each item is reset to progress 0 and passed through onProgressUpdate, which does the
            // move to the UI thread.
            for (DownloadMediaContent content : downloadContent) {
                content.progress = 0;
                onProgressUpdate(content);
            }
        }

        @Override
        public void onError(Set<DownloadMediaContent> downloadContent, ERROR errorReason, String errorMsg) {
            // getActivity is null once the fragment is detached, so the report is dropped in that
            // case. Failed items go back to DOWNLOAD_STATUS_READY, the same status
            // onAttachmentClick gives a new request.
            if (isAdded())
                getActivity().runOnUiThread(() -> {
                    for (DownloadMediaContent content : downloadContent) {
                        content.progress = Const.DOWNLOAD_STATUS_READY;
                        mAdapter.setDownload(content);
                    }
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                });
        }

        @Override
        public void onProgressUpdate(DownloadMediaContent downloadContent) {
            if (isAdded())
                getActivity().runOnUiThread(() -> mAdapter.setDownload(downloadContent));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the key is absent.
        threadId = getArguments().getLong(ARG_THREAD_ID, -1);
        isGroup = getArguments().getBoolean(ARG_IS_GROUP, false);
        // Only on a fresh creation; after recreation the selection already held by MessageManager
        // is kept.
        if (savedInstanceState == null) {
            // The selection belongs to the chat on screen.
            MessageManager.getInstance().clearAllMessages();
        }

        // Tied to the fragment's lifetime rather than the view's; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(updateReceiver, new IntentFilter(AppFirebaseMessagingService.NEW_MESSAGE_SHOULD_UPDATE_CHAT));

        // Sent once: the argument is dropped so a recreated fragment does not send it again.
        Uri attachment = getArguments().getParcelable(ARG_ATTACHMENT);
        if (attachment != null) {
            getArguments().remove(ARG_ATTACHMENT);
            // This can run before any view or ViewModel exists. The upload callback reloads only
            // when viewModel has been set by then.
            sendAttachment(attachment, getArguments().getBoolean(ARG_IS_FILE, false));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity is still attached during onDestroy, so getActivity is usable here.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the view to the container itself.
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // A private reply that opened a new thread hands its id back here; the chat follows it.
        long newThreadId = getArguments().getLong(NewChatFragment.ARG_NEW_THREAD_ID, -1);
        if (newThreadId != -1) {
            // The key is dropped and ARG_THREAD_ID is overwritten, so a later view or fragment
            // recreation opens the new thread without handling the handoff again.
            getArguments().remove(NewChatFragment.ARG_NEW_THREAD_ID);
            threadId = newThreadId;
            getArguments().putLong(ARG_THREAD_ID, threadId);
            ((ShowCreateChatActivity) getActivity()).updateToolbar(threadId);
        }

        mProgress = view.findViewById(R.id.progress);
        mMessageEdit = view.findViewById(R.id.message_edit);
        mSend = view.findViewById(R.id.send);
        mSend.setColorFilter(getResources().getColor(R.color.brand));
        mSend.setOnClickListener(v -> send());
        mQuoteBox = view.findViewById(R.id.quote_background);
        mQuoteName = view.findViewById(R.id.quote_name);
        mQuoteMsg = view.findViewById(R.id.quote_msg);
        // Tapping the quote drops the quote or the edit.
        mQuoteBox.setOnClickListener(v -> resetInput(false));
        mSelectionBar = view.findViewById(R.id.selection_bar);
        mSelectedCount = view.findViewById(R.id.selected_count);
        // The dialog reports back through onActionSelected, which acts on the selection held in
        // MessageManager.
        view.findViewById(R.id.actions_btn).setOnClickListener(v -> {
            MessageActionsDialog dialog = new MessageActionsDialog(getActivity());
            dialog.setOnActionSelectedListener(this);
            dialog.show();
        });

        mAdapter = new MessagesAdapter(RealmHelper.getAccount().getId(), this, this);
        mRecyclerView = view.findViewById(R.id.messages_list);
        // Page 1 holds the newest messages and later pages older ones, so the list is drawn from
        // the bottom up.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, true));
        mRecyclerView.setAdapter(mAdapter);

        // One ViewModel per thread, kept across configuration changes.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // The unchecked cast holds because get asks only for ChatViewModel. The factory
                // captures threadId after any handed-back id has been applied.
                return (T) new ChatViewModel(threadId);
            }
        }).get(String.valueOf(threadId), ChatViewModel.class);

        // Observers follow the view lifecycle, so they stop when the view is destroyed while the
        // fragment stays on the back stack.
        viewModel.getItems().observe(getViewLifecycleOwner(), items -> mAdapter.setItems(items));
        viewModel.isMessagesLoading().observe(getViewLifecycleOwner(), loading ->
                mProgress.setVisibility(loading ? View.VISIBLE : View.GONE));
        // In the reversed list, position 0 is the bottom row, which is the newest message.
        viewModel.getScrollDown().observe(getViewLifecycleOwner(), unit -> mRecyclerView.scrollToPosition(0));
        // Only loads when the ViewModel has no items yet; a ViewModel kept across rotation or back
        // navigation shows its existing items without a new request.
        if (viewModel.getItems().getValue() == null) {
            viewModel.reload(true);
        }
        // Restores the selection bar from MessageManager, which may still hold a selection made
        // before recreation.
        updateSelection();
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running; the connection arrives later
        // through serviceConnection.
        getActivity().bindService(new Intent(getActivity(), DownloadMediaContentService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The callback is cleared first so that the service stops reporting to a stopped fragment.
        if (mService != null) {
            mService.setCallback(null);
            mService = null;
        }
        getActivity().unbindService(serviceConnection);
    }

    private void send() {
        String txt = mMessageEdit.getText().toString();
        // isEmpty rejects empty text and the trim check rejects whitespace only; for example "   "
        // trims to length 0, so a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(txt) || txt.trim().length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.empty_message), Toast.LENGTH_SHORT).show();
            return;
        }
        Call<ResponseBody> call;
        // Edit takes priority over quote, then a plain send. Each case sends the full text from
        // the field.
        if (mEditMessageId != -1) {
            call = RestClient.getInstance().changeMessage(mEditMessageId, txt);
        } else if (mQuoteMessageId != -1) {
            call = RestClient.getInstance().quoteMessage(threadId, txt, mQuoteMessageId);
        } else {
            call = RestClient.getInstance().sendMessage(threadId, txt);
        }
        // Stays disabled until a response or failure, so a second tap cannot queue a duplicate
        // send.
        mSend.setEnabled(false);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // getView is null after the view is destroyed, and the fields below would then
                // belong to an old view.
                if (getView() == null) return;
                mSend.setEnabled(true);
                if (response.isSuccessful()) {
                    // true also clears the field; tapping the quote box passes false so that typed
                    // text is kept.
                    resetInput(true);
                    viewModel.reload(true);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getView() == null) return;
                mSend.setEnabled(true);
                Toast.makeText(getActivity(), getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears both ids and hides the quote box, so the next send is a plain message.
     */
    private void resetInput(boolean clearText) {
        mEditMessageId = -1;
        mQuoteMessageId = -1;
        mQuoteBox.setVisibility(View.GONE);
        if (clearText) mMessageEdit.setText("");
    }

    /**
     * Uploads the picked image or file, streamed from its content uri when the request is written.
     */
    private void sendAttachment(Uri uri, boolean isFile) {
        // The application context is used because writeTo and the callbacks can run after the
        // fragment is gone.
        Context context = getActivity().getApplicationContext();
        String type = context.getContentResolver().getType(uri);
        // Used when the resolver knows no type: octet-stream for files and JPEG for images.
        if (type == null) type = isFile ? "application/octet-stream" : "image/jpeg";
        final MediaType mediaType = MediaType.parse(type);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Runs on OkHttp's thread when the request is written, and each call opens a fresh
                // stream from the uri.
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    sink.writeAll(Okio.source(in));
                }
            }
        };
        String name = uri.getLastPathSegment();
        // The form field is named "attachment", and its filename is the uri's last path segment.
        MultipartBody.Part part = MultipartBody.Part.createFormData("attachment", name, body);
        RestClient.getInstance().sendFile(threadId, "", part).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // viewModel is null when the response arrives before onViewCreated; the reload
                    // is then skipped.
                    if (viewModel != null) viewModel.reload(true);
                } else {
                    Toast.makeText(context, context.getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(context, context.getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoadNext() {
        // The adapter calls this when it needs the next, older page.
        viewModel.loadNextPage();
    }

    @Override
    public void onMessageClick(MessageResponse message) {
        // In a group an incoming message can be answered privately.
        MessageManager.getInstance().onMessageSelect(message.getId(), message.getSender(), isGroup);
        // Updates the selection bar and redraws the list for the new selection.
        updateSelection();
    }

    /**
     * The count comes from MessageManager, and notifyDataSetChanged rebinds every row against the
     * current selection.
     */
    private void updateSelection() {
        int count = MessageManager.getInstance().getSelectedCount();
        mSelectionBar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mSelectedCount.setText(getString(R.string.selected_count, count));
        mAdapter.notifyDataSetChanged();
    }

    private void clearSelection() {
        MessageManager.getInstance().clearAllMessages();
        updateSelection();
    }

    @Override
    public void onActionSelected(MessageAction action) {
        // Looked up before the switch because EDIT, QUOTE and PRIVATE_REPLY clear the selection
        // first. The result is null when the adapter does not hold that message.
        MessageResponse message = mAdapter.getMessage(MessageManager.getInstance().getSelectedMessageId());
        switch (action) {
            case DELETE:
                // The loop runs over a copy, so changes to MessageManager's set cannot disturb it.
                for (Long id : new ArrayList<>(MessageManager.getInstance().getSelectedMessages())) {
                    // Every delete reloads after its own success; with three selected ids, up to
                    // three reloads run.
                    RestClient.getInstance().deleteMessage(id).enqueue(reloadCallback);
                }
                clearSelection();
                break;
            case EDIT:
                clearSelection();
                if (message == null) return;
                mEditMessageId = message.getId();
                mQuoteMessageId = -1;
                // An empty name together with the body in the box marks an edit, and the field
                // starts with the old text.
                mQuoteName.setText("");
                mQuoteMsg.setText(message.getBody());
                mQuoteBox.setVisibility(View.VISIBLE);
                mMessageEdit.setText(message.getBody());
                break;
            case QUOTE:
                clearSelection();
                if (message == null) return;
                // The field keeps whatever was already typed; only the quote box changes.
                mQuoteMessageId = message.getId();
                mEditMessageId = -1;
                mQuoteName.setText(message.getSenderName());
                mQuoteMsg.setText(message.getBody());
                mQuoteBox.setVisibility(View.VISIBLE);
                break;
            case PRIVATE_REPLY:
                clearSelection();
                if (message == null) return;
                showOnTop(NewChatFragment.newInstance(message.getSender(), message.getId(),
                        message.getBody(), message.getSenderName()), NewChatFragment.TAG_PRIVATE_REPLY);
                break;
            // The selection is not cleared here, because both forward paths read it from
            // MessageManager.
            case FORWARD:
                ChoiceForwardDialog dialog = new ChoiceForwardDialog(getActivity());
                dialog.setOnChoiceSelectedListener(this);
                dialog.show();
                break;
        }
    }

    /**
     * The new-chat form goes over this chat on the back stack; it pops itself when done.
     */
    private void showOnTop(Fragment fragment, String tag) {
        // addToBackStack lets back navigation return to this chat.
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_content, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shared by every delete request; reload(false) refreshes the list without the scroll-down
     * that a send requests.
     */
    private final Callback<ResponseBody> reloadCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                viewModel.reload(false);
            } else if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (isAdded())
                Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onNewChatSelected() {
        // The selection stays in MessageManager; the form forwards it.
        showOnTop(NewChatFragment.newInstanceForward(), NewChatFragment.TAG);
    }

    @Override
    public void onExistingChatSelected() {
        // The list is built in code, and the item click captures the dialog so it can dismiss it.
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(list).create();
        list.setAdapter(new ChatsAdapter(getActivity(), RealmHelper.getThreadItems(), threadItem -> {
            dialog.dismiss();
            final long targetId = threadItem.getId();
            // Forwards the current MessageManager selection to the chosen thread.
            MessageManager.getInstance().forwardMessages(targetId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        MessageManager.getInstance().clearAllMessages();
                        // The selection is cleared either way, but the bar is only redrawn when a
                        // view exists.
                        if (getView() != null) updateSelection();
                        // A reload is only needed when the messages were forwarded into this same
                        // chat.
                        if (targetId == threadId) viewModel.reload(true);
                    } else if (isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (isAdded())
                        Toast.makeText(getActivity(), getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
                }
            });
        }));
        dialog.show();
    }

    @Override
    public void onAttachmentClick(MessageResponse message) {
        // A message whose file was already downloaded opens directly. A recorded path whose file
        // has since been deleted falls through to a new download.
        for (DownloadMediaContent content : RealmHelper.getMediaContent(threadId)) {
            if (content.messageID == message.getId() && content.filePath != null && new File(content.filePath).exists()) {
                openFile(new File(content.filePath));
                return;
            }
        }
        // Taps before the service connects, or after onStop, are dropped.
        if (mService == null) return;
        DownloadMediaContent content = new DownloadMediaContent();
        content.threadID = threadId;
        content.messageID = message.getId();
        content.url = message.getAttachment();
        content.progress = Const.DOWNLOAD_STATUS_READY;
        // Progress then comes back through downloadCallback and reaches the adapter on the UI
        // thread.
        mService.tryDownload(content);
    }

    private void openFile(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = UriUtils.getBaseIntent(Intent.ACTION_VIEW);
        intent.setDataAndType(UriUtils.getFileUri(getActivity(), file), type == null ? "*/*" : type);
        try {
            // Throws ActivityNotFoundException when no installed app handles the type; the
            // exception message is then shown.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        // Only rows built on ContextMenuConstraintLayout supply this info; other views get no item
        // here.
        if (menuInfo instanceof ContextMenuConstraintLayout.ContextMenuInfo) {
            View row = ((ContextMenuConstraintLayout.ContextMenuInfo) menuInfo).getItemView();
            menu.add(getString(R.string.read_by));
            // The row's background view is tinted while the menu is open, and its drawable is
            // saved for onContextMenuClosed.
            mMenuRow = row.findViewById(R.id.background);
            mMenuRowBackground = mMenuRow.getBackground();
            mMenuRow.setBackgroundResource(R.drawable.green_round);
        }
    }

    /**
     * Puts back the saved drawable and forgets the row; the null check makes a second close do
     * nothing.
     */
    public void onContextMenuClosed(Menu menu) {
        if (mMenuRow != null) {
            mMenuRow.setBackground(mMenuRowBackground);
            mMenuRow = null;
            mMenuRowBackground = null;
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // The item is matched by its title, because menu.add was called without an item id.
        if (item.getMenuInfo() instanceof ContextMenuConstraintLayout.ContextMenuInfo
                && item.getTitle().equals(getString(R.string.read_by))) {
            // The info's id is passed on as the message id for the details request.
            showReadProfiles(((ContextMenuConstraintLayout.ContextMenuInfo) item.getMenuInfo()).getId());
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private void showReadProfiles(long messageId) {
        RestClient.getInstance().getMessagesDetails(messageId).enqueue(new Callback<ArrayList<MessageDetails>>() {
            @Override
            public void onResponse(Call<ArrayList<MessageDetails>> call, Response<ArrayList<MessageDetails>> response) {
                // The request can outlive the fragment, and the dialog needs an attached activity.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    RecyclerView list = new RecyclerView(getActivity());
                    list.setLayoutManager(new LinearLayoutManager(getActivity()));
                    list.setAdapter(new ReadProfilesAdapter(response.body()));
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.read_by)
                            .setView(list)
                            .show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MessageDetails>> call, Throwable t) {
                if (isAdded())
                    Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

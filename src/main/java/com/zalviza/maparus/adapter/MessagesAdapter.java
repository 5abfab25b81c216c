/*
 * Shows one chat as a list of ChatItem entries: message rows plus a paging row that asks the
 * listener for more. setItems replaces the list. getItemViewType picks one of seven row types from
 * the item kind, whether the sender equals mAccountId, and the content type guessed from the
 * attachment name. onCreateViewHolder inflates the matching binding and gathers its shared views
 * into one MessageHolder. bind then fills the text, quote, forwarded list, selection tint and
 * attachment state. Download state lives in mDownloads, keyed by message id; setDownload fills it
 * and redraws the affected rows.
 */
package com.zalviza.maparus.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.adprogressbarlib.AdCircleProgress;
import com.squareup.picasso.Picasso;
import com.zalviza.maparus.R;
import com.zalviza.maparus.adapter.message.ContextMenuConstraintLayout;
import com.zalviza.maparus.databinding.ItemInboxMediaBinding;
import com.zalviza.maparus.databinding.ItemInboxMessageBinding;
import com.zalviza.maparus.databinding.ItemInboxOtherBinding;
import com.zalviza.maparus.databinding.ItemLoadNextBinding;
import com.zalviza.maparus.databinding.ItemOutboxMediaBinding;
import com.zalviza.maparus.databinding.ItemOutboxMessageBinding;
import com.zalviza.maparus.databinding.ItemOutboxOtherBinding;
import com.zalviza.maparus.fragments.chat.ChatItem;
import com.zalviza.maparus.model.DownloadMediaContent;
import com.zalviza.maparus.network.model.response.message.MessageResponse;
import com.zalviza.maparus.utils.Const;
import com.zalviza.maparus.utils.DateTimeUtils;
import com.zalviza.maparus.utils.MessageManager;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of one chat. Own messages use the outbox rows, others the inbox rows; an image
 * attachment gets the media row, any other attachment the file row. The "load next" row asks for
 * the next page as soon as it is bound.
 */
public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row view types. LOAD_NEXT matches no case in onCreateViewHolder, so it falls to the default
     * branch, as would any unknown value.
     */
    private static final int LOAD_NEXT = 0;
    private static final int INBOX_MESSAGE = 1;
    private static final int INBOX_MEDIA = 2;
    private static final int INBOX_OTHER = 3;
    private static final int OUTBOX_MESSAGE = 4;
    private static final int OUTBOX_MEDIA = 5;
    private static final int OUTBOX_OTHER = 6;

    public interface Listener {
        void onLoadNext();

        void onMessageClick(MessageResponse message);

        void onAttachmentClick(MessageResponse message);
    }

    /**
     * setItems stores the caller's list by reference. A null becomes an empty list, so size and
     * lookups never meet null.
     */
    private List<ChatItem> mItems = new ArrayList<>();
    /**
     * Keyed by message id. A later setDownload for the same id replaces the entry, and nothing in
     * this class removes entries when the list changes.
     */
    private final Map<Long, DownloadMediaContent> mDownloads = new HashMap<>();
    private final long mAccountId;
    private final Listener mListener;
    private final View.OnCreateContextMenuListener mContextMenuListener;

    public MessagesAdapter(long accountId, Listener listener, View.OnCreateContextMenuListener contextMenuListener) {
        mAccountId = accountId;
        mListener = listener;
        mContextMenuListener = contextMenuListener;
        // RecyclerView rejects setHasStableIds once observers are registered, so it is set here
        // before any attach. Ids come from ChatItem.getItemId and should be unique per row.
        setHasStableIds(true);
    }

    public void setItems(List<ChatItem> items) {
        mItems = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    /**
     * A linear scan over the loaded items only. It returns null for an unknown id, or when the id
     * belongs to an item that is not a message.
     */
    public MessageResponse getMessage(long id) {
        for (ChatItem item : mItems) {
            if (item instanceof ChatItem.MessageItem && item.getItemId() == id) {
                return ((ChatItem.MessageItem) item).getMessage();
            }
        }
        return null;
    }

    /**
     * Shows the download state of a message's attachment in its row.
     */
    public void setDownload(DownloadMediaContent content) {
        // The entry is stored before rows are notified, so a rebind reads the new state. If no
        // loaded row has this id, the state is kept and shown when such a row is next bound.
        mDownloads.put(content.messageID, content);
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getItemId() == content.messageID) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getItemId();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatItem item = mItems.get(position);
        // Any item that is not a MessageItem, such as the paging entry, becomes the load-next row.
        if (!(item instanceof ChatItem.MessageItem)) {
            return LOAD_NEXT;
        }
        MessageResponse message = ((ChatItem.MessageItem) item).getMessage();
        boolean own = message.getSender() == mAccountId;
        String attachment = message.getAttachment();
        if (TextUtils.isEmpty(attachment)) {
            return own ? OUTBOX_MESSAGE : INBOX_MESSAGE;
        }
        // The guess comes from the name's extension. For example, "photo.jpg" gives "image/jpeg"
        // and takes a media row. An extension it does not know gives null and takes the file row.
        String type = URLConnection.guessContentTypeFromName(attachment);
        if (type != null && type.startsWith("image/")) {
            return own ? OUTBOX_MEDIA : INBOX_MEDIA;
        }
        return own ? OUTBOX_OTHER : INBOX_OTHER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        MessageHolder holder;
        // Each case passes the same eleven shared views. Media rows also set msgImage and
        // progress, and file rows set fileDescription, fileName and fileSize. These stay null in
        // other rows, and bind relies on those null checks.
        switch (viewType) {
            case INBOX_MESSAGE: {
                ItemInboxMessageBinding b = ItemInboxMessageBinding.inflate(inflater, parent, false);
                holder = new MessageHolder(b, b.root, b.triggerSelect, b.authorName, b.messageText, b.messageDate,
                        b.changedDate, b.quoteBox, b.quoteName, b.quoteMsg, b.fContainer, b.forwardedMessages);
                break;
            }
            case OUTBOX_MESSAGE: {
                ItemOutboxMessageBinding b = ItemOutboxMessageBinding.inflate(inflater, parent, false);
                holder = new MessageHolder(b, b.root, b.triggerSelect, b.authorName, b.messageText, b.messageDate,
                        b.changedDate, b.quoteBox, b.quoteName, b.quoteMsg, b.fContainer, b.forwardedMessages);
                break;
            }
            case INBOX_MEDIA: {
                ItemInboxMediaBinding b = ItemInboxMediaBinding.inflate(inflater, parent, false);
                holder = new MessageHolder(b, b.root, b.triggerSelect, b.authorName, b.messageText, b.messageDate,
                        b.changedDate, b.quoteBox, b.quoteName, b.quoteMsg, b.fContainer, b.forwardedMessages);
                holder.msgImage = b.msgImage;
                holder.progress = b.progress;
                break;
            }
            case OUTBOX_MEDIA: {
                ItemOutboxMediaBinding b = ItemOutboxMediaBinding.inflate(inflater, parent, false);
                holder = new MessageHolder(b, b.root, b.triggerSelect, b.authorName, b.messageText, b.messageDate,
                        b.changedDate, b.quoteBox, b.quoteName, b.quoteMsg, b.fContainer, b.forwardedMessages);
                holder.msgImage = b.msgImage;
                holder.progress = b.progress;
                break;
            }
            case INBOX_OTHER: {
                ItemInboxOtherBinding b = ItemInboxOtherBinding.inflate(inflater, parent, false);
                holder = new MessageHolder(b, b.root, b.triggerSelect, b.authorName, b.messageText, b.messageDate,
                        b.changedDate, b.quoteBox, b.quoteName, b.quoteMsg, b.fContainer, b.forwardedMessages);
                holder.fileDescription = b.fileDescription;
                holder.fileName = b.fileName;
                holder.fileSize = b.fileSize;
                break;
            }
            case OUTBOX_OTHER: {
                ItemOutboxOtherBinding b = ItemOutboxOtherBinding.inflate(inflater, parent, false);
                holder = new MessageHolder(b, b.root, b.triggerSelect, b.authorName, b.messageText, b.messageDate,
                        b.changedDate, b.quoteBox, b.quoteName, b.quoteMsg, b.fContainer, b.forwardedMessages);
                holder.fileDescription = b.fileDescription;
                holder.fileName = b.fileName;
                holder.fileSize = b.fileSize;
                break;
            }
            default:
                // Returns at once, so the load-next row never gets the context menu listener.
                return new LoadNextHolder(ItemLoadNextBinding.inflate(inflater, parent, false));
        }
        // The listener sits on the ContextMenuConstraintLayout root, whose menu info carries the
        // position and id stored by bind.
        holder.root.setOnCreateContextMenuListener(mContextMenuListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because getItemViewType gives a message row only to a MessageItem.
        if (holder instanceof MessageHolder) {
            ((MessageHolder) holder).bind(((ChatItem.MessageItem) mItems.get(position)).getMessage(), position);
        } else {
            // Fires on every bind of this row, including rebinds after scrolling or
            // notifyDataSetChanged, so the listener can be called more than once for the same
            // page.
            mListener.onLoadNext();
        }
    }

    static class LoadNextHolder extends RecyclerView.ViewHolder {
        LoadNextHolder(ItemLoadNextBinding binding) {
            super(binding.getRoot());
        }
    }

    class MessageHolder extends RecyclerView.ViewHolder {
        ContextMenuConstraintLayout root;
        LinearLayout triggerSelect, quoteBox;
        TextView authorName, messageText, messageDate, changedDate, quoteName, quoteMsg;
        RelativeLayout fContainer;
        RecyclerView forwardedMessages;
        // Media rows only
        ImageView msgImage;
        AdCircleProgress progress;
        // File rows only
        RelativeLayout fileDescription;
        TextView fileName, fileSize;

        MessageHolder(ViewDataBinding binding, ContextMenuConstraintLayout root, LinearLayout triggerSelect,
                      TextView authorName, TextView messageText, TextView messageDate, TextView changedDate,
                      LinearLayout quoteBox, TextView quoteName, TextView quoteMsg,
                      RelativeLayout fContainer, RecyclerView forwardedMessages) {
            super(binding.getRoot());
            this.root = root;
            this.triggerSelect = triggerSelect;
            this.authorName = authorName;
            this.messageText = messageText;
            this.messageDate = messageDate;
            this.changedDate = changedDate;
            this.quoteBox = quoteBox;
            this.quoteName = quoteName;
            this.quoteMsg = quoteMsg;
            this.fContainer = fContainer;
            this.forwardedMessages = forwardedMessages;
            // The layout manager is set once per holder, while bind installs a new adapter for
            // each message.
            forwardedMessages.setLayoutManager(new LinearLayoutManager(binding.getRoot().getContext()));
        }

        void bind(MessageResponse message, int position) {
            // Stores this bind's position and message id for the row's context menu.
            root.setContextMenuInfo(position, message.getId());
            authorName.setText(message.getSenderName());
            messageText.setText(message.getBody());
            messageText.setVisibility(TextUtils.isEmpty(message.getBody()) ? View.GONE : View.VISIBLE);
            messageDate.setText(DateTimeUtils.formatDateForChat(message.getCreatedAt()));
            // The changed date is hidden for unchanged messages, so text left from a reused row is
            // never visible.
            changedDate.setVisibility(message.isChanged() ? View.VISIBLE : View.GONE);
            if (message.isChanged()) {
                changedDate.setText(DateTimeUtils.formatDateForChat(message.getUpdatedAt()));
            }

            // A quote shows the parent's text, and its author when the parent is loaded.
            if (message.getParentId() > 0) {
                quoteBox.setVisibility(View.VISIBLE);
                // The author is looked up only among loaded items. The quoted text comes from the
                // message itself, so it shows even when the parent is not loaded.
                MessageResponse parent = getMessage(message.getParentId());
                quoteName.setText(parent != null ? parent.getSenderName() : "");
                quoteMsg.setText(message.getParentMessageText());
            } else {
                quoteBox.setVisibility(View.GONE);
            }

            List<MessageResponse> forwarded = message.getForwardedMessages();
            if (forwarded != null && !forwarded.isEmpty()) {
                fContainer.setVisibility(View.VISIBLE);
                // A new ForwardMessageAdapter is created on every bind.
                forwardedMessages.setAdapter(new ForwardMessageAdapter(forwarded));
            } else {
                fContainer.setVisibility(View.GONE);
            }

            // Selection comes from the MessageManager singleton, so a change there appears only
            // after this row is rebound.
            boolean selected = MessageManager.getInstance().isSelected(message.getId());
            int brand = ContextCompat.getColor(root.getContext(), R.color.brand);
            // Alpha 0x40 is 64 of 255, about 25% opacity of the brand colour. Unselected rows stay
            // transparent.
            root.setBackgroundColor(selected ? ColorUtils.setAlphaComponent(brand, 0x40) : Color.TRANSPARENT);
            triggerSelect.setOnClickListener(v -> mListener.onMessageClick(message));

            DownloadMediaContent download = mDownloads.get(message.getId());
            if (msgImage != null) {
                // Picasso loads the attachment again on each bind of a media row.
                Picasso.get().load(message.getAttachment()).into(msgImage);
                msgImage.setOnClickListener(v -> mListener.onAttachmentClick(message));
                // The progress shows only while the attachment is being fetched.
                if (download != null && download.progress >= 0 && download.progress < Const.DOWNLOAD_STATUS_DOWNLOADED) {
                    progress.setVisibility(View.VISIBLE);
                    progress.setAdProgress(download.progress);
                } else {
                    progress.setVisibility(View.GONE);
                }
            }
            if (fileDescription != null) {
                // The name shown is the last path segment, so "/files/report.pdf" shows
                // "report.pdf".
                fileName.setText(Uri.parse(message.getAttachment()).getLastPathSegment());
                // The size is known only from download state. It stays empty until that state
                // holds a positive fileSize.
                fileSize.setText(download != null && download.fileSize > 0
                        ? Formatter.formatShortFileSize(root.getContext(), download.fileSize) : "");
                fileDescription.setOnClickListener(v -> mListener.onAttachmentClick(message));
            }
        }
    }
}

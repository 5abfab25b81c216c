/*
 * Shows the stored chat threads in a RecyclerView, one row per thread with a title, the last
 * update date and an unread badge, and passes a tapped row's thread to ItemClickListener. The rows
 * come from a Realm result held in mItems; getItem and getItemCount read it by position, and
 * update() replaces it with a fresh query and redraws every row. onBindViewHolder takes each row's
 * text from getTitle, which is public and builds the title from the thread's members.
 */
package com.zalviza.maparus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.network.model.response.threads.MemberChat;
import com.zalviza.maparus.network.model.response.threads.RealmString;
import com.zalviza.maparus.network.model.response.threads.ThreadItem;
import com.zalviza.maparus.utils.DateTimeUtils;

import io.realm.RealmResults;

/**
 * Chat threads, one long-clickable row each, so the list's context menu opens on a long press.
 */
public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ViewHolder> {
    private final FragmentActivity mActivity;
    /**
     * Not final because update() swaps in a new result. getItemCount counts a null result as zero
     * rows.
     */
    private RealmResults<ThreadItem> mItems;
    private final ItemClickListener mListener;

    public interface ItemClickListener {
        void itemClick(ThreadItem threadItem);
    }

    public ChatsAdapter(FragmentActivity activity, RealmResults<ThreadItem> items, ItemClickListener listener) {
        mActivity = activity;
        mItems = items;
        mListener = listener;
    }

    public ThreadItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Reads the stored threads again, newest first.
     */
    public void update() {
        // The whole result is replaced and notifyDataSetChanged redraws all rows, with no per-row
        // change events.
        mItems = RealmHelper.getThreadItems();
        notifyDataSetChanged();
    }

    /**
     * A thread with exactly two active members is titled after the member who is not the
     * creator, by that member's children; any other thread uses its stored title.
     */
    public String getTitle(ThreadItem threadItem) {
        // With two active members, the query drops the creator and keeps the first other member.
        // Children with values "Ann" and "Bo" give "AnnBo". With no such member, or no children,
        // the result is an empty string.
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

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ThreadItem item = getItem(position);
        String title = getTitle(item);
        // An empty or null title, as in the two-member case above with no children, falls back to
        // the subtitle.
        holder.title.setText(title == null || title.isEmpty() ? item.getSubTitle() : title);
        holder.date.setText(item.getUpdateAt() == null ? "" : DateTimeUtils.formatDateForChat(item.getUpdateAt()));
        // The count text is set even when the badge is hidden, so a reused row never keeps an old
        // number.
        holder.newCount.setVisibility(item.getNewMsgCount() > 0 ? View.VISIBLE : View.GONE);
        holder.newCount.setText(String.valueOf(item.getNewMsgCount()));
        // The click listener captures this bind's item, so a recycled row reports the thread it
        // now shows.
        holder.itemView.setOnClickListener(v -> mListener.itemClick(item));
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, date, newCount;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.chat_title);
            date = itemView.findViewById(R.id.chat_date);
            newCount = itemView.findViewById(R.id.new_count);
        }
    }
}

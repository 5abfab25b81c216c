/*
 * Lists the messages being forwarded as read-only rows, each showing a "forwarded from" line with
 * the sender name and the message body. Row decoration depends only on position: only the first
 * row shows the resend icon, and only the last row hides its border. The message list is held by
 * reference in a public field and read on each bind.
 */
package com.zalviza.maparus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.message.MessageResponse;

import java.util.List;

public class ForwardMessageAdapter extends RecyclerView.Adapter<ForwardMessageAdapter.ViewHolder> {

    public List<MessageResponse> items;

    ForwardMessageAdapter(List<MessageResponse> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_forwarded_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position));
        // The resend icon is hidden on every row but the first, and the border is hidden on the
        // last row; a recycled row gets both back first.
        holder.icon.setVisibility(View.VISIBLE);
        holder.border.setVisibility(View.VISIBLE);
        if (position != 0) {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        // In a one-item list, position 0 is also the last one, so that row keeps the icon and
        // hides the border.
        if (position == items.size() - 1) {
            holder.border.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView forwardedFrom, forwardedText;
        ImageView icon;
        View border;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both states are set once, when the holder is created; binding never changes them.
            itemView.setEnabled(false);
            itemView.setActivated(false);
            forwardedFrom = itemView.findViewById(R.id.forwarded_from);
            forwardedText = itemView.findViewById(R.id.forwarded_text);
            icon = itemView.findViewById(R.id.resend_icon);
            border = itemView.findViewById(R.id.border);
        }

        void bind(MessageResponse item) {
            // The sender name is inserted into the R.string.forwarded_from format.
            forwardedFrom.setText(itemView.getContext()
                    .getString(R.string.forwarded_from, item.getSenderName()));
            forwardedText.setText(item.getBody());
        }
    }

}

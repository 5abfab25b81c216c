/*
 * Lists the users tied to a message, one row each with the user's name and a time. The time is
 * shown only when the status is not "new": the stored timestamp is parsed and shown again in the
 * device's locale, and if parsing fails the raw text is shown instead.
 */
package com.zalviza.maparus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.message.MessageDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReadProfilesAdapter extends RecyclerView.Adapter<ReadProfilesAdapter.ViewHolder> {
    /**
     * Kept by reference with no way to replace it, so the caller must notify the adapter after
     * changing the list.
     */
    private List<MessageDetails> details;

    public ReadProfilesAdapter(List<MessageDetails> details) {
        this.details = details;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_read_profiles, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(details.get(position));
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView profileName;
        private TextView time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            profileName = itemView.findViewById(R.id.profile_text_view);
            time = itemView.findViewById(R.id.time_text_view);
        }

        void bind(MessageDetails details) {
            profileName.setText(details.getUserName());
            // The status must not be null; "new" rows get empty text explicitly because a recycled
            // row could still show an earlier time.
            if (!details.getStatus().equals("new")) {
                // The pattern has no zone, so the text is read as local time in the default time
                // zone, and any characters after the seconds are ignored by parse.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                try {
                    Date date = format.parse(details.getUpdatedAt());
                    // Output shows the year, full month name, day and 24-hour time.
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy MMMM dd, HH:mm", Locale.getDefault());
                    time.setText(format1.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Falls back to the raw timestamp so the row still shows something readable.
                    time.setText(details.getUpdatedAt());
                }
            } else {
                time.setText("");
            }
        }
    }
}

/*
 * Binds ReadProfilesAdapter rows by calling createViewHolder and bindViewHolder directly with a
 * plain FrameLayout as parent, with no RecyclerView involved, and reads the time view. One check
 * covers how a read time is formatted; the other binds one holder twice to see that a profile with
 * no read status clears the time left by the previous bind.
 */
package com.zalviza.maparus.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.message.MessageDetails;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadProfilesAdapterTest {

    @Test
    public void aReadTimeShowsOnTheTwentyFourHourClock() {
        MessageDetails read = new MessageDetails();
        read.setUserName("Olga Kalnina");
        read.setStatus("read");
        // The time has six fractional digits, as the server sends it; the expected text drops the
        // seconds and the fraction and keeps the hour from 00 to 23, so 18:23 does not become
        // 6:23.
        read.setUpdatedAt("2026-05-04T18:23:10.000000");
        ReadProfilesAdapter adapter = new ReadProfilesAdapter(List.of(read));

        // View type 0 is passed because the adapter is not asked for one here.
        ReadProfilesAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 0);

        assertEquals("2026 May 04, 18:23", ((TextView) holder.itemView.findViewById(R.id.time_text_view)).getText().toString());
    }

    @Test
    public void anUnreadProfileInARecycledRowShowsNoTime() {
        MessageDetails read = new MessageDetails();
        read.setUserName("Olga Kalnina");
        read.setStatus("read");
        read.setUpdatedAt("2026-05-04T18:23:10.000000");
        MessageDetails unread = new MessageDetails();
        unread.setUserName("Ilze Berzina");
        // This profile has status "new" and no updatedAt at all, so its bind has to blank the time
        // view itself.
        unread.setStatus("new");
        ReadProfilesAdapter adapter = new ReadProfilesAdapter(List.of(read, unread));

        ReadProfilesAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 0);
        // Binding the same holder to position 1 right after position 0 imitates RecyclerView
        // reusing a row.
        adapter.bindViewHolder(holder, 1);

        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.time_text_view)).getText().toString());
    }
}

/*
 * Fetches the thread's permissions once when the screen is created. For each role it appends a
 * heading and a list to a container, in the order of the response. An unsuccessful response or a
 * network failure shows a toast, and nothing refreshes the data later.
 */
package com.zalviza.maparus.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.adapter.PermissionsAdapter;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.premissions.ThreadPermissions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the thread's settings, one read-only block of permissions per role.
 */
public class ChatPermissionsActivity extends BaseActivity {

    private LinearLayout mContainer;
    /**
     * Thread id from the intent, or -1 when the extra is missing.
     */
    private long threadID;

    @Override
    protected int getLayout() {
        return R.layout.activity_chat_permissions;
    }

    @Override
    protected boolean isShowBackArrow() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleToolbar(R.string.title_chat_permissions);
        threadID = getIntent().getLongExtra(ShowCreateChatActivity.EXTRA_ID_THREAD, -1);
        mContainer = findViewById(R.id.permissions_container);

        // The container is filled only in this callback, so it stays empty until the response
        // arrives and also on failure.
        RestClient.getInstance().getPermissions(threadID).enqueue(new Callback<ArrayList<ThreadPermissions>>() {
            @Override
            public void onResponse(Call<ArrayList<ThreadPermissions>> call, Response<ArrayList<ThreadPermissions>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // An empty but successful list adds no blocks and shows no message.
                    for (ThreadPermissions permissions : response.body()) {
                        addPermissions(permissions);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ThreadPermissions>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A role heading followed by the role's six flags.
     */
    private void addPermissions(ThreadPermissions permissions) {
        TextView role = new TextView(this);
        role.setText(permissions.getRole());
        role.setTextSize(18);
        mContainer.addView(role);

        // Each role gets its own list and its own adapter, placed right after its heading.
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(new PermissionsAdapter(permissions, true));
        mContainer.addView(list);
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
}

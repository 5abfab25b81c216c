/*
 * Shows six fixed checkbox rows, each bound to one boolean flag of a single ThreadPermissions
 * object chosen by row position. Clicking a box flips that flag directly on the shared object and
 * raises isPermissionsChanged, so the caller reads the edited permissions and the change flag from
 * this adapter when it is done. In read-only mode every box is disabled, so no flag can be
 * toggled.
 */
package com.zalviza.maparus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.premissions.ThreadPermissions;

public class PermissionsAdapter extends RecyclerView.Adapter<PermissionsAdapter.ViewHolder> {
    /**
     * The listeners in bind change this same instance, so anyone holding a reference to it sees
     * the user's edits at once.
     */
    public ThreadPermissions permissions;
    /**
     * Read on every bind to enable or disable the checkbox of each row.
     */
    private boolean isPermissionsReadOnly;

    /**
     * Set to true on any click and never reset here, so a box toggled twice still reports a change
     * even though its value is back where it started.
     */
    public boolean isPermissionsChanged = false;

    public PermissionsAdapter(ThreadPermissions permissions, boolean isPermissionsReadOnly) {
        this.permissions = permissions;
        this.isPermissionsReadOnly = isPermissionsReadOnly;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_permission, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(permissions);
    }

    @Override
    public int getItemCount() {
        // Fixed at six to match cases 0 to 5 in bind; adding a permission needs both a larger
        // count and a new case.
        return 6;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.permission_status_cb);
        }

        private void bind(ThreadPermissions permissions) {
            // Set on every bind because holders are recycled and would otherwise keep the enabled
            // state of an earlier row.
            checkBox.setEnabled(!isPermissionsReadOnly);
            // Layout position picks which flag this row shows; a position outside 0 to 5 would
            // leave the checkbox with whatever a recycled row last set.
            switch (getLayoutPosition()) {
                case 0:
                    // setChecked runs before the click listener is attached and does not fire an
                    // OnClickListener, so binding alone never marks the permissions as changed.
                    checkBox.setChecked(permissions.isAllowWrite());
                    checkBox.setText(itemView.getContext().getString(R.string.allowed_to_write));
                    // The listener flips the model's current value instead of reading the box, so
                    // box and model stay in step only while every change goes through this click:
                    // allowWrite false, one click checks the box and sets it to true.
                    checkBox.setOnClickListener((v) -> {
                        isPermissionsChanged = true;
                        permissions.setAllowWrite(!permissions.isAllowWrite());
                    });
                    break;
                case 1:
                    checkBox.setChecked(permissions.isAllowViewContacts());
                    checkBox.setText(itemView.getContext().getString(R.string.allowed_to_view_contacts));
                    checkBox.setOnClickListener((v) -> {
                        isPermissionsChanged = true;
                        permissions.setAllowViewContacts(!permissions.isAllowViewContacts());
                    });
                    break;
                case 2:
                    checkBox.setChecked(permissions.isAllowReadCreatorReplies());
                    checkBox.setText(itemView.getContext().getString(R.string.allowed_to_read_creator_replies));
                    checkBox.setOnClickListener((v) -> {
                        isPermissionsChanged = true;
                        permissions.setAllowReadCreatorReplies(!permissions.isAllowReadCreatorReplies());
                    });
                    break;
                case 3:
                    checkBox.setChecked(permissions.isAllowReadAdminReplies());
                    checkBox.setText(itemView.getContext().getString(R.string.allowed_read_admin_replies));
                    checkBox.setOnClickListener((v) -> {
                        isPermissionsChanged = true;
                        permissions.setAllowReadAdminReplies(!permissions.isAllowReadAdminReplies());
                    });
                    break;
                case 4:
                    checkBox.setChecked(permissions.isAllowReadEducatorsReplies());
                    checkBox.setText(itemView.getContext().getString(R.string.allowed_read_educator_replies));
                    checkBox.setOnClickListener((v) -> {
                        isPermissionsChanged = true;
                        permissions.setAllowReadEducatorsReplies(!permissions.isAllowReadEducatorsReplies());
                    });
                    break;
                case 5:
                    checkBox.setChecked(permissions.isAllowReadParentsReplies());
                    checkBox.setText(itemView.getContext().getString(R.string.allowed_read_parents_replies));
                    checkBox.setOnClickListener((v) -> {
                        isPermissionsChanged = true;
                        permissions.setAllowReadParentsReplies(!permissions.isAllowReadParentsReplies());
                    });
                    break;
            }
        }
    }
}

/*
 * Shows contact groups in a RecyclerView, with each group's members kept in a map keyed by the
 * group object. A group with members becomes an expandable parent row, and its member rows are
 * inflated into an inner layout when it is expanded; other groups use the single user row layout.
 * Only one group is open at a time, tracked by expandPosition and isExpanded. update, addItem,
 * removeGroup and removeChild change the list and the map, keep groups and members sorted, and
 * redraw the whole list.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.contacts.ContactGroup;
import com.zalviza.maparus.network.model.response.contacts.MemberContactGroupWrapper;
import com.zalviza.maparus.network.model.response.threads.RealmString;
import com.zalviza.maparus.utils.FontUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ContactGroup> mItems;
    /**
     * Every group in mItems needs an entry here, because the view type and the binding code read
     * it without a null check.
     */
    private Map<ContactGroup, List<MemberContactGroupWrapper>> mChildItem;
    private final Typeface mExistenceLightFont;
    private Context context;
    private ItemClickListener listener;

    private final int GROUP = 0;
    private final int CHILD = 1;

    public interface ItemClickListener{
        void onGroupClick(int groupPosition);
        void onChildClick(int childPosition, int groupPosition);
        void onUserClick(int childPosition, int groupPosition);
    }

    /**
     * expandPosition is the adapter position of the last toggled group, or -1 for none, and
     * isExpanded says whether that group is currently open.
     */
    private boolean isExpanded = false;
    private int expandPosition = -1;

    public ContactAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.mItems = new ArrayList<>();
        this.mChildItem = new HashMap<>();
        mExistenceLightFont = FontUtils.getExistenceLightFont(context);
    }

    @Override
    public int getItemViewType(int position) {
        ContactGroup data = mItems.get(position);
        // Groups with at least one member use the expandable parent layout; the rest use the user
        // row layout.
        if(mChildItem.get(data).size() > 0){
            return GROUP;
        }else{
            return CHILD;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_parent_contact, parent, false);
            return new ParentViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_user_contact, parent, false);
            return new ChildViewHolder(view);
        }
    }

    private void expand(final int position, LinearLayout layout) {
        ContactGroup data = mItems.get(position);
        // When collapsed, the inner layout is cleared. When expanded, one row per member is added
        // in list order, which is why onBindViewHolder clears the layout first so rows are not
        // appended twice.
        if (!isExpanded) {
            layout.removeAllViews();
        } else {
            for (int i = 0; i < mChildItem.get(data).size(); i++) {
                // The index is copied into a final local so the click listener reports the
                // member's position within its group.
                final int childPosition = i;
                View view = LayoutInflater.from(context).inflate(R.layout.item_child_contact, layout, false);
                MemberContactGroupWrapper contact = mChildItem.get(data).get(childPosition);
                final ChildViewHolder viewHolder = new ChildViewHolder(view);
                viewHolder.name.setText(String.format("%s %s", contact.getFirstName(),contact.getLastName()));

                List<RealmString> children = contact.getChildren();
                if (children != null) {
                    StringBuilder childrenTitle = new StringBuilder();
                    for (RealmString child : children) {
                        // Each child's value is followed by a space, so the values A and B give "A
                        // B ".
                        childrenTitle.append(child.getValue()).append(" ");
                    }
                    viewHolder.title.setText(childrenTitle.toString());
                }

                Picasso.get().load(contact.getPhoto()).into(viewHolder.photo);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onChildClick(childPosition, position);
                    }
                });

                layout.addView(view);
            }
        }
        mItems.set(position, data);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ParentViewHolder) {
            final ContactGroup data = mItems.get(position);
            ParentViewHolder viewHolder = (ParentViewHolder) holder;
            viewHolder.shotName.setText(getShotName(data.getName()));
            viewHolder.shotName.setTypeface(mExistenceLightFont);
            viewHolder.fullName.setText(data.getName());

            //Show "parent node"
            viewHolder.groupIndicator.setVisibility(View.VISIBLE);

            //Remove view from empty view group.
            viewHolder.layout.removeAllViews();
            //Show group members if this group is expanded.
            if (expandPosition == position) {
                // The indicator shows as selected only for the tracked group while it is open;
                // every other group shows as closed.
                viewHolder.groupIndicator.setSelected(isExpanded);
                expand(position, viewHolder.layout);
            } else {
                viewHolder.groupIndicator.setSelected(false);
            }

            viewHolder.groupIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping a different group resets the flag first, so the toggle below opens
                    // it. For example, with group 2 open, tapping group 5 sets expandPosition to 5
                    // and isExpanded to true, and tapping group 5 again closes it.
                    if (expandPosition != position) {
                        isExpanded = false;
                    }

                    expandPosition = position;
                    isExpanded = !isExpanded;

                    // A full refresh is used so the previously expanded group is rebound and
                    // collapses as well.
                    notifyDataSetChanged();
                }
            });

            viewHolder.shotName.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGroupClick(position);
                }
            });

        } else {
            ChildViewHolder viewHolder = (ChildViewHolder) holder;
            // A user row shows the first member of its group and reports child position 0 when
            // clicked.
            MemberContactGroupWrapper contact = mChildItem.get(mItems.get(position)).get(0);

            viewHolder.name.setText(contact.getFirstName());
            List<RealmString> children = contact.getChildren();

            if (children != null) {
                StringBuilder childrenTitle = new StringBuilder();
                for (RealmString child : children) {
                    childrenTitle.append(child.getValue()).append(" ");
                }
                viewHolder.title.setText(childrenTitle.toString());
            }

            Picasso.get().load(contact.getPhoto()).into(viewHolder.photo);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClick(0, position);
                }
            });
        }
    }

    public void update(List<ContactGroup> items, Map<ContactGroup, List<MemberContactGroupWrapper>> childItem) {
        if (items != null) {
            mItems = items;
            mChildItem = childItem;
            // The caller's map replaces the current one, and its member lists are sorted in place.
            sortItems();
            for (Map.Entry<ContactGroup, List<MemberContactGroupWrapper>> entry : mChildItem.entrySet()) {
                sortMembers(entry.getValue());
            }
            notifyDataSetChanged();
        }
    }

    public List<MemberContactGroupWrapper> removeGroup(int groupPosition){
        ContactGroup group = mItems.remove(groupPosition);
        List<MemberContactGroupWrapper> removedChildren =  mChildItem.remove(group);
        // Each removed member is also taken out of every other group, which can delete further
        // groups that are left empty.
        for(MemberContactGroupWrapper removedChild : removedChildren){
            removeSelectedItemFromAllGroup(removedChild);
        }
        // Positions shift after a removal, so the expansion state is reset rather than left
        // pointing at a different group.
        isExpanded = false;
        expandPosition = -1;
        notifyDataSetChanged();
        return removedChildren;
    }

    public MemberContactGroupWrapper removeChild(int groupPosition, int childPosition){
        ContactGroup group = mItems.get(groupPosition);
        MemberContactGroupWrapper removedChild = mChildItem.get(group).get(childPosition);
        // The member is removed from every group it belongs to, not only from the group at
        // groupPosition.
        removeSelectedItemFromAllGroup(removedChild);
        List<MemberContactGroupWrapper> members = mChildItem.get(group);
        // If the group became empty it was already dropped from the map, so get returns null here
        // and the expansion state is reset.
        if(members == null || members.size() == 0){
            isExpanded = false;
            expandPosition = -1;
        }
        notifyDataSetChanged();
        return removedChild;
    }

    private void removeSelectedItemFromAllGroup(MemberContactGroupWrapper child){

        List<ContactGroup> allRemovedGroups = new ArrayList<>();
        for (Map.Entry<ContactGroup, List<MemberContactGroupWrapper>> entry : mChildItem.entrySet()) {
            // remove matches by the member's equals, so an equal wrapper in any group is removed
            // too.
            if(entry.getValue().remove(child)){
                if(entry.getValue().isEmpty()){
                    allRemovedGroups.add(entry.getKey());
                }
            }
        }

        //Delete empty groups.
        for(ContactGroup group: allRemovedGroups){
            // Empty groups are collected during the loop and removed afterwards, because removing
            // map entries while iterating entrySet would throw ConcurrentModificationException.
            mItems.remove(group);
            mChildItem.remove(group);
        }
    }

    public void addItem(ContactGroup group, MemberContactGroupWrapper child){

        // contains relies on the group's equals. A new group is appended and the list is
        // re-sorted, which can change the positions of existing groups.
        if(!mItems.contains(group)) {
            mItems.add(group);
            sortItems();
        }

        List<MemberContactGroupWrapper> members = mChildItem.get(group);

        if(members == null){
            members = new ArrayList<>();
            mChildItem.put(group,members);
        }

        // Duplicates, judged by equals, are ignored, so adding the same member twice stores it
        // only once.
        if(!members.contains(child)) {
            members.add(child);
            sortMembers(members);
        }
        notifyDataSetChanged();
    }

    private void sortMembers(List<MemberContactGroupWrapper> members){
        Collections.sort(members, new Comparator<MemberContactGroupWrapper>() {
            @Override
            public int compare(MemberContactGroupWrapper o1, MemberContactGroupWrapper o2) {
                // Members are ordered by first name with String.compareTo, which is
                // case-sensitive.
                return o1.getFirstName().compareTo(o2.getFirstName());
            }
        });
    }

    private void sortItems() {
        Collections.sort(mItems, new Comparator<ContactGroup>() {
            @Override
            public int compare(ContactGroup o1, ContactGroup o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        //Administration group goes first, the rest keep their order.
        Collections.sort(mItems, new Comparator<ContactGroup>() {
            // Collections.sort is stable, so this second pass only lifts the administration group
            // to the front and leaves the alphabetical order of the other groups intact.
            @Override
            public int compare(ContactGroup o1, ContactGroup o2) {
                boolean isAdmin1 = o1.getName().toLowerCase().equals("администрация");
                boolean isAdmin2 = o2.getName().toLowerCase().equals("администрация");
                if (isAdmin1 == isAdmin2) {
                    return 0;
                }
                return isAdmin1 ? -1 : 1;

            }
        });
    }

    /**
     * Builds initials from the first letter of up to three space-separated pieces, skipping empty
     * pieces, but an empty piece still uses one of the three slots. For example, "Art  club team"
     * splits into Art, an empty piece and club, giving "Ac".
     */
    private String getShotName(String fullName) {
        StringBuilder shotName = new StringBuilder();
        String[] words = fullName.split(" ");
        //Don't use more 3 words
        int check = words.length <= 3 ? words.length : 3;
        for (int i = 0; i < check; i++) {
            if (words[i] != null && !words[i].isEmpty()) {
                shotName.append(words[i].charAt(0));
            }
        }
        return shotName.toString();
    }

    @Override
    public int getItemCount() {
        // Counts groups only; member rows live inside parent rows and are not adapter items.
        return mItems.size();
    }

    /**
     * Holder for an expandable group row: the initials, the full name, the expand indicator and
     * the layout that receives member rows.
     */
    private class ParentViewHolder extends RecyclerView.ViewHolder {
        public final TextView shotName;
        public final TextView fullName;
        public final ImageView groupIndicator;
        public final LinearLayout layout;

        public ParentViewHolder(View view) {
            super(view);
            shotName = view.findViewById(R.id.shot_name);
            fullName = view.findViewById(R.id.full_name);
            groupIndicator = view.findViewById(R.id.group_indicator);
            layout = view.findViewById(R.id.child_layout);
        }
    }

    /**
     * Holder shared by the user row layout and by the member rows inflated inside an expanded
     * group.
     */
    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView title;
        public final ImageView photo;

        public ChildViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            title = view.findViewById(R.id.title);
            photo = view.findViewById(R.id.photo);
        }
    }
}

/*
 * Backs an ExpandableListView of contact groups, each group mapped to its list of member wrappers.
 * update replaces both the group list and the group-to-members map, then sorts groups by name and
 * each member list by first name; addItem, removeGroup and removeChild then edit that same shared
 * state in place and call notifyDataSetChanged. A group whose getMemberContactGroups has more than
 * one entry is drawn as a header with initials and an expand toggle; otherwise its row shows its
 * first member directly. Taps are reported through ItemClickListener as positions, not objects.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ContactExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Kept in name order by sortItems, and the group positions passed to every view method index
     * this list.
     */
    private List<ContactGroup> mItems;
    /**
     * Lookups depend on ContactGroup's equals and hashCode. Each group in mItems is expected to
     * have an entry here, because getChildrenCount, getChild and removeGroup use the looked-up
     * list without a null check.
     */
    private Map<ContactGroup, List<MemberContactGroupWrapper>> mChildItem;
    private LayoutInflater mInflater;
    private Context mContext;
    private final Typeface mExistenceLightFont;
    private ItemClickListener listener;

    public ContactExpandableAdapter(Context context, ItemClickListener listener) {
        mContext = context;
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();
        mChildItem = new HashMap<>();
        mExistenceLightFont = FontUtils.getExistenceLightFont(mContext);
    }

    /**
     * A null items argument leaves the adapter unchanged. The list and map are stored by reference
     * and sorted in place, so the caller's own collections are reordered. childItem must be
     * non-null whenever items is, since its entries are iterated.
     */
    public void update(List<ContactGroup> items, Map<ContactGroup, List<MemberContactGroupWrapper>> childItem) {
        if (items != null) {
            mItems = items;
            mChildItem = childItem;
            sortItems();
            for (Map.Entry<ContactGroup, List<MemberContactGroupWrapper>> entry : mChildItem.entrySet()) {
                sortMembers(entry.getValue());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the group at this position, then removes each of its members from every other group
     * too, so a member shared by several groups disappears from all of them. Groups left empty by
     * that are dropped. The group is expected to have a map entry, and its former member list is
     * returned.
     */
    public List<MemberContactGroupWrapper> removeGroup(int groupPosition) {
        ContactGroup group = mItems.remove(groupPosition);
        List<MemberContactGroupWrapper> wrappers = mChildItem.remove(group);
        for (MemberContactGroupWrapper w: wrappers) {
            removeSelectedItemFromAllGroup(w);
        }
        notifyDataSetChanged();

        return wrappers;
    }

    /**
     * Removes more than this one child: the member is taken out of every group that holds it, and
     * any group emptied that way is removed as well. Example: a member that is the only child of
     * group A and one of three in group B leaves A gone and B with two members.
     */
    public MemberContactGroupWrapper removeChild(int groupPosition, int childPosition) {
        ContactGroup group = getGroup(groupPosition);
        MemberContactGroupWrapper wrapper = mChildItem.get(group).get(childPosition);
        removeSelectedItemFromAllGroup(wrapper);
        notifyDataSetChanged();

        return wrapper;
    }

    /**
     * List.remove matches by MemberContactGroupWrapper equality and drops only the first match.
     * Emptied groups are collected first and removed after the loop, because removing keys from
     * mChildItem while iterating its entrySet would throw ConcurrentModificationException.
     */
    private void removeSelectedItemFromAllGroup(MemberContactGroupWrapper item) {
        List<ContactGroup> removedGroups = new ArrayList<>();
        for (Map.Entry<ContactGroup, List<MemberContactGroupWrapper>> entry : mChildItem.entrySet()) {
            // The && short-circuits, so only a group that actually lost the item and is now empty
            // gets collected. A group that was already empty is kept.
            if (entry.getValue().remove(item)
                    && entry.getValue().isEmpty()) {
                removedGroups.add(entry.getKey());
            }
        }
        for (ContactGroup key : removedGroups) {
            mItems.remove(key);
            mChildItem.remove(key);
        }
    }

    /**
     * Adds the group if it is new and re-sorts the groups, then creates the group's member list on
     * first use. A member already in that list is not added twice, so repeating the same pair only
     * triggers a refresh.
     */
    public void addItem(ContactGroup group, MemberContactGroupWrapper item) {
        if (!mItems.contains(group)) {
            mItems.add(group);
            sortItems();
        }
        List<MemberContactGroupWrapper> groupWrappers = mChildItem.get(group);
        if (groupWrappers == null) {
            groupWrappers = new ArrayList<>();
            mChildItem.put(group, groupWrappers);
        }
        if (!groupWrappers.contains(item)) {
            groupWrappers.add(item);
            sortMembers(groupWrappers);
        }
        notifyDataSetChanged();
    }

    private void sortMembers(List<MemberContactGroupWrapper> memberContactGroupWrappers) {
        Collections.sort(memberContactGroupWrappers, new Comparator<MemberContactGroupWrapper>() {
            @Override
            public int compare(MemberContactGroupWrapper lhs, MemberContactGroupWrapper rhs) {
                // String.compareTo is case-sensitive: "Zoe" sorts before "anna" because uppercase
                // letters have lower code points. A null first name on the left side would throw.
                return lhs.getFirstName().compareTo(rhs.getFirstName());
            }
        });
    }

    private void sortItems() {
        Collections.sort(mItems, new Comparator<ContactGroup>() {
            @Override
            public int compare(ContactGroup lhs, ContactGroup rhs) {
                // The same case-sensitive ordering as sortMembers, applied to group names.
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    @Override
    public int getGroupCount() {
        return (mItems != null) ? mItems.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildItem.get(getGroup(groupPosition)).size();
    }

    @Override
    public ContactGroup getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public MemberContactGroupWrapper getChild(int groupPosition, int childPosition) {
        return mChildItem.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list cannot match rows to
        // items across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_parent_contact, parent, false);
            convertView.setTag(new ParentViewHolder(convertView));
        }

        ContactGroup groupItem = getGroup(groupPosition);
        ParentViewHolder holder = (ParentViewHolder) convertView.getTag();
        // The layout is chosen from the group's own getMemberContactGroups, not from the member
        // list held in mChildItem.
        if (groupItem.getMemberContactGroups() != null && groupItem.getMemberContactGroups().size() > 1) {
            holder.shotName.setText(getShotName(groupItem.getName()));
            holder.shotName.setTypeface(mExistenceLightFont);
            holder.fullName.setText(groupItem.getName());
            holder.groupIndicator.setVisibility(View.VISIBLE);
            // A recycled row may hold a member's photo, or a load of one still pending.
            Picasso.get().cancelRequest(holder.groupIndicator);
            holder.groupIndicator.setImageResource(android.R.drawable.arrow_down_float);
            holder.groupIndicator.setSelected(isExpanded);
            // The listener captures isExpanded from this bind, so a tap toggles relative to the
            // state at the last draw. It assumes parent is the ExpandableListView.
            holder.groupIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExpandableListView lw = (ExpandableListView) parent;
                    if (isExpanded) {
                        lw.collapseGroup(groupPosition);
                    } else {
                        lw.expandGroup(groupPosition);
                    }
                }
            });
            holder.shotName.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row body reports only the group position; taps on members under
                    // the group come from getChildView.
                    listener.onGroupClick(groupPosition);
                }
            });
        } else {
            // This branch needs at least one member in mChildItem for the group. The first name is
            // overwritten whenever getChildren is non-null, by the values each followed by a
            // space: ["Math","Art"] gives "Math Art ".
            MemberContactGroupWrapper contact = getChild(groupPosition, 0);
            holder.fullName.setText(contact.getFirstName());
            holder.shotName.setVisibility(View.GONE);

            List<RealmString> data = contact.getChildren();
            if (data != null) {
                StringBuilder sb = new StringBuilder();
                for (RealmString item : data) {
                    sb.append(item.getValue()).append(" ");
                }
                holder.fullName.setText(sb.toString());
            }
            // In this branch groupIndicator shows the member's photo and a tap on it opens the
            // member as the row does. In the other branch the same view is the expand toggle.
            Picasso.get().load(contact.getPhoto()).into(holder.groupIndicator);
            // Both calls are needed because a recycled header row left an expand listener on this
            // view. Clearing the listener alone does not make the view unclickable.
            holder.groupIndicator.setOnClickListener(null);
            holder.groupIndicator.setClickable(false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Always passes child position 0, through onUserClick rather than
                    // onChildClick, so the listener can tell a single-member row from a member row
                    // under an expanded group.
                    listener.onUserClick(0, groupPosition);
                }
            });
        }
        return convertView;
    }

    /**
     * Builds initials from at most the first three space-separated pieces. Empty pieces from
     * repeated spaces are skipped but still count toward the three: "Anna  Lee Kim" splits to
     * ["Anna","","Lee","Kim"] and gives "AL".
     */
    private String getShotName(String fullName) {
        StringBuilder shortName = new StringBuilder();

        String[] data = fullName.split(" ");
        int count = data.length <= 3 ? data.length : 3;
        for (int i = 0; i < count; i++) {
            if (TextUtils.isEmpty(data[i])) {
                continue;
            }
            shortName.append(data[i].charAt(0));
        }

        return shortName.toString();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_child_contact, parent, false);
            convertView.setTag(new ChildViewHolder(convertView));
        }

        MemberContactGroupWrapper wrapper = getChild(groupPosition, childPosition);

        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        holder.name.setText(wrapper.getFirstName());

        List<RealmString> data = wrapper.getChildren();
        if (data != null) {
            StringBuilder sb = new StringBuilder();
            for (RealmString item : data) {
                sb.append(item.getValue()).append(" ");
            }
            holder.title.setText(sb.toString());
        } else {
            // Cleared explicitly so a recycled row does not keep the previous member's title.
            holder.title.setText("");
        }

        Picasso.get().load(wrapper.getPhoto()).into(holder.photo);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments go child first, then group, matching the interface's parameter order.
                listener.onChildClick(childPosition, groupPosition);
            }
        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface ItemClickListener {
        void onUserClick(int childPosition, int groupPosition);
        void onChildClick(int childPosition, int groupPosition);
        void onGroupClick(int groupPosition);
    }

    private static class ParentViewHolder {
        TextView shotName;
        TextView fullName;
        ImageView groupIndicator;

        public ParentViewHolder(View view) {
            shotName = view.findViewById(R.id.shot_name);
            fullName = view.findViewById(R.id.full_name);
            groupIndicator = view.findViewById(R.id.group_indicator);
        }
    }

    private static class ChildViewHolder {
        TextView name;
        TextView title;
        ImageView photo;
        View itemView;

        public ChildViewHolder(View view) {
            itemView = view;
            name = view.findViewById(R.id.name);
            title = view.findViewById(R.id.title);
            photo = view.findViewById(R.id.photo);
        }
    }

}

/*
 * Drives a two-level expandable list of progress groups and their items, keeping the full list in
 * mItems and a derived list in mItemsFilters that every view method reads. update and
 * setCurrentFilter both rebuild the derived list: when the filter equals allValueID all groups are
 * shown and marked expanded, otherwise only items whose age equals the filter are kept in new
 * groups, and groups left empty are dropped. The id set through setAllValueID has to match the one
 * the filter chooser uses for its "all" entry, or that choice filters by age instead.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.progress.ProgressItem;
import com.zalviza.maparus.network.model.response.progress.ProgressItemWrapper;
import com.zalviza.maparus.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgressItemsAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private LayoutInflater mInflater;
    private List<ProgressItemWrapper> mItems;
    private List<ProgressItemWrapper> mItemsFilters;
    /**
     * Both start at 0, so until either is set the adapter treats the current filter as the "all"
     * view.
     */
    private int mFilter = 0;
    private int allValueID = 0;

    private final Typeface mGroupTypeface;
    private final Typeface mShowAllTypeface;


    public ProgressItemsAdapter( Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mItemsFilters = new ArrayList<>();
        this.mGroupTypeface = FontUtils.getExistenceLightFont(context);
        this.mShowAllTypeface = FontUtils.getExistenceLightFont(context);
    }

    @Override
    public int getGroupCount() {
        return mItemsFilters != null ? mItemsFilters.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The row count comes from the wrapper's countProgressItems rather than the size of its
        // item list.
        return mItemsFilters.get(groupPosition).countProgressItems();
    }

    public void setAllValueID(int allValueID) {
        this.allValueID = allValueID;
    }

    @Override
    public ProgressItemWrapper getGroup(int groupPosition) {
        return mItemsFilters.get(groupPosition);
    }

    @Override
    public ProgressItem getChild(int groupPosition, int childPosition) {
        return mItemsFilters.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_progress_group, parent, false);
            convertView.setTag(new ParentViewHolder(convertView));
        }
        ProgressItemWrapper group = getGroup(groupPosition);
        ParentViewHolder holder = (ParentViewHolder) convertView.getTag();
        holder.label.setText(group.getLabel());
        holder.label.setTypeface(mGroupTypeface);
        ((ExpandableListView)parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_progress_value, parent, false);
            convertView.setTag(new ChildViewHolder(convertView));
        }
        ProgressItem progressItem = getChild(groupPosition, childPosition);
        try {
            ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
            holder.label.setText(progressItem.getName());
            holder.imageHas.setSelected(progressItem.isHas());
            // When the wrapper reports this child position as its expanded item, the row is turned
            // into an underlined "show all" link with the check image hidden.
            boolean isExpandedItem = mItemsFilters.get(groupPosition).isExpandedItem(childPosition);
            if (isExpandedItem) {
                holder.label.setText(R.string.label_show_all);
                holder.label.setTypeface(mShowAllTypeface);
                holder.label.setPaintFlags(holder.label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.imageHas.setVisibility(View.INVISIBLE);
            } else {
                holder.label.setTypeface(Typeface.DEFAULT);
                // Resets the flags to anti-aliasing only, so a recycled view that was a "show all"
                // row loses its underline.
                holder.label.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                holder.imageHas.setVisibility(View.VISIBLE);
            }
            // A rated skill shows its rate number and removes the check image entirely, overriding
            // the visibility set just above.
            if (progressItem.isSkillRated()){
                holder.skillRate.setText(String.valueOf(progressItem.getRate()));
                holder.skillRate.setVisibility(isExpandedItem ? View.INVISIBLE : View.VISIBLE);
                holder.imageHas.setVisibility(View.GONE);
            }else {
                holder.skillRate.setVisibility(View.GONE);
                holder.imageHas.setVisibility(isExpandedItem ? View.INVISIBLE : View.VISIBLE);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only the rows the wrapper marks as expanded items are selectable, so child clicks reach
        // the list for those rows only.
        return mItemsFilters.get(groupPosition).isExpandedItem(childPosition);
    }

    public void update(List<ProgressItemWrapper> items){
        // A shallow copy: the wrapper objects are still shared with the caller, and the "all" view
        // later sets them expanded.
        this.mItems = new ArrayList<>(items);
        updateItemsFilter();
    }

    public void setCurrentFilter(int filter){
        mFilter = filter;
        updateItemsFilter();
    }

    private void updateItemsFilter(){
        // Cleared first so the filtered branch starts from an empty list; the "all" branch
        // replaces the list outright.
        mItemsFilters.clear();
        if (mItems != null){
            if (mFilter == allValueID){
                // Here the wrappers are the same objects as in mItems, so marking them expanded
                // persists across filter changes.
                mItemsFilters = new ArrayList<>(mItems);
                for (ProgressItemWrapper wrapper : mItemsFilters) {
                    wrapper.setIsExpanded(true);
                }
            }else {
                // Example: with filter 3, a group holding items of ages 2, 3 and 3 becomes a new
                // group of the two age-3 items, and a group holding only age-1 items is dropped.
                for (ProgressItemWrapper wrapper : mItems) {
                    List<ProgressItem> filtersItemList = new ArrayList<>();
                    for (ProgressItem item : wrapper.getItems()) {
                        if (mFilter == item.getAge()){
                            filtersItemList.add(item);
                        }
                    }
                    if (filtersItemList.size() > 0){
                        // New wrappers are built here, so any expansion set on them through
                        // expandedGroup is lost the next time the filter or data changes.
                        mItemsFilters.add(new ProgressItemWrapper(wrapper.getLabel(), filtersItemList));
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The position refers to the filtered list, not the full one.
     */
    public void expandedGroup(int groupPosition) {
        mItemsFilters.get(groupPosition).setIsExpanded(true);
        notifyDataSetChanged();
    }

    private static class ParentViewHolder{

        TextView label;

        ParentViewHolder(View convertView) {
            label = convertView.findViewById(R.id.progress_group_label);
        }

    }

    private static class ChildViewHolder{

        TextView label;
        View imageHas;
        TextView skillRate;

        ChildViewHolder(View convertView) {
            label = convertView.findViewById(R.id.progress_item_label);
            imageHas = convertView.findViewById(R.id.progress_item_has);
            skillRate = convertView.findViewById(R.id.skill_rate);
        }
    }
}

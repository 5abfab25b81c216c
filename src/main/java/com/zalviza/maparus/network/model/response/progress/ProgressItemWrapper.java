/*
 * Groups labelled ProgressItems and decides how many list rows they take: lists over three items
 * start collapsed to three rows plus one expand row, and setIsExpanded(true) opens the full list.
 */
package com.zalviza.maparus.network.model.response.progress;

import java.util.List;

public class ProgressItemWrapper {
    private static final int MAX_COUNT_COLLAPSING_SHOW = 3;

    private List<ProgressItem> mItems;
    private String mLabel;
    private boolean mIsExpanded;

    public ProgressItemWrapper(String label, List<ProgressItem> items) {
        this.mItems = items;
        this.mLabel = label;
        // E.g. 5 items start collapsed with count 4, the expand row at position 3; 3 items start
        // expanded with count 3. A null list throws here.
        mIsExpanded = items.size() <= MAX_COUNT_COLLAPSING_SHOW;
    }

    public int countProgressItems() {
        return mIsExpanded ? mItems.size() : MAX_COUNT_COLLAPSING_SHOW + 1;
    }

    public String getLabel() {
        return mLabel;
    }

    // while collapsed, the position right after the shown items is the expand entry
    public boolean isExpandedItem(int position) {
        return !mIsExpanded && position == MAX_COUNT_COLLAPSING_SHOW;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.mIsExpanded = isExpanded;
    }

    public List<ProgressItem> getItems() {
        return mItems;
    }

}

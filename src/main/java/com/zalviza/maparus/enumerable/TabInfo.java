package com.zalviza.maparus.enumerable;

import androidx.fragment.app.Fragment;

import com.zalviza.maparus.R;
import com.zalviza.maparus.fragments.main.ActivityFragment;
import com.zalviza.maparus.fragments.main.AnalysisFragment;
import com.zalviza.maparus.fragments.main.ChatListFragment;
import com.zalviza.maparus.fragments.main.GalleryFragment;
import com.zalviza.maparus.fragments.main.ProgressFragment;

/**
 * Enumerate bottom menu tab info
 */
public enum TabInfo {
    /**
     * Each constant pairs the tab's label string resource with its icon drawable resource. The
     * fragment for the tab comes from getFragment.
     */
    ACTIVITY(R.string.tab_activity, R.drawable.tab_activity_selector),
    GALLERY(R.string.tab_gallery, R.drawable.tab_gallery_selector),
    MESSAGES(R.string.tab_messages, R.drawable.tab_messages_selector),
    PROGRESS(R.string.tab_progress, R.drawable.tab_progress_selector),
    ANALYSIS(R.string.tab_analysis, R.drawable.tab_analysis_selector);

    private int mLabel;
    private int mIcon;

    /**
     * Constructor
     *
     * @param label name of tab
     * @param icon  resource id of tab icon
     */
    TabInfo(int label, int icon) {
        mLabel = label;
        mIcon = icon;
    }

    /**
     * Get label of tab
     *
     * @return id of label resource
     */
    public int getLabel() {
        return mLabel;
    }

    /**
     * Get icon of tab
     *
     * @return id of drawable (icon) resource
     */
    public int getIcon() {
        return mIcon;
    }

    /**
     * Get matching fragment.
     *
     * @return matching fragment
     */
    public Fragment getFragment() {
        // Every call builds a new fragment instance. A constant added without a matching case
        // falls to default and yields null.
        Fragment fragment = null;
        switch (this) {
            case ACTIVITY:
                fragment = new ActivityFragment();
                break;

            case GALLERY:
                fragment = new GalleryFragment();
                break;

            case MESSAGES:
                fragment = new ChatListFragment();
                break;

            case PROGRESS:
                fragment = new ProgressFragment();
                break;

            case ANALYSIS:
                fragment = new AnalysisFragment();
                break;

            default:
                break;
        }

        return fragment;
    }
}

/*
 * Supplies one fragment page and one custom tab view per TabInfo constant, in declaration order,
 * for a pager. getTabView builds each tab's label and icon and records the tab's notification
 * badge by position. setNotification later looks the badge up in that record, so a tab's view must
 * be built before its badge is set.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalviza.maparus.R;
import com.zalviza.maparus.enumerable.TabInfo;

public class TabPageAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    /**
     * Fixed at construction from the number of TabInfo constants.
     */
    private int mCount;

    private SparseArray<TextView> mNotifications;

    public TabPageAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;

        mCount = TabInfo.values().length;
        mNotifications = new SparseArray<>(mCount);
    }

    @Override
    public Fragment getItem(int position) {
        // A position maps to the TabInfo constant with that ordinal.
        return TabInfo.values()[position].getFragment();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    public View getTabView(int position) {
        TabInfo tabInfo = TabInfo.values()[position];

        // Inflated with no parent, so the root layout params of the tab layout are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.tab, null);

        TextView label = view.findViewById(R.id.tab_label);
        ImageView icon = view.findViewById(R.id.tab_icon);

        label.setText(tabInfo.getLabel());
        icon.setImageResource(tabInfo.getIcon());

        TextView notification = view.findViewById(R.id.tab_notification);
        // Rebuilding a tab replaces the stored badge for that position.
        mNotifications.put(position, notification);

        return view;
    }

    public void setNotification(int tabPosition, int count) {

        TextView notification = mNotifications.get(tabPosition);

        // A count of zero or below hides the badge; for example, 3 shows the text "3".
        if (count > 0) {
            notification.setVisibility(View.VISIBLE);
            notification.setText(String.valueOf(count));
        } else {
            notification.setVisibility(View.GONE);
        }
    }
}

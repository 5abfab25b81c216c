/*
 * Fills a list view with staff rows. update swaps in a new list and triggers a redraw. getView
 * inflates a row only when no recycled view is passed in, and otherwise reuses the cached
 * ViewHolder before writing the full name and phone. Each row's styling (the light typeface and
 * the underlined phone number) is applied once when the row is inflated, so binding sets only
 * text.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.child.Staff;
import com.zalviza.maparus.utils.FontUtils;

import java.util.List;

public class StaffAdapter extends BaseAdapter {
    /**
     * Stays null until update is first called; getCount then reports zero, so getItem is not
     * reached for an empty adapter.
     */
    private List<Staff> mItems;
    private LayoutInflater mInflater;
    private Typeface mTypeface;

    public StaffAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mTypeface = FontUtils.getExistenceLightFont(context);
    }

    /**
     * The list is held by reference, not copied, so later changes to it show only after the next
     * notifyDataSetChanged.
     */
    public void update(List<Staff> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Staff getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids do not stay attached to the same staff member across
        // updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_staff, parent, false);
            convertView.setTag(new ViewHolder(convertView, mTypeface));
        }
        Staff item = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The name is first and last name joined by one space; String.format prints a null part as
        // "null".
        holder.name.setText(String.format("%s %s", item.getFirstName(),item.getLastName()));
        holder.phone.setText(item.getPhone());
        return convertView;
    }

    private static class ViewHolder {

        TextView name;
        TextView phone;

        public ViewHolder(View view, Typeface typeface) {
            name = view.findViewById(R.id.staff_name);
            name.setTypeface(typeface);
            phone = view.findViewById(R.id.staff_phone);
            phone.setTypeface(typeface);
            phone.setPaintFlags(phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}

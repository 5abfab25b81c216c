/*
 * Backs a list of competencies in which every row shows the same positive or negative icon, picked
 * once in the constructor, next to the competency name in the light font.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.acitvity.Competencies;
import com.zalviza.maparus.utils.FontUtils;

import java.util.List;

/**
 * Competencies adapter
 */
public class CompetenciesAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Competencies> mItems;
    private Typeface mTypeface;
    private int mIdImage;
    public CompetenciesAdapter(Context context, List<Competencies> items, boolean isPositiv) {
        mInflater = LayoutInflater.from(context);
        mTypeface = FontUtils.getExistenceLightFont(context);
        mItems = items;
        // The flag is read only here, so one adapter instance shows a single kind of icon for all
        // of its rows.
        mIdImage = isPositiv ? R.drawable.ic_positive_small: R.drawable.ic_negative_small;
    }

    @Override
    public int getCount() {
        // Reporting zero for a null list keeps the list from calling getItem, which would fail on
        // a null list.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Competencies getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not stay attached to an item when the list
        // contents change.
        return position;
    }

    @Override
    public View getView(int position, View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            cachedView = mInflater.inflate(R.layout.item_competencies, parent, false);
            // The holder is stored in the view's tag so recycled rows skip the findViewById
            // lookups.
            cachedView.setTag(new ViewHolder(cachedView));
        }

        final ViewHolder holder = (ViewHolder) cachedView.getTag();
        holder.image.setImageResource(mIdImage);
        holder.text.setText(getItem(position).getName());
        holder.text.setTypeface(mTypeface);

        return cachedView;
    }

    private static class ViewHolder{
        ImageView image;
        TextView text;

        public ViewHolder(View root) {
            image = root.findViewById(R.id.image);
            text = root.findViewById(R.id.text);
        }
    }
}

/*
 * Feeds child photos into a spinner wheel. Each row is inflated once, tagged with a ViewHolder and
 * reused, and its image is loaded through Picasso. setCurrentItem records the selected index and
 * asks the wheel to rebind, so the matching row is drawn at the full photo dimension and every
 * other row at 80 percent of it.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelAdapter;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.child.Child;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChildrenPhotoAdapter extends AbstractWheelAdapter {
    private LayoutInflater mInflater;

    private List<Child> mItems;

    private final Picasso mPicasso;
    private float mSizePhoto;
    /**
     * Index drawn at full size; it stays -1 until setCurrentItem is called, so no row is enlarged
     * at first.
     */
    private int mCurrentIndex = -1;

    public interface onItemClick{
        void itemClick(Child item, int position);
    }

    public ChildrenPhotoAdapter(Context context, List<Child> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mPicasso = Picasso.get();

        mSizePhoto = context.getResources().getDimension(R.dimen.size_child_photo);
    }

    public Child getItem(int position) {
        // Returns null rather than throwing when the list is null or the position is at or past
        // its end.
        if(mItems != null && mItems.size() > position){
             return mItems.get(position);
        }else
        return null;
    }

    public void setCurrentItem(int position){
        mCurrentIndex = position;
        // Sizes are only applied while a row is bound, so without this event the wheel would keep
        // showing the old sizes.
        notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
        return mItems != null ? mItems.size() : 0;

    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent, int flag) {
        if (cachedView == null) {
            cachedView = mInflater.inflate(R.layout.items_child_photo, parent, false);
            cachedView.setTag(new ViewHolder(cachedView));
        }

        final ViewHolder holder = (ViewHolder) cachedView.getTag();
        final Child item = mItems.get(index);
        // The placeholder is shown until the photo finishes loading.
        mPicasso.load(item.getPhoto()).placeholder(R.drawable.ic_add_photo_holder).into(holder.photo);
        RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) holder.photo.getLayoutParams();
        // Both branches set width and height, so a recycled view never keeps the size of the row
        // it showed before. With a 100 px dimension the selected row is 100 px square and the
        // others are 80 px.
        if(mCurrentIndex == index) {
            params.height = (int)mSizePhoto;
            params.width = (int)mSizePhoto;
            holder.photo.requestFocus();
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("tr", "onClick photo");
                }
            });
        }
        else {
            params.height = (int)(0.8f * mSizePhoto);
            params.width = (int)(0.8f * mSizePhoto);
        }

        holder.photo.setLayoutParams(params);
        holder.photo.setFocusableInTouchMode(true);
        return cachedView;
    }

    private static class ViewHolder {
        ImageView photo;

        public ViewHolder(View root) {
            photo = root.findViewById(R.id.photo);
        }
    }
}

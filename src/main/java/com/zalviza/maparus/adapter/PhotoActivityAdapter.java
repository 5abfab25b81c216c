/*
 * Backs an AdapterView with a replaceable list of PhotoActivity items, loading each item's small
 * photo into a recycled ImageView with Picasso. A tap on a photo passes the item at that position
 * to the OnItemClick callback given at construction.
 */
package com.zalviza.maparus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.photo.PhotoActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhotoActivityAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<PhotoActivity> mPhotos;
    private OnItemClick listener;

    public PhotoActivityAdapter(Context context, OnItemClick listener) {
        mContext = context;
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
    }

    public void setPhotos(List<PhotoActivity> photos) {
        // Keeps the caller's list by reference, so later changes to it show up on the next
        // refresh.
        this.mPhotos = photos;
        notifyDataSetChanged();
    }

    public List<PhotoActivity> getList() {
        return mPhotos;
    }

    @Override
    public int getCount() {
        try {
            // Before setPhotos is called the list is null and the view shows no rows.
            return mPhotos != null ? mPhotos.size() : 0;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public PhotoActivity getItem(int position) {
        // Assumes setPhotos has supplied a non-null list and the position is within it.
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view; its holder is stored as the
        // tag for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_photo, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Picasso.get().load(getItem(position).getPhotoSmall()).
                into(viewHolder.photo);
        // A fresh listener is set on every bind so a recycled view reports its new position; the
        // item is looked up at click time from the current list.
        viewHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemPhotoClick(getItem(position));
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView photo;
        public ViewHolder(View view) {
            photo = view.findViewById(R.id.photo);
        }
    }

    public interface OnItemClick {
        void itemPhotoClick(PhotoActivity photoActivity);
    }
}

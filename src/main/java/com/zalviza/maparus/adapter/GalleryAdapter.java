/*
 * Shows photos grouped by week. Each RecyclerView row has a header with the week's date range and
 * a GridView of that week's photos, backed by the nested PhotoAdapter. One item listener is shared
 * by all the grids; it decides from the file name whether a tap is a video or a photo and forwards
 * it to PhotoClickListener. Month names use the app's selected language through the locale set in
 * the constructor.
 */
package com.zalviza.maparus.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.network.model.response.gallery.PhotoGroupWeek;
import com.zalviza.maparus.network.model.response.photo.PhotoGallery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<PhotoGroupWeek> mItems;

    private PhotoClickListener mListener;

    /**
     * Arguments in order: year, start month name, start day, end day. A week from the 1st to the
     * 7th of one month prints the year, the month, then "1 - 7".
     */
    private static final String PATTERN_EQUAL_MONTH = "%d %s %d - %d";
    /**
     * Same as above, but with the end month's name placed before the end day.
     */
    private static final String PATTERN_DIFFERENT_MONTH = "%d %s %d - %s %d";
    private final Locale locale;

    public GalleryAdapter(Activity context, PhotoClickListener listener) {
        mContext = context;
        mListener = listener;
        mInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();

        App.SUPPORTED_LANGUAGES language = App.getLanguage(context);
        this.locale = new Locale(language.toString());

    }

    /**
     * Inserts the new weeks ahead of the existing ones, keeping their own order, then rebinds
     * every row.
     */
    public void add(List<PhotoGroupWeek> newItems) {
        mItems.addAll(0, newItems);
        notifyDataSetChanged();
    }

    /**
     * A null list leaves the current weeks in place; otherwise the contents are replaced in the
     * same list object.
     */
    public void setItems(List<PhotoGroupWeek> photos) {
        if (photos != null) {
            mItems.clear();
            mItems.addAll(photos);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_gallery, parent, false);
        return new GalleryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        GalleryHolder galleryHolder = (GalleryHolder) holder;
        PhotoGroupWeek item = mItems.get(position);

        galleryHolder.header.setText(getHeaderTitle(item));

        // A fresh PhotoAdapter is built on each bind, so a recycled grid always shows the week it
        // is bound to.
        galleryHolder.photoGrid.setAdapter(new PhotoAdapter(mContext, item.getPhotoItems()));
        galleryHolder.photoGrid.setOnItemClickListener(mItemClickListener);
    }

    private String getHeaderTitle(PhotoGroupWeek item) {
        String result;

        // The year comes only from the start date, so a week that runs into a new year is labeled
        // with the start year.
        int year = item.getDateFrom().getYear();
        int dayFrom = item.getDateFrom().toLocalDate().getDayOfMonth();
        int dayTo = item.getDateTo().toLocalDate().getDayOfMonth();
        String monthFrom = item.getDateFrom().toString("MMMM", locale);

        // Compares month numbers only. A week from December into January has 12 against 1, so it
        // takes the different-month pattern.
        if (item.getDateFrom().getMonthOfYear() == item.getDateTo().getMonthOfYear()) {
            result = String.format(PATTERN_EQUAL_MONTH, year, monthFrom, dayFrom, dayTo);
        } else {
            String monthTo = item.getDateTo().toLocalDate().toString("MMMM", locale);
            result = String.format(PATTERN_DIFFERENT_MONTH, year, monthFrom, dayFrom, monthTo, dayTo);
        }

        return result;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class GalleryHolder extends RecyclerView.ViewHolder {
        TextView header;
        GridView photoGrid;

        public GalleryHolder(View view) {
            super(view);
            header = view.findViewById(R.id.header);
            photoGrid = view.findViewById(R.id.photo_grid);
        }
    }

    public interface PhotoClickListener {
        void onPhotoClick(String url);

        void onVideoClick(PhotoGallery item);
    }

    /**
     * Shared by every week's grid; it reads the tapped item from that grid's own adapter via
     * parent.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null) {
                PhotoGallery item = (PhotoGallery) parent.getAdapter().getItem(position);
                // A case-sensitive suffix test: a URL ending in "mp4" counts as a video and the
                // whole item is passed; any other URL passes only the URL string.
                if (item.getPhoto().endsWith("mp4")) {
                    mListener.onVideoClick(item);
                } else {
                    mListener.onPhotoClick(item.getPhoto());
                }
            } else
                Toast.makeText(mContext, "mListener = null", Toast.LENGTH_SHORT).show();
        }
    };

    private static class PhotoAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<PhotoGallery> mItems;

        public PhotoAdapter(Context context, List<PhotoGallery> items) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mItems = items;
        }


        @Override
        public int getCount() {
            return (mItems != null) ? mItems.size() : 0;
        }

        @Override
        public PhotoGallery getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_photo, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Only the small variant is loaded for grid cells.
            Picasso.get()
                    .load(getItem(position).getPhotoSmall())
                    .into(holder.photo);

            return convertView;
        }

        private static class ViewHolder {
            ImageView photo;

            public ViewHolder(View view) {
                photo = view.findViewById(R.id.photo);
            }
        }
    }


}

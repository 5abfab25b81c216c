/*
 * Supplies one GalleryItemFragment per PhotoItem to a pager, with positions matching the item
 * list. An item whose photo URL ends in "mp4" gets the video form, built with the medium image,
 * the original URL and the 360p video; every other item gets the photo form. The list is held by
 * reference, and a null list gives zero pages.
 */
package com.zalviza.maparus.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalviza.maparus.fragments.GalleryItemFragment;
import com.zalviza.maparus.network.model.response.photo.PhotoItem;

import java.util.Date;
import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
    private final Activity activity;
    private List<PhotoItem> mItems;

    public GalleryPagerAdapter(Activity context, FragmentManager fm, List<PhotoItem> items) {
        super(fm);
        this.activity = context;
        mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        try {
            PhotoItem item = mItems.get(position);
            fragment = (item.getPhoto().endsWith("mp4"))
                    ? GalleryItemFragment.newInstance(activity, item.getPhotoMedium(), item.getPhoto(), item.getVideo360p(), item.getDate(), item.getComment())
                    : GalleryItemFragment.newInstance(activity, item.getPhoto(), item.getDate(), item.getComment());

        } catch (IllegalStateException e) {
            fragment = GalleryItemFragment.newInstance(activity, "", new Date(System.currentTimeMillis()), "");
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return (mItems != null) ? mItems.size() : 0;
    }

}

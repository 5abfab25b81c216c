package com.zalviza.maparus.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zalviza.maparus.R;
import com.zalviza.maparus.adapter.GalleryPagerAdapter;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.network.model.response.acitvity.ActivityDayResponse;
import com.zalviza.maparus.network.model.response.photo.PhotoActivity;
import com.zalviza.maparus.network.model.response.photo.PhotoItem;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Full-screen pager over photos: a day's photos of a child when the intent names the day and the
 * child, the gallery's photos otherwise. It opens on the photo the intent names. A photo opened
 * in detail is shown in R.id.photo_detail, over the pager.
 */
public class PhotosListActivity extends AppCompatActivity {

    public static final String EXTRA_GALLERY_PHOTO_URL = "extra_gallery_photo_url";
    public static final String EXTRA_VIDEO_URL = "extra_video_url";
    public static final String EXTRA_DATE_ACTIVITY_PHOTO = "extra_date_activity_photo";
    public static final String EXTRA_GALLERY_PHOTO_CHILD = "extra_gallery_photo_child";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_list);

        String photoUrl = getIntent().getStringExtra(EXTRA_GALLERY_PHOTO_URL);
        // For a video the photo extra holds its small image, and the video is the item's photo.
        String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        String itemPhoto = videoUrl != null ? videoUrl : photoUrl;

        List<PhotoItem> items = new ArrayList<>();
        DateTime date = (DateTime) getIntent().getSerializableExtra(EXTRA_DATE_ACTIVITY_PHOTO);
        if (date != null) {
            long childPK = getIntent().getLongExtra(EXTRA_GALLERY_PHOTO_CHILD, -1);
            ActivityDayResponse activityDay = RealmHelper.getActivityDay(childPK, date);
            if (activityDay != null) {
                items.addAll(activityDay.getPhotos());
            }
        } else {
            items.addAll(RealmHelper.getGalleryPhotos());
        }

        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPhoto() != null && items.get(i).getPhoto().equals(itemPhoto)) {
                position = i;
                break;
            }
        }

        // An item that is not among the stored ones, such as a video of the day report, is shown
        // on its own: the stored day photo when there is one, a bare item otherwise.
        if (position == -1 && itemPhoto != null) {
            PhotoItem item = RealmHelper.getPhotoActivity(itemPhoto);
            if (item == null) {
                PhotoActivity bare = new PhotoActivity();
                bare.setPhoto(itemPhoto);
                bare.setPhotoSmall(photoUrl);
                bare.setPhotoMedium(photoUrl);
                item = bare;
            }
            items.clear();
            items.add(item);
            position = 0;
        }

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new GalleryPagerAdapter(this, getSupportFragmentManager(), items));
        // A recreated pager keeps the page it was on.
        if (savedInstanceState == null) {
            pager.setCurrentItem(Math.max(position, 0));
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // An open detail photo is closed first; otherwise the screen closes.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}

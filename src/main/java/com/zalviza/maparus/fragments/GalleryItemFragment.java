/*
 * Shows one gallery item in a pager-style screen: it loads a photo from a URL with Glide, keeps
 * the image hidden until the load finishes, then fills in the date and comment and reveals the
 * share and save buttons. The argument bundle built by either newInstance carries the URL, date,
 * comment and optional video URLs, and the private getters read them back. One click listener
 * routes taps to opening a video or a detail view, going back, sharing, or saving. Saving either
 * stores the shown bitmap or enqueues a DownloadManager video download, whose completion broadcast
 * is received only between onResume and onPause.
 */
package com.zalviza.maparus.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.fragments.main.GalleryFragment;
import com.zalviza.maparus.utils.ImageUtils;
import com.zalviza.maparus.utils.UriUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GalleryItemFragment extends Fragment {

    public static final String TAG = GalleryItemFragment.class.getSimpleName();
    private static final String ARG_PHOTO_URL = "arg_photo";
    private static final String ARG_DATE = "arg_date";
    private static final String ARG_COMMENT = "arg_comment";
    private static final String ARG_VIDEO = "arg_video";
    private static final String ARG_SMALL_VIDEO = "arg_small_video";
    /**
     * Static, so it is shared by every instance: each newInstance call replaces it, and getDate
     * reads whatever was set last when any item's photo finishes loading.
     */
    private static Locale locale;
    private View mSharePhoto;
    private View mSavePhoto;
    private ImageView mPhotoImageView;
    private View mProgress;
    private TextView mPhotoDate;
    private TextView mPhotoComment;
    private View playIcon;

    /**
     * Photo-only factory: no video keys are stored, so getVideo returns null, the photo tap opens
     * the detail view and save stores the bitmap.
     */
    public static GalleryItemFragment newInstance(Activity activity, String photoUrl, Date dateTaken, String comment) {
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_URL, photoUrl);
        args.putSerializable(ARG_DATE, dateTaken);
        args.putString(ARG_COMMENT, comment);
        GalleryItemFragment fragment = new GalleryItemFragment();
        fragment.setArguments(args);

        App.SUPPORTED_LANGUAGES language = App.getLanguage(activity);
        // The language enum's toString becomes the locale's language code.
        locale = new Locale(language.toString());

        return fragment;
    }

    /**
     * Factory for a video item; videoUrlSmall may be empty, in which case the lower-quality choice
     * in downloadVideo falls back to videoUrl.
     */
    public static GalleryItemFragment newInstance(Activity activity,
                                                  String photoUrl,
                                                  String videoUrl,
                                                  String videoUrlSmall,
                                                  Date dateTaken,
                                                  String comment) {
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_URL, photoUrl);
        args.putSerializable(ARG_DATE, dateTaken);
        args.putString(ARG_COMMENT, comment);
        args.putString(ARG_VIDEO, videoUrl);
        args.putString(ARG_SMALL_VIDEO, videoUrlSmall);
        GalleryItemFragment fragment = new GalleryItemFragment();
        fragment.setArguments(args);

        App.SUPPORTED_LANGUAGES language = App.getLanguage(activity);
        locale = new Locale(language.toString());

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_item, container, false);
    }

    /**
     * Routes every tap in the view by view id. requireActivity and getString throw
     * IllegalStateException when the fragment is no longer attached, which the outer catch
     * absorbs.
     */
    private View.OnClickListener mClickListener = view -> {
        try {
            switch (view.getId()) {
                case R.id.photo:
                    if (!TextUtils.isEmpty(getVideo()))
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getVideo()));
                            // setDataAndType sets the same URI again together with a video MIME
                            // type so the system offers video players. Any failure, such as no app
                            // that can play it, is shown as a toast instead of crashing.
                            intent.setDataAndType(Uri.parse(getVideo()), "video/*");
                            startActivity(intent);
                        } catch (Throwable t) {
                            Toast.makeText(getActivity(), "Error: " + t.getMessage(), Toast.LENGTH_LONG).show();
                            Log.e(TAG, "error photo pick", t);
                        }
                    else
                        openDetailPhoto();
                    break;
                case R.id.close:
                    getActivity().onBackPressed();
                    break;
                case R.id.share_photo:
                    sharePhoto();
                    break;
                case R.id.save_photo:
                    // The bitmap is saved only when both video URLs are empty; an item with just a
                    // small video URL still takes the download path.
                    if (TextUtils.isEmpty(getVideo()) && TextUtils.isEmpty(getVideoSmall()))
                        savePhoto();
                    else {
                        downloadVideo();
                    }
                    break;
            }
        } catch (IllegalStateException stateException) {
            stateException.printStackTrace();
        }
    };

    /**
     * Like the other getters, returns "" only when there is no argument bundle; a key absent from
     * the bundle gives null, which callers handle with TextUtils.isEmpty or explicit null checks.
     */
    private String getPhotoUrl() {
        Bundle args = getArguments();
        return (args != null) ? args.getString(ARG_PHOTO_URL) : "";
    }

    private String getComment() {
        Bundle args = getArguments();
        return (args != null) ? args.getString(ARG_COMMENT) : "";
    }

    private String getVideo() {
        Bundle args = getArguments();
        return (args != null) ? args.getString(ARG_VIDEO) : "";
    }

    private String getVideoSmall() {
        Bundle args = getArguments();
        return (args != null) ? args.getString(ARG_SMALL_VIDEO) : "";
    }

    /**
     * Formats the stored date as year, full month name in the shared locale, then two-digit day;
     * returns "" when there are no arguments.
     */
    private String getDate() {
        String str = "";

        if (getArguments() != null) {
            final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy MMMM dd");
            final Date dateTaken = (Date) getArguments().getSerializable(ARG_DATE);
            final DateTime dateTime = new DateTime(dateTaken);
            str = formatter.withLocale(locale).print(dateTime);
        }

        return str;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mPhotoDate = view.findViewById(R.id.photo_date);
        mPhotoComment = view.findViewById(R.id.photo_comment);
        mProgress = view.findViewById(R.id.progress);
        playIcon = view.findViewById(R.id.iconPlay);
        // The play icon marks items that have a video URL; a null or empty URL hides it.
        if (getVideo() != null && !getVideo().isEmpty())
            playIcon.setVisibility(View.VISIBLE);
        else
            playIcon.setVisibility(View.GONE);
        mSharePhoto = view.findViewById(R.id.share_photo);
        mSharePhoto.setOnClickListener(mClickListener);
        View closePhoto = view.findViewById(R.id.close);
        closePhoto.setOnClickListener(mClickListener);
        mSavePhoto = view.findViewById(R.id.save_photo);
        mSavePhoto.setOnClickListener(mClickListener);

        mPhotoImageView = view.findViewById(R.id.photo);
        mPhotoImageView.setOnClickListener(mClickListener);
        // Kept hidden until Glide delivers the drawable, so no empty image shows while loading.
        mPhotoImageView.setVisibility(View.GONE);

        // submit() loads into a future target rather than into the ImageView, so the listener sets
        // the drawable itself and posts all view changes through runOnUiThread.
        Glide.with(this)
                .load(getPhotoUrl())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e(TAG, "error load img", e);
                        // The fragment may already be detached when the load ends, so views are
                        // touched only while it is added.
                        if (isAdded() && getActivity() != null)
                            getActivity().runOnUiThread(() -> mProgress.setVisibility(View.INVISIBLE));
                        // Returning false leaves Glide's normal failure handling in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The date, comment and buttons are filled in only once the image is
                        // ready, so a failed load leaves them as laid out.
                        if (isAdded() && getActivity() != null)
                            getActivity().runOnUiThread(() -> {

                                showPhotoComment(getComment());
                                mPhotoDate.setText(getDate());
                                mSharePhoto.setVisibility(View.VISIBLE);
                                mSavePhoto.setVisibility(View.VISIBLE);
                                mProgress.setVisibility(View.GONE);
                                mPhotoImageView.setVisibility(View.VISIBLE);
                                mPhotoImageView.setImageDrawable(resource);
                            });
                        // Returning true tells Glide the resource has been handled here, so it is
                        // not passed on to the target.
                        return true;
                    }

                    private void showPhotoComment(String comment) {
                        if (comment != null && !comment.isEmpty()) {
                            mPhotoComment.setVisibility(View.VISIBLE);
                            mPhotoComment.setText(comment);
                        } else {
                            mPhotoComment.setVisibility(View.GONE);
                        }
                    }
                }).submit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a download that completes while this fragment is
        // paused shows no toast; each registration is paired with the unregister in onPause.
        getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(onDownloadComplete);
    }

    private void downloadVideo() {
        // The order must match the switch below: index 0 is the small video (the original when
        // there is no small one), index 1 is the original.
        String[] qualitys = new String[]{
                getString(R.string._360p),
                getString(R.string.original)
        };

        // which is the index of the tapped entry in qualitys.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.choose_quality));
        builder.setItems(qualitys, (dialog, which) -> {
            switch (which) {
                case 0:
                    continueDownload(TextUtils.isEmpty(getVideoSmall()) ? getVideo() : getVideoSmall());
                    break;
                case 1:
                    continueDownload(getVideo());
                    break;
            }
        });
        builder.show();
    }

    /**
     * Set when a download is enqueued and cleared by the receiver; it serves only as a marker,
     * since its path is relative and the real file goes to the public Movies folder.
     */
    private File videoDownloadedFile;

    /**
     * Names the file from the current milliseconds, so a value of 12345 gives video_12345.mp4
     * under Movies/<app name>/. The request allows Wi-Fi or mobile data but not roaming and shows
     * a system notification while running.
     */
    private void continueDownload(String url) {
        String app = getString(R.string.app_name);
        String fileName = "video_" + System.currentTimeMillis() + ".mp4";

        videoDownloadedFile = new File(app, fileName);

        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, app + "/" + fileName)
                .allowScanningByMediaScanner();

        downloadManager.enqueue(request);
        // Hidden after enqueueing so the same video is not queued again from this item.
        mSavePhoto.setVisibility(View.INVISIBLE);
    }

    /**
     * Does not read the download id from the intent, so any download-complete broadcast received
     * while the marker is set triggers the toast once; clearing the marker stops later broadcasts
     * from repeating it.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (videoDownloadedFile != null) {
                videoDownloadedFile = null;
                Toast.makeText(getActivity(), getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                mSavePhoto.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void savePhoto() {
        // When this returns false, or the shown drawable is not a bitmap, nothing is saved and no
        // message is shown.
        if (GalleryFragment.verifyStoragePermissions(requireActivity())
                && mPhotoImageView.getDrawable() instanceof BitmapDrawable) {
            // Images go into a folder named after the app, and the millisecond suffix keeps
            // repeated saves from sharing a name.
            String folderName = getString(R.string.app_name);
            String imageName = getString(R.string.app_name) + "_" + System.currentTimeMillis();

            Bitmap bitmap = ((BitmapDrawable) mPhotoImageView.getDrawable()).getBitmap();

            // Results are observed on the main thread because both callbacks touch views and show
            // toasts; any save error shows the network error message.
            ImageUtils.INSTANCE.saveImage(requireContext(), bitmap, folderName, imageName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uri -> {
                        Toast.makeText(getActivity(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        // Hidden after a successful save so the same image is not stored twice
                        // from this item.
                        mSavePhoto.setVisibility(View.INVISIBLE);
                    }, throwable -> Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Replaces the photo_detail container with a DetailsFragment for the same URL and adds the
     * change to the back stack, so back returns to this item.
     */
    private void openDetailPhoto() {
        try {
            final DetailsFragment miniFragment = DetailsFragment.newInstance(getPhotoUrl());
            // Transitions are only set from Lollipop onward; on older versions the fragment is
            // simply replaced.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                miniFragment.setSharedElementEnterTransition(new DetailsTransition());
                miniFragment.setEnterTransition(new Fade());
                setExitTransition(new Fade());
                miniFragment.setSharedElementReturnTransition(new DetailsTransition());
            }
            // The name given to the view here must equal the one passed to addSharedElement, or
            // the shared-element animation has nothing to match.
            ViewCompat.setTransitionName(mPhotoImageView, "kittenImage");
            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addSharedElement(mPhotoImageView, "kittenImage")
                        .replace(R.id.photo_detail, miniFragment)
                        .addToBackStack(null)
                        .commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } catch (IllegalStateException stateException) {
            stateException.printStackTrace();
        }
    }

    /**
     * Moves and scales the shared image as one animation by running bounds, transform and
     * image-matrix changes together.
     */
    public class DetailsTransition extends TransitionSet {
        public DetailsTransition() {
            init();
        }

        /**
         * This constructor allows us to use this transition in Xml
         */
        public DetailsTransition(Context context, AttributeSet attrs) {
            // Both constructors call init, so the same three transitions are present whether built
            // in code or from XML.
            super(context, attrs);
            init();
        }

        private void init() {
            setOrdering(ORDERING_TOGETHER);
            addTransition(new ChangeBounds()).
                    addTransition(new ChangeTransform()).
                    addTransition(new ChangeImageTransform());
        }
    }

    private void sharePhoto() {
        // insertImage writes to the media store, so it runs off the main thread. Only the share
        // intent is started back on the UI thread, and only while this item is still shown.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a bitmap drawable can be shared; otherwise the thread ends and nothing is
                // shown.
                if (mPhotoImageView.getDrawable() instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) mPhotoImageView.getDrawable()).getBitmap();
                    // insertImage returns null when the image could not be stored
                    final String insertedPath = android.provider.MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                            bitmap, "share_image", null);
                    final Uri bmpUri = insertedPath != null ? Uri.parse(insertedPath) : null;

                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            // Skips the share when storing failed or the fragment was removed
                            // while the worker ran, since startActivity and getString need an
                            // attached fragment.
                            if (bmpUri != null && isAdded()) {
                                Intent share = UriUtils.getBaseIntent();
                                share.setAction(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                share.setType("image/*");
                                // The chooser lets the user pick the target app each time, titled
                                // with the share_image string.
                                startActivity(Intent.createChooser(share, getString(R.string.share_image)));
                            }
                        }
                    });
                }
            }
        }).start();
    }
}

// Stand-in for the image cropper's CropImage (com.theartofdev.edmodo.cropper), which is not served
// from Maven Central. Only the members the app calls: it starts CropImageActivity for a result and
// reads that result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {

    /**
     * The request code the crop screen is started with; it differs from the app's own codes.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 3072;

    static final String EXTRA_SOURCE_URI = "crop_image_source_uri";
    static final String EXTRA_REQUESTED_WIDTH = "crop_image_requested_width";
    static final String EXTRA_REQUESTED_HEIGHT = "crop_image_requested_height";
    static final String EXTRA_RESULT_URI = "crop_image_result_uri";

    private CropImage() {
    }

    /**
     * Starts building the crop of the image at uri.
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The crop screen's result from the data handed to onActivityResult, or null when there is
     * none (a cancelled crop).
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI));
    }

    public static final class ActivityBuilder {
        private final Uri mSource;
        private int mRequestedWidth;
        private int mRequestedHeight;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        /**
         * Accepted for the callers; it only matters to an interactive crop view, which this
         * stand-in does not have.
         */
        public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
            return this;
        }

        /**
         * The size in pixels of the cropped image; without it the image keeps its own size.
         */
        public ActivityBuilder setRequestedSize(int width, int height) {
            mRequestedWidth = width;
            mRequestedHeight = height;
            return this;
        }

        /**
         * Accepted for the callers; it only matters to an interactive crop view, which this
         * stand-in does not have.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /**
         * The result comes to activity's onActivityResult.
         */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        /**
         * The result comes to fragment's onActivityResult.
         */
        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        private Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, mSource);
            intent.putExtra(EXTRA_REQUESTED_WIDTH, mRequestedWidth);
            intent.putExtra(EXTRA_REQUESTED_HEIGHT, mRequestedHeight);
            return intent;
        }
    }

    public static final class ActivityResult {
        private final Uri mUri;

        private ActivityResult(Uri uri) {
            mUri = uri;
        }

        /**
         * The file Uri of the cropped JPEG in the app's cache directory.
         */
        public Uri getUri() {
            return mUri;
        }
    }
}

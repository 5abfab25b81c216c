/*
 * Displays one photo full size from a URL passed as an argument, loaded with Glide. It offers
 * saving the photo to the device and sharing it through the system chooser. Both actions reuse the
 * bitmap already shown in the ImageView, so they do nothing until the view holds a bitmap
 * drawable. Tapping the photo goes back as if the back key were pressed.
 */
package com.zalviza.maparus.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zalviza.maparus.R;
import com.zalviza.maparus.fragments.main.GalleryFragment;
import com.zalviza.maparus.utils.ImageUtils;
import com.zalviza.maparus.utils.UriUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DetailsFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the photo URL and from which getPhotoUrl reads it.
     */
    private static final String ARG_PHOTO_URL = "arg_photo_url";

    private ImageView mPhotoImageView;
    private View downloadPhoto, share;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getActivity() returns null once the fragment is detached. The catch turns that, like
            // any other exception, into a printed stack trace.
            try {
                getActivity().onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the URL in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static DetailsFragment newInstance(String photoUrl) {
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_URL, photoUrl);

        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_gallery_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mPhotoImageView = view.findViewById(R.id.photo);
        mPhotoImageView.setOnClickListener(mClickListener);

        // Loading is asynchronous, so until it finishes the view may hold no BitmapDrawable. This
        // is why save and share check the drawable's type.
        Glide.with(this).load(getPhotoUrl()).into(mPhotoImageView);

        downloadPhoto =  view.findViewById(R.id.download_photo);
        downloadPhoto.setVisibility(View.VISIBLE);
        downloadPhoto.setOnClickListener(v -> {
            savePhoto();
        });

        share = view.findViewById(R.id.share);
        share.setOnClickListener(v -> {
            sharePhoto();
        });
    }

    private void savePhoto() {
        // Verify we have permission to save a photo. Before the photo has come, or when it is not a
        // bitmap, there is nothing to save yet.
        if (GalleryFragment.verifyStoragePermissions(requireActivity())
                && mPhotoImageView.getDrawable() instanceof BitmapDrawable) {
            // The photo is saved in a folder named after the app. The file name is the app name,
            // an underscore and the millisecond timestamp, which keeps successive saves distinct.
            final String relativePath = getString(R.string.app_name);
            final String photoName = getString(R.string.app_name) + "_" + System.currentTimeMillis();

            // Reuses the bitmap already shown in the view instead of loading the photo again.
            Bitmap bitmap = ((BitmapDrawable) mPhotoImageView.getDrawable()).getBitmap();
            // The result is delivered on the main thread because the callbacks show toasts and
            // change view visibility.
            ImageUtils.INSTANCE.saveImage(requireContext(), bitmap, relativePath, photoName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uri -> {
                        Toast.makeText(getActivity(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        // After a successful save the button is hidden, so the photo can be saved
                        // only once until the view is created again.
                        downloadPhoto.setVisibility(View.INVISIBLE);
                    }, throwable -> {
                        Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    });
        }
    }

    /**
     * Share image through the system chooser
     */
    private void sharePhoto() {
        // This is null when the photo has not loaded as a bitmap or writing the copy failed, and
        // sharing is then skipped without a message.
        Uri imageUri = getLocalBitmapUri(mPhotoImageView);
        if (null != imageUri) {
            Intent shareIntent = UriUtils.getBaseIntent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)));
        }
    }

    /**
     * Save image in the base directory in order to share it
     *
     * @param imageView image
     * @return uri to image file
     */
    private Uri getLocalBitmapUri(ImageView imageView) {
        Uri bmpUri = null;

        if (imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

            try {
                // Each share writes a new PNG named with the current millisecond time, so earlier
                // copies are not overwritten.
                String fileName = "share_image_" + System.currentTimeMillis() + ".png";
                File file = new File(UriUtils.getBaseDirectory(), fileName);
                // Creates the base directory if it is absent. The result of mkdirs is ignored, and
                // a failure surfaces as an IOException when the stream is opened.
                file.getParentFile().mkdirs();

                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 does not affect the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();

                bmpUri = UriUtils.getFileUri(getActivity(), file);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bmpUri;
    }

    private String getPhotoUrl() {
        Bundle args = getArguments();
        // Returns an empty string when the fragment was created without arguments, for example not
        // through newInstance.
        return args != null ? args.getString(ARG_PHOTO_URL) : "";
    }
}

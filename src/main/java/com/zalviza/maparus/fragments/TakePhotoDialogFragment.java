/*
 * Shows a list dialog that offers gallery or camera as the photo source and reports the choice in
 * one of two ways. With a target fragment, it calls that fragment's onActivityResult with
 * RESULT_OK and the SourcePhoto name in EXTRA_FROM. Without one, it calls the host activity
 * through TakePhotoListener.
 */
package com.zalviza.maparus.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalviza.maparus.R;
import com.zalviza.maparus.utils.UriUtils;

public class TakePhotoDialogFragment extends DialogFragment {

    public static final String EXTRA_FROM = "extra_from_photo";

    private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Item positions in R.array.item_take_photo: 0 - gallery, 1 - camera
            switch (which) {
                case 0:
                    clickItem(SourcePhoto.GALLERY);
                    break;
                case 1:
                    clickItem(SourcePhoto.CAMERA);
                    break;
            }
        }
    };

    /**
     * The target fragment and request code are stored with setTargetFragment, and clickItem reads
     * them back to address the result.
     */
    public static TakePhotoDialogFragment getInstance(Fragment fragment, int requestCode) {
        TakePhotoDialogFragment dialogFragment = new TakePhotoDialogFragment();
        dialogFragment.setTargetFragment(fragment, requestCode);
        return dialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_take_photo)
                .setItems(R.array.item_take_photo, mClickListener)
                .create();
    }

    private void clickItem(SourcePhoto photo) {
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            Intent intent = UriUtils.getBaseIntent();
            intent.putExtra(EXTRA_FROM, photo.name());
            // Calls onActivityResult directly, so the receiver gets the choice as if an activity
            // had returned RESULT_OK, and maps the name back with SourcePhoto.valueOf.
            fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else {
            // With no target, the host activity must implement TakePhotoListener, or the cast
            // throws ClassCastException.
            TakePhotoListener listener = (TakePhotoListener) getActivity();
            switch (photo) {
                case GALLERY:
                    listener.takeFromGallery();
                    break;
                case CAMERA:
                    listener.takeFromCamera();
                    break;
            }
        }
    }

    public enum SourcePhoto {
        GALLERY, CAMERA
    }

    public interface TakePhotoListener {
        void takeFromGallery();
        void takeFromCamera();
    }
}

/*
 * Lets the user edit the stored account's first name, last name, phone, photo and language, then
 * passes the checked values to the host activity through AccountSaveListener. A photo change runs
 * as a chain of results: a click adds TakePhotoDialogFragment with this fragment as target, the
 * chosen source comes back to onActivityResult, the gallery or camera activity is started, its
 * image goes to the crop activity, and a successful crop sets mCroppedImageFile and mIsAddPhoto.
 * Those two fields and mCameraPhotoUri are saved and restored, so a recreated view keeps the new
 * photo and the camera output location. The language spinner and its listener use mirror-image
 * position mappings that must be kept in step.
 */
package com.zalviza.maparus.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.database.model.Account;
import com.zalviza.maparus.utils.UriUtils;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileEditFragment extends Fragment {

    /**
     * Request codes that let onActivityResult route each result: REQUEST_TAKE_PHOTO carries the
     * source picked in the dialog, and the other two tag the gallery and camera activities. They
     * must differ from each other and from the crop library's own request code, which is checked
     * separately.
     */
    private static final int REQUEST_TAKE_PHOTO = 2048;
    private static final int REQUEST_TAKE_PHOTO_GALLERY = 2049;
    private static final int REQUEST_TAKE_PHOTO_CAMERA = 2050;
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate to carry the photo state across
     * recreation.
     */
    private static final String EXTRA_IS_ADD_PHOTO = "extra_is_add_photo";
    private static final String EXTRA_URI_CAMERA_PHOTO = "extra_uri_camera_photo";
    private static final String EXTRA_CROPPED_IMAGE_FILE = "extra_cropped_image_file";
    private EditText mName;
    private EditText mLastName;
    private EditText mEmail;
    private EditText mPhone;
    private ImageView mPhoto;
    /**
     * The image file to upload; saveProfile only sends it while mIsAddPhoto is true.
     */
    private File mCroppedImageFile;
    /**
     * Where the camera app is told to write its picture; the camera branch of onActivityResult
     * reads the image from here rather than from the result intent.
     */
    private Uri mCameraPhotoUri;
    /**
     * Becomes true only after a successful crop; it decides what onViewCreated shows and whether
     * saveProfile passes a file.
     */
    private boolean mIsAddPhoto;

    /**
     * The language that saveProfile sends; onViewCreated replaces it with the app's current
     * language, and each spinner pick then overwrites it.
     */
    private App.SUPPORTED_LANGUAGES mCurrentLang = App.SUPPORTED_LANGUAGES.en;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the photo view and the save button, told apart by view id.
            switch (v.getId()) {
                case R.id.photo:
                    takePhoto();
                    break;
                case R.id.save:
                    saveProfile();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as Android gives for an interrupted request, ends the flow;
        // otherwise the source dialog is shown again so the user can repeat the pick.
        if (grantResults.length > 0) {
            takePhoto();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // This is the default crop file. A successful crop replaces it with the crop output path,
        // which the saved state keeps.
        mCroppedImageFile = new File(UriUtils.getBaseDirectory(), "photo.jpg");
        // On recreation the saved values replace the default file, so a photo cropped before a
        // rotation is still the one shown and sent.
        if (savedInstanceState != null) {
            mCameraPhotoUri = savedInstanceState.getParcelable(EXTRA_URI_CAMERA_PHOTO);
            mIsAddPhoto = savedInstanceState.getBoolean(EXTRA_IS_ADD_PHOTO);
            mCroppedImageFile = (File) savedInstanceState.getSerializable(EXTRA_CROPPED_IMAGE_FILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept because the fragment can be destroyed while the camera app runs, and the camera
        // branch of onActivityResult needs this URI afterwards.
        outState.putParcelable(EXTRA_URI_CAMERA_PHOTO, mCameraPhotoUri);
        outState.putBoolean(EXTRA_IS_ADD_PHOTO, mIsAddPhoto);
        outState.putSerializable(EXTRA_CROPPED_IMAGE_FILE, mCroppedImageFile);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Account account = RealmHelper.getAccount();

        mPhoto = view.findViewById(R.id.photo);
        mPhoto.setOnClickListener(mClickListener);
        // A photo cropped in this session comes before the stored remote image, so a rebuilt view
        // does not fall back to the old picture.
        if (mIsAddPhoto) {
            mPhoto.setImageURI(UriUtils.getFileUri(getActivity(), mCroppedImageFile));
        } else if (!TextUtils.isEmpty(account.getUrlImage())) {
            Picasso.get().load(account.getUrlImage()).into(mPhoto);
        }

        mName = view.findViewById(R.id.name);
        mName.setText(account.getFirstName());
        mLastName = view.findViewById(R.id.last_name);
        mLastName.setText(account.getLastName());
        mEmail = view.findViewById(R.id.email);
        mPhone = view.findViewById(R.id.phone);
        mPhone.setText(account.getPhone());

        view.findViewById(R.id.save).setOnClickListener(mClickListener);

        // Spinner positions follow the order of R.array.items_language, and the switches below and
        // in onItemSelected must stay exact inverses. For example, in the full list de selects
        // position 3, and picking position 3 gives back de. A language not listed for the array in
        // use leaves the spinner at position 0.
        mCurrentLang = App.getLanguage(getActivity());
        final String[] items = getResources().getStringArray(R.array.items_language);
        final Spinner lang = view.findViewById(R.id.spinner1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.drop_down_item, items);
        lang.setAdapter(adapter);

        // A two-entry language list holds only Russian and English
        if (items.length == 2) {
            switch (mCurrentLang) {
                case en:
                    lang.setSelection(1);
                    break;
                case ru:
                    lang.setSelection(0);
                    break;
            }
        } else {
            switch (mCurrentLang) {
                case ru:
                    lang.setSelection(5);
                    break;
                case en:
                    lang.setSelection(0);
                    break;
                case lv:
                    lang.setSelection(1);
                    break;
                case pl:
                    lang.setSelection(2);
                    break;
                case de:
                    lang.setSelection(3);
                    break;
                case nb:
                    lang.setSelection(4);
                    break;
                case lt:
                    lang.setSelection(6);
                    break;
            }
        }

        // A pick only updates mCurrentLang, and nothing is stored until saveProfile. A position
        // not covered by the switch keeps the previous language.
        lang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (items.length == 2) {
                    switch (position) {
                        case 0:
                            mCurrentLang = App.SUPPORTED_LANGUAGES.ru;
                            break;
                        case 1:
                            mCurrentLang = App.SUPPORTED_LANGUAGES.en;
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            mCurrentLang = App.SUPPORTED_LANGUAGES.en;
                            break;
                        case 1:
                            mCurrentLang = App.SUPPORTED_LANGUAGES.lv;
                            break;
                        case 2:
                            mCurrentLang = App.SUPPORTED_LANGUAGES.pl;
                            break;
                        case 3:
                            mCurrentLang = App.SUPPORTED_LANGUAGES.de;
                            break;
                        case 4:
                            mCurrentLang = App.SUPPORTED_LANGUAGES.nb;
                            break;
                        case 5:
                            mCurrentLang = App.SUPPORTED_LANGUAGES.ru;
                            break;
                        case 6:
                            mCurrentLang = App.SUPPORTED_LANGUAGES.lt;
                            break;
                    }
                }
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private App.SUPPORTED_LANGUAGES getmCurrentLang() {
        return mCurrentLang;
    }

    /**
     * Because this fragment is the dialog's target, the user's choice returns through
     * onActivityResult under REQUEST_TAKE_PHOTO and not through the activity.
     */
    private void takePhoto() {
        getFragmentManager()
                .beginTransaction()
                .add(TakePhotoDialogFragment.getInstance(this,
                        REQUEST_TAKE_PHOTO),
                        "")
                .commit();
    }

    /**
     * Nothing is sent unless every check passes. The photo argument is the cropped file after a
     * successful crop and null otherwise. The host activity must implement AccountSaveListener, or
     * the cast throws ClassCastException.
     */
    private void saveProfile() {
        if (isValidData()) {
            File file = mIsAddPhoto ? mCroppedImageFile : null;
            ((AccountSaveListener) getActivity()).save(mName.getText().toString(),
                    mLastName.getText().toString(),
                    mPhone.getText().toString(),
                    file, mCurrentLang.toString());
        }
    }

    /**
     * Checks first name, last name and phone in that order and stops at the first empty one,
     * focusing it and showing its message, so only one error appears at a time. TextUtils.isEmpty
     * only tests for zero length, so text made of spaces passes.
     */
    private boolean isValidData() {
        String first_name = mName.getText().toString();
        String last_name = mLastName.getText().toString();
        String phone = mPhone.getText().toString();
        boolean isValid = false;
        if (TextUtils.isEmpty(first_name)) {
            mName.requestFocus();
            showMessage(R.string.error_empty_first_name);
        } else if (TextUtils.isEmpty(last_name)) {
            mLastName.requestFocus();
            showMessage(R.string.error_empty_last_name);
        } else if (TextUtils.isEmpty(phone)) {
            showMessage(R.string.error_empty_phone);
            mPhone.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for this fragment's own request codes are acted on only with RESULT_OK, so
        // cancelling the dialog, gallery or camera ends the flow quietly.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    // The dialog puts the name of a SourcePhoto constant in EXTRA_FROM, and
                    // getPhotoFrom turns it back into gallery or camera.
                    String from = data.getStringExtra(TakePhotoDialogFragment.EXTRA_FROM);
                    getPhotoFrom(from);
                    break;
                case REQUEST_TAKE_PHOTO_GALLERY:
                    startCropActivity(data.getData());
                    break;
                case REQUEST_TAKE_PHOTO_CAMERA:
                    // The camera result intent is not read: the image is at the URI that
                    // takeFromCamera passed as EXTRA_OUTPUT.
                    startCropActivity(mCameraPhotoUri);
                    break;
            }
        }

        // Checked whatever the result code, but only RESULT_OK changes state, so a cancelled crop
        // keeps the previous photo and flags.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                mPhoto.setImageURI(resultUri);
                // The crop output becomes the file to upload, and setting mIsAddPhoto makes both
                // saveProfile and a rebuilt view use it.
                mCroppedImageFile = new File(resultUri.getPath());
                mIsAddPhoto = true;
            }
        }
    }

    private void getPhotoFrom(String from) {
        // valueOf throws IllegalArgumentException for a name that is not a constant; the dialog
        // only sends GALLERY or CAMERA.
        TakePhotoDialogFragment.SourcePhoto source = TakePhotoDialogFragment.SourcePhoto.valueOf(from);
        switch (source) {
            case GALLERY:
                takeFromGallery();
                break;
            case CAMERA:
                takeFromCamera();
                break;
        }
    }

    private void startCropActivity(Uri uri) {
        // On Android 6.0 and later the crop starts only if camera permission is already granted.
        // Otherwise camera and storage permissions are requested and the method returns, so the
        // picked image is not cropped and the user must pick again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
                return;
            }
        }
        // Asks the crop library for a 300 by 300 result. Starting it with this fragment sends the
        // result back to this fragment's onActivityResult under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(uri)
                .setAutoZoomEnabled(true)
                .setRequestedSize(300, 300)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(getContext(), this);
    }

    private void takeFromCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
                return;
            }
        }

        // This is null if the temp file could not be created; the camera is then not started.
        File file = createImageFile();
        if (file == null) return;
        // Stored in the field before the camera starts, so that the REQUEST_TAKE_PHOTO_CAMERA
        // branch and saved state can find the picture.
        mCameraPhotoUri = UriUtils.getFileUri(getActivity(), file);
        Intent intent = UriUtils.getBaseIntent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPhotoUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO_CAMERA);
    }

    private void takeFromGallery() {
        // Accepts any image MIME type; the chosen item's URI comes back as data.getData().
        Intent intent = UriUtils.getBaseIntent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TAKE_PHOTO_GALLERY);
    }

    private File createImageFile() {
        // createTempFile adds its own unique characters between the prefix and ".jpg", so two
        // calls within the same second still get different files. It returns null if creation
        // fails with an IOException.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File directory = UriUtils.getBaseDirectory();
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", directory);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    private void showMessage(int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Contract for the host activity, which saveProfile casts to. photo is null when no new crop
     * was made, and language is mCurrentLang converted to a string.
     */
    public interface AccountSaveListener {
        void save(String firstName, String lastName, String phone, File photo, String language);
    }
}

/*
 * Runs the account-creation screen. It collects an email, a password, acceptance of the terms, a
 * UI language and an optional cropped profile photo, then passes them to a SignUpModel owned by a
 * retained worker fragment. The activity registers as the model's observer when created and
 * unregisters when destroyed. Only a finishing activity stops a running sign-up, so a rotation
 * leaves the request running. Photos come from the camera or the gallery through a dialog
 * fragment, then pass through the crop library; the resulting file and the mIsAddPhoto flag decide
 * what is shown on resume and what is uploaded.
 */
package com.zalviza.maparus.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.fragments.TakePhotoDialogFragment;
import com.zalviza.maparus.fragments.worker.SignUpWorkerFragment;
import com.zalviza.maparus.model.NetworkError;
import com.zalviza.maparus.model.SignUpModel;
import com.zalviza.maparus.utils.UriUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignUpActivity extends AppCompatActivity implements TakePhotoDialogFragment.TakePhotoListener,
        SignUpModel.Observer {
    /**
     * Tag for finding the worker fragment again after recreation, so the same SignUpModel instance
     * is reused.
     */
    private static final String TAG_WORKER = "sign_up_worker_tag";
    private EditText mEmail;
    private EditText mPassword;
    private View mProgressView;
    private TextView mBackSignIn;
    private Button mSignUp;
    private ImageView mPhoto;
    private CheckBox mCheckBoxTerms;
    /**
     * Taken from the worker fragment, so it can outlive a configuration change of this activity.
     */
    private SignUpModel mSignUpModel;
    /**
     * URI the camera writes its picture to; it is set just before the camera launches and read
     * when the camera returns.
     */
    private Uri mCameraPhotoUri;
    /**
     * Image that is previewed and uploaded; it starts as photo.jpg in the base directory and is
     * replaced by the crop library's output path after a successful crop.
     */
    private File mCroppedImageFile;
    private static final String EXTRA_IS_ADD_PHOTO = "extra_is_add_photo";
    private static final String EXTRA_URI_CAMERA_PHOTO = "extra_uri_camera_photo";
    private static final String EXTRA_CROPPED_IMAGE_FILE = "extra_cropped_image_file";
    /**
     * Request codes for startActivityForResult; they must stay distinct so onActivityResult can
     * tell the results apart.
     */
    private static final int REQUEST_TAKE_PHOTO_GALLERY = 1024;
    private static final int REQUEST_TAKE_PHOTO_CAMERA = 1025;
    private static final int REQUEST_CROP_PHOTO = 1026;

    /**
     * Language last chosen; read from App at start and overwritten by spinner selections and by
     * the terms link.
     */
    private App.SUPPORTED_LANGUAGES mCurrentLang;

    /**
     * Set only by a successful crop; it gates both the preview in onResume and whether startSignUp
     * sends a photo.
     */
    private boolean mIsAddPhoto;

    private FirebaseAnalytics mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initControls();
        initWorker();
        // Default value only; onRestoreInstanceState runs later in the lifecycle and overwrites it
        // with the saved file.
        mCroppedImageFile = new File(UriUtils.getBaseDirectory(), "photo.jpg");
        mTracker = ((App)getApplication()).getDefaultTracker();
    }

    private void initWorker() {
        FragmentManager fm = getSupportFragmentManager();
        // Check to see if we have retained the worker fragment.
        SignUpWorkerFragment workerFragment = (SignUpWorkerFragment) fm.findFragmentByTag(TAG_WORKER);

        // If not retained (or first time running), we need to create it.
        if (workerFragment == null) {
            workerFragment = new SignUpWorkerFragment();
            // The worker has no UI and is stored under TAG_WORKER so the lookup above finds it
            // after recreation.
            fm.beginTransaction().add(workerFragment, TAG_WORKER).commit();
        }
        mSignUpModel = workerFragment.getSignUpModel();
        // Registering here lets the model report to whichever activity instance currently exists.
        mSignUpModel.registerObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering on every destroy keeps the model from calling into a dead instance after
        // rotation, while stopping happens only when the user is really leaving.
        mSignUpModel.unregisterObserver(this);
        if (isFinishing()) {
            mSignUpModel.stopSignUp();
        }
    }

    /**
     * The camera URI must survive recreation because the camera result reads mCameraPhotoUri, and
     * the activity may be destroyed while the camera app is open. The cropped file goes with the
     * photo flag, so the photo shown and uploaded after recreation is the cropped one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_URI_CAMERA_PHOTO, mCameraPhotoUri);
        outState.putBoolean(EXTRA_IS_ADD_PHOTO, mIsAddPhoto);
        outState.putSerializable(EXTRA_CROPPED_IMAGE_FILE, mCroppedImageFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getParcelable yields null here if no camera photo was started before the activity was
        // destroyed.
        mCameraPhotoUri = savedInstanceState.getParcelable(EXTRA_URI_CAMERA_PHOTO);
        mIsAddPhoto = savedInstanceState.getBoolean(EXTRA_IS_ADD_PHOTO);
        mCroppedImageFile = (File) savedInstanceState.getSerializable(EXTRA_CROPPED_IMAGE_FILE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing here covers both the return from cropping and recreation, where the ImageView
        // would otherwise start empty.
        if (mIsAddPhoto) {
            mPhoto.setImageURI(UriUtils.getFileUri(this, mCroppedImageFile));
        }

        // Reports the screen name to analytics each time the activity comes to the foreground.
        mTracker.setCurrentScreen(this, "SignUpActivity", getClass().getSimpleName());
    }

    private void initControls() {
        mEmail = findViewById(R.id.email);
        mPassword = findViewById(R.id.password);
        mPassword.setOnEditorActionListener(mEditorActionListener);
        mProgressView = findViewById(R.id.progress_view);
        mBackSignIn = findViewById(R.id.back_sign_in);
        // OR-ing the flag adds an underline while keeping the existing paint flags.
        mBackSignIn.setPaintFlags(mBackSignIn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mBackSignIn.setOnClickListener(mClickListener);
        mSignUp = findViewById(R.id.sign_up);
        mSignUp.setOnClickListener(mClickListener);
        mPhoto = findViewById(R.id.add_photo);
        mPhoto.setOnClickListener(mClickListener);
        View addPhotoLabel = findViewById(R.id.add_photo_label);
        addPhotoLabel.setOnClickListener(mClickListener);
        mCheckBoxTerms = findViewById(R.id.check_the_terms);


        mCurrentLang =  App.getLanguage(this);

        final String[] items = getResources().getStringArray(R.array.items_language);
        Spinner spinner = findViewById(R.id.spinner1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.drop_down_item, items);
        spinner.setAdapter(adapter);
        // Two language lists are handled: a two-item array ordered ru, en and a seven-item array
        // ordered en, lv, pl, de, nb, ru, lt. This mapping must mirror the listener below. A
        // language that is not in the list leaves the spinner at its default position; for
        // example, with the long list and lv stored, position 1 is selected.
        if (items.length == 2) {
            switch (mCurrentLang) {
                case en:
                    spinner.setSelection(1);
                    break;
                case ru:
                    spinner.setSelection(0);
                    break;
            }
        } else {
            switch (mCurrentLang) {
                case en:
                    spinner.setSelection(0);
                    break;
                case lv:
                    spinner.setSelection(1);
                    break;
                case pl:
                    spinner.setSelection(2);
                    break;
                case de:
                    spinner.setSelection(3);
                    break;
                case nb:
                    spinner.setSelection(4);
                    break;
                case ru:
                    spinner.setSelection(5);
                    break;
                case lt:
                    spinner.setSelection(6);
                    break;
            }
        }
        TextView termOfUse = findViewById(R.id.term_of_use);
        termOfUse.setPaintFlags(mBackSignIn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the saved language so the link follows the latest spinner choice; the
                // URL is the host string, then the language value, then "/terms/".
                mCurrentLang =  App.getLanguage(SignUpActivity.this);
                String url = getResources().getString(R.string.host) + mCurrentLang + "/terms/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Inverse of the selection mapping above: position 0 means ru in the two-item list
                // but en in the seven-item one. The choice is saved at once through
                // App.saveLanguage.
                if(items.length == 2){
                    switch (i){
                        case 0:
                            mCurrentLang = App.SUPPORTED_LANGUAGES.ru;
                            break;
                        case 1:
                            mCurrentLang = App.SUPPORTED_LANGUAGES.en;
                            break;
                    }
                }else {
                    switch (i){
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
                App.saveLanguage(SignUpActivity.this, mCurrentLang);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void showTakePhotoDialog() {
        TakePhotoDialogFragment takePhotoDialogFragment = new TakePhotoDialogFragment();
        // commitAllowingStateLoss lets the dialog be added even after state was saved, at the cost
        // of it being dropped if the activity is then recreated.
        getSupportFragmentManager().beginTransaction()
                .add(takePhotoDialogFragment, TakePhotoDialogFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * One listener serves four views and dispatches by id; the photo image and its label both open
     * the picker dialog.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_sign_in:
                    finish();
                    break;
                case R.id.sign_up:
                    startSignUp();
                    break;
                case R.id.add_photo:
                case R.id.add_photo_label:
                    showTakePhotoDialog();
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int id, KeyEvent keyEvent) {
            boolean handled = false;
            // Only the Send IME action starts sign-up; other actions return false so the default
            // handling still runs.
            if (id == EditorInfo.IME_ACTION_SEND) {
                startSignUp();
                handled = true;
            }
            return handled;
        }
    };

    private void startSignUp() {
        // The keyboard is hidden before validation, so it goes away whether or not the data
        // passes.
        hideKeyboard();
        if (isValidData()) {
            File photoFile = null;
            // Without a completed crop, null is passed and the model receives no photo.
            if (mIsAddPhoto) {
                photoFile = mCroppedImageFile;
            }
            mSignUpModel.signUp(this, mEmail.getText().toString(), mPassword.getText().toString(), photoFile);
        }
    }

    private boolean isValidData() {
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        boolean isValidate;
        // Checks run in order and stop at the first failure, so only one toast appears; a bad
        // email with unchecked terms reports only the email error. The password is only checked
        // for emptiness.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isValidate = false;
            showMessage(R.string.error_email_incorrect);
        } else if (TextUtils.isEmpty(password)) {
            isValidate = false;
            showMessage(R.string.error_empty_password);
        } else if (!mCheckBoxTerms.isChecked()) {
            isValidate = false;
            showMessage(R.string.term_alert);
        } else {
            isValidate = true;
        }
        return isValidate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for the three request codes are handled only on RESULT_OK. The gallery returns
        // its image URI inside the intent, while the camera wrote to mCameraPhotoUri, which is why
        // that field is saved across recreation.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO_GALLERY:
                    startCropActivity(data.getData());
                    break;
                case REQUEST_TAKE_PHOTO_CAMERA:
                    startCropActivity(mCameraPhotoUri);
                    break;
                case REQUEST_CROP_PHOTO:
                    mPhoto.setImageURI(UriUtils.getFileUri(this, mCroppedImageFile));
                    mIsAddPhoto = true;
                    break;
            }
        }
        // The crop library reports under its own request code, handled separately. On success its
        // output path replaces mCroppedImageFile, so a later sign-up uploads the cropped image.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                mPhoto.setImageURI(resultUri);
                mCroppedImageFile = new File(resultUri.getPath());
                mIsAddPhoto = true;
            }
        }

    }

    private void startCropActivity(Uri uri) {
        // Asks for a 300 by 300 output with guidelines shown and auto zoom; the result arrives in
        // onActivityResult under the library's request code.
        CropImage.activity(uri)
                .setAutoZoomEnabled(true)
                .setRequestedSize(300, 300)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * The camera opens only when CAMERA, the first permission asked, was granted; a denial ends
     * the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takeFromCamera();
        }
    }

    @Override
    public void takeFromCamera() {
        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            File file = createImageFile();
            // If the temporary file could not be created, no camera is opened and nothing is
            // shown.
            if (file != null) {
                mCameraPhotoUri = UriUtils.getFileUri(SignUpActivity.this, file);
                Intent intent = UriUtils.getBaseIntent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPhotoUri);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO_CAMERA);
            }
        } else {
            // Once the user grants CAMERA, onRequestPermissionsResult calls this method again and
            // the check above then passes.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
        }
    }

    @Override
    public void takeFromGallery() {
        Intent intent = UriUtils.getBaseIntent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TAKE_PHOTO_GALLERY);
    }

    private File createImageFile() {
        // createTempFile adds a unique part between this prefix and the .jpg suffix and creates a
        // new file, so two photos taken within the same second get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = UriUtils.getBaseDirectory();
        try {
            return File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null return tells takeFromCamera that no output file exists.
        return null;
    }

    @Override
    public void onSignUpStarted(SignUpModel signUpModel) {
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSignUpSucceeded(SignUpModel signUpModel) {
        // On success the sign-in screen is opened; this activity is not finished, so it stays on
        // the back stack.
        mProgressView.setVisibility(View.GONE);
        showMessage(R.string.account_created);
        Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSignUpFailed(SignUpModel signUpModel) {
        mProgressView.setVisibility(View.GONE);
        // Any other failure, including a null model, is reported as an email already in use.
        if (signUpModel != null && signUpModel.getLastError() == NetworkError.NETWORK) {
            showMessage(R.string.error_network);
        } else {
            showMessage(R.string.error_email_taken);
        }
    }

    private void showMessage(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard() {
        // getCurrentFocus is null when no view has focus, and then there is no keyboard window to
        // hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}

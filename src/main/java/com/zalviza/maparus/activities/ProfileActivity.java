/*
 * Shows the signed-in user's profile in the content container and lets the user edit it, save
 * changes, or sign out. A headless worker fragment, found by tag, holds the UpdateAccountModel;
 * this activity observes that model from onCreate until onDestroy. The edit fragment hands entered
 * values to save(), which starts the update. The observer callbacks then show the progress view,
 * hide it, and on success pop back to the profile and apply the account's stored language. On
 * failure they show an error toast.
 */
package com.zalviza.maparus.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.fragments.ProfileEditFragment;
import com.zalviza.maparus.fragments.ProfileFragment;
import com.zalviza.maparus.fragments.worker.UpdateAccountWorker;
import com.zalviza.maparus.model.UpdateAccountModel;

import java.io.File;

public class ProfileActivity extends BaseActivity implements UpdateAccountModel.Observer,
        ProfileEditFragment.AccountSaveListener {

    /**
     * Tag used to find the existing worker fragment after the activity is recreated, so that only
     * one worker is ever added.
     */
    private static final String TAG_WORKER = "update_account_worker_tag";
    /**
     * Owned by the worker fragment, not by this activity; this activity only registers and
     * unregisters itself as an observer.
     */
    private  UpdateAccountModel mUpdateAccountModel;
    /**
     * Shown from onUpdateStarted and hidden again on both success and failure.
     */
    private View mProgressView;

    public ProfileActivity() {
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_profile;
    }

    @Override
    protected boolean isShowBackArrow() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleToolbar(R.string.title_profile);
        // initUI runs first so mProgressView is assigned before registration makes this activity
        // receive update callbacks.
        initUI();
        initUpdateModel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on to whichever fragment currently fills the content
        // container, either ProfileFragment or ProfileEditFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        fragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setCurrentScreen(this, ProfileActivity.class.getSimpleName(), getClass().getSimpleName());

    }

    private void initUpdateModel() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        UpdateAccountWorker updateAccountWorker = (UpdateAccountWorker) fragmentManager.findFragmentByTag(TAG_WORKER);
        // The worker is created and committed only on first launch; later calls reuse the one the
        // fragment manager already holds.
        if (updateAccountWorker == null) {
            updateAccountWorker = new UpdateAccountWorker();
            fragmentManager
                    .beginTransaction()
                    .add(updateAccountWorker, TAG_WORKER)
                    .commit();
        }

        mUpdateAccountModel = updateAccountWorker.getUpdateAccountModel();
        mUpdateAccountModel.registerObserver(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters on every destroy so the model stops calling a dead activity.
        mUpdateAccountModel.unregisterObserver(this);
        // Stops the update only when the user is really leaving; on a configuration change the
        // update keeps running for the recreated activity to observe.
        if (isFinishing()) {
            mUpdateAccountModel.stopUpdate();
        }
    }

    private void initUI() {
        mProgressView = findViewById(R.id.progress_view);

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentById(R.id.content);
        // After recreation the fragment manager restores the previous fragment, so a new
        // ProfileFragment is placed only when the container is empty.
        if (fragment == null) {
            fragment = new ProfileFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.content, fragment)
                    .commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_profile:
                startEditProfile();
                return true;
            case R.id.sign_out:
                signOut();
                return true;
            case android.R.id.home:
                // Hides the keyboard before going back so it does not stay open over the profile
                // after leaving the edit form.
                hideKeyboard();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void startEditProfile() {
        // The back stack entry lets back, and onUpdateSucceeded, return to the profile view that
        // was replaced.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new ProfileEditFragment())
                .addToBackStack(ProfileEditFragment.class.getName())
                .commit();
    }

    @Override
    public void onUpdateStarted(UpdateAccountModel updateAccountModel) {
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdateSucceeded(UpdateAccountModel updateAccountModel) {
        mProgressView.setVisibility(View.GONE);
        // Pops the edit fragment pushed by startEditProfile.
        onBackPressed();
        // Enum.valueOf needs the account's language string to match a SUPPORTED_LANGUAGES constant
        // exactly, or it throws IllegalArgumentException.
        App.saveLanguage(this, App.SUPPORTED_LANGUAGES.valueOf(RealmHelper.getAccount().getLanguage()));
        App.setLocale(this, null, true);
    }

    @Override
    public void onUpdateFailed(UpdateAccountModel updateAccountModel) {
        mProgressView.setVisibility(View.GONE);

        // Only NETWORK and BAD_DATA show a message; any other error just hides the progress view.
        switch (updateAccountModel.getLastError()) {
            case NETWORK:
                Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
                break;
            case BAD_DATA:
                Toast.makeText(this, R.string.error_update_account, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void save(String login, String email, String phone, File avatar, String password) {
        hideKeyboard();
        mUpdateAccountModel.update(login,email,phone,avatar,password);
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();

        // A focused view is needed for its window token; with nothing focused, no keyboard is
        // hidden.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

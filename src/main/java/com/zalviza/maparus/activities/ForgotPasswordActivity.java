/*
 * Runs a two-step password reset. The email step in TakePinCodeFragment calls takePinCode, which
 * asks ChangePasswordModel to send a PIN. On success the activity swaps in ChangePasswordFragment,
 * whose changePassword sends the email, PIN and new password, and success there finishes the
 * activity. The model comes from a worker fragment found by tag, and the activity observes it for
 * start, success and failure, with mEmail and mHasChangeNewPassword carrying state between the
 * steps through saved instance state.
 */
package com.zalviza.maparus.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.fragments.ChangePasswordFragment;
import com.zalviza.maparus.fragments.TakePinCodeFragment;
import com.zalviza.maparus.fragments.worker.ChangePasswordWorkerFragment;
import com.zalviza.maparus.model.ChangePasswordModel;

public class ForgotPasswordActivity extends AppCompatActivity implements ChangePasswordModel.Observer, TakePinCodeFragment.TakePinCodeListener, ChangePasswordFragment.ChangePasswordListener {

    /**
     * Tag under which the worker fragment is found again after the activity is recreated, so no
     * second worker is added.
     */
    private static final String TAG_WORKER = "change_password_worker";
    private static final String EXTRA_EMAIL = "extra_email";
    private static final String EXTRA_HAS_CHANGE_PASSWORD = "has_change_password";

    private ChangePasswordModel mChangePasswordModel;
    private View mProgressView;
    private String mEmail;
    private FirebaseAnalytics mTracker; // firebase analytics
    /**
     * False while the last request was the email step, true once it was the new-password step; it
     * picks both the success action and the BAD_DATA message.
     */
    private boolean mHasChangeNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        // initUI runs first because model callbacks show and hide mProgressView, which it looks
        // up.
        initUI();
        initChangePasswordModel();

        mTracker = ((App) getApplication()).getDefaultTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setCurrentScreen(this, "ForgotPasswordActivity", getClass().getSimpleName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(EXTRA_EMAIL, mEmail);
        outState.putBoolean(EXTRA_HAS_CHANGE_PASSWORD, mHasChangeNewPassword);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mEmail = savedInstanceState.getString(EXTRA_EMAIL);
        // A missing email key restores null, and a missing flag falls back to the email step.
        mHasChangeNewPassword = savedInstanceState.getBoolean(EXTRA_HAS_CHANGE_PASSWORD, false);
    }

    private void initUI() {
        mProgressView = findViewById(R.id.progress_view);

        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.frame_content);

        // After recreation the fragment manager has already restored the content fragment, so a
        // new TakePinCodeFragment is added only on a fresh start.
        if (fragment == null) {
            fm.beginTransaction().replace(R.id.frame_content, new TakePinCodeFragment()).commit();
        }
    }

    private void initChangePasswordModel() {
        final FragmentManager fm = getSupportFragmentManager();
        ChangePasswordWorkerFragment fragment = (ChangePasswordWorkerFragment) fm.findFragmentByTag(TAG_WORKER);

        if (fragment == null) {
            fragment = new ChangePasswordWorkerFragment();
            fm.beginTransaction().add(fragment, TAG_WORKER).commit();
        }

        mChangePasswordModel = fragment.getChangePasswordModel();
        // Registered on every create and removed in onDestroy, so each recreated activity observes
        // the same model in place of the old one.
        mChangePasswordModel.registerObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mChangePasswordModel.unregisterObserver(this);

        // The model is stopped only when the activity is really finishing; a recreation for a
        // configuration change keeps the request going.
        if (isFinishing()) {
            mChangePasswordModel.stop();
        }
    }

    @Override
    public void onStarted(ChangePasswordModel model) {
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSucceeded(ChangePasswordModel model) {
        mProgressView.setVisibility(View.GONE);

        // Success of step two ends the flow. Success of step one opens the password step on the
        // back stack, so Back returns to the email step; the answer may come after the state was
        // saved in the background.
        if (mHasChangeNewPassword) {
            finish();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_content, new ChangePasswordFragment())
                    .addToBackStack("")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onFailed(ChangePasswordModel model) {
        mProgressView.setVisibility(View.GONE);

        // Only NETWORK and BAD_DATA show a message; any other error just hides the progress view.
        switch (model.getLastError()) {
            case NETWORK:
                showMessage(R.string.error_network);
                break;
            case BAD_DATA:
                if (mHasChangeNewPassword) {
                    showMessage(R.string.error_incorrect_pin);
                } else {
                    showMessage(R.string.error_email_not_exist);
                }
                break;
        }
    }

    @Override
    public void changePassword(String pinCode, String newPassword) {
        hideKeyboard();

        // The flag is set before the request starts so the callbacks read the step this request
        // belongs to.
        mHasChangeNewPassword = true;

        // Uses the email kept from the first step, which survives recreation through the saved
        // state.
        mChangePasswordModel.changePassword(this, mEmail, pinCode, newPassword);
    }

    @Override
    public void takePinCode(String email) {
        hideKeyboard();

        mHasChangeNewPassword = false;

        mEmail = email;

        mChangePasswordModel.takePinCode(this, email);
    }

    private void showMessage(@StringRes int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

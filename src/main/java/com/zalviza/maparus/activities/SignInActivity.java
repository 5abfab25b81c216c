/*
 * Runs the sign-in screen. A logo animation plays once, the email and password controls fade in,
 * and submitting validates the input before passing the credentials to a SignInModel held by a
 * worker fragment. The activity observes that model: it shows a progress view, then either opens
 * MainActivity or shows a toast with the error. A stored token skips straight to MainActivity, a
 * GSM_TOCKEN_RECEIVED broadcast received while resumed retries sign-in, and a four-finger long
 * press opens ChooseBackendActivity.
 */
package com.zalviza.maparus.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.fragments.worker.SignInWorkerFragment;
import com.zalviza.maparus.model.SignInModel;

import java.util.Timer;
import java.util.TimerTask;

public class SignInActivity extends AppCompatActivity implements SignInModel.Observer {

    /**
     * Action for the broadcast that retries sign-in. It is added to the filter in onCreate, and
     * the receiver listens only between onResume and onPause.
     */
    public static final String GSM_TOCKEN_RECEIVED = "GSM_TOCKEN_RECEIVED";
    /**
     * Fragment-manager tag that lets a recreated activity find the worker fragment already added,
     * instead of adding a second one.
     */
    private static final String TAG_WORKER = "sign_in_worker_tag";
    private EditText mEmail;
    private EditText mPassword;
    private View mControls;
    private View mProgressView;
    private Button mSignIn;
    private TextView mForgotPassword;
    private TextView mSignUp;
    private ImageSwitcher logoSwitcher;
    private SignInModel mSignInModel;

    /**
     * Written on the Timer thread and read in runnables on the UI thread, so volatile makes each
     * side see the other's latest value.
     */
    private volatile short animationPosition;
    /**
     * Set once the logo animation has been posted, so later focus gains do not replay it.
     */
    private boolean isAnimationPlayed;

    private IntentFilter filter = new IntentFilter();
    private FirebaseAnalytics mTracker;

    /**
     * Triggers sign-in on the broadcast only when an email has been typed; startSignIn still
     * validates both fields before anything is sent.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("tr", "onReceive");

            if (!TextUtils.isEmpty(mEmail.getText().toString())) {
                startSignIn();
            }
        }
    };

    /**
     * Frames of the logo animation, shown in order every 500 ms by startAnimation; the length of
     * this array decides when the timer stops and moveLogo runs.
     */
    private int[] childFaceAnimationRes = {R.drawable.child_face1,
            R.drawable.child_face2,
            R.drawable.child_face3,
            R.drawable.child_face4,
            R.drawable.child_face5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter.addAction(GSM_TOCKEN_RECEIVED);
        // The locale is applied before setContentView so the inflated layout picks up strings in
        // the saved language.
        App.setLocale(this, App.getLanguage(this), false);
        // With a stored token this starts MainActivity and calls finish(), but onCreate keeps
        // going, so the views and model below are still initialized.
        checkSignIn();
        setContentView(R.layout.activity_sign_in);
        initControls();
        initSignInModel();
        mTracker = ((App) getApplication()).getDefaultTracker();
        // Holding four fingers for more than five seconds opens the backend chooser
        getWindow().getDecorView().findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            private long fourFingerDownTime = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match
                // whichever finger caused them.
                switch (action & MotionEvent.ACTION_MASK) {
                    // During POINTER_UP the count still includes the finger being lifted. With
                    // four fingers down at 0 ms and one lifted at 6000 ms, the count is 4, so the
                    // time is kept, 6000 > 5000 passes, and the chooser opens; lifting the next
                    // finger gives a count of 3 and resets the time.
                    case MotionEvent.ACTION_POINTER_UP:
                        if (event.getPointerCount() < 4) {
                            fourFingerDownTime = -1;
                        }
                        if (System.currentTimeMillis() - fourFingerDownTime > 5000 && fourFingerDownTime != -1) {
                            startActivity(new Intent(SignInActivity.this, ChooseBackendActivity.class));
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() == 4) {
                            fourFingerDownTime = System.currentTimeMillis();
                        }
                }
                // Returning true consumes every touch on the content view, so later events of the
                // gesture keep arriving here.
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; the returned value of initAnimation is not kept, so the visible
        // sequence comes from onWindowFocusChanged.
        initAnimation();
    }

    private void checkSignIn() {
        if (RealmHelper.getToken() != null)
            startMainActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setCurrentScreen(this, "SignInActivity", this.getClass().getSimpleName());
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Reuses a worker fragment the fragment manager already holds, for example after recreation,
     * so the same SignInModel, and any sign-in in progress, survives. getSignInModel is called on
     * the instance itself, so the commit being asynchronous does not matter.
     */
    private void initSignInModel() {
        final FragmentManager fm = getSupportFragmentManager();
        SignInWorkerFragment workerFragment = (SignInWorkerFragment) fm.findFragmentByTag(TAG_WORKER);
        if (workerFragment == null) { // first time
            workerFragment = new SignInWorkerFragment();
            fm.beginTransaction().add(workerFragment, TAG_WORKER).commit();
        }
        mSignInModel = workerFragment.getSignInModel();
        mSignInModel.registerObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is always removed so the model never calls back into a destroyed activity.
        // The sign-in is stopped only when really finishing, so a configuration change lets the
        // new instance pick up the running request.
        mSignInModel.unregisterObserver(this);
        if (isFinishing()) {
            mSignInModel.stopSignIn();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !isAnimationPlayed) {
            // Posting to the switcher's queue delays the animation until its layout has run,
            // because moveLogo depends on measured sizes and screen positions.
            logoSwitcher.post(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            });
            isAnimationPlayed = true;
        }

    }

    private void initControls() {
        mEmail = findViewById(R.id.email);
        mPassword = findViewById(R.id.password);
        mPassword.setOnEditorActionListener(mEditorActionListener);
        mControls = findViewById(R.id.controls);
        logoSwitcher = findViewById(R.id.logo);

        mForgotPassword = findViewById(R.id.forgot_password);
        mForgotPassword.setPaintFlags(mForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mForgotPassword.setOnClickListener(mClickListener);
        mSignUp = findViewById(R.id.sign_up);
        mSignUp.setPaintFlags(mSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mSignUp.setOnClickListener(mClickListener);
        mSignIn = findViewById(R.id.sign_in);
        mSignIn.setOnClickListener(mClickListener);

        mProgressView = findViewById(R.id.progress_view);

        // The factory supplies the two ImageViews the switcher alternates between when
        // setImageResource is called.
        logoSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return new ImageView(SignInActivity.this);
            }
        });
    }

    private void initAnimation() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mControls.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void startAnimation() {
        // The first frame appears at once; the timer then shows frames 1 to 4 at 500 ms, 1000 ms,
        // 1500 ms and 2000 ms. At 2500 ms the position reaches 5, the array length, so the timer
        // stops and moveLogo runs.
        logoSwitcher.setImageResource(childFaceAnimationRes[0]);
        animationPosition = 0;

        final Timer animTimer = new Timer();
        animTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                animationPosition++;
                if (animationPosition < childFaceAnimationRes.length) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This re-checks the bound because the timer may advance the position
                            // again before this runnable runs; one read serves check and index.
                            short position = animationPosition;
                            if (position < childFaceAnimationRes.length)
                                logoSwitcher.setImageResource(childFaceAnimationRes[position]);
                        }
                    });
                } else {
                    // cancel ends the timer thread from inside its own task; moveLogo is sent to
                    // the UI thread because it touches views.
                    animTimer.cancel();
                    animTimer.purge();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moveLogo();
                        }
                    });
                }
            }
        }, 500, 500);
    }

    private void moveLogo() {
        RelativeLayout mainView = findViewById(R.id.sign_in_activity);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // y is the screen height the root layout does not cover, such as the status bar. With a
        // 1920 px screen and an 1848 px layout, y is 72.
        int y = displaymetrics.heightPixels - mainView.getMeasuredHeight();
        int[] location = new int[2];
        logoSwitcher.getLocationOnScreen(location);

        // Integer division gives the target offset. With a 400 px logo at screen y 700, the offset
        // is 480 - 100 - 72 - 700 = -392, so the logo moves up.
        ObjectAnimator logoAnimator = ObjectAnimator.ofFloat(logoSwitcher, View.TRANSLATION_Y, displaymetrics.heightPixels / 4 - logoSwitcher.getMeasuredHeight() / 4 - y - location[1]);
        logoAnimator.setDuration(1500);

        ObjectAnimator controlsAnim = ObjectAnimator.ofFloat(mControls, View.ALPHA, 0f, 1f);
        controlsAnim.setDuration(2000);
        controlsAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The controls become visible only as their fade starts, which is after the 1500
                // ms logo move, so they cannot be tapped during it.
                mControls.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // The 2000 ms fade of the controls starts only after the logo move ends.
        animatorSet.play(logoAnimator).before(controlsAnim);

        animatorSet.start();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sign_in:
                    startSignIn();
                    break;
                case R.id.forgot_password:
                    startForgotPassword();
                    break;
                case R.id.sign_up:
                    startSignUp();
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // The Send action on the password keyboard works like pressing the sign-in button;
            // other actions are left unhandled for the default behavior.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                startSignIn();
                handled = true;
            }
            return handled;
        }
    };

    private void startSignIn() {
        hideKeyboard();
        if (isValidateEmailPassword()) {
            // The app's versionName goes with the credentials. If the package lookup fails, the
            // fixed literal is sent instead.
            String version = "";
            PackageManager manager = getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "Beta 2";
                e.printStackTrace();
            }
            mSignInModel.signIn(getApplicationContext(), mEmail.getText().toString(), mPassword.getText().toString(), "4", version);
        }
    }

    private boolean isValidateEmailPassword() {
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();

        boolean result = false;
        // The email is checked first, so when both fields are bad only the email error is shown.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showMessage(R.string.error_email_incorrect);
        } else if (TextUtils.isEmpty(password)) {
            showMessage(R.string.error_empty_password);
        } else {
            result = true;
        }
        return result;
    }

    private void startForgotPassword() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    private void startSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSignInStarted(SignInModel signInModel) {
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSignInSucceeded(SignInModel signInModel) {
        mProgressView.setVisibility(View.GONE);
        startMainActivity();
    }

    /**
     * Only NETWORK and BAD_DATA show a toast; any other error just hides the progress view.
     */
    @Override
    public void onSignInFailed(SignInModel signInModel) {
        mProgressView.setVisibility(View.GONE);
        switch (signInModel.getError()) {
            case NETWORK:
                showMessage(R.string.error_network);
                break;
            case BAD_DATA:
                showMessage(R.string.error_login_credentials);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startMainActivity() {
        // The stored language is the default. The account's language replaces it only when valueOf
        // parses it; any exception, for a missing account or an unknown name, keeps the default.
        App.SUPPORTED_LANGUAGES language = App.getLanguage(this);
        try {
            language = App.SUPPORTED_LANGUAGES.valueOf(RealmHelper.getAccount().getLanguage());
            Log.d("language", "" + language);
        } catch (Exception e) {
            e.printStackTrace();
        }
        App.setLocale(this, language, false);
        App.saveLanguage(this, language);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Clearing the task makes MainActivity the only screen, so Back does not return to
        // sign-in; finish() also ends this instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showMessage(int messageRes) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

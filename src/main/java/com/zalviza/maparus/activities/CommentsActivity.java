/*
 * Shows a comments string passed in the intent, in a light font, under a toolbar with a back arrow
 * and the shared main menu. The layout comes from getLayout, and mTracker logs the screen each
 * time it resumes.
 */
package com.zalviza.maparus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.utils.FontUtils;

public class CommentsActivity extends BaseActivity {

    public static final String EXTRA_COMMENTS = "extra_comments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleToolbar(R.string.title_comments);

        String comments = getIntent().getStringExtra(EXTRA_COMMENTS);

        TextView commentsView = findViewById(R.id.comments);
        commentsView.setText(comments);
        commentsView.setTypeface(FontUtils.getExistenceLightFont(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from ProfileActivity logs the screen again.
        mTracker.setCurrentScreen(this, "CommentsActivity", getClass().getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Profile opens ProfileActivity, sign-out calls signOut and the home arrow acts like Back;
        // any other item falls through to the superclass.
        switch (id) {
            case R.id.profile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case R.id.sign_out:
                signOut();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_comments;
    }

    @Override
    protected boolean isShowBackArrow() {
        return true;
    }
}

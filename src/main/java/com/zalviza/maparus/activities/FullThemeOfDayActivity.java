package com.zalviza.maparus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.utils.FontUtils;

/**
 * Shows the full theme-of-day text in upper case, with links made clickable.
 */
public class FullThemeOfDayActivity extends BaseActivity {

    public static final String EXTRA_FULL_THEME_OF_DAY = "extra_full_theme_of";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleToolbar(R.string.title_full_theme_of_day);

        String fullThemeOfDay = getIntent().getStringExtra(EXTRA_FULL_THEME_OF_DAY);

        TextView theme = findViewById(R.id.full_theme_of_day);
        // The text is shown upper-cased in the default locale, but kept as given underneath.
        theme.setText(fullThemeOfDay);
        theme.setAllCaps(true);
        theme.setTypeface(FontUtils.getExistenceLightFont(this));
        // The movement method lets taps open link spans. Linkify then builds those spans from the
        // text as given, so links keep their case, turning web addresses, emails and phone
        // numbers into links.
        theme.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(theme, Linkify.ALL);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setCurrentScreen(this, "FullThemeOfDayActivity", getClass().getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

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
        return R.layout.activity_full_theme_of_day;
    }

    @Override
    protected boolean isShowBackArrow() {
        return true;
    }
}

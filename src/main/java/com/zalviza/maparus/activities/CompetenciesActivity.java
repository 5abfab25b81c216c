/*
 * Shows the competencies stored for one child on one date, either the positive or the negative set
 * as the intent chooses. onCreate reads the child id, date and flag, fetches the list from
 * RealmHelper, then puts a header with a matching icon and the item count above a ListView backed
 * by CompetenciesAdapter. The flag also picks the toolbar title.
 */
package com.zalviza.maparus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.adapter.CompetenciesAdapter;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.network.model.response.acitvity.Competencies;
import com.zalviza.maparus.utils.FontUtils;

import java.util.List;

import org.joda.time.DateTime;

public class CompetenciesActivity extends BaseActivity {

    public static final String EXTRA_CHILD_PK = "extra_child_pk";
    public static final String EXTRA_DATE = "extra_date";
    public static final String EXTRA_IS_POSITIVE = "extra_is_positive";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing child id becomes -1, and a missing flag means false, so the screen then falls
        // back to the negative set.
        long childId = getIntent().getLongExtra(EXTRA_CHILD_PK, -1);
        // The date arrives as a serialized DateTime and is cast back.
        DateTime dateTime = (DateTime) getIntent().getSerializableExtra(EXTRA_DATE);
        boolean positive = getIntent().getBooleanExtra(EXTRA_IS_POSITIVE, false);

        List<Competencies> competencies = RealmHelper.getCompetencies(childId, dateTime, positive);

        ListView listView = findViewById(android.R.id.list);

        View headerView = getLayoutInflater().inflate(R.layout.header_competencies, null);
        TextView textViewHeader = headerView.findViewById(R.id.competencies);

        textViewHeader.setTypeface(FontUtils.getExistenceLightFont(this));

        // The icon sits left of the count, ic_positive for the positive set and ic_negative
        // otherwise; the zeros mean no top, right or bottom drawable.
        textViewHeader.setCompoundDrawablesWithIntrinsicBounds(
                positive ? R.drawable.ic_positive : R.drawable.ic_negative,
                0,
                0,
                0
        );
        // The header shows the list size, so three fetched items read "3".
        textViewHeader.setText(String.valueOf(competencies.size()));

        // Passing false makes the header row not selectable; it is added before setAdapter, which
        // older Android versions require.
        listView.addHeaderView(headerView, null, false);

        CompetenciesAdapter adapter = new CompetenciesAdapter(this, competencies, positive);

        listView.setAdapter(adapter);

        setTitleToolbar(positive ? R.string.title_positive_competencies : R.string.title_negative_competencies);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setCurrentScreen(this, "CompetenciesActivity", getClass().getSimpleName());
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
        return R.layout.activity_competencies;
    }

    @Override
    protected boolean isShowBackArrow() {
        return true;
    }
}

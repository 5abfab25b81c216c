/*
 * Shows one competence from the analysis, loaded from Realm by the id passed in the intent. A
 * header with the competence name and its percentage sits above a list whose rows come from
 * AnalysisDetailsCompetenceAdapter. The toolbar menu offers back, profile and sign-out, and
 * sign-out goes through BaseActivity.signOut.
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
import com.zalviza.maparus.adapter.AnalysisDetailsCompetenceAdapter;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.network.model.response.analysis.AnalysisCompetence;
import com.zalviza.maparus.utils.FontUtils;
import com.zalviza.maparus.views.PercentageView;

public class AnalysisDetailsActivity extends BaseActivity
{
	public static final String EXTRA_COMPETENCE_ID = "extra_competence_id";

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitleToolbar(R.string.title_analysis_details);
		// The caller must put the id under EXTRA_COMPETENCE_ID, since the lookup uses it as given.
		AnalysisCompetence analysisCompetence = RealmHelper.getAnalysisCompetence(getIntent().getStringExtra(EXTRA_COMPETENCE_ID));
		// Inflated with no parent; the view is attached only when addHeaderView adds it to the
		// list.
		View header = getLayoutInflater().inflate(R.layout.header_competence_details, null);
		TextView competence = header.findViewById(R.id.label_competence);
		competence.setText(analysisCompetence.getName());
		competence.setTypeface(FontUtils.getExistenceLightFont(this));
		PercentageView percentageView = header.findViewById(R.id.percentage_competence);
		percentageView.setPercentage(analysisCompetence.getPercentage());
		AnalysisDetailsCompetenceAdapter adapter = new AnalysisDetailsCompetenceAdapter(this, analysisCompetence);
		ListView competenceGrid = findViewById(R.id.competencies_details_grid);
		// The header is added before setAdapter, which older ListView versions require; the false
		// argument makes the header unselectable.
		competenceGrid.addHeaderView(header, null, false);
		competenceGrid.setAdapter(adapter);
	}

	@Override
	protected boolean isShowBackArrow ()
	{
		return true;
	}

	@Override
	protected int getLayout ()
	{
		return R.layout.activity_analysis_detatils;
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		// Reports the screen to Firebase Analytics on every resume; mTracker is set in
		// BaseActivity.onCreate.
		mTracker.setCurrentScreen(this, "AnalysisDetailsActivity", getClass().getSimpleName());
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		// Handled items return true so they are not passed on; anything else goes to the
		// superclass.
		switch(item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.profile:
				startActivity(new Intent(this, ProfileActivity.class));
				return true;
			case R.id.sign_out:
				signOut();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}

/*
 * Common base for the app's activities. onCreate sets the layout given by getLayout, builds the
 * toolbar and takes the analytics tracker from the App instance. attachBaseContext runs before
 * onCreate and wraps the context in the locale of the language that App.getLanguage returns.
 * Subclasses supply getLayout and isShowBackArrow, and their layouts must contain views with the
 * ids toolbar and title_toolbar. signOut calls RealmHelper.signOut, logs out on a background
 * thread and restarts at the sign-in screen.
 */
package com.zalviza.maparus.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.utils.FontUtils;
import com.zalviza.maparus.views.ContextWrapper;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity
{

	private TextView mTitle;
	public FirebaseAnalytics mTracker;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The content view must be set before initToolbar, which looks up the toolbar views in
		// that layout.
		setContentView(getLayout());
		initToolbar();

		App application = (App) getApplication();
		// mTracker is null until this point, so subclasses can use it only after calling
		// super.onCreate.
		mTracker = application.getDefaultTracker();
	}

	@Override
	protected void attachBaseContext (Context newBase)
	{
		// The locale is built from the toString of whatever App.getLanguage returns.
		Locale locale = new Locale(App.getLanguage(newBase).toString());
		ContextWrapper wrapped = ContextWrapper.wrap(newBase, locale);
		super.attachBaseContext(wrapped);
	}

	protected abstract int getLayout ();

	protected abstract boolean isShowBackArrow ();

	protected void initToolbar ()
	{
		Toolbar toolbar = findViewById(R.id.toolbar);
		if(isShowBackArrow())
		{
			toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
		}

		setSupportActionBar(toolbar);
		// Hides the action bar's own title; title text goes to the title_toolbar TextView instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mTitle = findViewById(R.id.title_toolbar);
		mTitle.setTypeface(FontUtils.getExistenceLightFont(this));
	}

	/**
	 * Both title setters need initToolbar to have run first, since mTitle is null before then.
	 */
	public void setTitleToolbar (int resourceId)
	{
		mTitle.setText(getString(resourceId));
	}

	public void setTitleToolbar (String title)
	{
		// A null title becomes an empty string, so the text view is cleared.
		if(title == null)
		{
			title = "";
		}
		mTitle.setText(title);
	}

	public void showToolbar (boolean show)
	{
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public CharSequence getTitleToolbar ()
	{
		return mTitle.getText();
	}

	public TextView getTitleTextView ()
	{
		return mTitle;
	}

	protected void signOut ()
	{
		RealmHelper.signOut();

		// Logout runs beside the navigation below; the sign-in screen starts without waiting for
		// it.
		new Thread(new Runnable()
		{
			@Override
			public void run ()
			{
				// Any Throwable from the logout call is caught and printed, so a failure ends only
				// this thread.
				try
				{
					RestClient.getInstance().logout(getApplicationContext());
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}).start();

		Intent intent = new Intent(this, SignInActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back on the
		// sign-in screen cannot return to this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}

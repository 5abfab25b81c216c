/*
 * Shows a child's analysis report for a fixed 30-day period: food, outdoor and sleep averages,
 * plus one tappable row for each competence. The host MainActivity supplies a shared
 * AnalysisReportModel, and the fragment registers as its observer. Downloads start when the view
 * is created and on each swipe refresh. Whether a download succeeds or fails, the callbacks hide
 * the progress indicators and call bindInfo, which reads the report for the current period through
 * RealmHelper rather than from the callback. The observer is removed and the download stopped when
 * the view is destroyed.
 */
package com.zalviza.maparus.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalviza.maparus.R;
import com.zalviza.maparus.activities.AnalysisDetailsActivity;
import com.zalviza.maparus.activities.MainActivity;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.enumerable.AnalysisPeriod;
import com.zalviza.maparus.model.AnalysisReportModel;
import com.zalviza.maparus.network.model.response.analysis.AnalysisCompetence;
import com.zalviza.maparus.network.model.response.analysis.AnalysisReportResponse;
import com.zalviza.maparus.utils.FontUtils;
import com.zalviza.maparus.views.PercentageView;

import io.realm.RealmResults;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class AnalysisFragment extends Fragment implements AnalysisReportModel.Observer {

    /**
     * Owned by MainActivity, so the fragment only registers and unregisters with it and never
     * creates one.
     */
    private AnalysisReportModel mModel;

    private TextView mFoodValue;
    private TextView mFoodUnits;
    private TextView mActivityValue;
    private TextView mActivityUnits;
    private TextView mSleepValue;
    private TextView mSleepUnits;

    private LinearLayout inflateLayout;
    private View mBlockProgress;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout layoutFood;
    private LinearLayout layoutSleep;
    private LinearLayout layoutOutdoors;

    /**
     * Key for both the download request and the RealmHelper lookup in bindInfo, so the two stay on
     * the same period.
     */
    private AnalysisPeriod mCurrentPeriod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_analysis, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getContext();

        Typeface lightFont = FontUtils.getExistenceLightFont(context);

        mFoodValue = view.findViewById(R.id.food_value);
        mFoodValue.setTypeface(lightFont);
        mFoodUnits = view.findViewById(R.id.food_units);
        mFoodUnits.setTypeface(lightFont);
        mActivityValue = view.findViewById(R.id.activity_value);
        mActivityValue.setTypeface(lightFont);
        mActivityUnits = view.findViewById(R.id.activity_units);
        mActivityUnits.setTypeface(lightFont);
        mSleepValue = view.findViewById(R.id.sleep_value);
        mSleepValue.setTypeface(lightFont);
        mSleepUnits = view.findViewById(R.id.sleep_units);
        mSleepUnits.setTypeface(lightFont);
        inflateLayout = view.findViewById(R.id.inflate_list);
        mBlockProgress = view.findViewById(R.id.block_progress);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        layoutFood = view.findViewById(R.id.food_activity);
        layoutOutdoors = view.findViewById(R.id.outdoors_activity);
        layoutSleep = view.findViewById(R.id.sleep_activity);

        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            startDownloadReport();
        });

        // The cast requires the host to be MainActivity.
        MainActivity activity = (MainActivity) getActivity();

        mModel = activity.getAnalysisReportModel();
        // Registering before the first download call lets onDownloadStarted reach this fragment
        // for that first request.
        mModel.registerObserver(this);

        mCurrentPeriod = AnalysisPeriod.DAYS_30;
        startDownloadReport();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Stopping the download and then unregistering keeps the model's callbacks from touching
        // views that are being released.
        mModel.stopDownload();
        mModel.unregisterObserver(this);

        super.onDestroyView();
    }

    private void startDownloadReport() {
        long childPK = getChildPK();
        mModel.download(childPK, mCurrentPeriod);
    }

    private long getChildPK() {
        return RealmHelper.getSelectedChildPK();
    }

    /**
     * An average of 0 hides its whole block instead of showing a zero. A null response only resets
     * texts to placeholders and hides the competence list, leaving the three blocks' visibility as
     * it was.
     */
    private void bindInfo() {
        AnalysisReportResponse response = RealmHelper.getAnalysisReportResponse(mCurrentPeriod);

        if (response != null) {
            if (response.getFoodAvg() != 0) {
                layoutFood.setVisibility(View.VISIBLE);
                mFoodValue.setText(String.valueOf(response.getFoodAvg()));
                mFoodUnits.setText(R.string.percent);
            } else
                layoutFood.setVisibility(View.GONE);

            if (response.getOutDoorsAvg() != 0) {
                layoutOutdoors.setVisibility(View.VISIBLE);
                formattingTime(response.getOutDoorsAvg(), mActivityValue, mActivityUnits);
            } else
                layoutOutdoors.setVisibility(View.GONE);

            if (response.getSleepAvg() != 0) {
                layoutSleep.setVisibility(View.VISIBLE);
                formattingTime(response.getSleepAvg(), mSleepValue, mSleepUnits);
            } else
                layoutSleep.setVisibility(View.GONE);

            RealmResults<AnalysisCompetence> competences = response.getCompetencies().where().findAll();
            // Cleared first so that repeated binds after refreshes replace the rows instead of
            // appending duplicates.
            inflateLayout.removeAllViews();
            inflateLayout.setVisibility(competences.size() > 0 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < competences.size(); i++) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.item_analysis_competence, inflateLayout, false);
                // Held as a final local so each row's click listener opens details for its own
                // competence id.
                final AnalysisCompetence competence = competences.get(i);
                ViewHolder holder = new ViewHolder(view, FontUtils.getExistenceLightFont(getActivity()));
                holder.label.setText(competence.getName());
                holder.percentageView.setPercentage(competence.getPercentage());
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), AnalysisDetailsActivity.class);
                    intent.putExtra("extra_competence_id", competence.getId());
                    startActivity(intent);
                });
                inflateLayout.addView(view);
            }

        } else {
            disableInfo();
        }
    }

    // Durations are in minutes; an hour or more is shown as H:MM
    private void formattingTime(int duration, TextView textView, TextView textUnit) {
        String textValue;
        String textValueUnit;
        if (duration >= 60) {
            Period period = Period.minutes(duration);
            PeriodFormatter periodFormatter =
                    new PeriodFormatterBuilder()
                            .appendHours()
                            .appendSeparator(":")
                            .printZeroAlways()
                            .minimumPrintedDigits(2)
                            .appendMinutes()
                            .toFormatter();

            textValue = periodFormatter.print(period.normalizedStandard());
            textValueUnit = getString(R.string.units_time_hour_minute);
        } else {
            textValue = String.valueOf(duration);
            textValueUnit = getString(R.string.units_minute);
        }

        textView.setText(textValue);
        textUnit.setText(textValueUnit);
    }

    @Override
    public void onDownloadStarted(AnalysisReportModel model) {
        // During a swipe refresh the swipe spinner is already showing, so the blocking overlay is
        // shown only for downloads that started another way.
        if (!mSwipeRefreshLayout.isRefreshing())
            mBlockProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadSucceeded(AnalysisReportModel model) {
        mSwipeRefreshLayout.setRefreshing(false);
        mBlockProgress.setVisibility(View.GONE);
        bindInfo();
    }

    @Override
    public void onDownloadFailed(AnalysisReportModel model) {
        mSwipeRefreshLayout.setRefreshing(false);
        mBlockProgress.setVisibility(View.GONE);
        bindInfo();
    }

    private void disableInfo() {
        mFoodValue.setText(R.string.empty_value_activity);
        mFoodUnits.setText("");
        mActivityValue.setText(R.string.empty_value_activity);
        mActivityUnits.setText("");
        mSleepValue.setText(R.string.empty_value_activity);
        mSleepUnits.setText("");
        inflateLayout.setVisibility(View.GONE);
    }

    /**
     * One holder per inflated competence row, built once in bindInfo and not recycled.
     */
    private static class ViewHolder {
        TextView label;
        PercentageView percentageView;

        public ViewHolder(View view, Typeface typeface) {
            label = view.findViewById(R.id.label_competence);
            label.setTypeface(typeface);
            percentageView = view.findViewById(R.id.percentage_competence);
        }
    }

}

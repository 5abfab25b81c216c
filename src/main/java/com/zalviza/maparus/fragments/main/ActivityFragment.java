/*
 * Shows one day's activity record for the selected child: food, outdoor time, sleep, the theme of
 * the day, positive competencies, a comment and a photo grid. A horizontal calendar wheel picks
 * the date. Moving it, pulling to refresh or a local "DataUpdated" broadcast asks the shared
 * ActivityModel to download that day. The model reports back through started, succeeded and
 * failed. Those callbacks read the stored record from RealmHelper and bind it, or clear the
 * screen. Clicks on the cells open detail screens, passing the selected date and child key as
 * extras.
 */
package com.zalviza.maparus.fragments.main;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelHorizontalView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.activities.CommentsActivity;
import com.zalviza.maparus.activities.CompetenciesActivity;
import com.zalviza.maparus.activities.FoodActivity;
import com.zalviza.maparus.activities.FullThemeOfDayActivity;
import com.zalviza.maparus.activities.MainActivity;
import com.zalviza.maparus.activities.PhotosListActivity;
import com.zalviza.maparus.adapter.CalendarAdapter;
import com.zalviza.maparus.adapter.PhotoActivityAdapter;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.model.ActivityModel;
import com.zalviza.maparus.network.model.response.acitvity.ActivityDayResponse;
import com.zalviza.maparus.network.model.response.acitvity.Competencies;
import com.zalviza.maparus.network.model.response.photo.PhotoActivity;
import com.zalviza.maparus.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Acts as the ActivityModel observer for download progress and as the photo adapter's click
 * handler.
 */
public class ActivityFragment extends Fragment implements ActivityModel.Observer,
        PhotoActivityAdapter.OnItemClick {

    /**
     * Saved-state keys for the wheel position and for whether the selected day had finished
     * downloading.
     */
    private static final String EXTRA_INDEX_CALENDAR = "extra_index_calendar";
    private static final String EXTRA_IS_DATE_DOWNLOADING = "extra_is_date_downloading";

    /**
     * Shared with MainActivity and the same instance across view recreation. It is registered in
     * onViewCreated and unregistered in onDestroyView.
     */
    private ActivityModel mModel;

    private PhotoActivityAdapter mPhotoActivityAdapter;
    private GridView mGridView;

    private View mShowFullTheme;

    private TextView mTheme;
    private TextView mFoodValue;
    private TextView mFoodUnits;
    private TextView mActivityValue;
    private TextView mActivityUnits;
    private TextView mSleepValue;
    private TextView mSleepUnits;
    private TextView mComments;

    private View mBlockProgress;
    private View mThemeBlock;

    private LinearLayout layoutData;
    private LinearLayout layoutFood;
    private LinearLayout layoutSleep;
    private LinearLayout layoutOutdors;

    private View mSeparatorBetweenCompetenciesComments;
    private View mBlockCompetencies;
    private Button mPositiveCompetencies;
    private View mBlockComments;
    private TextView itemNoData;

    private CalendarAdapter mCalendarAdapter;
    private WheelHorizontalView mWheelHorizontalView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ScrollView scrollView;

    /**
     * True only between a succeeded callback and the next started callback. After recreation, true
     * lets onViewCreated bind from local storage instead of downloading again.
     */
    private boolean mIsDateDownloaded;

    /**
     * Any local broadcast with the action "DataUpdated" reloads whatever day the wheel currently
     * shows.
     */
    private BroadcastReceiver dataUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startDownloadInfoDay();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered here and removed in onDestroy, so it outlives view
        // recreation. Because of that, startDownloadInfoDay can run while no view exists.
        IntentFilter intentFilter = new IntentFilter("DataUpdated");

        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataUpdatedReceiver,
                    intentFilter);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataUpdatedReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reads the wheel, so this relies on onViewCreated having already run.
        outState.putInt(EXTRA_INDEX_CALENDAR, mWheelHorizontalView.getCurrentItem());
        outState.putBoolean(EXTRA_IS_DATE_DOWNLOADING, mIsDateDownloaded);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // -1 marks "no saved position", so the fallback below picks today's index.
        int currentIndex = -1;

        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(EXTRA_INDEX_CALENDAR, -1);
            mIsDateDownloaded = savedInstanceState.getBoolean(EXTRA_IS_DATE_DOWNLOADING, false);
        }

        scrollView = view.findViewById(R.id.scroll_view);

        itemNoData = view.findViewById(R.id.item_no_data);
        layoutData = view.findViewById(R.id.item_data);

        layoutFood = view.findViewById(R.id.food_activity);
        layoutSleep = view.findViewById(R.id.sleep_activity);
        layoutOutdors = view.findViewById(R.id.outdors_activity);

        Typeface typeface = FontUtils.getExistenceLightFont(getActivity());

        itemNoData.setTypeface(typeface);
        itemNoData.setText(getActivity().getResources().getString(R.string.no_data));

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting refreshing before the download lets started() see it and skip the
                // full-screen progress block.
                mSwipeRefreshLayout.setRefreshing(true);
                startDownloadInfoDay();
            }
        });

        // The host must be MainActivity, because the model lives there and survives this
        // fragment's views.
        mModel = ((MainActivity) getActivity()).getActivityModel();
        mModel.registerObserver(this);

        mBlockProgress = view.findViewById(R.id.block_progress);

        mGridView = view.findViewById(R.id.photo_grid);

        mPhotoActivityAdapter = new PhotoActivityAdapter(getActivity(), this);
        mGridView.setAdapter(mPhotoActivityAdapter);

        mWheelHorizontalView = view.findViewById(R.id.calendar);
        mCalendarAdapter = new CalendarAdapter(getActivity());

        mWheelHorizontalView.setViewAdapter(mCalendarAdapter);

        // Index priority: the saved index, else today's index from the adapter. A nonzero model
        // index then overrides both, so a model value of 0 counts as unset. Example: saved 5 and
        // model 12 gives 12; saved 5 and model 0 gives 5.
        if (currentIndex == -1) currentIndex = mCalendarAdapter.getCurrentDateIndex();

        if (mModel.getCurrentItem() != 0) currentIndex = mModel.getCurrentItem();

        mWheelHorizontalView.setCurrentItem(currentIndex);
        // Keeps the adapter's highlighted cell in step with the wheel position.
        mCalendarAdapter.setSelectedIndex(currentIndex);

        mWheelHorizontalView.addScrollingListener(mWheelScrollListener);
        mWheelHorizontalView.addClickingListener(mWheelClickedListener);

        Typeface themeTypeface = FontUtils.getExistenceLightFont(getContext());

        View nextDay = view.findViewById(R.id.next_day);
        nextDay.setOnClickListener(mClickListener);

        View prevDay = view.findViewById(R.id.prev_day);
        prevDay.setOnClickListener(mClickListener);

        mThemeBlock = view.findViewById(R.id.block_of_theme_day);
        mThemeBlock.setOnClickListener(mClickListener);

        mTheme = view.findViewById(R.id.theme_of_the_day);
        mTheme.setTypeface(themeTypeface);

        TextView labelTheme = view.findViewById(R.id.label_theme_of_day);
        labelTheme.setTypeface(themeTypeface);

        mShowFullTheme = view.findViewById(R.id.show_full_theme_of_day);

        View foodActivity = view.findViewById(R.id.food_activity);
        foodActivity.setOnClickListener(mClickListener);

        mFoodValue = view.findViewById(R.id.food_value);
        mFoodValue.setTypeface(themeTypeface);

        mFoodUnits = view.findViewById(R.id.food_units);
        mFoodUnits.setTypeface(themeTypeface);

        mActivityValue = view.findViewById(R.id.activity_value);
        mActivityValue.setTypeface(themeTypeface);

        mActivityUnits = view.findViewById(R.id.activity_units);
        mActivityUnits.setTypeface(themeTypeface);

        mSleepValue = view.findViewById(R.id.sleep_value);
        mSleepValue.setTypeface(themeTypeface);

        mSleepUnits = view.findViewById(R.id.sleep_units);
        mSleepUnits.setTypeface(themeTypeface);

        mBlockCompetencies = view.findViewById(R.id.block_competencies);

        mPositiveCompetencies = view.findViewById(R.id.positive_competencies);
        mPositiveCompetencies.setTypeface(themeTypeface);
        mPositiveCompetencies.setOnClickListener(mClickListener);

        TextView labelComment = view.findViewById(R.id.label_comment);
        labelComment.setTypeface(themeTypeface);

        mSeparatorBetweenCompetenciesComments =
                view.findViewById(R.id.separator_between_competencies_comments);
        mBlockComments = view.findViewById(R.id.block_comments);
        mBlockComments.setOnClickListener(mClickListener);

        mComments = view.findViewById(R.id.comment);
        mComments.setTypeface(themeTypeface);

        // If the last download had finished, the stored record is shown without a network call.
        // Otherwise the selected day is fetched again.
        if (mIsDateDownloaded) bindInfo(RealmHelper.getActivityDay(getChildPK(), getSelectedDateTime()));
        else startDownloadInfoDay();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Stops model callbacks from reaching views that are being destroyed.
        mModel.unregisterObserver(this);
    }

    /**
     * Reads the child key and the date at call time. The results arrive later through started,
     * succeeded or failed.
     */
    private void startDownloadInfoDay() {

        long pkChild = getChildPK();
        DateTime selectedDate = getSelectedDateTime();

        mModel.startDownloadActivity(pkChild, selectedDate);
    }

    private void showFullThemeOfDay() {
        // Opens the full-text screen only when the theme text is cut off with an ellipsis.
        // Otherwise a tap does nothing.
        if (isEllipsized(mTheme.getLayout())) {
            Intent intent = new Intent(getActivity(), FullThemeOfDayActivity.class);
            intent.putExtra("extra_full_theme_of", mTheme.getText().toString());

            getActivity().startActivity(intent);
        }
    }

    /**
     * Looks up the local record for the current child and wheel date. It may return null, which
     * each caller checks.
     */
    private ActivityDayResponse getCurrentActivityResponse() {
        return RealmHelper.getActivityDay(getChildPK(), getSelectedDateTime());
    }

    private long getChildPK() {
        return RealmHelper.getSelectedChildPK();
    }

    private DateTime getSelectedDateTime() {
        // The wheel index maps to a date through the calendar adapter, so both must use the same
        // item list.
        return mCalendarAdapter.getItemValue(mWheelHorizontalView.getCurrentItem());
    }

    private void openFoodActivity() {

        // A food value equal to the empty-value placeholder set by disableInfo means there is no
        // data, so nothing opens.
        if (!getString(R.string.empty_value_activity)
                .equalsIgnoreCase(mFoodValue.getText().toString())) {

            Intent intent = new Intent(getActivity(), FoodActivity.class);
            intent.putExtra("extra_date", mCalendarAdapter
                    .getItemValue(mWheelHorizontalView.getCurrentItem()));
            intent.putExtra("extra_child_pk", getChildPK());

            startActivity(intent);
        }
    }

    private void openMenuActivity() {

        // Same screen as openFoodActivity, plus the extra_menu extra.
        Intent intent = new Intent(getActivity(), FoodActivity.class);
        intent.putExtra("extra_date", mCalendarAdapter
                .getItemValue(mWheelHorizontalView.getCurrentItem()));
        intent.putExtra("extra_child_pk", getChildPK());
        intent.putExtra("extra_menu", getResources().getString(R.string.menu));

        startActivity(intent);
    }

    private void openComments() {

        ActivityDayResponse activityDayResponse = getCurrentActivityResponse();

        // Without a stored record for the day there is no comment to show, so the tap is ignored.
        if (activityDayResponse != null) {

            String comment = activityDayResponse.getComment();

            Intent intent = new Intent(getActivity(), CommentsActivity.class);
            intent.putExtra("extra_comments", comment);

            startActivity(intent);
        }
    }

    private void openPositiveCompetencies() {

        // The button text is the positive-competency count that bindInfo writes. Only a count
        // above zero opens the list.
        String positiveTextNumber = mPositiveCompetencies.getText().toString();

        if (TextUtils.isDigitsOnly(positiveTextNumber) && Integer.valueOf(positiveTextNumber) > 0) {

            Intent intent = new Intent(getActivity(), CompetenciesActivity.class);
            intent.putExtra("extra_date", mCalendarAdapter
                    .getItemValue(mWheelHorizontalView.getCurrentItem()));
            intent.putExtra("extra_child_pk", getChildPK());
            intent.putExtra("extra_is_positive", true);

            startActivity(intent);
        }
    }

    /**
     * Keeps the competencies whose type_id matches type, ignoring case. A null or empty list gives
     * an empty result, never null.
     */
    private List<Competencies> getCompetence(List<Competencies> competencies, String type) {

        List<Competencies> result = new ArrayList<>();

        if (competencies != null && competencies.size() > 0) {

            for (Competencies competence : competencies) {

                if (competence.getType_id().equalsIgnoreCase(type)) result.add(competence);
            }
        }

        return result;
    }

    private OnWheelScrollListener mWheelScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(AbstractWheel wheel) {
        }

        // Reloading only after scrolling stops avoids a download for every day the wheel passes
        // over.
        public void onScrollingFinished(AbstractWheel wheel) {

            setCurrentIndexCalendar(wheel.getCurrentItem());
            startDownloadInfoDay();
        }
    };

    private OnWheelClickedListener mWheelClickedListener = new OnWheelClickedListener() {

        @Override
        public void onItemClicked(AbstractWheel wheel, int itemIndex) {

            // Stores the tapped index in the model first, then animates the wheel to it.
            mModel.setCurrentItem(itemIndex);
            wheel.setCurrentItem(itemIndex, true);
        }

        @Override
        public void onItemCurrentClicked(AbstractWheel abstractWheel, int i) {

        }
    };

    private void nextDay() {

        int currentItem = mWheelHorizontalView.getCurrentItem();

        // The wheel is disabled while a download runs (see started), so taps on next or previous
        // are ignored until it ends. The upper bound stops at the last calendar item.
        if (currentItem < (mCalendarAdapter.getItemsCount() - 1) && mWheelHorizontalView.isEnabled()){

            currentItem++;

            mWheelHorizontalView.setCurrentItem(currentItem);

            setCurrentIndexCalendar(currentItem);
            startDownloadInfoDay();
        }
    }

    private void prevDay() {

        int currentItem = mWheelHorizontalView.getCurrentItem();

        // Stops at index 0, the first calendar item.
        if (currentItem > 0 && mWheelHorizontalView.isEnabled()){

            currentItem--;

            mWheelHorizontalView.setCurrentItem(currentItem);

            setCurrentIndexCalendar(currentItem);
            startDownloadInfoDay();
        }
    }

    /**
     * Updates both the model and the adapter, so a recreated view restores this day and the
     * highlight matches it.
     */
    private void setCurrentIndexCalendar(int index) {
        mModel.setCurrentItem(index);
        mCalendarAdapter.setSelectedIndex(index);
    }

    /**
     * Clears the stale data and locks the wheel until succeeded or failed unlocks it. The progress
     * block appears only when the load did not come from pull-to-refresh, whose own spinner is
     * already showing.
     */
    @Override
    public void started(ActivityModel model) {

        mIsDateDownloaded = false;

        if (!mSwipeRefreshLayout.isRefreshing()) mBlockProgress.setVisibility(View.VISIBLE);

        mWheelHorizontalView.setEnabled(false);

        disableInfo();
    }

    /**
     * The model has stored the day by now, so the record is read back from local storage rather
     * than taken from the model.
     */
    @Override
    public void succeeded(ActivityModel model) {

        mIsDateDownloaded = true;

        ifNeedStopRefreshing();

        mWheelHorizontalView.setEnabled(true);
        mBlockProgress.setVisibility(View.GONE);

        bindInfo(getCurrentActivityResponse());
    }

    /**
     * Checks only the last laid-out line for ellipsized characters. A null layout, meaning the
     * view has not been measured yet, and a layout with no lines both count as not cut off.
     */
    private boolean isEllipsized(Layout layout) {

        boolean result = false;
        if (layout != null) {

            int lines = layout.getLineCount();

            if (lines > 0)
                if (layout.getEllipsisCount(lines - 1) > 0) result = true;
        }

        Log.e("tr", "result: " + result);

        return result;
    }

    /**
     * Adds a one-shot layout listener that decides whether to show the "show full theme" hint once
     * the text has real line metrics.
     */
    private void checkSizeTheme(final TextView tv) {

        ViewTreeObserver vto = tv.getViewTreeObserver();

        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call. The older method name is used
                    // below API 16, where the newer one does not exist.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // The hint is shown only when isEllipsized reports truncated text.
                    mShowFullTheme.setVisibility(isEllipsized(mTheme.getLayout()) ?
                            View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Writes minutes as a value and a unit label. At 60 or more it prints hours, a colon and
     * two-digit minutes with the hour-minute unit; below 60 it prints the plain number with the
     * minute unit. Example: 135 becomes "2:15" and 65 becomes "1:05", while 45 stays "45".
     */
    private void formattingTime(int value, TextView tvActivity, TextView tvUnits) {

        String strParseValue;
        String strParseUnits;

        if (value >= 60) {

            // normalizedStandard splits the minute-only period into hours and minutes, e.g. 135
            // minutes into 2 hours and 15 minutes. Without it the hours field would be 0.
            Period period = Period.minutes(value);
            PeriodFormatter formatter = new PeriodFormatterBuilder().
                    appendHours().
                    appendSeparator(":").
                    printZeroAlways().
                    minimumPrintedDigits(2).
                    appendMinutes().
                    toFormatter();

            // printZeroAlways and minimumPrintedDigits apply only to fields appended after them,
            // so minutes print as "00" at exact hours ("2:00"), while hours keep their natural
            // width.
            strParseValue = formatter.print(period.normalizedStandard());
            strParseUnits = getString(R.string.units_time_hour_minute);

        } else {

            strParseValue = String.valueOf(value);
            strParseUnits = getString(R.string.units_minute);
        }

        tvActivity.setText(strParseValue);
        tvUnits.setText(strParseUnits);
    }

    /**
     * On failure the wheel is unlocked and any record already stored locally for the day is shown.
     * Only when none exists is the screen cleared.
     */
    @Override
    public void failed(ActivityModel model) {

        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        mBlockProgress.setVisibility(View.GONE);
        mWheelHorizontalView.setEnabled(true);

        ActivityDayResponse response = getCurrentActivityResponse();

        if (response != null)   bindInfo(response);
        else disableInfo();

        ifNeedStopRefreshing();
    }

    /**
     * Puts every cell into its empty state. The placeholder text written into mFoodValue is the
     * value openFoodActivity compares against.
     */
    private void disableInfo() {

        mThemeBlock.setVisibility(View.GONE);

        mFoodValue.setText(R.string.empty_value_activity);
        mFoodUnits.setText("");
        mActivityValue.setText(R.string.empty_value_activity);
        mActivityUnits.setText("");
        mSleepValue.setText(R.string.empty_value_activity);
        mSleepUnits.setText("");

        mSeparatorBetweenCompetenciesComments.setVisibility(View.GONE);
        mBlockCompetencies.setVisibility(View.GONE);

        mBlockComments.setVisibility(View.GONE);

        mPhotoActivityAdapter.setPhotos(null);
        mGridView.setVisibility(View.GONE);
    }

    /**
     * Turns off the pull-to-refresh spinner only if it is running, covering loads from the wheel
     * and buttons too.
     */
    private void ifNeedStopRefreshing() {

        if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A null record returns at once and leaves the current views unchanged.
     */
    private void bindInfo(ActivityDayResponse activityResponse) {

        if (activityResponse ==null) return;

        List<com.zalviza.maparus.network.model.response.acitvity.FoodActivity> listPercent = new ArrayList<>();
        List<com.zalviza.maparus.network.model.response.acitvity.FoodActivity> listComment = new ArrayList<>();

        // Splits the per-dish items into those with a nonzero percent and those with a non-empty
        // comment. One item can land in both lists.
        if (activityResponse.getFoodActivity().size() > 0) {

            for (com.zalviza.maparus.network.model.response.acitvity.FoodActivity foodActivity :
                    activityResponse.getFoodActivity()) {

                if (foodActivity.getPercent() != 0) listPercent.add(foodActivity);
                if (!TextUtils.isEmpty(foodActivity.getComment())) listComment.add(foodActivity);
            }
        }

        List<Competencies> positiveCompetencies =
                getCompetence(activityResponse.getCompetencies(), "POSITIVE");

        // The whole day counts as empty only when every part is empty: competencies, photos, dish
        // percents and comments, the food, outdoors and sleep values, theme and comment. Then the
        // no-data view replaces the data layout.
        if (positiveCompetencies.size() == 0
                && activityResponse.getPhotos().size() == 0
                && listComment.size() == 0
                && listPercent.size() == 0
                && activityResponse.getFood() == 0
                && activityResponse.getOutdoors() == 0
                && activityResponse.getSleep() == 0
                && (TextUtils
                .isEmpty(activityResponse.getTheme()) && TextUtils
                .isEmpty(activityResponse.getComment()))
                && (activityResponse.getTheme() == null || activityResponse.getTheme().trim().length() == 0)) {
            itemNoData.setVisibility(View.VISIBLE);
            layoutData.setVisibility(View.GONE);
        } else {
            itemNoData.setVisibility(View.GONE);
            layoutData.setVisibility(View.VISIBLE);
        }

        Log.e("tr", "food: " + activityResponse.getFood());
        Log.e("tr", "listPercent: " + listPercent.size());
        Log.e("tr", "listComment: " + listComment.size());

        // No overall food value but per-dish data exists: show the menu entry instead
        if ((activityResponse.getFood() == 0 && listPercent.size() != 0) ||
                (activityResponse.getFood() == 0 && listComment.size() != 0)) {

            // The menu label later decides in the click handler whether the food cell opens the
            // menu screen.
            layoutFood.setVisibility(View.VISIBLE);
            mFoodValue.setText(R.string.menu);

            // The menu label gets a smaller text size when the app language code contains "lv".
            if (App.getLanguageCode().contains("lv"))
                mFoodValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            else mFoodValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        } else if (activityResponse.getFood() != 0) {

            // An overall food value is shown as a percentage at the large size.
            layoutFood.setVisibility(View.VISIBLE);
            mFoodValue.setText(String.valueOf(activityResponse.getFood()));
            mFoodUnits.setText(R.string.percent);
            mFoodValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);

        } else layoutFood.setVisibility(View.GONE);


        // A zero outdoors or sleep value hides its cell. Nonzero values go through formattingTime.
        if (activityResponse.getOutdoors() != 0) {

            layoutOutdors.setVisibility(View.VISIBLE);
            formattingTime(activityResponse.getOutdoors(), mActivityValue, mActivityUnits);

        } else layoutOutdors.setVisibility(View.GONE);

        if (activityResponse.getSleep() != 0) {

            layoutSleep.setVisibility(View.VISIBLE);
            formattingTime(activityResponse.getSleep(), mSleepValue, mSleepUnits);

        } else layoutSleep.setVisibility(View.GONE);

        // A theme that is null, empty or only whitespace hides the theme block.
        if (!TextUtils.isEmpty(activityResponse.getTheme())
                && activityResponse.getTheme().trim().length() > 0) {

            mThemeBlock.setVisibility(View.VISIBLE);
            // The listener is attached before setText but fires on the next layout pass, so it
            // measures the new text.
            checkSizeTheme(mTheme);
            mTheme.setText(activityResponse.getTheme());

        } else mThemeBlock.setVisibility(View.GONE);

        if (positiveCompetencies.size() > 0) {
            // This count is read back by openPositiveCompetencies to decide whether the list
            // opens.
            mPositiveCompetencies.setText(String.valueOf(positiveCompetencies.size()));

            mSeparatorBetweenCompetenciesComments.setVisibility(View.VISIBLE);
            mBlockCompetencies.setVisibility(View.VISIBLE);

        } else {
            mSeparatorBetweenCompetenciesComments.setVisibility(View.GONE);
            mBlockCompetencies.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(activityResponse.getComment())) {

            mBlockComments.setVisibility(View.VISIBLE);
            mComments.setText(activityResponse.getComment());

        } else mBlockComments.setVisibility(View.GONE);

        // The adapter's item count decides below whether the photo grid is visible.
        mPhotoActivityAdapter.setPhotos(activityResponse.getPhotos());

        // Non-focusable, presumably so the grid does not take focus inside the scroll view.
        mGridView.setFocusable(false);

        mGridView.setVisibility(mPhotoActivityAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * One listener for every clickable view, dispatched by view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.next_day:

                    nextDay();
                    break;

                case R.id.prev_day:

                    prevDay();
                    break;

                case R.id.block_of_theme_day:
                    showFullThemeOfDay();
                    break;

                case R.id.food_activity:

                    // If the food cell shows the menu label, the menu screen opens. Otherwise the
                    // food detail screen opens, and only when a real value is shown.
                    if (mFoodValue.getText().toString().contains(getResources()
                            .getString(R.string.menu))) openMenuActivity();
                    else openFoodActivity();
                    break;

                case R.id.block_comments:

                    openComments();
                    break;

                case R.id.positive_competencies:

                    openPositiveCompetencies();
                    break;
            }
        }
    };

    /**
     * Any photo URL containing "mp4" anywhere is treated as a video and gets its small image and
     * URL passed. Any other URL opens the day's gallery with the date and child key.
     */
    @Override
    public void itemPhotoClick(PhotoActivity photoActivity) {

        try {
            if (photoActivity.getPhoto().contains("mp4")) {

                Intent video = new Intent(getActivity(), PhotosListActivity.class);
                video.putExtra("extra_gallery_photo_url", photoActivity.getPhotoSmall());
                video.putExtra("extra_video_url", photoActivity.getPhoto());

                startActivity(video);

            } else {

                Intent gallery = new Intent(getActivity(), PhotosListActivity.class);

                gallery.putExtra("extra_date_activity_photo", getSelectedDateTime());
                gallery.putExtra("extra_gallery_photo_child", getChildPK());
                gallery.putExtra("extra_gallery_photo_url", photoActivity.getPhoto());

                startActivity(gallery);

            }

        } catch (ActivityNotFoundException e) {

            // A missing target activity is only logged, so the tap has no visible effect.
            Log.e(ActivityFragment.class.getSimpleName(), "activity not found", e);
        }
    }
}

package com.zalviza.maparus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelAdapter;

import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.utils.FontUtils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Wheel adapter of the days around today: DAYS_BEFORE days back up to DAYS_AFTER days ahead. The
 * days are counted from the start of today as it was when the adapter was built, so an index
 * always gives the same date.
 */
public class CalendarAdapter extends AbstractWheelAdapter {

    private static final int DAYS_BEFORE = 365;
    private static final int DAYS_AFTER = 7;

    private LayoutInflater mInflater;
    private Typeface mTypeface;
    private DateTime mToday;
    private DateTimeFormatter mDayOfWeekFormatter;
    private DateTimeFormatter mDateFormatter;
    private int mSelectedIndex = -1;

    public CalendarAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mTypeface = FontUtils.getExistenceLightFont(context);
        mToday = DateTime.now().withTimeAtStartOfDay();

        // Day and month names follow the app language.
        Locale locale = new Locale(App.getLanguage(context).toString());
        mDayOfWeekFormatter = DateTimeFormat.forPattern("EEE").withLocale(locale);
        mDateFormatter = DateTimeFormat.forPattern("dd MMM").withLocale(locale);
    }

    public int getCurrentDateIndex() {
        return DAYS_BEFORE;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        // Both the old and the new selected day are drawn again.
        notifyDataChangedEvent();
    }

    public DateTime getItemValue(int index) {
        return mToday.plusDays(index - DAYS_BEFORE);
    }

    @Override
    public int getItemsCount() {
        return DAYS_BEFORE + DAYS_AFTER + 1;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent, int flag) {
        if (cachedView == null) {
            cachedView = mInflater.inflate(R.layout.item_calendar_day, parent, false);
            cachedView.setTag(new ViewHolder(cachedView, mTypeface));
        }

        ViewHolder holder = (ViewHolder) cachedView.getTag();
        DateTime day = getItemValue(index);
        holder.dayOfWeek.setText(mDayOfWeekFormatter.print(day));
        holder.date.setText(mDateFormatter.print(day));
        // The selected day is drawn in full, the others faded.
        cachedView.setAlpha(index == mSelectedIndex ? 1f : 0.5f);
        return cachedView;
    }

    private static class ViewHolder {
        TextView dayOfWeek;
        TextView date;

        public ViewHolder(View root, Typeface typeface) {
            dayOfWeek = root.findViewById(R.id.day_of_week);
            dayOfWeek.setTypeface(typeface);
            date = root.findViewById(R.id.date);
            date.setTypeface(typeface);
        }
    }
}

/*
 * Pairs each selectable analysis period with the string resource that labels it and its length in
 * days. Callers read both values through the two getters.
 */
package com.zalviza.maparus.enumerable;

import com.zalviza.maparus.R;

/**
 * Enumerable for available analysis period
 */
public enum AnalysisPeriod {
    DAYS_7(R.string.label_7_days, 7),
    DAYS_30(R.string.label_30_days, 30),
    DAYS_90(R.string.label_90_days, 90),
    DAYS_180(R.string.label_180_days, 180),
    DAYS_365(R.string.label_365_days, 365);

    private int mIdLabel;
    /**
     * The number of days the period spans, for example 30 for DAYS_30.
     */
    private int mDayValue;

    AnalysisPeriod(int idLabel, int dayValue) {
        mIdLabel = idLabel;
        mDayValue = dayValue;
    }

    public int getIdLabel() {
        return mIdLabel;
    }

    public int getDayValue() {
        return mDayValue;
    }
}

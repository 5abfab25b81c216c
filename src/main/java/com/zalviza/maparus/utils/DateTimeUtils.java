/*
 * Turns server date strings into display strings and computes day and year differences. It uses
 * Joda-Time formatters built once as static fields, and for chat it builds SimpleDateFormat
 * objects on each call. Strings with a six-digit fraction go to getFormattedDateTime, and
 * date-only strings go to getDate and getFullYear.
 */
package com.zalviza.maparus.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeUtils {

    public final static String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS";
    public final static String DATE_PATTERN = "yyyy-MM-dd";

    private final static String SHORT_DATE_TIME_PATTERN = "HH:mm";
    private final static String FULL_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    private final static String DATE_FORMAT_CHAT = "yyyy-MM-dd HH:mm";
    private static final String TAG = DateTimeUtils.class.getCanonicalName();

    private DateTimeUtils() {}

    /**
     * Joda formatters are immutable and thread-safe, so one shared instance serves every caller.
     */
    private static final DateTimeFormatter mFormatterToDateTime = DateTimeFormat.forPattern(DATE_TIME_PATTERN);
    private static final DateTimeFormatter mFormatterToFullString = DateTimeFormat.forPattern(FULL_DATE_TIME_PATTERN);
    private static final DateTimeFormatter mFormatterToShortString = DateTimeFormat.forPattern(SHORT_DATE_TIME_PATTERN);
    private static final DateTimeFormatter mFormatterToDateString = DateTimeFormat.forPattern(DATE_PATTERN);

    /**
     * Returns "" when the input does not parse. Parsing uses the device locale and default time
     * zone. The fraction after the seconds is left unread, since SimpleDateFormat would take its
     * six digits for milliseconds.
     */
    public static String formatDateForChat(String inputDate){
        // SimpleDateFormat is not thread-safe, so new instances are built on each call instead of
        // being shared.
        DateFormat outputFormatter = new SimpleDateFormat(DATE_FORMAT_CHAT, Locale.getDefault());
        DateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String result = "";
        try {
            result = outputFormatter.format(inputFormatter.parse(inputDate));
        } catch (ParseException e) {
            Log.e(TAG, "error read date", e);
        }

        return result;
    }

    public static String getFormattedDateTime(String dateTimeIso8601) {
        // Throws IllegalArgumentException when the string does not match the pattern; there is no
        // fallback.
        DateTime dateTime = mFormatterToDateTime.parseDateTime(dateTimeIso8601);
        // Compares calendar dates, not elapsed time. A time of 23:50 yesterday counts as 1 day at
        // 00:10 today and gets the full form, while today's times show as HH:mm. Future times give
        // a negative count and also use the short form.
        int days = Days.daysBetween(dateTime.toLocalDate(), new DateTime().toLocalDate()).getDays();
        DateTimeFormatter formatter = days > 0 ? mFormatterToFullString : mFormatterToShortString;
        return formatter.print(dateTime);
    }

    public static String getFormattedDateTime(Date date) {
        DateTime dateTime = new DateTime(date);
        // Unlike the string overload, this counts whole 24-hour periods. Seen at 00:10 today,
        // 23:50 yesterday is 0 days and shows only HH:mm.
        int days = Days.daysBetween(dateTime, new DateTime()).getDays();
        DateTimeFormatter formatter = days > 0 ? mFormatterToFullString : mFormatterToShortString;
        return formatter.print(dateTime);
    }

    public static String getDateFormatted(DateTime dateTime) {
        return mFormatterToDateString.print(dateTime);
    }

    public static DateTime getDate(String date) {
        // Parses yyyy-MM-dd as the start of that day in the default time zone; any other shape
        // throws.
        return mFormatterToDateString.parseDateTime(date);
    }

    public static int getFullYear(String date) {
        DateTime currentDate = DateTime.now();
        // Counts only completed years, so the result rises on the anniversary of the given date,
        // not at the start of a year. A future date gives a negative result.
        Years years = Years.yearsBetween(DateTimeUtils.getDate(date), currentDate);
        return years.getYears();
    }
}

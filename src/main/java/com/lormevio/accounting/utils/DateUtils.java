package com.lormevio.accounting.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Sets the calendar to midnight of its day.
     */
    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Calendar days from start to end, negative when end is earlier: Jan 1 to Mar 31 is 89.
     */
    public static int daysBetween(Date start, Date end) {
        Calendar startDay = Calendar.getInstance();
        startDay.setTime(start);
        clearTime(startDay);
        Calendar endDay = Calendar.getInstance();
        endDay.setTime(end);
        clearTime(endDay);
        // rounded, so a daylight-saving day of 23 or 25 hours still counts as one day
        return (int) Math.round((endDay.getTimeInMillis() - startDay.getTimeInMillis()) / (double) DAY_MILLIS);
    }

    /**
     * Milliseconds from the second date to the first: negative when the first is earlier.
     */
    public static long compareDate(Date first, Date second) {
        return first.getTime() - second.getTime();
    }

    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    public static String formatDate(Date date) {
        return getDateFormat().format(date);
    }
}

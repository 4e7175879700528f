package com.draratra.driver95128.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Date and time conversions of the ad, time-management and recommendation screens.
 */
public class TimeUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Whether startTime lies before endTime. Each is "yyyy-MM-dd HH:mm:ss" or a millisecond
     * timestamp written in digits; a time that can't be read gives false.
     */
    public boolean compareTwoTime(String startTime, String endTime) {
        Date start = toDate(startTime);
        Date end = toDate(endTime);
        if (start == null || end == null) {
            return false;
        }
        return start.before(end);
    }

    /**
     * "year:month:day hour:minute:second" (parts may be unpadded, e.g. "2024:3:1 0:0:0") as a
     * Unix time in seconds, written in digits; "" when it can't be read.
     */
    public String dataTwo(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINA).parse(time);
            return String.valueOf(date.getTime() / 1000);
        } catch (ParseException e) {
            Timber.e(e, "dataTwo %s", time);
            return "";
        }
    }

    /**
     * A millisecond timestamp as "yyyy-MM-dd HH:mm".
     */
    public String getDateToString(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(milliseconds));
    }

    /**
     * The date of a "date time": the text before its first space, or the whole text when it holds
     * none. A missing time has an empty date.
     */
    public static String datePart(String time) {
        if (time == null) {
            return "";
        }
        int space = time.indexOf(" ");
        return space < 0 ? time : time.substring(0, space);
    }

    private static Date toDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String t = time.trim();
        if (t.matches("\\d+")) {
            return new Date(Long.parseLong(t));
        }
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(t);
        } catch (ParseException e) {
            Timber.e(e, "compareTwoTime %s", time);
            return null;
        }
    }
}

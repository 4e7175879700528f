package com.zentenia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类。Times are shown and parsed as "yyyy-MM-dd HH:mm:ss" in the device time zone.
 */
public class DateUtils {

    private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final String PATTERN_DATE = "yyyy-MM-dd";

    /**
     * 毫秒时间戳格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String format(long timeMillis) {
        // SimpleDateFormat is not thread safe, so each call gets its own instance.
        return new SimpleDateFormat(PATTERN_DATE_TIME, Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", or a bare "yyyy-MM-dd" as the start of that day. Empty or
     * unparsable text gives null.
     */
    public static Date toDate(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        // Trimmed, so surrounding spaces do not fail the strict parse.
        String value = text.trim();
        String[] patterns = {PATTERN_DATE_TIME, PATTERN_DATE};
        for (String pattern : patterns) {
            // A fixed locale means the device language never changes how the digits are read.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict: month 13 or hour 25 fails instead of rolling over.
            format.setLenient(false);
            try {
                // Date and time is tried first because parse(String) ignores trailing text, so the
                // date-only pattern would accept a full timestamp and drop its time.
                return format.parse(value);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * Number of calendar days from start to end: yesterday 23:59 to today 00:01 is 1, any two times
     * on the same day are 0, and an end before the start gives a negative count.
     */
    public static int diffDay(Date start, Date end) {
        // Midnights 86,400,000 ms apart give 1. Across a 23-hour day, 82,800,000 / 86,400,000 =
        // 0.96, which rounds to 1.
        long startDay = startOfDay(start);
        long endDay = startOfDay(end);
        // Rounding absorbs the hour that daylight saving adds or removes.
        return (int) Math.round((endDay - startDay) / (24d * 60 * 60 * 1000));
    }

    private static long startOfDay(Date date) {
        // Uses the device's default time zone, like the formats, so days begin at local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}

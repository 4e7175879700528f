/*
 * Formats a millisecond timestamp against the current date in the device's default time zone.
 * Today, tomorrow and the day after get a word plus HH:mm; any other day, past days included, gets
 * year, month and day plus HH:mm.
 */
package com.draratra.driver95128.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * <pre>
 * @Description:时间戳工具
 * </pre>
 */
public class StamToDate {

    private String tag = "StamToDate";

    /**
     * 转化为友好时间格式
     */
    public String stampToDate(long timeMillis) {
        Date date = new Date(timeMillis);
        // 当前时间
        Calendar c = Calendar.getInstance();
        int dyear = c.get(Calendar.YEAR);
        int dmonth = c.get(Calendar.MONTH) + 1;
        int dday = c.get(Calendar.DAY_OF_MONTH);
        // 后一天
        c.add(Calendar.DAY_OF_MONTH, 1);
        int dyear2 = c.get(Calendar.YEAR);
        int dmonth2 = c.get(Calendar.MONTH) + 1;
        int dday2 = c.get(Calendar.DAY_OF_MONTH);
        // 后两天
        c.add(Calendar.DAY_OF_MONTH, 1);
        int dyear3 = c.get(Calendar.YEAR);
        int dmonth3 = c.get(Calendar.MONTH) + 1;
        int dday3 = c.get(Calendar.DAY_OF_MONTH);
        // The same Calendar is reused for the timestamp; this is safe because the comparison
        // values were already copied out above.
        c.setTime(date);


        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        String hourString;
        String minutesString;
        // Two-digit padding: hour 7 and minute 5 give 07:05.
        if (hour < 10) {
            hourString = "0" + hour;
        } else {
            hourString = "" + hour;
        }
        if (minutes < 10) {
            minutesString = "0" + minutes;
        } else {
            minutesString = "" + minutes;
        }
        // In the fallback form the month and day stay unpadded, so month 3 and day 5 appear as
        // 3月5日.
        return (dyear == year && dmonth == month && dday == day) ? "今天 " + hourString + ":" + minutesString : (dyear2 == year && dmonth2 == month && dday2 == day) ? "明天 " + hourString + ":" + minutesString : ((dyear3 == year && dmonth3 == month && dday3 == day) ? "后天 " + hourString + ":" + minutesString : year + "年" + month + "月" + day + "日 " + hourString + ":" + minutesString);
    }

}

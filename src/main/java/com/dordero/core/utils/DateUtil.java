package com.dordero.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts.
 */
public class DateUtil {

    /**
     * For each month (index 0 is January), the first day of the next sign; earlier days keep the
     * month's own sign.
     */
    private static final int[] STAR_EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Thirteen entries: index 12 repeats index 0, so a late December day wraps to the first sign.
     */
    private static final String[] STARS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /**
     * Formats a time given in seconds (the server's add_time and birthday) or in milliseconds:
     * values up to Integer.MAX_VALUE are taken as seconds, as StringUtils.getDateString does.
     */
    public static String formatDate(long time, String pattern) {
        // A millisecond time at or below this lies in the first 25 days of 1970, so the range is
        // read as seconds.
        if (time <= Integer.MAX_VALUE) {
            time *= 1000L;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * A duration in milliseconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The star sign of a birthday; month counts from 1.
     */
    public static String getStarByMonthAndDay(int month, int day) {
        // Example: month 3, day 25 is past edge 21, so index 3; day 10 gives index 2.
        int index = day < STAR_EDGE_DAYS[month - 1] ? month - 1 : month;
        return STARS[index];
    }
}

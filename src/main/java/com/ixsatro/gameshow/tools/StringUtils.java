/*
 * Turns raw values into display text. It checks whether a string parses as an int, trims duration
 * strings, and falls back to string resources for an empty signature or comment. It also builds
 * "@nick:content" mentions, masks phone numbers, counts a text's width with wide characters
 * counted twice, and renders a timestamp as a relative or absolute time. All methods are static
 * and keep no state.
 */
package com.ixsatro.gameshow.tools;

import android.content.Context;
import android.text.TextUtils;

import com.dordero.core.utils.DateUtil;
import com.ixsatro.gameshow.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * True only when Integer.parseInt succeeds, so null, decimals like "1.5" and values beyond int
     * range like "3000000000" all give false.
     */
    public static boolean isNummber(String str) {
        boolean b = false;
        try {
            Integer.parseInt(str);
            b = true;
        } catch (NumberFormatException e) {
        }
        return b;
    }

    /**
     * Empty or null input gives "00:00". Otherwise anything from the first '.' on is dropped, and
     * a leading "00" hours part is removed, e.g. "00:03:25.120" becomes "00:03:25" and then
     * "03:25", while "01:03:25" stays as it is.
     */
    public static String formatDurtion(String durtion) {
        if (TextUtils.isEmpty(durtion)) {
            durtion = "00:00";
        } else {
            int index = durtion.indexOf(".");
            // Requiring index > 0 leaves a string that starts with '.' untouched.
            if (index > 0) {
                durtion = durtion.substring(0, index);
            }

            String[] split = durtion.split(":");
            // "00".endsWith(split[0]) is true when the first part is "00", "0" or empty;
            // substring(3) then removes three characters from the front.
            if (split != null && split.length > 2 && "00".endsWith(split[0])) {
                durtion = durtion.substring(3);
            }
        }
        return durtion;
    }

    public static String getUserSignature(Context context, String signature) {
        return TextUtils.isEmpty(signature) ? context.getString(R.string.sign_tv) : signature;
    }

    public static String getReprintComment(Context context, String comment) {
        // A non-empty comment is passed through Util.urlDecode; an empty one gives the repeat
        // string resource.
        return TextUtils.isEmpty(comment) ? context.getString(R.string.repeat) : Util.urlDecode(comment);
    }

    public static String getAtAndNickByContent(String content, String nickName) {
        StringBuilder sb = new StringBuilder();
        sb.append("@");
        if (TextUtils.isEmpty(nickName)) {
            nickName = "";
        }
        sb.append(nickName).append(":");
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        sb.append(content);
        return sb.toString();
    }

    /**
     * Keeps the first three and everything from index 7 on, e.g. "12345678901" gives
     * "123****8901". A string shorter than 7 characters throws StringIndexOutOfBoundsException.
     */
    public static String getFormatPhone(String mobile) {
        // 隐藏第4到第7位
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * Adds one for each character outside 0x00–0xFF, so such characters count twice, e.g. "ab中"
     * gives 3 + 1 = 4.
     */
    public static int calcTextSize(CharSequence text) {
        int dstLength;
        int size = text.length();
        String reg = "[^\\x00-\\xff]";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            size += 1;

        }
        dstLength = size;
        return dstLength;
    }

    public static String getDateString(long createTime) {
        // Values up to Integer.MAX_VALUE are taken as seconds and scaled to milliseconds, e.g.
        // 1700000000 becomes 1700000000000. Larger values are used as milliseconds.
        if ((createTime) <= Integer.MAX_VALUE) {
            createTime *= 1000;
        }
        long currentTime = System.currentTimeMillis();
        long difference = currentTime - createTime;
        String dateStr;
        // The buckets are checked in order: under a minute, under an hour, same calendar day, same
        // year, and otherwise a full date. A future time gives a negative difference and lands in
        // the first bucket.
        if (difference < 60 * 1000) {
            dateStr = "刚刚";
        } else if (difference < 60 * 60 * 1000) {
            // Formats the difference as if it were a timestamp, so the output is its minute field
            // in the default time zone, e.g. 330000 ms gives "05", then "5" once the leading zero
            // is stripped.
            SimpleDateFormat sdf = new SimpleDateFormat("mm分钟前");
            dateStr = sdf.format(difference);
            if (dateStr.startsWith("0")) {
                dateStr = dateStr.substring(1);
            }
        } else if (isToday(createTime, currentTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("今天HH:mm");
            dateStr = sdf.format(createTime);
        } else if (isThisYear(createTime, currentTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
            dateStr = sdf.format(createTime);
        } else {
            dateStr = DateUtil.formatDate(createTime, "yyyy-MM-dd HH:mm");
        }
        return dateStr;
    }

    /**
     * Compares the YEAR fields in the default calendar, so two times on either side of New Year
     * count as different years even if minutes apart.
     */
    public static boolean isThisYear(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(time1));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date(time2));
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    /**
     * Same calendar day means equal YEAR and equal DAY_OF_YEAR, so two hours ago but before
     * midnight is not today.
     */
    private static boolean isToday(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(time1));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date(time2));
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

}

package com.ixsatro.VPlayerLib.vlcutil;

/**
 * Text helpers of the player.
 */
public class Strings {

    /**
     * A play time as "m:ss", or "h:mm:ss" from one hour on; negative times get a leading "-".
     * For example 65000 gives "1:05" and 3725000 gives "1:02:05".
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        // The sign is handled apart from the number, so the remainders below are never negative.
        millis = Math.abs(millis) / 1000;
        long sec = millis % 60;
        millis /= 60;
        long min = millis % 60;
        long hours = millis / 60;
        String time;
        if (hours > 0) {
            // Hours are not padded; minutes and seconds always have two digits.
            time = String.format("%d:%02d:%02d", hours, min, sec);
        } else {
            time = String.format("%d:%02d", min, sec);
        }
        return negative ? "-" + time : time;
    }
}

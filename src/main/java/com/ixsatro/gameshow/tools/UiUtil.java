package com.ixsatro.gameshow.tools;

import android.view.View;

/**
 * Keyed view tags (keys are ids such as R.id.fixed_tag_type / R.id.fixed_tag_data).
 */
public class UiUtil {

    public static void setViewTagValue(View view, int key, Object value) {
        // key must be a resource id, because setTag(int, Object) throws IllegalArgumentException
        // for other keys.
        view.setTag(key, value);
    }

    public static Object getViewTagValue(View view, int key) {
        return view.getTag(key);
    }

    /**
     * The Integer tag under key, or -1 when the view has none (never a valid row type or index).
     */
    public static int getViewTagIntegerValue(View view, int key) {
        Object value = view.getTag(key);
        // instanceof also rejects null, so a missing tag and a non-Integer tag both give -1.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return -1;
    }
}

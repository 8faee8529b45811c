package com.ixsatro.gameshow.tools;

import java.util.List;

/**
 * List helpers.
 */
public class ArrayUtils {

    /**
     * True when every given list is null or empty (for one list: that list is null or empty).
     */
    public static boolean isEmpty(List<?>... lists) {
        // With no arguments the loop never runs, so the result is true.
        for (List<?> list : lists) {
            if (list != null && list.size() > 0) {
                return false;
            }
        }
        return true;
    }
}

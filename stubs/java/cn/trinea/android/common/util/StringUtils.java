// Stands in for cn.trinea.android.common.util.StringUtils (Trinea android-common, not served by any registry):
// the null-safe string comparison the record list uses.
package cn.trinea.android.common.util;

public class StringUtils {

    private StringUtils() {
    }

    /** True when both are null or both are equal strings. */
    public static boolean isEquals(String actual, String expected) {
        return actual == expected || (actual != null && actual.equals(expected));
    }
}

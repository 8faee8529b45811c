/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default time zone; for
 * example, 0 with YMD_FORMAT under UTC gives 1970-01-01.
 */
package com.ixsatro.gameshow.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
	public static final String DEF_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String YMD_FORMAT = "yyyy-MM-dd";
	public static final String YMDHMS_FORMAT = "yyyy-MM-dd_HHmmss";

	public static String getDateFormat(long milliseconds, String format) {
		Date date = new Date(milliseconds);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
}

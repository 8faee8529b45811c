/*
 * Every public LogUtils method ends in log, which prints the line to logcat and then hands it to
 * writeToFile; the three path fields are static state shared by all callers, set by setPath and
 * read under the same class lock by writeToFile, so a write never sees half of a changed path.
 */
package com.dordero.core.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static logger over android.util.Log. Calls without a tag log under "dordero". After setPath each
 * line is also appended to a file in that folder, one file per day named prefix + date + "." + ext.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "dordero";

    private static String logDir;
    private static String logPrefix;
    private static String logExt;

    public static synchronized void setPath(String dir, String prefix, String ext) {
        logDir = dir;
        logPrefix = prefix;
        logExt = ext;
        new File(dir).mkdirs();
    }

    public static void v(String msg) {
        log(Log.VERBOSE, DEFAULT_TAG, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void w(String msg, Throwable tr) {
        log(Log.WARN, DEFAULT_TAG, msg + "\n" + getStackTraceString(tr));
    }

    public static void e(String msg) {
        log(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String msg, Throwable tr) {
        log(Log.ERROR, DEFAULT_TAG, msg + "\n" + getStackTraceString(tr));
    }

    /**
     * The stack trace is printed into an in-memory writer and returned as text; the Throwable
     * overloads of w and e join it to the message after a newline.
     */
    public static String getStackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static void log(int priority, String tag, String msg) {
        // A null message is logged as the text "null", so both logcat and the file get a line.
        if (msg == null) {
            msg = "null";
        }
        Log.println(priority, tag, msg);
        writeToFile(priority, tag, msg);
    }

    private static synchronized void writeToFile(int priority, String tag, String msg) {
        // Until setPath has given a folder, lines go to logcat only.
        if (TextUtils.isEmpty(logDir)) {
            return;
        }
        Date now = new Date();
        // The day is taken from each line's own time, so a line written just after midnight opens
        // the next day's file.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        File file = new File(logDir, logPrefix + day + "." + logExt);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            // The priority picks its letter from "VDIWE" by offset from VERBOSE: WARN (5) minus
            // VERBOSE (2) is 3, giving 'W', so a warning reads like "12:00:00.000 W/dordero:
            // text".
            writer.write(time + " " + "VDIWE".charAt(priority - Log.VERBOSE)
                    + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // The failure goes straight to android.util.Log, not through log, so a file that
            // cannot be written does not trigger another file write.
            Log.w(DEFAULT_TAG, "write log file failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}

/*
 * Installs ACRA crash reporting with a single local report sender. init builds a silent
 * configuration that collects the fields in rfs and the last 500 timestamped logcat lines, starts
 * ACRA, then clears the senders and adds a CrashReportSender. For each crash, that sender joins
 * the sections that are present into one text and passes it, together with ERR_PATH, to
 * FileUtil.writeErrorFile.
 */
package com.ixsatro.gameshow.tools;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class ACRAUtil {

    public final static String ERR_PATH = "/sdcard/ixsatro/.error/";

    /**
     * send reads only STACK_TRACE, DROPBOX, DUMPSYS_MEMINFO and LOGCAT; the other fields are
     * collected but not written out.
     */
    private static ReportField[] rfs = { ReportField.APP_VERSION_NAME,
            ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
            ReportField.CUSTOM_DATA, ReportField.BRAND,
            ReportField.STACK_TRACE, ReportField.LOGCAT, ReportField.DROPBOX,
            ReportField.DUMPSYS_MEMINFO };

    public static void init(Application app) {

        ACRAConfiguration config = new ACRAConfiguration();
        // A failure to set SILENT mode is only printed, and init continues with the mode left as
        // it was.
        try {
            config.setMode(ReportingInteractionMode.SILENT);
        } catch (ACRAConfigurationException e) {
            e.printStackTrace();
        }
        config.setCustomReportContent(rfs);
        // logcat -t 500 dumps only the last 500 lines, and -v time prefixes each line with date
        // and time.
        config.setLogcatArguments(new String[] { "-t", "500", "-v", "time" });
        ACRA.init(app, config, true);

        ErrorReporter errorReporter = ACRA.getErrorReporter();
        errorReporter.removeAllReportSenders();
        errorReporter.setReportSender(new CrashReportSender(app
                .getApplicationContext()));
    }

    static class CrashReportSender implements ReportSender {

        private final Context mContext;

        public CrashReportSender(Context context) {
            mContext = context;
        }

        /**
         * Each present field becomes a header line, its value and a newline, in the fixed order
         * stack trace, dropbox, meminfo, logcat. With only a stack trace, the text is
         * "STACK_TRACE" plus newline, the trace and a newline. Logcat gets no trailing newline.
         */
        @Override
        public void send(Context context, CrashReportData errorContent)
                throws ReportSenderException {
            try {
                StringBuffer buff = new StringBuffer();
                if (null != errorContent.get(ReportField.STACK_TRACE)) {
                    buff.append("STACK_TRACE\n");
                    buff.append(new StringBuilder().append(
                            errorContent.get(ReportField.STACK_TRACE)).append(
                            "\n"));
                }
                if (null != errorContent.get(ReportField.DROPBOX)) {
                    buff.append("DROPBOX\n");
                    buff.append(new StringBuilder().append(
                            errorContent.get(ReportField.DROPBOX)).append("\n"));
                }
                if (null != errorContent.get(ReportField.DUMPSYS_MEMINFO)) {
                    buff.append("DUMPSYS_MEMINFO\n");
                    buff.append(new StringBuilder().append(
                            errorContent.get(ReportField.DUMPSYS_MEMINFO))
                            .append("\n"));
                }
                if (null != errorContent.get(ReportField.LOGCAT)) {
                    buff.append("LOGCAT\n");
                    buff.append(errorContent.get(ReportField.LOGCAT));
                }
                FileUtil.writeErrorFile(buff, ERR_PATH);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}

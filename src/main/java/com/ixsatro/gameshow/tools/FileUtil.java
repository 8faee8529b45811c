package com.ixsatro.gameshow.tools;

import com.dordero.core.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The crash-report folder (ACRAUtil.ERR_PATH): one file per crash, zipped and uploaded from
 * GameShowService, then removed.
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();
    private static final String ERROR_FILE_ENDS = ".log";

    /**
     * True when the folder holds at least one crash file.
     */
    public static boolean checkErrorFiles(String dirPath) {
        // listFiles returns null when the folder is missing or unreadable, and that counts as no
        // crash files.
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files count; the filter, zip and delete steps skip subfolders too.
                if (file.isFile()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops the crash files not worth sending before the folder is zipped: those of at most
     * minLength bytes (0: the empty ones).
     */
    public static void filterErrorFiles(int minLength, String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // The test is <=, so with minLength 100 a 100-byte file is dropped and a 101-byte
                // one is kept.
                if (file.isFile() && file.length() <= minLength) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Zips the files of dir (flat) into zipPath. Returns the zip file, or null when it could not be
     * written.
     */
    public static File zipFile(String zipPath, File dir) {
        File zip = new File(zipPath);
        File parent = zip.getParentFile();
        // zipPath must include a folder, because for a bare file name getParentFile returns null.
        parent.mkdirs();
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            File[] files = dir.listFiles();
            byte[] buffer = new byte[8192];
            if (files != null) {
                for (File file : files) {
                    if (!file.isFile()) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(file.getName()));
                    FileInputStream in = new FileInputStream(file);
                    try {
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            }
            // Closing inside the try catches a failure while the zip's directory is written.
            // Setting out to null then keeps the catch from closing it again.
            out.close();
            out = null;
            return zip;
        } catch (IOException e) {
            LogUtils.e(TAG, LogUtils.getStackTraceString(e));
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                }
            }
            // An incomplete zip is deleted, so the caller gets null instead of a broken archive.
            zip.delete();
            return null;
        }
    }

    /**
     * Deletes the crash files of the folder (the folder itself stays).
     */
    public static void removeFile(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Writes one crash report into a new file of the folder, named after the time.
     */
    public static void writeErrorFile(StringBuffer content, String dirPath) {
        File dir = new File(dirPath);
        dir.mkdirs();
        // Milliseconds in the name keep two reports from the same second apart. Locale.US keeps
        // the digits ASCII whatever the device locale.
        String name = "error_" + new SimpleDateFormat("yyyy-MM-dd_HHmmss_SSS", Locale.US).format(new Date()) + ERROR_FILE_ENDS;
        Writer writer = null;
        try {
            // UTF-8 is given explicitly so the report does not depend on the device's default
            // charset.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8");
            writer.write(content.toString());
        } catch (IOException e) {
            // A failed write is only logged, so the caller never sees an exception.
            LogUtils.e(TAG, LogUtils.getStackTraceString(e));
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

package com.dordero.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File and folder helpers of the recorder.
 */
public class FileUtils {

    /**
     * Makes the folder (and its parents); true when it exists afterwards.
     */
    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        // A plain file already at the path gives false, because mkdirs cannot make a folder over
        // it.
        return (dir.exists() && dir.isDirectory()) || dir.mkdirs();
    }

    /**
     * Makes the folder a file path lies in; true when it exists afterwards.
     */
    public static boolean makeFolders(String filePath) {
        // The path must have a folder part, since getParentFile is null for a bare name.
        File parent = new File(filePath).getParentFile();
        return (parent.exists() && parent.isDirectory()) || parent.mkdirs();
    }

    /** Deletes a file, or a directory with all it holds. */
    public static void deleteDir(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion. A
        // failed delete is not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    /**
     * A file name made of the time, e.g. "2015-05-08_19-55-00" for pattern "yyyy-MM-dd_HH-mm-ss".
     */
    public static String getTimeFileName(long timeMillis, String pattern) {
        // Locale.US keeps the digits ASCII on any device. A new formatter is made per call because
        // SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }

    /**
     * Unpacks a zip stream into destDir, keeping the folders of the archive. The stream is closed.
     */
    public static void unZipFile(InputStream in, String destDir) throws IOException {
        File dest = new File(destDir);
        ZipInputStream zis = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives may list a file before its folder entry, or have no folder entry at
                // all.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Sorts newest first (last modified), so index 0 is the latest file.
     */
    public static void sortFileByTime(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long t1 = f1.lastModified();
                long t2 = f2.lastModified();
                // Compares rather than subtracts, because the difference of two longs would not
                // fit the int result.
                return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
            }
        });
    }
}

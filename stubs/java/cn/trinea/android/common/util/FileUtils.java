// Stands in for cn.trinea.android.common.util.FileUtils (Trinea android-common, not served by any registry):
// the file copy and folder creation the record list's thumbnail cache uses.
package cn.trinea.android.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies sourceFilePath to destFilePath. A file that cannot be opened raises a RuntimeException whose cause
     * is the FileNotFoundException; other I/O errors likewise wrap their IOException.
     */
    public static boolean copyFile(String sourceFilePath, String destFilePath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourceFilePath);
            // The destination's folders are not created here, unlike the library's copyFile, so a
            // missing folder raises the wrapped FileNotFoundException.
            out = new FileOutputStream(destFilePath);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            close(in);
            close(out);
        }
    }

    /** Creates the folders above filePath; true when they exist afterwards. */
    public static boolean makeFolders(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        File folder = new File(filePath).getParentFile();
        if (folder == null) {
            return false;
        }
        return (folder.exists() && folder.isDirectory()) || folder.mkdirs();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do: the copy's outcome is already decided
            }
        }
    }
}

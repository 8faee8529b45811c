package com.dordero.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's content, as 32 lower-case hex digits. It identifies a recorded video (metadata,
 * upload records), so equal content gives the same key whatever the file is called.
 */
public class MD5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getFileMd5(String filePath) {
        if (filePath == null) {
            return null;
        }
        return getFileMd5(new File(filePath));
    }

    /**
     * Null when the file is missing or cannot be read.
     */
    public static String getFileMd5(File file) {
        // isFile is false for missing paths and folders, which gives null before any stream is
        // opened.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Hashed in 64 KB chunks, so a large video is never loaded whole.
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            LogUtils.w(LogUtils.getStackTraceString(e));
            return null;
        } catch (NoSuchAlgorithmException e) {
            LogUtils.w(LogUtils.getStackTraceString(e));
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        // Two hex digits per byte: the 16 MD5 bytes give 32 characters.
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops sign bits: byte 0xA5 is -91, -91 >> 4 is -6, and -6 & 0x0f is 10,
            // giving 'a'.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}

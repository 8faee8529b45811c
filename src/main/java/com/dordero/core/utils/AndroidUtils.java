/*
 * Static helpers for an Android app, sharing no mutable state beyond a log tag. They cover unit
 * conversion based on display density, text length where wide characters count double, and memory,
 * storage and network checks. They also read a video's duration and take a frame two-thirds of the
 * way through it, which can be scaled and saved as a JPEG beside the video. Other helpers parse
 * strings, read device and app details, probe /proc/cpuinfo through ShellUtils for ARM
 * architecture and NEON, and detect engines by loading marker classes. The two public
 * path-returning thumbnail overloads only fill in defaults and call the private three-argument
 * version.
 */
package com.dordero.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers never need an instance and methods can run in any order.
 */
public class AndroidUtils {
    /**
     * Resolves to "AndroidUtils"; some log calls below pass that literal or other tags directly
     * instead of this field.
     */
    private static final String TAG = AndroidUtils.class.getSimpleName();

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null view does nothing; otherwise hiding is only requested while the input method
            // reports itself active, and flag 0 passes no extra hide options.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * 计算字符长度 其中一个中文字符运算意义下长度为2
     *
     * @param temp
     * @return
     */
    public static int calcTextSize(CharSequence temp) {
        // Starts from the char count and adds one for each match outside 0x00-0xFF, so "ab中文"
        // gives 4 + 2 = 6; a null argument throws here.
        int length = temp.length();
        /* 得到字节长度 */
        Pattern p = Pattern.compile("[^\\x00-\\xff]");
        Matcher m = p.matcher(temp);
        while (m.find()) {
            length++;
        }
        return length;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative input: 301 px at
        // density 2.0 gives 150.5 + 0.5 = 151; negative values truncate toward zero instead.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 10 dp at density 1.5 gives 15.0 + 0.5, cast to 15.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 从URL中截取文件名
     *
     * @param url
     * @return
     */
    public static String getFileNameFromUrl(String url) {
        // 通过 ‘？’ 和 ‘/’ 判断文件名
        int index = url.lastIndexOf('?');
        String filename;
        if (index > 1) {
            filename = url.substring(url.lastIndexOf('/') + 1, index);
        } else {
            filename = url.substring(url.lastIndexOf('/') + 1);
        }

        // A URL ending in '/' leaves a blank name, which is replaced by a random UUID plus ".apk",
        // so the result is never empty.
        if (filename == null || "".equals(filename.trim())) {// 如果获取不到文件名称
            filename = UUID.randomUUID() + ".apk";// 默认取一个文件名
        }
        return filename;
    }

    /**
     * 根据手机的分辨率从px(像素)的单位转成为sp
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2sp(Context context, float pxValue) {
        // Divides by density rather than scaledDensity, so the result equals px2dip's and does not
        // follow the user's font-size setting.
        final float fontScale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从sp的单位转成为px(像素)
     *
     * @param context
     * @param spValue
     * @return
     */
    public static int sp2px(Context context, float spValue) {
        // Multiplies by density with the same +0.5 rounding, so 12 sp at density 2.0 gives 24 px
        // regardless of font scale.
        final float fontScale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取当前可用内存
     *
     * @param context
     * @return 可用内存(MB)
     */
    public static float getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills mi in place; availMem is in bytes and is divided by 1024*1024, so
        // 536870912 bytes gives 512.0 MB.
        am.getMemoryInfo(mi);
        return (float) mi.availMem / (1024 * 1024);
    }

    /**
     * Free bytes usable by the app on the file system holding path: available block count times
     * block size, with the long cast applied before multiplying so the product cannot overflow
     * int.
     */
    private static long getAvailableSize(String path) {
        StatFs statFs = new StatFs(path);
        statFs.restat(path);
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    /**
     * Reports 0 unless external storage is mounted read-write; otherwise its free space in MB via
     * getAvailableSize.
     */
    public static float getSDAvailableSize() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return 0.0F;
        return (float) getAvailableSize(Environment
                .getExternalStorageDirectory().toString()) / (1024 * 1024);
    }

    /**
     * True only when there is an active network that is connected and whose state is CONNECTED; a
     * null service, no active network, or any exception gives false.
     */
    public static boolean isConnect(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info == null) {
                    return false;
                }

                if (info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    //判断wifi是否连接
    public static boolean isWifiConnected(Context context) {
        // Looks only at the Wi-Fi network's own info, so it can report true even when another
        // network is the active one.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifiNetworkInfo.isConnected();
    }

    /* 得到视频时长 */
    public static String getMediaDuration(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // "00:00" is what comes back when the file cannot be read, has no duration metadata, or
        // parsing fails; each failure is logged rather than thrown.
        String timestamp = "00:00";
        try {
            mmr.setDataSource(filePath);
            // 获取时长
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if(!TextUtils.isEmpty(duration)) {
                // The duration metadata is in milliseconds, and that raw value is handed to
                // DateUtil.formatTime.
                long second = Long.parseLong(duration);
                timestamp = DateUtil.formatTime(second);
            } else {
                LogUtils.e(TAG, "Extract metadata failed.");
            }
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException = " + e.getMessage());
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "RuntimeException = " + e.getMessage());
        } catch (Exception e) {
            LogUtils.e(TAG, "exception = " + e.getMessage());
        } finally {
            try {
                // Runs in finally so the retriever's native resources are released on every path,
                // including after an exception.
                mmr.release();
            } catch (RuntimeException | IOException e) { // release() declares IOException since API 29
                LogUtils.e(TAG, "IllegalArgumentException = " + e.getMessage());
            }
        }
        return timestamp;

    }

    /**
     * 得到视频路径 并在 createVideoThumb 按 scale 放缩，默认截取时间点为2/3处
     *
     * @param originalPath  视频文件地址
     * @return
     */
    public static String createVideoThumbnail(String originalPath, float scale) {
        // Keeps isVertical false, so "/v/a.mp4" is saved as "/v/a.jpg".
        return createVideoThumbnail(originalPath, scale, false);
    }

    /**
     * 得到视频路径 并在 createVideoThumb 放缩0.5倍数，默认截取时间点为2/3处
     *
     * @param originalPath  视频文件地址
     * @param isVertical  为true时缩略图文件名以"_.jpg"结尾
     * @return
     */
    public static String createVideoThumbnail(String originalPath, boolean isVertical) {
        // Fixes the scale at half size, e.g. a 1280x720 frame becomes 640x360.
        return createVideoThumbnail(originalPath, 0.5f, isVertical);
    }

    /**
     * 得到视频路径 并按 scale 放缩，默认截取时间点为2/3处
     *
     * @param originalPath  视频文件地址
     * @return
     */
    private static String createVideoThumbnail(String originalPath, float scale, boolean isVertical) {
        // Returns the written JPEG's path, or null when no frame was obtained or writing failed;
        // the retriever is released before any file work begins.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(originalPath);
            // 获取截图
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Milliseconds times 1000 give the microseconds getFrameAtTime expects: a 9000 ms clip
            // is 9,000,000 µs, and the frame is taken at 6,000,000 µs. Missing metadata makes
            // parseLong throw, which the outer catch logs, leaving bitmap null.
            long second = (Long.parseLong(duration)) * 1000;
            // 参数表示截图的时间点，单位是微秒
            bitmap = retriever.getFrameAtTime(second * 2 / 3);
            // A scale of exactly 1 skips the copy; 0.5 on a 1920x1080 frame produces 960x540 with
            // filtering on.
            if (scale != 1) {
                // 进行bitmap比例调整
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                try {
                    // The original frame is recycled only after the scaled copy exists; if scaling
                    // throws, the unscaled frame is kept and still saved.
                    Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // 截图之后，立即回收视频所使用的内存空间
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = newbm;
                } catch (Exception e) {
                    LogUtils.w(TAG, "Exception = " + e.getMessage());
                }
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, LogUtils.getStackTraceString(ex));
        } finally {
            try {
                retriever.release();
            } catch (Exception rex) {
                LogUtils.e(TAG, "Exception = " + rex.getMessage());
            }
        }
        // Without a frame there is nothing to write, so no file is created.
        if (bitmap == null) {
            return null;
        }
        String newImage;
        if (isVertical) {
            // Replaces every ".mp4" in the path; the vertical variant inserts an underscore, so
            // "/v/a.mp4" becomes "/v/a_.jpg".
            newImage = originalPath.replace(".mp4", "_.jpg");
        } else {
            newImage = originalPath.replace(".mp4", ".jpg");
        }
        // An unchanged path means it contained no ".mp4"; appending the suffix instead, e.g.
        // "/v/a.mov" to "/v/a.mov.jpg", keeps the video file from being overwritten.
        if (newImage.equals(originalPath)) {
            newImage = originalPath + (isVertical ? "_.jpg" : ".jpg");
        }

        File f = new File(newImage);

        // 声明创建文件字节流输出对象
        FileOutputStream fileOut = null;
        BufferedOutputStream bos = null;
        try {
            // 创建文件字节流输出对象
            fileOut = new FileOutputStream(f);

            // 创建缓冲字节流输出对象
            bos = new BufferedOutputStream(fileOut);
            // Quality 100 is JPEG's maximum; flush pushes the buffered bytes to the file before
            // the path is handed back.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            LogUtils.d("AndroidUtils", "pic is finish!");
            // The finally block still runs after this return, so both streams are closed before
            // the caller receives the path.
            return newImage;
        } catch (FileNotFoundException e) {
            LogUtils.e("FileNotFoundException!", "e = " + e.getMessage());
        } catch (IOException e) {
            LogUtils.e(TAG, "e = " + e.getMessage());
        } catch (OutOfMemoryError e) {
            LogUtils.e("AndroidUtils", "OOM is Show ");
        } finally {
            // Close failures are ignored; by this point the outcome is already decided by whether
            // compress and flush succeeded.
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException rex) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException rex) {
                }
            }
        }
        // Reached only after a file, I/O or out-of-memory failure while writing.
        return null;
    }

    /**
     * 得到视频2/3时间点处的截图
     *
     * @param filePath  视频文件地址
     * @return
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        // Unlike the path-returning overloads, this neither scales nor saves; an empty path or a
        // nonexistent file returns null before any retriever is created.
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.i(TAG, "loadThumbnailFromFilePath filePath == null");
            return bitmap;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            LogUtils.i(TAG, "loadThumbnailFromFilePath !file.exists()");
            return bitmap;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // 获取截图
            final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Converts milliseconds to microseconds and takes the frame at two-thirds, matching
            // the saving variant's timing.
            long second = Long.parseLong(duration) * 1000;
            // 参数表示截图的时间点，单位是微秒
            bitmap = retriever.getFrameAtTime(second * 2 / 3);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException e = " + e.getMessage());
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "RuntimeException e = " + e.getMessage());
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG, "OutOfMemoryError e = " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException e) { // release() declares IOException since API 29
            }
        }
        // Null whenever reading, parsing or frame extraction failed, since each error is caught
        // and only logged.
        return bitmap;
    }

    /**
     * ms - hh:mm:ss转换
     *
     * @param duration
     * @return
     */
    public static String formatDuration(long duration) {
        // Integer division drops leftover milliseconds: 3,725,500 ms becomes 3725 s, printed as
        // 01:02:05. Hours never wrap at 24, and 100 or more hours print with three digits.
        long second = duration / 1000;
        int h = (int) (second / 3600);
        int m = (int) (second % 3600 / 60);
        int s = (int) (second % 3600 % 60);
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * 获取本机信息 格式为 ： 制造商 + "-" + 本机型
     *
     * @return
     */
    public static String getPhoneInfo() {
        String phoneManufacturer = android.os.Build.MANUFACTURER; // 制造商
        String phoneModel = android.os.Build.MODEL; // 本机型
        return phoneManufacturer + "-" + phoneModel;
    }

    /**
     * 获取本机Android系统版本号
     *
     * @return
     */
    public static String getAndroidVersion() {
        String AndroidVersion = Build.VERSION.RELEASE;
        return AndroidVersion;
    }

    /**
     * 字符串转int.
     *
     * @param str Integer字符串
     * @return 整型
     */
    public static int toInt(String str) {
        // isDigitsOnly rejects signs, so "-5" gives 0; a digit string beyond int range passes that
        // check but fails parsing, which also leaves 0.
        int flag = 0;
        if (!TextUtils.isEmpty(str)) {
            if (TextUtils.isDigitsOnly(str)) {
                try {
                    flag = Integer.parseInt(str);
                } catch (NumberFormatException nfe) {
                }
            }
        }
        return flag;
    }

    /**
     * 字符串转boolean.
     *
     * @param str 布尔字符串
     * @return 布尔值
     */
    public static boolean toBoolean(String str) {
        boolean isAuthor = false;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Only "true" in any letter case gives true; "1", "yes" and empty input all give
                // false.
                isAuthor = Boolean.parseBoolean(str);
            } catch (NumberFormatException nfe) {
            }
        }
        return isAuthor;
    }


    public static boolean checkNetWork(Context ctx, boolean notWifiCanUpload) {
        // A connection is always required, then either Wi-Fi or the caller's consent to other
        // networks: mobile data with notWifiCanUpload false returns false.
        return isConnect(ctx) && (isWifiConnected(ctx) || notWifiCanUpload);
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return 当前应用的版本号
     */
    public static String getVersion(Context context) {
        String version;
        try {
            // Reads this app's own package info with no flags; any failure, including a missing
            // package, is printed and becomes "unknown".
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    public static boolean hasPermission(Context context, String permissionName) {
        boolean bool = false;
        try {
            // Checked against this process's own pid and uid, so it tells whether this app holds
            // the permission; a SecurityException leaves the result false.
            int perm = context.checkPermission(permissionName, android.os.Process.myPid(),
                    android.os.Process.myUid());
            if (perm == PackageManager.PERMISSION_GRANTED) {
                bool = true;
            } else {
                bool = false;
            }
        } catch (SecurityException se) {
        }
        return bool;
    }

    /**
     * Only a read-write mount counts, so a read-only card returns false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {//Environment.MEDIA_MOUNTED是一个静态常量，用于标识当前sdcard状态，其值是”mounted”（sdcard存在并且可以读写）
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSysVersionSupported() {
        // Compares the API level of the device at run time.
        return Build.VERSION.SDK_INT >= 14;//当前系统版本大于等于14
    }

    /**
     * 查根据cpu信息最简单判断是否Neon指令.
     *
     * @return boolean 是否Neon指令.
     */
    public static boolean isArmeabiV7aNeon() {
        // A nonzero shell result skips all parsing and the method returns true; only a successful
        // read can produce false.
        ShellUtils.CommandResult cr = ShellUtils.execCommand("cat /proc/cpuinfo", false, true);
        LogUtils.i("tag", cr.result + ", successMsg=" + cr.successMsg + ", err=" + cr.errorMsg);
        boolean isArmeabiV7a = false;//是否是armeabi-v7指令.
        boolean isNeon = false;//是否是Neon指令.
        if (cr.result == 0) {
            String rs = cr.successMsg;
            // Lines are split on "\r\n", then each is read as "key:value"; lines with no colon or
            // more than one are skipped.
            String[] cpuinfos = rs.split("\r\n");
            if (cpuinfos == null || cpuinfos.length == 0) {
                return false;
            }
            for (int i = 0; i < cpuinfos.length; i++) {
                String info = cpuinfos[i].trim();
                String[] in = info.split(":");
                if (in == null || in.length != 2) {//不是"键:值"格式
                    continue;
                }
                if (!"CPU architecture".equals(in[0].trim())) {//不是CPU architecture
                    continue;
                }
                try {
                    String archStr = in[1].trim();
                    // "\\d*" also matches empty strings, which are skipped, and every digit run is
                    // joined: "7" gives 7 and "AArch64" gives 64, both true. A value with no
                    // digits leaves "" and parseInt throws, giving false.
                    Pattern p = Pattern.compile("\\d*");
                    Matcher m = p.matcher(archStr);
                    String tmp = "";
                    while (m.find()) {
                        String group = m.group();
                        if (!TextUtils.isEmpty(group)) {
                            tmp += group;
                        }
                    }
                    int archNumber = Integer.parseInt(tmp);
                    if (archNumber >= 7) {
                        isArmeabiV7a = true;
                    } else {
                        isArmeabiV7a = false;
                    }
                } catch (NumberFormatException e) {
                    isArmeabiV7a = false;
                }
                // Stops at the first "CPU architecture" line, so on a per-core listing only the
                // first one counts.
                break;
            }

            // A second pass over the same lines finds the first "Features" line and looks for
            // "neon" as a case-insensitive substring, e.g. "half thumb vfp edsp neon" gives true.
            for (int i = 0; i < cpuinfos.length; i++) {
                String info = cpuinfos[i].trim();
                String[] in = info.split(":");
                if (in == null || in.length != 2) {//不是"键:值"格式
                    continue;
                }
                if (!"Features".equals(in[0].trim())) {//不是Features
                    continue;
                }
                try {
                    String features = in[1].trim();
                    if (TextUtils.isEmpty(features)) {
                        isNeon = false;
                    } else {
                        if (features.toLowerCase().contains("neon")) {
                            isNeon = true;
                        } else {
                            isNeon = false;
                        }
                    }
                } catch (NumberFormatException e) {
                    isArmeabiV7a = false;
                }
                break;
            }
            LogUtils.i("isArmeabiV7a:" + isArmeabiV7a + ", isNeon:" + isNeon);
            // Both flags must hold, so a readable cpuinfo that lacks either key returns false.
            return isArmeabiV7a && isNeon;
        }
        // 读取cpu信息失败时默认支持
        return true;
    }


    /**
     * 查根据cpu信息最简单判断是否是armv7指令.
     *
     * @return boolean 是否是armv7指令.
     */
    public static boolean isArmeabiV7a() {
        // Same architecture scan as isArmeabiV7aNeon without the Features pass; if the shell
        // command fails it also returns true.
        ShellUtils.CommandResult cr = ShellUtils.execCommand("cat /proc/cpuinfo", false, true);
        LogUtils.i("tag", cr.result + ", successMsg=" + cr.successMsg + ", err=" + cr.errorMsg);
        boolean isArmeabiV7a = false;
        if (cr.result == 0) {
            String rs = cr.successMsg;
            String[] cpuinfos = rs.split("\r\n");
            if (cpuinfos == null || cpuinfos.length == 0) {
                return false;
            }
            for (int i = 0; i < cpuinfos.length; i++) {
                String info = cpuinfos[i].trim();
                String[] in = info.split(":");
                if (in == null || in.length != 2) {//不是"键:值"格式
                    continue;
                }
                if (!"CPU architecture".equals(in[0].trim())) {//不是CPU architecture
                    continue;
                }
                try {
                    String archStr = in[1].trim();
                    Pattern p = Pattern.compile("\\d*");
                    Matcher m = p.matcher(archStr);
                    String tmp = "";
                    while (m.find()) {
                        String group = m.group();
                        if (!TextUtils.isEmpty(group)) {
                            tmp += group;
                        }
                    }
                    int archNumber = Integer.parseInt(tmp);
                    if (archNumber >= 7) {
                        isArmeabiV7a = true;
                    } else {
                        isArmeabiV7a = false;
                    }
                } catch (NumberFormatException e) {
                    isArmeabiV7a = false;
                }
                break;
            }
            LogUtils.i("isArmeabiV7a:" + isArmeabiV7a);
            return isArmeabiV7a;
        }
        // 读取cpu信息失败时默认支持
        return true;
    }


    /**
     * 判断是否存在cocos2dx特征类,存在则为cocos产生的应用,否则是Android原生应用.
     *
     * @return true:是cocos2dx应用;false:不是cocos2d应用.
     */
    public static boolean isCocos2dx() {
        boolean flag = false;
        try {
            // Presence is decided by whether Class.forName succeeds; ClassNotFoundException lands
            // in the catch and gives false. A found class is also initialized by this call.
            Class<?> loadClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            if (loadClass != null) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 判断是否存在YSX特征类,存在则为YSX产生的应用,否则是Android原生应用.
     *
     * @return true:是YSX应用;false:不是YSX应用.
     */
    @Deprecated
    public static boolean isApp() {
        boolean flag = false;
        try {
            // Same class-presence test as isCocos2dx, applied to a different marker class.
            Class<?> loadClass = Class.forName("com.ixsatro.gameshow.service.YSXRecorderService");
            if (loadClass != null) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 判断是否存在unity3d特征类,存在则为unity3d产生的应用,否则是Android原生应用.
     *
     * @return true:是unity3d应用;false:不是unity3d应用.
     */
    public static boolean isUnity3d() {
        boolean flag = false;
        try {
            // Same class-presence test, using the Unity player class as the marker.
            Class<?> loadClass = Class.forName("com.unity3d.player.UnityPlayer");
            if (loadClass != null) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 获取设备AndroidID.
     *
     * @param context Context上下文.
     * @return AndroidID
     */
    public static String getAndroidId(Context context) {
        // Null or empty IDs are normalized to "", so callers never receive null.
        String AndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(AndroidID)) {
            AndroidID = "";
        }
        return AndroidID;
    }

    /**
     * 获取手机状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            // The internal dimen class's static field holds a resource id, which
            // getDimensionPixelSize converts to pixels for this context's density; any reflective
            // or lookup failure is printed and leaves 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}

/*
 * Stores the SDK's settings and small state in a single private SharedPreferences file. Generic
 * typed put and get helpers sit at the bottom, with the named settings layered over them, each
 * picking its own key and default. Every put opens its own editor and commits at once, so the
 * value is on disk when the call returns, but two puts are not atomic together. The app and
 * channel ids and keys saved here are read back by HttpUtils.addCommonParams for each request. A
 * JSON map from an integer id to a DownloadManager download id is kept as one string and pruned of
 * finished downloads by removeDownloadInfo.
 */
package com.dordero.core.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 存储一些全局变量，配置等
 */

public class PreferencesUtils {

    /**
     * Every accessor opens this one file, so all keys share one namespace. Caller-supplied keys,
     * such as the md5key in saveGameId, sit beside the fixed keys below.
     */
    private static final String PREFERENCE_NAME = "dordero_PreferencesUtils";
    private static final String FLOAT_VIEW_LOCATION = "float_view_location";//浮动图标所在位置
    private static final String IS_FIRST_LOGIN = "is_first_login";
    private static final String IS_FIRST_REGISTER = "is_first_register";
    private static final String SHOW_3G_TIPS = "show_3g_tips";
    private static final String NOT_WIFI_ALLOW_UPLOAD = "not_wifi_allow_upload"; // 是否允许在2G|3G下上传
    private static final String AUTO_UPLOAD_UNFINISHED_FILE = "auto_upload_unfinished_file"; // 是否允许自动上传未完成任务
    private static final String APP_USER_ID = "AppUserId";

    private static final String SDK_APP_ID = "dordero_app_id";
    private static final String SDK_APP_KEY = "dordero_app_key";
    private static final String SDK_CHANNEL_ID = "dordero_channel_id";
    private static final String SDK_CHANNEL_KEY = "dordero_channel_key";

    private static final String DOWNLOAD_INFO = "download";//存 download id ，db id key,value hash表

    /**
     * commit writes synchronously and returns false when the write could not be persisted; this
     * put and the other puts pass that result back to the caller.
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Returns null when the key was never written.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);

    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * The one-argument getInt, getLong and getFloat all return -1 for a missing key, so a stored
     * -1 cannot be told apart from no value.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);

    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);

    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, -1);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);

    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Removes only the first-login flag, so isFirstLogin afterwards falls back to its default and
     * returns true again.
     */
    public static void removeKey(Context context) {
        remove(context, IS_FIRST_LOGIN);
    }

    /**
     * Unlike the public puts, the commit result is dropped here.
     */
    private static void remove(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);

    }

    /**
     * 用户是否同意分享
     *
     * @param context
     * @param isPermitted
     */
    public static void setSharePermission(Context context, boolean isPermitted) {
        putBoolean(context, "share_protocol", isPermitted);
    }

    /**
     * 是否同意分享
     *
     * @param context
     */
    public static boolean isSharePermission(Context context) {
        // Defaults to true, so sharing counts as permitted until setSharePermission(context,
        // false) is called.
        return getBoolean(context, "share_protocol", true);
    }

    /**
     * 是否在非wifi下允许上传，默认false
     */
    public static boolean isNotWifiCanUpload(Context context) {
        return getBoolean(context, NOT_WIFI_ALLOW_UPLOAD, false);
    }

    /**
     * 设置是否在非wifi下允许上传
     */
    public static void setNotWifiCanUpload(Context context, boolean canUpload) {
        putBoolean(context, NOT_WIFI_ALLOW_UPLOAD, canUpload);
    }

    /**
     * 是否自动上传未完成任务，默认true
     *
     * @param context
     */
    public static boolean isAutoUploadUnfinishedFile(Context context) {
        return getBoolean(context, AUTO_UPLOAD_UNFINISHED_FILE, true);
    }

    /**
     * 设置是否自动上传未完成任务
     *
     * @param context
     * @param canAutoUpload
     */
    public static void setAutoUploadUnfinishedFile(Context context, boolean canAutoUpload) {
        putBoolean(context, AUTO_UPLOAD_UNFINISHED_FILE, canAutoUpload);
    }

    /**
     * 第一次注册
     *
     * @param context
     */
    public static void firstRegister(Context context) {
        // The flag means "still first" and defaults to true, so recording the first registration
        // stores false; isFirstRegister returns true only before this has run.
        putBoolean(context, IS_FIRST_REGISTER, false);
    }

    /**
     * 是否第一次注册
     *
     * @param context
     */
    public static boolean isFirstRegister(Context context) {
        return getBoolean(context, IS_FIRST_REGISTER, true);
    }


    /**
     * 第一次
     *
     * @param context
     */
    public static void firstLogin(Context context) {
        // Works like firstRegister, but for the first-login flag.
        putBoolean(context, IS_FIRST_LOGIN, false);
    }

    /**
     * 是否第一次
     *
     * @param context
     */
    public static boolean isFirstLogin(Context context) {
        return getBoolean(context, IS_FIRST_LOGIN, true);
    }


    /**
     * 存储浮动图标位置
     *
     * @param context
     * @param isLeft
     */
    public static void saveFloatViewLocation(Context context, boolean isLeft) {
        // Stores true for the left side. Since getFloatViewLocation defaults to false, a view
        // whose position was never saved reads as not left.
        putBoolean(context, FLOAT_VIEW_LOCATION, isLeft);
    }

    /**
     * 浮动图标位置
     *
     * @param context
     */
    public static boolean getFloatViewLocation(Context context) {
        return getBoolean(context, FLOAT_VIEW_LOCATION, false);
    }

    /**
     * 存储AppToken
     *
     * @param context
     */
    public static void saveDordeRoAppToken(Context context, String appId, String appKey) {
        // Null or empty input is stored as "", matching the "" default in getAppId, so an unset id
        // and an empty id read the same.
        putString(context, SDK_APP_ID, (TextUtils.isEmpty(appId) ? "" : appId));
        putString(context, SDK_APP_KEY, (TextUtils.isEmpty(appKey) ? "" : appKey));
    }


    public static String getAppId(Context context) {
        return getString(context, SDK_APP_ID, "");
    }

    public static String getAppKey(Context context) {
        return getString(context, SDK_APP_KEY, "");
    }

    /**
     * 存储渠道 channelId, channelKey
     *
     * @param context
     */
    public static void saveDordeRoAppChannel(Context context, String channelId, String channelKey) {
        putString(context, SDK_CHANNEL_ID, (TextUtils.isEmpty(channelId) ? "" : channelId));
        putString(context, SDK_CHANNEL_KEY, (TextUtils.isEmpty(channelKey) ? "" : channelKey));
    }


    public static String getChannelId(Context context) {
        // The default is returned only when the key was never written. After saveDordeRoAppChannel
        // with an empty id, "" is stored, so this returns "" instead.
        return getString(context, SDK_CHANNEL_ID, "2147483647");
    }

    public static String getChannelKey(Context context) {
        // As with getChannelId, the fixed default applies only when no channel key was ever saved.
        return getString(context, SDK_CHANNEL_KEY, "YOUR_CHANNEL_KEY");
    }

    public static void saveGameId(Context context, String md5key, int gameId) {

        // The caller's md5key is used as the key itself, and getGameId returns 0 when nothing was
        // saved under it.
        putInt(context, md5key, gameId);

    }

    public static int getGameId(Context context, String md5key) {

        return getInt(context, md5key, 0);

    }

    /**
     * Read-modify-write of the stored JSON map from cid to download id. Gson turns an absent
     * string into a null map, which starts a new one. An existing cid is overwritten: with
     * {"3":17} stored, saveDownloadInfo(ctx, 42, 5) stores {"3":17,"5":42}, and a later call with
     * cid 5 replaces the 42.
     */
    public static void saveDownloadInfo(Context context, long downId, int cid) {
        Gson gson = new Gson();

        Map<Integer, Long> map = gson.fromJson(PreferencesUtils.getString(context, DOWNLOAD_INFO), new TypeToken<Map<Integer, Long>>() {
        }.getType());
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(cid, downId);
        PreferencesUtils.putString(context, DOWNLOAD_INFO, gson.toJson(map));

    }

    /**
     * Returns 0 when nothing is stored or the cid has no entry; otherwise the map value is unboxed
     * to a long.
     */
    public static long getDownloadID(Context context, int cid) {
        Gson gson = new Gson();
        Map<Integer, Long> map = gson.fromJson(PreferencesUtils.getString(context, DOWNLOAD_INFO), new TypeToken<Map<Integer, Long>>() {
        }.getType());
        if (map != null && map.containsKey(cid)) {
            return map.get(cid);
        }
        return 0;
    }

    /**
     * 删除已下载或下载失败的信息
     *
     * @param context
     */
    public static void removeDownloadInfo(Context context) {
        // Rebuilds the map rather than editing it: only downloads that DownloadManager still finds
        // and that are neither successful nor failed are copied into tmpMap. Entries with no
        // matching row, or whose query throws, are dropped as well. For example, {1:10, 2:11,
        // 3:12}, where 10 is running, 11 has succeeded and 12 is no longer known, becomes {1:10}.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Gson gson = new Gson();
        Map<Integer, Long> map = gson.fromJson(PreferencesUtils.getString(context, DOWNLOAD_INFO), new TypeToken<Map<Integer, Long>>() {
        }.getType());
        Map<Integer, Long> tmpMap = new HashMap<>();

        if (map != null) {
            DownloadManager.Query query;
            Cursor cursor = null;
            // The loop only reads map and writes into tmpMap, so iterating over keySet while it
            // runs does not change map.
            for (Iterator<Integer> it = map.keySet().iterator(); it.hasNext(); ) {
                query = new DownloadManager.Query();
                Integer id = it.next();
                query.setFilterById(map.get(id));
                try {
                    cursor = downloadManager.query(query);
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            // continue skips the copy but still runs the finally block, so the
                            // cursor for this download is closed either way.
                            continue;
                        } else {
                            tmpMap.put(id, map.get(id));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(LogUtils.getStackTraceString(e));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }

        }

        // Runs even when nothing was stored, so afterwards the key always holds a JSON object,
        // "{}" when nothing was kept.
        PreferencesUtils.putString(context, DOWNLOAD_INFO, gson.toJson(tmpMap));
    }

    /**
     * 是否显示2g/3g下载提示
     *
     * @param context
     * @param isVisible
     */
    public static void setVisible3GTips(Context context, boolean isVisible) {
        putBoolean(context, SHOW_3G_TIPS, isVisible);
    }

    /**
     * 2g/3g下载提示是否可见
     *
     * @param context
     */
    public static boolean isVisible3GTips(Context context) {
        // Defaults to true, so the 2G/3G tip shows until setVisible3GTips(context, false) is
        // called.
        return getBoolean(context, SHOW_3G_TIPS, true);
    }
}

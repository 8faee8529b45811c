/*
 * Per-package upload settings: a game id, whether upload is allowed and whether upload off Wi-Fi
 * is allowed, kept in a share_config table through DBUtils with the package name as a unique key.
 * getConfig2 reads a row into a new instance and falls back to defaults when the query yields no
 * cursor. saveConfig writes the current fields back, updating an existing row or inserting a new
 * one. Whenever the global LYCore context is set, the upload check asks preferences and the
 * network state instead of using the stored flag.
 */
package com.dordero.core.share;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.dordero.core.LYCore;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.DBUtils;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;

/**
 * 分享视频网络环境等参数
 */
@Deprecated
public class ShareConfig {
    private static final String TAB_NAME = "share_config";
    private static final String KEY_ID = "_id";
    private static final String KEY_GAME_ID = "game_id";
    private static final String KEY_IS_NOT_WIFI_CAN_UPLOAD = "wifi_can_uplpad";
    private static final String KEY_IS_CAN_UPLOAD = "can_upload";
    private static final String KEY_PACKAGE_NAME = "package_name";
    /**
     * The package name column is UNIQUE, so each package has at most one row, which lets
     * saveConfig update by package name.
     */
    public static final String SHARE_CONFIG_TAB_CREAT = "CREATE TABLE " + TAB_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_GAME_ID + " VARCHAR(10)," + KEY_IS_NOT_WIFI_CAN_UPLOAD + " BOOLEAN," + KEY_IS_CAN_UPLOAD + " BOOLEAN," + KEY_PACKAGE_NAME + " VARCHAR(100) UNIQUE" + ")";
    /**
     * Computed once when the class loads, from the external storage directory with a trailing
     * slash appended.
     */
    public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixsatro/";
    private static final String TAG = ShareConfig.class.getSimpleName();
    /**
     * Columns read back by the queries; the package name only filters rows and is not fetched.
     */
    private static final String[] KEYS = new String[]{KEY_GAME_ID, KEY_IS_NOT_WIFI_CAN_UPLOAD, KEY_IS_CAN_UPLOAD};
    private String gameId;//游戏id
    /**
     * Defaults to true, so a config built without a stored row allows upload until it is set
     * otherwise.
     */
    private boolean isCanUpload = true;//是否可以上传
    private boolean isNotWifiCanUpload;//非WiFi网络下是否可以上传

    @Override
    public String toString() {
        return "ShareConfig [gameId=" + gameId + ", isNotWifiCanUpload=" + isNotWifiCanUpload + ", isCanUpload=" + isCanUpload +
                "]";
    }

    /**
     * When LYCore.context is set, returns AndroidUtils' network verdict under the off-Wi-Fi
     * preference, and setCanUpload does not affect the answer. Only when the context is null is
     * the stored isCanUpload flag returned.
     */
    public boolean isCanUpload() {
        Context context = LYCore.context;
        boolean checkNetWork;
        if(context != null){
            // Overwrites the field, so a later isNotWifiCanUpload() or saveConfig reflects the
            // preference rather than the value set or loaded earlier.
            isNotWifiCanUpload = PreferencesUtils.isNotWifiCanUpload(context);
            checkNetWork = AndroidUtils.checkNetWork(context, isNotWifiCanUpload);
            LogUtils.i(TAG, "[isCanUpload] = " + checkNetWork + ",[isNotWifiCanUpload] = " + isNotWifiCanUpload);
        }else{
            LogUtils.w(TAG, "[isCanUpload]LYCore.context is null.");
            checkNetWork = isCanUpload;
        }
        return checkNetWork;
    }

    /**
     * Setters return this so calls can be chained, as getConfig2 does.
     */
    public ShareConfig setCanUpload(boolean isCanUpload) {
        LogUtils.i(TAG, "refresh network status = " + isCanUpload);
        this.isCanUpload = isCanUpload;
        return this;
    }

    public String getGameId() {
        return gameId;
    }

    public ShareConfig setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public boolean isNotWifiCanUpload() {
        return isNotWifiCanUpload;
    }

    public ShareConfig setNotWifiCanUpload(boolean isNotWifiCanUpload) {
        this.isNotWifiCanUpload = isNotWifiCanUpload;
        return this;
    }

    /**
     * Fetches the row for pkgName and reads both flags and the game id by column name into a new
     * config. A null cursor from fetchData leads to the default config.
     */
    public static ShareConfig getConfig2(String pkgName) {
        DBUtils dbUtils = new DBUtils();
        dbUtils.open();
        Cursor c = dbUtils.fetchData(TAB_NAME, KEYS, KEY_PACKAGE_NAME + " = ? ", pkgName);
        ShareConfig config;
        if (c != null) {
            config = new ShareConfig();
            // Booleans are stored as integers, so only 1 reads as true; 0 or any other value reads
            // as false.
            config.setNotWifiCanUpload(c.getInt(c.getColumnIndex(KEY_IS_NOT_WIFI_CAN_UPLOAD)) == 1).setCanUpload(c.getInt(c.getColumnIndex(KEY_IS_CAN_UPLOAD)) == 1);
            String db_gameId = c.getString(c.getColumnIndex(KEY_GAME_ID));
            config.setGameId(db_gameId);
            c.close();
            dbUtils.close();
        } else {
            config = getDefaultConfig();
        }
        return config;
    }

    /**
     * Defaults are off-Wi-Fi upload disabled, upload allowed through the field initializer, and no
     * game id.
     */
    private static ShareConfig getDefaultConfig() {
        ShareConfig config = new ShareConfig();
        config.setNotWifiCanUpload(false);
        LogUtils.i(TAG, "getConfig file not exists default config = " + config.toString());
        return config;
    }

    /**
     * Writes gameId and both flags for pkgName. The package name is added to the values only on
     * insert; on update it serves as the filter.
     */
    public void saveConfig(String pkgName) {
        DBUtils dbUtils = new DBUtils();
        dbUtils.open();
        ContentValues values = new ContentValues();
        values.put(KEY_GAME_ID, gameId);
        values.put(KEY_IS_CAN_UPLOAD, isCanUpload);
        values.put(KEY_IS_NOT_WIFI_CAN_UPLOAD, isNotWifiCanUpload);
        // Checking first avoids inserting a second row for the same package, which the UNIQUE
        // constraint would reject.
        if (hasDBConfig(pkgName, dbUtils)) {
            dbUtils.updateData(TAB_NAME, values, KEY_PACKAGE_NAME + " = ? ", pkgName);
        } else {
            values.put(KEY_PACKAGE_NAME, pkgName);
            dbUtils.insertData(TAB_NAME, values);
        }
        dbUtils.close();
    }

    /**
     * Any non-null cursor counts as an existing row and is closed in finally. A query exception is
     * logged and counts as no row, which sends saveConfig down the insert path.
     */
    private boolean hasDBConfig(String pkgName, DBUtils dbUtils) {
        Cursor c = null;
        try {
            c = dbUtils.fetchData(TAB_NAME, KEYS, KEY_PACKAGE_NAME + " = ? ", pkgName);
            return c != null;
        } catch (Exception e) {
            LogUtils.e(TAG, "hasDBConfig exception " + e.getMessage());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}

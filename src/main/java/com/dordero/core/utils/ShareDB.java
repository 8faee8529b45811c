/*
 * Stores upload share records in one SQLite table, one row per video, and maps them to and from
 * ShareFileInfo. Every method goes through the DBUtils instance the constructor creates, and
 * open() and close() only forward to it. Writes pass through toContentValues and reads through
 * toShareFileInfo, so both must stay in step with the columns in SHARE_INFO_TAB_CREAT and KEYS.
 * Update and delete match rows by video_id. insertOrUpdate looks the video up first to choose
 * between insert and update.
 */
package com.dordero.core.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordero.core.ShareType;
import com.dordero.core.share.ShareFileInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareDB {
    private static final String TAG = ShareDB.class.getSimpleName();

    public final static String DB_SHARE_INFO_TABLE = "db_share_info_table";
    public final static String KEY_PACKAGE_NAME = "packageName";
    private final static String KEY_ID = "_id";
    private final static String KEY_FILE_NAME = "filename";
    private final static String KEY_DESCRIPTION = "description";
    private final static String KEY_TITLE = "title";
    private final static String KEY_MD5 = "md5";
    private final static String KEY_PATH_ID = "path_id";
    private final static String KEY_SHARE_PATH = "share_path";
    private final static String KEY_STATE = "state";
    private final static String KEY_USERNAME = "username";
    private final static String KEY_VIDEO_ID = "video_id";
    private final static String KEY_VIDEO_PATH = "video_path";

    /**
     * Schema text for the table. _id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert.
     * md5 is UNIQUE, so a second row with the same md5 violates that constraint.
     */
    public static final String SHARE_INFO_TAB_CREAT = "CREATE TABLE " + DB_SHARE_INFO_TABLE + " ("
                                                        + KEY_ID + " INTEGER PRIMARY KEY,"
                                                        + KEY_PATH_ID + " VARCHAR(10),"
                                                        + KEY_STATE + " INTEGER,"
                                                        // 是否完成
                                                        + KEY_MD5 + " VARCHAR(32) UNIQUE,"
                                                        + KEY_TITLE + " VARCHAR(100),"
                                                        + KEY_DESCRIPTION + " VARCHAR(500"
                                                        + "),"
                                                        + KEY_USERNAME + " VARCHAR(100),"
                                                        + KEY_SHARE_PATH + " VARCHAR(100),"
                                                        + KEY_VIDEO_ID + " VARCHAR(100),"
                                                        + KEY_FILE_NAME + " VARCHAR(100),"
                                                        + KEY_VIDEO_PATH + " VARCHAR(200),"
                                                        + KEY_PACKAGE_NAME + " VARCHAR(100)"
                                                        + ")";

    /**
     * Projection used by every query. toShareFileInfo finds columns by name, so the order here
     * does not matter, but each column it reads must be listed.
     */
    private final static String[] KEYS = {
            KEY_ID,
            KEY_PATH_ID,
            KEY_STATE,
            KEY_MD5,
            KEY_TITLE,
            KEY_DESCRIPTION,
            KEY_USERNAME,
            KEY_SHARE_PATH,
            KEY_VIDEO_ID,
            KEY_FILE_NAME,
            KEY_VIDEO_PATH,
            KEY_PACKAGE_NAME
    };
    /**
     * Database helper behind every operation; the two constructors differ only in whether a path
     * is passed to DBUtils.
     */
    private DBUtils dbUtils;

    public ShareDB() {
        dbUtils = new DBUtils();
    }

    public ShareDB(String dbPath) {
        dbUtils = new DBUtils(dbPath);
    }

    public void open() {
        dbUtils.open();
    }

    public void close() {
        dbUtils.close();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 插入视频分享信息
     *
     * @param shareinfo
     * @return 插入的行id，小于0为失败
     */
    public long insert(ShareFileInfo shareinfo) {
        // toContentValues writes every mapped column, packageName included.
        ContentValues values = toContentValues(shareinfo);
        // A negative row id is treated as failure. It is logged with the video id and returned to
        // the caller unchanged.
        long rowId = dbUtils.insertData(DB_SHARE_INFO_TABLE, values);
        if (rowId < 0) {
            LogUtils.e(TAG, "insert failed videoId = " + shareinfo.getVideoId());
        }

        return rowId;
    }

    /**
     * 1. 先查询，如果有数据调用update 2. 没有数据，调用insert()
     *
     * @param videoId
     * @param shareinfo
     * @return true 成功 false 失败
     */
    public boolean insertOrUpdate(String videoId, ShareFileInfo shareinfo) {
        // Stays false when shareinfo is null, so nothing is written in that case.
        boolean result = false;

        if (shareinfo != null) {
            ShareFileInfo info;

            // The lookup uses the videoId argument, while update() matches on
            // shareinfo.getVideoId(). The two must agree for the update to reach the row found
            // here.
            info = select(videoId);
            if (info == null || info.getId() <= 0) {
                // 0小于或等于没有数据，-1为异常
                long rowId = insert(shareinfo);

                // insert() signals failure with a negative row id, which maps to false here; a row
                // id of 0 counts as success.
                if (rowId < 0) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                result = update(shareinfo);
            }
        }
        LogUtils.d(TAG, "insertOrUpdate result : " + result);
        return result;
    }

    /**
     * 更新分享信息
     *
     * @param shareinfo
     * @return
     */
    public boolean update(ShareFileInfo shareinfo) {
        boolean result = false;

        if (shareinfo != null) {
            // Every mapped column except _id is written, so String fields left null in shareinfo
            // overwrite the stored values with null.
            ContentValues values = toContentValues(shareinfo);
            // Rows are matched by the record's own video id. The boolean comes from DBUtils, and
            // false is logged.
            result = dbUtils.updateData(DB_SHARE_INFO_TABLE, values, "video_id = ? ", shareinfo.getVideoId());
            if (!result) {
                LogUtils.e(TAG, "update failed videoId = " + shareinfo.getVideoId());
            }
        }

        return result;
    }

    /**
     * 删除分享信息
     *
     * @param shareinfo
     * @return
     */
    public boolean delete(ShareFileInfo shareinfo) {
        boolean result = false;

        if (shareinfo != null) {
            // Removes every row whose video_id equals the record's video id; the other fields of
            // shareinfo play no part.
            result = dbUtils.deleteData(DB_SHARE_INFO_TABLE, "video_id = ?", shareinfo.getVideoId());
            if (!result) {
                LogUtils.e(TAG, "delete failed videoId = " + shareinfo.getVideoId());
            }
        }

        return result;
    }

    /**
     * 根据videoId查询分享信息
     *
     * @param videoId
     * @return 成功返回分享信息，反之返回null
     */
    public ShareFileInfo select(String videoId) {
        Cursor cursor = null;
        ShareFileInfo shareinfo = null;
        try {
            // toShareFileInfo reads the row the cursor is on without moving it, so this returns
            // the row fetchData leaves the cursor on. A null cursor returns null.
            cursor = dbUtils.fetchData(DB_SHARE_INFO_TABLE, KEYS, "video_id = ? ", videoId);
            if (cursor == null) {
                return shareinfo;
            }
            shareinfo = toShareFileInfo(cursor);
        } catch (Exception e) {
            // If reading throws, for example on a bad column, the exception is logged and null is
            // returned, because shareinfo was never assigned. The finally block still closes the
            // cursor.
            LogUtils.e(TAG, "select failed msg = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shareinfo;
    }

    /**
     * 查询未完成任务 包括准备中 - 已准备 - 开始上传 - 上传中 - 上传错误
     *
     * @return
     */
    public List<ShareFileInfo> getUnDoneList() {
        List<ShareFileInfo> list = new ArrayList<ShareFileInfo>();
        Cursor cursor = null;
        ShareFileInfo shareinfo = null;
        // The five ShareType values are bound as strings. This call sits outside the try, so an
        // exception thrown by fetchData propagates to the caller.
        cursor = dbUtils.fetchData(DB_SHARE_INFO_TABLE, KEYS, "state in (?,?,?,?,?) "
            , String.valueOf(ShareType.PREING.value())
            , String.valueOf(ShareType.PREPARED.value())
            , String.valueOf(ShareType.STARTUPLOAD.value())
            , String.valueOf(ShareType.PROGRESS.value())
            , String.valueOf(ShareType.ERROR.value()));
        try {
            if (cursor != null) {
                // The do-while reads the current row before the first moveToNext. It therefore
                // relies on the cursor from fetchData already sitting on the first row.
                do {
                    shareinfo = toShareFileInfo(cursor);
                    if (shareinfo != null) {
                        list.add(shareinfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception in the middle of the loop is logged, and the rows read so far are still
            // returned.
            LogUtils.e(TAG, "select failed msg = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * _id is never put, so inserts get a generated key and updates leave it unchanged. A null
     * shareinfo yields empty ContentValues.
     */
    private ContentValues toContentValues(ShareFileInfo shareinfo) {
        ContentValues values = new ContentValues();

        if (shareinfo != null) {
            values.put(KEY_PATH_ID, shareinfo.getPathID());
            values.put(KEY_STATE, shareinfo.getStatus());
            values.put(KEY_MD5, shareinfo.getMD5());
            values.put(KEY_TITLE, shareinfo.getTitle());
            values.put(KEY_DESCRIPTION, shareinfo.getDescription());
            values.put(KEY_USERNAME, shareinfo.getUsername());
            values.put(KEY_SHARE_PATH, shareinfo.getSharePath());
            values.put(KEY_VIDEO_ID, shareinfo.getVideoId());
            values.put(KEY_FILE_NAME, shareinfo.getFileName());
            values.put(KEY_VIDEO_PATH, shareinfo.getVideoPath());
            values.put(KEY_PACKAGE_NAME, shareinfo.getPackageName());
        }
        return values;
    }

    /**
     * Reads only the current row, looking each column up by name. getColumnIndex returns -1 for a
     * column the cursor lacks, so every name read here must appear in KEYS.
     */
    private ShareFileInfo toShareFileInfo(Cursor cursor) {
        ShareFileInfo shareinfo = null;

        if (cursor != null) {
            shareinfo = new ShareFileInfo();
            shareinfo.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
            shareinfo.setFileName(cursor.getString(cursor.getColumnIndex(KEY_FILE_NAME)));
            shareinfo.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
            shareinfo.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
            shareinfo.setMD5(cursor.getString(cursor.getColumnIndex(KEY_MD5)));
            shareinfo.setPathID(cursor.getString(cursor.getColumnIndex(KEY_PATH_ID)));
            shareinfo.setSharePath(cursor.getString(cursor.getColumnIndex(KEY_SHARE_PATH)));
            // state is read back as an int, the same value getUnDoneList compares against the
            // ShareType values.
            shareinfo.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_STATE)));
            shareinfo.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
            shareinfo.setVideoId(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_ID)));
            shareinfo.setVideoPath(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_PATH)));
            shareinfo.setPackageName(cursor.getString(cursor.getColumnIndex(KEY_PACKAGE_NAME)));
        }
        return shareinfo;
    }

}

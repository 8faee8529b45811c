/*
 * Wraps one SQLite database file holding a share-info table, with reference-counted opening plus
 * generic insert, delete, update and query helpers. A nested open helper creates the table and
 * adds the packageName column when upgrading from version 1. Callers call open() before any data
 * method and pair it with close(). The first open builds the helper and writable database, and the
 * matching last close releases both. Each write runs in its own transaction and reports failure as
 * -1 or false instead of throwing SQLiteException.
 */
package com.dordero.core.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dordero.core.LYCore;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class DBUtils {
	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mSQLiteDatabase;
	private static final int DB_VERSION = 2;
	/**
	 * Number of open() calls not yet matched by close(); the database stays open while it is above
	 * zero.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private final String DB_NAME;

	private static class DatabaseHelper extends XSQLiteOpenHelper {
		public DatabaseHelper(String db) {
			super(db, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Because md5 is UNIQUE, inserting a row with an md5 already present fails, and
			// insertData then returns -1.
			db.execSQL("CREATE TABLE db_share_info_table ("
							+ "_id INTEGER PRIMARY KEY,path_id VARCHAR(10),state INTEGER,md5 VARCHAR(32) UNIQUE,title VARCHAR(100),description VARCHAR(500)," +
							"username VARCHAR(100),share_path VARCHAR(100),video_id VARCHAR(100),filename VARCHAR(100),video_path VARCHAR(200),packageName VARCHAR(100))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only an old version of 1 is migrated; any other old version leaves the schema
			// unchanged.
			switch (oldVersion) {
			case 1:
				LogUtils.i("db", "alter table");
				db.execSQL("ALTER TABLE db_share_info_table ADD COLUMN packageName VARCHAR(100) default NULL");
				break;
			default:
				break;
			}
		}
		@Override
		public void onConfigure(SQLiteDatabase db) {
			int version = db.getVersion();
			// A version 1 file is given DB_VERSION as its target here, so onUpgrade runs.
			if (version == 1) {
				setNewVersion(DB_VERSION);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBUtils(String filePath) {
		DB_NAME = filePath;
	}
	/**
	 * 默认的路径
	 */
	public DBUtils() {
		this(LYCore.getDefaultDir() + File.separator + ".DB2");
	}

	/**
	 * Please use open();after that you can insert、delete、update
	 */
	public void open() {
		// Locking on the path string keeps the counter change and the building of the helper in
		// one step, so two threads cannot both create it.
		synchronized (DB_NAME) {
			if (mOpenCounter.incrementAndGet() == 1) {
				mDatabaseHelper = new DatabaseHelper(DB_NAME);
				mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
			}
		}
	}

	public void close() {
		synchronized (DB_NAME) {
			if (mOpenCounter.decrementAndGet() == 0) {
				mSQLiteDatabase.close();
				mDatabaseHelper.close();
			}
		}
	}

	/**
	 * 调用这个方法记得调用open
	 * 
	 * @return 失败返回-1
	 */
	public long insertData(String tabName, ContentValues values) {
		try {
			mSQLiteDatabase.beginTransaction();
			// SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected.
			long rowid = mSQLiteDatabase.insert(tabName, null, values);
			mSQLiteDatabase.setTransactionSuccessful();
			return rowid;
		} catch (SQLiteException e) {
			LogUtils.e(LogUtils.getStackTraceString(e));
		} finally {
			// Runs on every path; if setTransactionSuccessful was not reached, the transaction is
			// rolled back.
			mSQLiteDatabase.endTransaction();
		}
		return -1;
	}

	public boolean deleteData(String tabName, String whereClause, String... whereArgs) {
		try {
			mSQLiteDatabase.beginTransaction();
			// True only when at least one row was removed; a where clause matching nothing gives
			// false.
			boolean b = mSQLiteDatabase.delete(tabName, whereClause, whereArgs) > 0;
			mSQLiteDatabase.setTransactionSuccessful();
			return b;
		} catch (SQLiteException e) {
			LogUtils.e(LogUtils.getStackTraceString(e));
		} finally {
			mSQLiteDatabase.endTransaction();
		}
		return false;
	}

	public boolean updateData(String tabName, ContentValues values, String whereClause, String... whereArgs) {
		boolean ret = false;
		try {
			mSQLiteDatabase.beginTransaction();
			// As with delete, zero matched rows gives false even though the transaction commits.
			ret = mSQLiteDatabase.update(tabName, values, whereClause, whereArgs) > 0;
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (SQLiteException e) {
			LogUtils.e(LogUtils.getStackTraceString(e));
		} finally {
			mSQLiteDatabase.endTransaction();
		}
		return ret;
	}

	public Cursor fetchData(String tabName, String[] keys, String whereClause, String... whereArgs) {
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(tabName, keys, whereClause, whereArgs, null, null, null);
			// The result is either a cursor already on its first row, which the caller must close,
			// or null for no rows or an error.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
			} else {
				if (cursor != null) {
					cursor.close();
				}
				cursor = null;
			}
		} catch (SQLiteException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
			cursor = null;
		}
		return cursor;
	}

	/**
	 * 是否存在表
	 * @param dbFilePath 要判断的db文件路径
	 * @param tabName 表名
	 */
	public static boolean tabIsExist(String dbFilePath ,String tabName){
        // Uses its own short-lived instance on the given file, closed in the finally block.
        DBUtils utils = new DBUtils(dbFilePath);
        utils.open();
        boolean result = false;
        if(tabName == null){
            return false;
        }
        String sql ;
        try {
            // The table name is bound as a parameter after trimming, so "  users " matches a table
            // named users.
            sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
            Cursor cursor = utils.mSQLiteDatabase.rawQuery(sql, new String[] { tabName.trim() });
            if(cursor.moveToNext()){
                // the query always yields one row; the table exists when the counted value is positive
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
        } catch (SQLiteException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
        } finally {
            utils.close();
        }
        return result;
    }
}

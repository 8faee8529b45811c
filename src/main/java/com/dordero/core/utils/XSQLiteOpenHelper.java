package com.dordero.core.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Like android.database.sqlite.SQLiteOpenHelper, but the database is a file given by its absolute
 * path (not a name under the app's database folder) and the target version can be changed from
 * onConfigure with setNewVersion. The first getWritableDatabase opens or creates the file, calls
 * onConfigure, then onCreate (version 0), onUpgrade or onDowngrade inside a transaction, and stores
 * the target version; later calls return the same open database until close.
 */
public abstract class XSQLiteOpenHelper {
	private final String mPath;
	private final SQLiteDatabase.CursorFactory mFactory;
	private int mNewVersion;
	private SQLiteDatabase mDatabase;

	public XSQLiteOpenHelper(String path, SQLiteDatabase.CursorFactory factory, int version) {
		mPath = path;
		mFactory = factory;
		mNewVersion = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onConfigure(SQLiteDatabase db) {
	}

	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
	}

	/**
	 * Changes the version the database is brought to by the next open.
	 */
	public void setNewVersion(int version) {
		mNewVersion = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		// A closed database is opened again instead of being returned.
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		File parent = new File(mPath).getParentFile();
		// openOrCreateDatabase needs the folder to exist already.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mPath, mFactory);
		try {
			// Runs before the version is read, so setNewVersion called here sets the target.
			onConfigure(db);
			int version = db.getVersion();
			if (version != mNewVersion) {
				// The schema change and the new version commit together; an exception rolls both
				// back.
				db.beginTransaction();
				try {
					// Version 0 means a new file, so it gets onCreate and never onUpgrade from 0.
					if (version == 0) {
						onCreate(db);
					} else if (version > mNewVersion) {
						onDowngrade(db, version, mNewVersion);
					} else {
						onUpgrade(db, version, mNewVersion);
					}
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (RuntimeException e) {
			// Closed on failure, so a half-set-up database never ends up in mDatabase.
			db.close();
			throw e;
		}
		mDatabase = db;
		return db;
	}

	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		mDatabase = null;
	}
}

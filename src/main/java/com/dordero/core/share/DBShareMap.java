/*
 * Key-value facade over ShareDB that stores ShareFileInfo records by video id. Each operation
 * opens the database, makes one call and closes it in a finally block, so no connection stays open
 * between calls. Failures are logged and swallowed: reads return null or an empty list, and writes
 * simply have no effect.
 */
package com.dordero.core.share;

import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.ShareDB;

import java.util.ArrayList;
import java.util.List;

public class DBShareMap {
	private ShareDB shareDB;

	public DBShareMap() {
		shareDB = new ShareDB();
	}

	public DBShareMap(String dbPath) {
		shareDB = new ShareDB(dbPath);
	}

	public void insertOrUpdate(String key, ShareFileInfo value) {
		// Stamps the key onto the record so the stored info carries the id it was saved under.
		value.setVideoId(key);
		try {
			shareDB.open();
			shareDB.insertOrUpdate(key, value);
		} catch (Exception e) {
			LogUtils.e(LogUtils.getStackTraceString(e));
		} finally {
			shareDB.close();
		}
	}

	public ShareFileInfo get(String key) {
		try {
			shareDB.open();
			return shareDB.select(key);
		} catch (Exception e) {
			LogUtils.e(LogUtils.getStackTraceString(e));
		} finally {
			shareDB.close();
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void remove(String key) {
		// Builds a record with only its MD5 set to the key, so removal by string goes through the
		// record-based delete.
		ShareFileInfo info = new ShareFileInfo();
		info.setMD5(key);
		remove(info);
	}

	public void remove(ShareFileInfo info) {
		try {
			shareDB.open();
			shareDB.delete(info);
		} catch (Exception e) {
			LogUtils.e(LogUtils.getStackTraceString(e));
		} finally {
			shareDB.close();
		}
	}

	public List<ShareFileInfo> getUndoneList() {
		try {
			shareDB.open();
			return shareDB.getUnDoneList();
		} catch (Exception e) {
			LogUtils.e(LogUtils.getStackTraceString(e));
		} finally {
			shareDB.close();
		}
		return new ArrayList<ShareFileInfo>();
	}
}

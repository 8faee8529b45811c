/*
 * Result carrying one UserMsgCount, read as two counts that fall back to 0 when the code is not
 * success or the data is missing.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.UserMsgCount;

public class UserMsgCountResult extends
		Result<UserMsgCount> {
	
	public int getUnReadMsgCount() {
		if (isSuccess()) {
			UserMsgCount msgCount = this.getResult_data();
			return msgCount != null ? msgCount.getCount() : 0;
		}
		return 0;
	}
	
	public int getNewFocusUserCount() {
		if (isSuccess()) {
			UserMsgCount msgCount = this.getResult_data();
			return msgCount != null ? msgCount.getFocus_count() : 0;
		}
		return 0;
	}

}

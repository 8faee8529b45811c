/*
 * Result of Video items in a ResultList; getTotalCount gives 0 and getList null unless the code is
 * success.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Video;

import java.util.ArrayList;

public class VideoResultList extends Result<ResultList<Video>> {

	public int getTotalCount() {
		if (isSuccess()) {
			ResultList<Video> list = this.getResult_data();
			return list != null ? list.getCount() : 0;
		}
		return 0;
	}

	/**
	 * Callers must null-check the list even after a success reply.
	 */
	public ArrayList<Video> getList() {
		if (isSuccess()) {
			ResultList<Video> list = this.getResult_data();
			return list != null ? list.getResult() : null;
		}
		return null;
	}

}

/*
 * Result of PlayMate items in a ResultList; each accessor checks the success code before reading
 * the data.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.PlayMate;

import java.util.ArrayList;

public class PlayMateResultList extends
		Result<ResultList<PlayMate>> {

	public ArrayList<PlayMate> getList() {
		if (isSuccess()) {
			ResultList<PlayMate> list = this.getResult_data();
			return list != null ? list.getResult() : null;
		}
		return null;
	}

	/**
	 * Returns 0 for a failure code or absent data.
	 */
	public int getTotalCount() {
		if (isSuccess()) {
			ResultList<PlayMate> list = this.getResult_data();
			return list != null ? list.getCount() : 0;
		}
		return 0;
	}

}

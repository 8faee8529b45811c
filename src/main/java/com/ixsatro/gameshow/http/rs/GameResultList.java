/*
 * Result of Game items in a ResultList; getList gives null and getTotalCount 0 unless the code is
 * success.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Game;

import java.util.ArrayList;

public class GameResultList extends
		Result<ResultList<Game>> {

	/**
	 * A success reply with no data also yields null.
	 */
	public ArrayList<Game> getList() {
		if (isSuccess()) {
			ResultList<Game> list = this.getResult_data();
			return list != null ? list.getResult() : null;
		}
		return null;
	}

	public int getTotalCount() {
		if (isSuccess()) {
			ResultList<Game> list = this.getResult_data();
			return list != null ? list.getCount() : 0;
		}
		return 0;
	}

}

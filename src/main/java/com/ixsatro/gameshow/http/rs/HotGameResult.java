/*
 * Result of Game items in a ResultList, whose getter never returns null and ignores the result
 * code.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Game;

import java.util.ArrayList;

public class HotGameResult extends Result<ResultList<Game>> {
	public ArrayList<Game> getResult() {
		ResultList<Game> rsl = super.getResult_data();
		if (isEmpty()) {
			return new ArrayList<Game>();
		} else
			return rsl.getResult();
	}

}

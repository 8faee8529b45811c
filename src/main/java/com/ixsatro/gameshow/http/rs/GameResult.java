/*
 * Result carrying one Game, exposed by getGame only when the code is success.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Game;

public class GameResult extends Result<Game> {

	public Game getGame() {
		if (isSuccess()) {
			Game game = getResult_data();
			return game != null ? game : null;
		}
		return null;
	}

}

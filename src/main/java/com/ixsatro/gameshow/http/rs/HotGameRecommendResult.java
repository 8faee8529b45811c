/*
 * Result whose data is a plain ArrayList of Game, with no accessors.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Game;

import java.util.ArrayList;

public class HotGameRecommendResult extends Result<ArrayList<Game>> {


}

/*
 * Result whose data is a plain ArrayList of Commentray entries, not a ResultList.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Commentray;

import java.util.ArrayList;

public class CommentaryListResult extends
		Result<ArrayList<Commentray>> {

}

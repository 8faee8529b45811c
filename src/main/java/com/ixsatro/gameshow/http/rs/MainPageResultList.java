/*
 * Result whose data is a plain ArrayList of MainPageChunk entries.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.MainPageChunk;

import java.util.ArrayList;

public class MainPageResultList extends
		Result<ArrayList<MainPageChunk>> {


}

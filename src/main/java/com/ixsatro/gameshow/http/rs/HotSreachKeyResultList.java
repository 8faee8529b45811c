/*
 * Result whose data is a plain list of HotSreachKey; getList returns it only on success, and it
 * may still be null.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.HotSreachKey;

import java.util.ArrayList;

public class HotSreachKeyResultList extends
		Result<ArrayList<HotSreachKey>> {

	
	public ArrayList<HotSreachKey> getList() {
		if (isSuccess()) {
			return getResult_data();
		}
		return null;
	}

}

/*
 * Result of Info items in a ResultList; getTotalCount falls back to 0 and getList to null unless
 * the code is success.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Info;

import java.util.ArrayList;

public class InfoResultList extends
		Result<ResultList<Info>> {

	public int getTotalCount() {
		if (isSuccess()) {
			ResultList<Info> list = this.getResult_data();
			return list != null ? list.getCount() : 0;
		}
		return 0;
	}
	
	public ArrayList<Info> getList() {
		if (isSuccess()) {
			ResultList<Info> list = this.getResult_data();
			return list != null ? list.getResult() : null;
		}
		return null;
	}

}

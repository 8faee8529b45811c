/*
 * Result of User items in a ResultList; getList yields null and getTotalCount 0 unless the code is
 * success.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.User;

import java.util.ArrayList;

public class UserResultList extends
		Result<ResultList<User>> {

	/**
	 * A success reply without data also gives null.
	 */
	public ArrayList<User> getList() {
		if (isSuccess()) {
			ResultList<User> list = this.getResult_data();
			return list != null ? list.getResult() : null;
		}
		return null;
	}

	public int getTotalCount() {
		if (isSuccess()) {
			ResultList<User> list = this.getResult_data();
			return list != null ? list.getCount() : 0;
		}
		return 0;
	}

}

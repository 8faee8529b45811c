/*
 * Result carrying one User, returned by getUser only for a success code.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.User;

public class UserResult extends Result<User> {

	public User getUser() {
		if (isSuccess()) {
			User user = getResult_data();
			return user != null ? user : null;
		}
		return null;
	}

}

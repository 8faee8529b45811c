/*
 * Result carrying one DefaultUser; getDefaultUser returns it only for a success code and null
 * otherwise.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.DefaultUser;

public class DefaultUserResult extends
		Result<DefaultUser> {

	public DefaultUser getDefaultUser() {
		if (isSuccess()) {
			DefaultUser defaultUser = getResult_data();
			return defaultUser != null ? defaultUser : null;
		}
		return null;
	}

}

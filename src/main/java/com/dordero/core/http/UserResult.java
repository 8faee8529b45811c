/*
 * A Result carrying an Authorizer.User payload; toString tags its output with the class name.
 */
package com.dordero.core.http;

import com.dordero.core.Authorizer;

public class UserResult extends Result<Authorizer.User> {
	@Override
	public String toString() {
		return "UserResult [Result_code=" + getResult_code() + ", Result_data=" + getResult_data() + "]";
	}
}

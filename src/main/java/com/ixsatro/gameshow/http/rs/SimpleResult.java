/*
 * Result whose payload is a bare String, built through a public no-argument constructor.
 */
package com.ixsatro.gameshow.http.rs;

public class SimpleResult extends Result<String>{

	public SimpleResult() {
		super();
	}


}

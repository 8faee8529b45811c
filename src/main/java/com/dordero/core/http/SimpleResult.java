/*
 * A Result carrying a String payload; toString prints its code and payload.
 */
package com.dordero.core.http;

public class SimpleResult extends Result<String> {
	@Override
	public String toString() {
		return "[Result_code=" + getResult_code() + ", Result_data=" + getResult_data() + "]";
	}
}

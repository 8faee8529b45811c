/*
 * Checked exception that carries an integer error code alongside the usual message and cause;
 * callers read the code back through getCode.
 */
package com.dordero.core.share;

public class AuthorizerException extends Exception {

	private static final long serialVersionUID = 194328122992916326L;
	private int errorCode;

	public AuthorizerException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public AuthorizerException(int errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public AuthorizerException(int errorCode, Throwable throwable) {
		// The message is the cause's message appended to an empty string, so a cause without a
		// message produces the text "null" rather than a null message.
		this(errorCode, "" + throwable.getMessage(), throwable);
		this.errorCode = errorCode;
	}

	public AuthorizerException(int errorCode, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.errorCode = errorCode;
	}

	public int getCode() {
		return this.errorCode;
	}
}

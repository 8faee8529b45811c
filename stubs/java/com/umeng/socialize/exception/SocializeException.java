// Stand-in for com.umeng.socialize.exception.SocializeException (Umeng social SDK 4.x, not served by any registry).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}

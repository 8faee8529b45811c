/*
 * Names the result codes for success, unparsable replies and failures without an HTTP reply. Also
 * looks up a message string resource named code_ plus the code, e.g. code_9999.
 */
package com.ixsatro.gameshow.http;

import android.content.Context;
import android.content.res.Resources;

public class ResultCode {
	public static final int SUCCESS = 1;
	public static final int JSON_EXCEPTION = 9999;
	public static final int UNKNOWN = 99999;


	public static String getMsg(Context context ,int resultCode){
		String msg = "unknown error";
		try{
			msg = String.format(context.getResources().getString(context.getResources()
					.getIdentifier("code_" + resultCode, "string", context.getPackageName())));
		}catch (Resources.NotFoundException e){
			
		}
		// When no such resource exists the lookup throws, so the default text is returned.
		return msg;
	}
}

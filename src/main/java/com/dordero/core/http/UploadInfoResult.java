/*
 * A Result over UploadInfo whose accessors tolerate a missing payload by returning null chunks, a
 * zero switch or an empty token instead of failing.
 */
package com.dordero.core.http;

import java.util.ArrayList;

public class UploadInfoResult extends Result<UploadInfo> {
	public ArrayList<String> getChunks() {
		UploadInfo result_data = getResult_data();
		return result_data == null ? null : result_data.getChunks();
	}

	public int useQiniu() {
		UploadInfo result_data = getResult_data();
		// Parses the switch string as an integer, so "1" yields 1 and "0" yields 0.
		return result_data == null ? 0 : Integer.valueOf(result_data.getQiniu_switch());
	}

	public String getQiniuToken() {
		UploadInfo result_data = getResult_data();
		return result_data == null ? "" : result_data.getQiniu_token();
	}

}

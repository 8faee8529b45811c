/*
 * Plain data holder for an upload reply payload: a list of chunk identifiers as strings, a switch
 * string and a token string, each read and written through accessors.
 */
package com.dordero.core.http;

import java.util.ArrayList;

public class UploadInfo {

	private ArrayList<String> chunks;
	private String qiniu_switch;
	private String qiniu_token;

	public void setChunks(ArrayList<String> chunks) {
		this.chunks = chunks;
	}

	public ArrayList<String> getChunks() {
		return chunks;
	}

	public String getQiniu_switch() {
		return qiniu_switch;
	}

	/**
	 * True only when the switch is exactly "1"; null, "0" or " 1" all give false.
	 */
	public boolean checkQiniuSwitch() {
		return "1".equals(qiniu_switch);
	}

	public void setQiniu_switch(String qiniu_switch) {
		this.qiniu_switch = qiniu_switch;
	}

	public String getQiniu_token() {
		return qiniu_token;
	}

	public void setQiniu_token(String qiniu_token) {
		this.qiniu_token = qiniu_token;
	}

}

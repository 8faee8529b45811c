package com.dordero.core.http;

/**
 * The JSON answer of Qiniu's mkfile, the call that makes the uploaded file out of its blocks:
 * {"hash": ..., "persistentId": ...}. Field names are the JSON keys.
 */
public class QnResult {

	/**
	 * Gson fills these by name, so renaming a field stops it from being read.
	 */
	private String hash;
	private String persistentId;

	public String getHash() {
		return hash;
	}

	public String getPersistentId() {
		return persistentId;
	}
}

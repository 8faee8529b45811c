package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * A recommended commentator of the home page.
 */
public class Commentray implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * uid is a String here but an int in User, so parse it before comparing it with int ids.
	 */
	private String uid; // numeric text
	private String nick;
	private String head_image_url;
	private int v_count; // videos

	public String getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public int getV_count() {
		return v_count;
	}
}

package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * A recommended commentator of the home page.
 */
public class Commentray implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uid; // numeric text
	private String nick;
	private String head_image_url;
	private int v_count; // videos

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

	public int getV_count() {
		return v_count;
	}

	public void setV_count(int v_count) {
		this.v_count = v_count;
	}

	@Override
	public String toString() {
		return "Commentray [uid=" + uid + ", nick=" + nick + ", head_image_url=" + head_image_url + ", v_count=" + v_count + "]";
	}
}

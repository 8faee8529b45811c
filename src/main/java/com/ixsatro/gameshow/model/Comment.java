package com.ixsatro.gameshow.model;

import com.ixsatro.gameshow.tools.Util;

import java.io.Serializable;

/**
 * A comment on a video or repost (item of the comment lists).
 * pid > 0 marks a reply; to_nick is then the author of the comment replied to.
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int pid; // parent comment id, 0 = top level
	private int uid;
	private String nick;
	private int sex;
	private String head_image_url;
	private String to_nick;
	private String content;
	private long add_time; // Unix seconds
	private int up_count;
	private int praised; // > 0 = praised by the viewer
	private int vid;

	public int getId() {
		return id;
	}

	public int getPid() {
		return pid;
	}

	public int getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public int getSex() {
		return sex;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getTo_nick() {
		return to_nick;
	}

	/**
	 * The server returns the text as it was posted, URL-encoded by the client.
	 */
	public String getContent() {
		// Decoded on every call rather than stored. A null content stays null, and text that is
		// not valid URL coding comes back unchanged.
		return Util.urlDecode(content);
	}

	public long getAdd_time() {
		return add_time;
	}

	public int getUp_count() {
		return up_count;
	}

	/**
	 * These setters let a list row change in place after a praise. Update up_count and praised
	 * together so the count matches the flag.
	 */
	public void setUp_count(int up_count) {
		this.up_count = up_count;
	}

	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}
}

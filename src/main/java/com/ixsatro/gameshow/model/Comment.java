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

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

	public String getTo_nick() {
		return to_nick;
	}

	public void setTo_nick(String to_nick) {
		this.to_nick = to_nick;
	}

	/**
	 * The server returns the text as it was posted, URL-encoded by the client.
	 */
	public String getContent() {
		return Util.urlDecode(content);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public int getUp_count() {
		return up_count;
	}

	public void setUp_count(int up_count) {
		this.up_count = up_count;
	}

	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	@Override
	public String toString() {
		return "Comment [id=" + id + ", pid=" + pid + ", uid=" + uid + ", nick=" + nick + ", sex=" + sex + ", head_image_url=" + head_image_url + "]";
	}
}

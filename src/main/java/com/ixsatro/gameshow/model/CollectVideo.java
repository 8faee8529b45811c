package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * A video in the user's collection (MyCollectVideoActivity).
 */
public class CollectVideo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int top_id; // id of the video
	private String nick;
	private String image_url;
	private long add_time; // Unix seconds
	private int sex;
	private String title;
	private String duration;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTop_id() {
		return top_id;
	}

	public void setTop_id(int top_id) {
		this.top_id = top_id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "CollectVideo [id=" + id + ", top_id=" + top_id + ", nick=" + nick + ", image_url=" + image_url + ", add_time=" + add_time + ", sex=" + sex + "]";
	}
}

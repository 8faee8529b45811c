/*
 * A read-only record of one collected video: every field has a getter and none has a setter, so
 * values are filled from outside, as by a JSON deserializer.
 */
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

	public int getTop_id() {
		return top_id;
	}

	public String getNick() {
		return nick;
	}

	public String getImage_url() {
		return image_url;
	}

	/**
	 * Seconds, not milliseconds: multiply by 1000 before building a Date, so 1 becomes 1000.
	 */
	public long getAdd_time() {
		return add_time;
	}

	public int getSex() {
		return sex;
	}

	public String getTitle() {
		return title;
	}

	public String getDuration() {
		return duration;
	}
}

/*
 * A read-only description of a repost's source video, with getters only and a toString for
 * logging.
 */
package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * The original video of a repost (ReprintDetail.original).
 */
public class Original implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String image_url;
	private String nick;
	private String duration;
	private int click_num;

	public String getTitle() {
		return title;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getNick() {
		return nick;
	}

	public String getDuration() {
		return duration;
	}

	public int getClick_num() {
		return click_num;
	}

	/**
	 * Lists all five fields; a null field prints as the text null, and click_num as a plain
	 * number.
	 */
	@Override
	public String toString() {
		return "Original [title=" + title + ", image_url=" + image_url + ", nick=" + nick + ", duration=" + duration + ", click_num=" + click_num + "]";
	}
}

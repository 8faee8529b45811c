package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * The text of the share of an activity.
 */
public class ActivityShareContent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * There are no setters, so title and content are only ever filled by deserialization.
	 */
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}

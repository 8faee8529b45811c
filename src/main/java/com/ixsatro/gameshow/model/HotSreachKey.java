package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * A hot search keyword.
 */
public class HotSreachKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private String keyword;
	/**
	 * Only 2, 3 and 4 are listed; any other value matches none of them.
	 */
	private int type; // 2 video, 3 game, 4 user

	public String getKeyword() {
		return keyword;
	}

	public int getType() {
		return type;
	}
}

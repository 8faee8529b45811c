package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * A hot search keyword.
 */
public class HotSreachKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private String keyword;
	private int type; // 2 video, 3 game, 4 user

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "HotSreachKey [keyword=" + keyword + ", type=" + type + "]";
	}
}

package com.ixsatro.gameshow.model;

import java.util.ArrayList;

import java.io.Serializable;

/**
 * A section of the home page: a game (recommend_type 1) or a tag (2) with its videos.
 */
public class IndexRecommendVideo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * id is a game id when recommend_type is 1 and a tag id when it is 2.
	 */
	private int id; // game id or tag id
	private String name; // section title
	private int recommend_type;
	/**
	 * This is null when the JSON lacks the key; ArrayUtils.isEmpty accepts null.
	 */
	private ArrayList<Video> video_list;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRecommend_type() {
		return recommend_type;
	}

	public ArrayList<Video> getVideo_list() {
		return video_list;
	}
}

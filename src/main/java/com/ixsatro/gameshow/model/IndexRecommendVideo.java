package com.ixsatro.gameshow.model;

import java.util.ArrayList;

import java.io.Serializable;

/**
 * A section of the home page: a game (recommend_type 1) or a tag (2) with its videos.
 */
public class IndexRecommendVideo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id; // game id or tag id
	private String name; // section title
	private int recommend_type;
	private ArrayList<Video> video_list;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRecommend_type() {
		return recommend_type;
	}

	public void setRecommend_type(int recommend_type) {
		this.recommend_type = recommend_type;
	}

	public ArrayList<Video> getVideo_list() {
		return video_list;
	}

	public void setVideo_list(ArrayList<Video> video_list) {
		this.video_list = video_list;
	}

	@Override
	public String toString() {
		return "IndexRecommendVideo [id=" + id + ", name=" + name + ", recommend_type=" + recommend_type + ", video_list=" + video_list + "]";
	}
}

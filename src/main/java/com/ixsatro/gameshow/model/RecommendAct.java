package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * The activity banner of the home page.
 */
public class RecommendAct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url; // page opened in ForumActivity
	private String cat_name; // title
	/**
	 * cid is a long here but an int in AnchorHouse.cid, so cast with care when comparing them.
	 */
	private long cid; // game id
	private String image_url;

	public String getUrl() {
		return url;
	}

	public String getCat_name() {
		return cat_name;
	}

	public long getCid() {
		return cid;
	}

	public String getImage_url() {
		return image_url;
	}
}

package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * The activity banner of the home page.
 */
public class RecommendAct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url; // page opened in ForumActivity
	private String cat_name; // title
	private long cid; // game id
	private String image_url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	@Override
	public String toString() {
		return "RecommendAct [url=" + url + ", cat_name=" + cat_name + ", cid=" + cid + ", image_url=" + image_url + "]";
	}
}

/*
 * Serializable holder for one game's display data and counters. f_count and focus_game_count back
 * each other up: each getter returns its own field when positive and otherwise falls back to the
 * other. Callers therefore get a count if either field was set.
 */
package com.ixsatro.gameshow.model;

import java.io.Serializable;

public class Game implements Serializable {
	/**
	 * The fixed serial id keeps serialized forms readable across compatible class changes;
	 * changing it makes previously serialized Game objects unreadable.
	 */
	private static final long serialVersionUID = 8165768149689918196L;
	private int id;
	private String cat_name;
	private String cat_small_image;
	private int f_count;
	private int download_count;

	private int focus_game_state; // 1:关注
	private int focus_game_count;
	private String android_download_url;

	private int is_hot_ico;

	private String description;
	private int v_count;

	private long count;
	private String publicity_image;

	public String getPublicity_image() {
		return publicity_image;
	}

	public void setPublicity_image(String publicity_image) {
		this.publicity_image = publicity_image;
	}

	public int getV_count() {
		return v_count;
	}

	public void setV_count(int v_count) {
		this.v_count = v_count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public String getCat_small_image() {
		return cat_small_image;
	}

	public void setCat_small_image(String cat_small_image) {
		this.cat_small_image = cat_small_image;
	}

	/**
	 * Falls back to focus_game_count when f_count is zero or negative. For example, f_count 0 and
	 * focus_game_count 12 gives 12, f_count 7 gives 7 whatever the other holds, and both 0 gives
	 * 0.
	 */
	public int getF_count() {
		return f_count > 0 ? f_count : focus_game_count;
	}

	public void setF_count(int f_count) {
		this.f_count = f_count;
	}

	public int getDownload_count() {
		return download_count;
	}

	public void setDownload_count(int download_count) {
		this.download_count = download_count;
	}

	public int getFocus_game_state() {
		return focus_game_state;
	}

	public void setFocus_game_state(int focus_game_state) {
		this.focus_game_state = focus_game_state;
	}

	/**
	 * Mirror of getF_count: focus_game_count 0 and f_count 5 returns 5, so both getters can return
	 * the same number.
	 */
	public int getFocus_game_count() {
		return focus_game_count > 0 ? focus_game_count : f_count;
	}

	public void setFocus_game_count(int focus_game_count) {
		this.focus_game_count = focus_game_count;
	}

	public String getAndroid_download_url() {
		return android_download_url;
	}

	public void setAndroid_download_url(String android_download_url) {
		this.android_download_url = android_download_url;
	}

	public int getIs_hot_ico() {
		return is_hot_ico;
	}

	public void setIs_hot_ico(int is_hot_ico) {
		this.is_hot_ico = is_hot_ico;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	/**
	 * Prints the raw f_count, not the fallback value from getF_count. Leaves out the download URL,
	 * small image, focus count, hot flag, count and publicity image.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Game [id=");
		sb.append(id);
		sb.append(", cat_name=");
		sb.append(cat_name);
		sb.append(", cat_small_image=");
		sb.append(cat_small_image);
		sb.append(", f_count=");
		sb.append(f_count);

		sb.append(",download_count=");
		sb.append(download_count);

		sb.append(",focus_game_state=");
		sb.append(focus_game_state);

		sb.append(", description=");
		sb.append(description);
		sb.append(", v_count=");
		sb.append(v_count);
		sb.append("]");
		return sb.toString();
	}

}

/*
 * A serializable record of one live room, read and written field by field through plain accessors
 * that neither check nor derive any value.
 */
package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * The live room of an anchor; loaded from and saved to the server (LiveInfoActivity).
 */
public class AnchorHouse implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable as long as the fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private int anchor_id;
	private int vid;
	private int cid; // game id
	private String cat_name; // game name
	private String name; // room name
	private String description;
	private int orientation; // 80 = portrait, 3 = landscape

	public int getAnchor_id() {
		return anchor_id;
	}

	public void setAnchor_id(int anchor_id) {
		this.anchor_id = anchor_id;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	/**
	 * cat_name has a getter but no setter, so only code that fills fields directly, such as a
	 * deserializer, sets it.
	 */
	public String getCat_name() {
		return cat_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}

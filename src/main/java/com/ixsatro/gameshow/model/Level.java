package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * A level of the level group a user picks from (DefaultUser.level_group).
 */
public class Level implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * This id is what User.nature holds; Util.getNature matches on it to find the name.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Level [id=" + id + ", name=" + name + "]";
	}
}

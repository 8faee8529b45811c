/*
 * Pairs one User with a list of Level entries. It has no logic beyond accessors and a toString
 * that prints both, relying on their own toString output.
 */
package com.ixsatro.gameshow.model;

import java.util.List;

public class DefaultUser {

	private User user_info;
	/**
	 * Left null until set; the getter returns it as is.
	 */
	private List<Level> level_group;
	public User getUser_info() {
		return user_info;
	}

	public void setUser_info(User user_info) {
		this.user_info = user_info;
	}

	
	@Override
	public String toString() {
		return "DefaultUser [user_info=" + user_info + ", level_group="
				+ level_group + "]";
	}

	public List<Level> getLevel_group() {
		return level_group;
	}

	public void setLevel_group(List<Level> level_group) {
		this.level_group = level_group;
	}

}

/*
 * Describes an available app update: its text and URL, plus two integer flags that isUpload and
 * isMandatory turn into booleans.
 */
package com.ixsatro.gameshow.model;

public class VersionInfo {
	private int mandatory_upgrade;
	private String update_info;
	private String update_url;
	private int upgrade;

	@Override
	public String toString() {
		return "VersionInfo [mandatory_upgrade=" + mandatory_upgrade
				+ ", update_info=" + update_info + ", update_url=" + update_url
				+ ", upgrade=" + upgrade + "]";
	}

	public int getMandatory_upgrade() {
		return mandatory_upgrade;
	}

	public void setMandatory_upgrade(int mandatory_upgrade) {
		this.mandatory_upgrade = mandatory_upgrade;
	}

	public String getUpdate_info() {
		return update_info;
	}

	public void setUpdate_info(String update_info) {
		this.update_info = update_info;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}

	public int getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(int upgrade) {
		this.upgrade = upgrade;
	}

	/**
	 * True only when upgrade is exactly 1; 0, 2 or any negative value reads as false.
	 */
	public boolean isUpload() {
		return upgrade == 1 ? true : false;
	}

	/**
	 * Same rule for mandatory_upgrade: only 1 gives true, and every other value, including 2,
	 * gives false.
	 */
	public boolean isMandatory() {
		return mandatory_upgrade == 1 ? true : false;
	}

}

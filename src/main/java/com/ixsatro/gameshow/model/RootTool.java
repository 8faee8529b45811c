/*
 * Describes a downloadable tool by name, download URL and image, with plain accessors and a
 * toString that lists all three fields.
 */
package com.ixsatro.gameshow.model;

public class RootTool {
	private String tool_name;
	/**
	 * Returned exactly as stored; nothing here checks that it is a valid or non-empty URL.
	 */
	private String download_url;
	private String root_img;

	public String getTool_name() {
		return tool_name;
	}

	public void setTool_name(String tool_name) {
		this.tool_name = tool_name;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getRoot_img() {
		return root_img;
	}

	public void setRoot_img(String root_img) {
		this.root_img = root_img;
	}

	@Override
	public String toString() {
		return "RootTool [tool_name=" + tool_name + ", download_url="
				+ download_url + ", root_img=" + root_img + "]";
	}

}

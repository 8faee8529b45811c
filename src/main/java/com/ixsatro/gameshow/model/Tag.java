/*
 * A read-only pair of a tag name and banner URL; the class itself never writes either field.
 */
package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * A video tag (LablesActivity).
 */
public class Tag implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String image_url; // banner

	public String getName() {
		return name;
	}

	public String getImage_url() {
		return image_url;
	}
}

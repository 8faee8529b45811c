/*
 * Plain mutable holder with no logic of its own: ShareManager.publishVideo fills the path, file
 * name, title, description, package name and username, prepareAndUpload computes the MD5 when it
 * is empty, and resuming reads status to skip finished uploads.
 */
package com.dordero.core.share;

/**
 * A local video and its upload state: one row of ShareDB's table, stored through DBShareMap.
 * status holds a ShareType value; id is the row id (0 or less when the record has no row).
 */
public class ShareFileInfo {
	private long id;
	private String videoId;
	/**
	 * Must point to an existing file, or publishing fails with code -2.
	 */
	private String videoPath;
	/**
	 * Digest of the file; getShareUrl uses it as the md5key of the share link, and publishing
	 * computes it only when empty.
	 */
	private String MD5;
	private String fileName;
	private String title;
	private String description;
	private String username;
	/**
	 * When non-empty, getShareUrl returns it as is instead of building a link from SHARE_HOST.
	 */
	private String sharePath;
	private String pathID;
	/**
	 * Compared with ShareType.FINISH.value() to drop a video from automatic resuming.
	 */
	private int status;
	private String packageName;

	public ShareFileInfo() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getMD5() {
		return MD5;
	}

	public void setMD5(String MD5) {
		this.MD5 = MD5;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSharePath() {
		return sharePath;
	}

	public void setSharePath(String sharePath) {
		this.sharePath = sharePath;
	}

	public String getPathID() {
		return pathID;
	}

	public void setPathID(String pathID) {
		this.pathID = pathID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}

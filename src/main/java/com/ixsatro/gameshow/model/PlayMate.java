/*
 * Serializable record of a video item and the user tied to it: identity and profile fields, the
 * video's URL, title, duration and ids, counters, and flags such as praised and focus_user_state.
 * A second identity, video_uid and video_nick, sits beside uid and nick. Only content is
 * transformed on read, through Util.urlDecode; every other getter returns its field exactly as
 * stored.
 */
package com.ixsatro.gameshow.model;

import com.ixsatro.gameshow.tools.Util;

import java.io.Serializable;

public class PlayMate implements Serializable {
	/**
	 * The serial id must stay fixed for serialized instances to be read back. Adding fields keeps
	 * compatibility; removing or retyping them may not.
	 */
	private static final long serialVersionUID = 1L;

	private int uid;
	private String nick;
	private String signature;
	private String head_image_url;
	private String image_url;
	private int sex;
	private String title;
	private String content;
	/**
	 * Kept as a String, so any formatting is whatever was stored; nothing here parses it.
	 */
	private String duration;
	private String video_url;
	/**
	 * An int flag rather than a boolean; any meaning beyond its value is left to callers.
	 */
	private int is_live;

	private int vid;
	private int rid;// 0 无转帖视频的id

	private long add_time;
	private int up_count;
	private int comment_count;
	private int praised;// 1 已赞 0 未赞
	private int r_count;// 转帖数

	private int video_uid;
	private String video_nick;
	private int focus_user_state;// 1 关注 0 未关注
	/**
	 * The only field that toString leaves out.
	 */
	private int click_num;

	public int getVideo_uid() {
		return video_uid;
	}

	public void setVideo_uid(int video_uid) {
		this.video_uid = video_uid;
	}

	public String getVideo_nick() {
		return video_nick;
	}

	public void setVideo_nick(String video_nick) {
		this.video_nick = video_nick;
	}

	public String getDuration() {
		return duration;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The field holds the raw value and each read applies Util.urlDecode, so getContent and
	 * toString can show different text.
	 */
	public String getContent() {
		return Util.urlDecode(content);
	}

	/**
	 * Stores the value untouched; the transform happens only in getContent.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public int getIs_live() {
		return is_live;
	}

	public void setIs_live(int is_live) {
		this.is_live = is_live;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public int getUp_count() {
		return up_count;
	}

	public void setUp_count(int up_count) {
		this.up_count = up_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public int getR_count() {
		return r_count;
	}

	public void setR_count(int r_count) {
		this.r_count = r_count;
	}

	/**
	 * Lists every field except click_num, and prints content raw rather than through the read-time
	 * transform.
	 */
	@Override
	public String toString() {
		return "PlayMate [uid=" + uid + ", nick=" + nick + ", signature="
				+ signature + ", head_image_url=" + head_image_url
				+ ", image_url=" + image_url + ", sex=" + sex + ", title="
				+ title + ", content=" + content + ", duration=" + duration
				+ ", video_url=" + video_url + ", is_live=" + is_live + ", vid="
				+ vid + ", rid=" + rid + ", add_time=" + add_time
				+ ", up_count=" + up_count + ", comment_count=" + comment_count
				+ ", praised=" + praised + ", r_count=" + r_count
				+ ", video_uid=" + video_uid + ", video_nick=" + video_nick
				+ ", focus_user_state=" + focus_user_state + "]";
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getFocus_user_state() {
		return focus_user_state;
	}

	public void setFocus_user_state(int focus_user_state) {
		this.focus_user_state = focus_user_state;
	}

	public int getClick_num() {
		return click_num;
	}

	public void setClick_num(int click_num) {
		this.click_num = click_num;
	}

}

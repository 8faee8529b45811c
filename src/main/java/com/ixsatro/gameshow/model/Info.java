/*
 * Holds one message entry: a message id, type and status plus two groups of fields, act_* and
 * original_*, each with a nick, image URL, content, add time, type and id. Both content fields are
 * stored exactly as set and passed through Util.urlDecode each time they are read. Getters
 * therefore return the transformed text, while toString shows the stored raw value. Unlike Game
 * and PlayMate, the class is not Serializable.
 */
package com.ixsatro.gameshow.model;

import com.ixsatro.gameshow.tools.Util;

public class Info {

	private int id;
	private int msg_type;
	private int msg_id;
	private String act_msg;
	private String act_nick;
	
	private int act_uid;
	private String act_image_url;
	private int act_sex;
	private String act_content;
	/**
	 * Kept as a long, unlike the int ids and flags around it.
	 */
	private long act_add_time;
	private int act_type;
	private int act_id;
	private int original_type;
	private int original_id;
	private String original_nick;
	private String original_content;
	private long original_add_time;
	private String original_image_url;
	private int status;
	
	public int getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAct_msg() {
		return act_msg;
	}

	public void setAct_msg(String act_msg) {
		this.act_msg = act_msg;
	}

	public String getAct_nick() {
		return act_nick;
	}

	public void setAct_nick(String act_nick) {
		this.act_nick = act_nick;
	}

	public int getAct_uid() {
		return act_uid;
	}

	public void setAct_uid(int act_uid) {
		this.act_uid = act_uid;
	}

	public String getAct_image_url() {
		return act_image_url;
	}

	public void setAct_image_url(String act_image_url) {
		this.act_image_url = act_image_url;
	}

	public int getAct_sex() {
		return act_sex;
	}

	public void setAct_sex(int act_sex) {
		this.act_sex = act_sex;
	}

	/**
	 * The transform runs on every call rather than at set time, so the field keeps the raw value
	 * and each read repeats the work.
	 */
	public String getAct_content() {
		return Util.urlDecode(act_content);
	}

	/**
	 * Stores the value as given; reading it back goes through getAct_content, so the text returned
	 * may differ from the text set.
	 */
	public void setAct_content(String act_content) {
		this.act_content = act_content;
	}

	public long getAct_add_time() {
		return act_add_time;
	}

	public void setAct_add_time(long act_add_time) {
		this.act_add_time = act_add_time;
	}

	public int getAct_type() {
		return act_type;
	}

	public void setAct_type(int act_type) {
		this.act_type = act_type;
	}

	public int getAct_id() {
		return act_id;
	}

	public void setAct_id(int act_id) {
		this.act_id = act_id;
	}

	public int getOriginal_type() {
		return original_type;
	}

	public void setOriginal_type(int original_type) {
		this.original_type = original_type;
	}

	public int getOriginal_id() {
		return original_id;
	}

	public void setOriginal_id(int original_id) {
		this.original_id = original_id;
	}

	public String getOriginal_nick() {
		return original_nick;
	}

	public void setOriginal_nick(String original_nick) {
		this.original_nick = original_nick;
	}

	/**
	 * Same read-time transform as getAct_content, applied to the original_* content.
	 */
	public String getOriginal_content() {
		return Util.urlDecode(original_content);
	}

	/**
	 * Stored raw; only the getter applies the transform.
	 */
	public void setOriginal_content(String original_content) {
		this.original_content = original_content;
	}

	public long getOriginal_add_time() {
		return original_add_time;
	}

	public void setOriginal_add_time(long original_add_time) {
		this.original_add_time = original_add_time;
	}

	public String getOriginal_image_url() {
		return original_image_url;
	}

	public void setOriginal_image_url(String original_image_url) {
		this.original_image_url = original_image_url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Omits msg_type, msg_id and original_nick. Prints both content fields undecoded, so its
	 * output can differ from what the getters return.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Info [id=");
		sb.append(id);
		sb.append(", act_msg=");
		sb.append(act_msg);
		sb.append(", act_nick=");
		sb.append(act_nick);
		sb.append(", act_uid=");
		sb.append(act_uid);
		sb.append(", act_image_url=");
		sb.append(act_image_url);
		sb.append(", act_sex=");
		sb.append(act_sex);
		sb.append(", act_content=");
		sb.append(act_content);
		sb.append(", act_add_time=");
		sb.append(act_add_time);
		sb.append(", act_type=");
		sb.append(act_type);
		sb.append(", act_id=");
		sb.append(act_id);
		sb.append(", original_type=");
		sb.append(original_type);
		sb.append(", original_id=");
		sb.append(original_id);
		sb.append(", original_content=");
		sb.append(original_content);
		sb.append(", original_add_time=");
		sb.append(original_add_time);
		sb.append(", original_image_url=");
		sb.append(original_image_url);
		sb.append(", status=");
		sb.append(status);
		sb.append("]");
		return sb.toString();
	}

}

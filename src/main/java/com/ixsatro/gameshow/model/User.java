package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * A user of the app. Field names are the JSON keys of the server's user objects (LOGIN,
 * GET_USER_INFO, user lists); GameShowApp also stores the logged-in one field by field.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private int uid;
	private String username; // account used to log in (the mobile number)
	private String userpwd; // sent by the client only
	private String mobile;
	private String openid; // QQ open id of a QQ sign-in
	private String type; // "qq" for a QQ sign-in, else empty
	private String nick;
	/**
	 * Util.getNature(context, nature) gives its name, or "" when the saved group lacks the id.
	 */
	private int nature; // level-group id, see Level
	private int sex; // 1 male, 0 female
	/**
	 * Multiply by 1000 for milliseconds, so 86400 becomes 86400000.
	 */
	private long birthday; // Unix seconds, 0 = not set
	private String head_image_url; // remote URL, or a local file before upload
	private String signature;
	private int anchor_id; // live-room id, > 0 = may go live
	private int province;
	private int city;
	private int area;
	/**
	 * v_count, new_focus, share_url and need_update_info have no setters, so only deserialization
	 * fills them.
	 */
	private int f_count; // fans
	private int v_count; // videos
	private int focus_user_state; // relation to the viewer, 1/4 = followed
	private int new_focus; // > 0 = a new fan
	private String share_url;
	/**
	 * This is a String, not an int. Compare with "1".equals(...) so that a missing key (null)
	 * reads as not required.
	 */
	private String need_update_info; // "1" = profile must be completed

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getNature() {
		return nature;
	}

	public void setNature(int nature) {
		this.nature = nature;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getAnchor_id() {
		return anchor_id;
	}

	public void setAnchor_id(int anchor_id) {
		this.anchor_id = anchor_id;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public int getF_count() {
		return f_count;
	}

	public void setF_count(int f_count) {
		this.f_count = f_count;
	}

	public int getV_count() {
		return v_count;
	}

	public int getFocus_user_state() {
		return focus_user_state;
	}

	public void setFocus_user_state(int focus_user_state) {
		this.focus_user_state = focus_user_state;
	}

	public int getNew_focus() {
		return new_focus;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getNeed_update_info() {
		return need_update_info;
	}

	@Override
	public String toString() {
		// Leaves out userpwd, openid and the profile fields, so logging a User never prints the
		// password.
		return "User [uid=" + uid + ", username=" + username + ", nick=" + nick + ", mobile=" + mobile + "]";
	}
}

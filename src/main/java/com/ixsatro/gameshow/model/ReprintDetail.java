/*
 * Holds a post that may wrap a nested Original item, plus its own author fields, counters and
 * flags. The getOriginal* helpers read through the nested Original and substitute an empty string
 * or zero when it is null, so callers can bind them without a null check. Content is stored raw
 * and passed through Util.urlDecode on read. The class is not Serializable.
 */
package com.ixsatro.gameshow.model;

import com.ixsatro.gameshow.tools.Util;

public class ReprintDetail {

    private long add_time;
    private String content;
    private int id;
    /**
     * Stored independently of the nested original object; nothing here keeps the two consistent.
     */
    private int original_id;
    private int top_id;
    private int type;
    private String head_image_url;
    private String nick;
    private int sex;
    private int uid;
    private int is_live;
    private int r_count;
    private int up_count;
    private int comment_count;
    private int praised;// 1,0
    /**
     * May be null. The getOriginal* helpers guard against that, but getOriginal returns it as is.
     */
    private Original original;
    private int focus_user_state;// 1 关注 0 未关注

    public int getIs_live() {
        return is_live;
    }

    public void setIs_live(int is_live) {
        this.is_live = is_live;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    /**
     * Applies Util.urlDecode on each read; the field and toString keep the raw value.
     */
    public String getContent() {
        return Util.urlDecode(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOriginal_id() {
        return original_id;
    }

    public void setOriginal_id(int original_id) {
        this.original_id = original_id;
    }

    public int getTop_id() {
        return top_id;
    }

    public void setTop_id(int top_id) {
        this.top_id = top_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getR_count() {
        return r_count;
    }

    public void setR_count(int r_count) {
        this.r_count = r_count;
    }

    public int getUp_count() {
        return up_count;
    }

    public void setUp_count(int up_count) {
        this.up_count = up_count;
    }

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public Original getOriginal() {
        return original;
    }

    public void setOriginal(Original original) {
        this.original = original;
    }

    /**
     * Returns "" when original is null. Otherwise it returns whatever Original.getTitle gives,
     * which is not checked here.
     */
    public String getOriginalTitle() {
        return original != null ? original.getTitle() : "";
    }

    /**
     * Same null guard as getOriginalTitle, for the image URL.
     */
    public String getOriginalImageUrl() {
        return original != null ? original.getImage_url() : "";
    }

    /**
     * Same null guard, for the original's nick.
     */
    public String getOriginalNick() {
        return original != null ? original.getNick() : "";
    }

    /**
     * Same null guard; the value is passed through as a String.
     */
    public String getOriginalDuration() {
        return original != null ? original.getDuration() : "";
    }

    /**
     * Returns 0 when there is no original, so a missing original and a click count of zero look
     * the same to callers.
     */
    public int getOriginalClick_num() {
        return original != null ? original.getClick_num() : 0;
    }

    public int getFocus_user_state() {
        return focus_user_state;
    }

    public void setFocus_user_state(int focus_user_state) {
        this.focus_user_state = focus_user_state;
    }

    /**
     * Includes every field, embeds original through its own toString (or "null"), and prints
     * content undecoded.
     */
    @Override
    public String toString() {
        return "ReprintDetail [add_time=" + add_time + ", content=" + content + ", id=" + id + ", original_id=" + original_id + ", top_id=" + top_id
                + ", type=" + type + ", head_image_url=" + head_image_url + ", nick=" + nick + ", sex=" + sex + ", uid=" + uid + ", is_live=" + is_live
                + ", r_count=" + r_count + ", up_count=" + up_count + ", comment_count=" + comment_count + ", praised=" + praised + ", original="
                + original + ", focus_user_state=" + focus_user_state + "]";
    }

}

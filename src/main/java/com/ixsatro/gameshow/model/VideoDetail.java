/*
 * Holds a detail record for one video as a Serializable bean. Beyond what Video carries, it adds
 * author profile data such as signature and fan count, a category name, download and share
 * addresses, and extra counters. Every getter returns its field exactly as the setter stored it,
 * with no decoding and no fallback between fields, unlike Video. Unset numbers read 0 and unset
 * strings read null, so a 0 flag such as praised or focus_user_state is indistinguishable from a
 * flag that was never set.
 */
package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so Java derives one from the class shape. Adding,
 * removing or retyping a field changes it, and instances serialized before that change then fail
 * to deserialize.
 */
public class VideoDetail implements Serializable {

    private int is_live; // 1为直播视频，0为普通视频
    private int vid; // 频道ID
    private int cid; // 直播的房间ID

    private String title;
    private String sub_title;
    private String nick;
    private String signature; // 用户签名
    private String cat_name; // 分类名称
    private String head_image_url;
    private int sex; // 1性别男
    private int uid;

    private String image_url; // 封面图片地址
    private String video_url;

    /**
     * Stored as given with no unit conversion; any formatting is left to the caller.
     */
    private long add_time;
    private String android_download_url; // 游戏下载地址

    /**
     * Plain counter with no fallback, unlike r_count in Video.
     */
    private int r_count;
    private int f_count; // 用户粉丝数
    private int sr_count;
    private int up_count; // 顶数

    private int video_count; // 该视频数
    private int praised; // 1已顶 0未顶

    private int click_num; // 点击数
    private int hot_index;

    /**
     * Only labels 1 to 3 are listed; 0 is what an unset field reads.
     */
    private int nature; // 视频性质[增加标签 1 秒播 2 悬念谜底 3挑战过关]
    private int comment_count; // 评论数
    private int focus_user_state;// 关注用户状态[0 未关注1已关注]
    private String share_url;

    /**
     * Returned exactly as set, and 0 until then.
     */
    private int collected;

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getNature() {
        return nature;
    }

    public void setNature(int nature) {
        this.nature = nature;
    }

    public int getHot_index() {
        return hot_index;
    }

    public void setHot_index(int hot_index) {
        this.hot_index = hot_index;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    /**
     * Returns null when never set; there is no fallback like the one in Video.getVideo_nick.
     */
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUp_count() {
        return up_count;
    }

    public void setUp_count(int up_count) {
        this.up_count = up_count;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    /**
     * Returns r_count as stored. Video.getR_count falls back to another counter on 0, but this
     * getter does not, so 0 here stays 0.
     */
    public int getR_count() {
        return r_count;
    }

    public void setR_count(int r_count) {
        this.r_count = r_count;
    }

    public int getFocus_user_state() {
        return focus_user_state;
    }

    public void setFocus_user_state(int focus_user_state) {
        this.focus_user_state = focus_user_state;
    }

    public int getSr_count() {
        return sr_count;
    }

    public void setSr_count(int sr_count) {
        this.sr_count = sr_count;
    }

    public int getClick_num() {
        return click_num;
    }

    public void setClick_num(int click_num) {
        this.click_num = click_num;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    /**
     * Returned unchecked, and null until set.
     */
    public String getAndroid_download_url() {
        return android_download_url;
    }

    public void setAndroid_download_url(String android_download_url) {
        this.android_download_url = android_download_url;
    }

    @Override
    public String toString() {
        // Lists every field except is_live, sub_title and collected, so those three never appear
        // in the output.
        return "VideoDetail [" + "cid=" + cid + ", head_image_url=" + head_image_url + ", image_url=" + image_url + ", video_url=" + video_url + ", vid=" + vid + ", nick=" + nick + ", signature=" + signature + ", sex=" + sex + ", title=" + title + ", add_time=" + add_time + ", android_download_url=" + android_download_url + ", uid=" + uid + ", up_count=" + up_count + ", f_count=" + f_count + ", sr_count=" + sr_count + ", click_num=" + click_num + ", video_count=" + video_count + ", r_count=" + r_count + ", nature=" + nature + ", hot_index=" + hot_index + ", praised=" + praised + ", comment_count=" + comment_count + ", share_url=" + share_url + ", focus_user_state=" + focus_user_state + ", cat_name=" + cat_name + "]";
    }

    public int getF_count() {
        return f_count;
    }

    public void setF_count(int f_count) {
        this.f_count = f_count;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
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

    /**
     * An instance whose is_live was never set reads 0, the value listed for a normal video.
     */
    public int getIs_live() {
        return is_live;
    }

    public void setIs_live(int is_live) {
        this.is_live = is_live;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }
}

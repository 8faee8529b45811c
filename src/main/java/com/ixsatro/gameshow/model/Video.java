/*
 * Holds one video entry as a Serializable bean with a get/set pair per field. Setters store their
 * input unchanged, and most getters return it unchanged. A few getters derive their result
 * instead: getContent URL-decodes the stored text through Util.urlDecode on every call, getR_count
 * and getReprint_count each fall back to the other counter when their own is zero, and
 * getVideo_nick falls back to nick. toString reads the raw fields, so it can differ from what
 * those getters return.
 */
package com.ixsatro.gameshow.model;

import android.text.TextUtils;

import com.ixsatro.gameshow.tools.Util;

import java.io.Serializable;

public class Video implements Serializable {

    /**
     * Explicit serialization id: previously serialized instances can be read back only while it
     * stays the same, so it has to stay unchanged when fields are added.
     */
    private static final long serialVersionUID = 5379765201992813897L;

    /**
     * Other values are kept as given, and nothing in this class branches on type.
     */
    private int type;// 如果type为1则为广告
    private String activity_url;// 如果为广告时需要调转到的地址

    private int is_live; // 1为直播视频，0为普通视频
    private int vid;// 视频id，通道id

    private int rid;// 房间id
    private String title;// 标题
    private int cid; // 发布端开启的直播间id
    private String duration; // 视频时长
    private String content; // 视频描述
    /**
     * An instance whose praised was never set reads 0, meaning not praised.
     */
    private int praised; // 是否点过赞[1=已点赞，0=没有点]

    private int uid;// 发布用户id
    private String nick;// 发布用户标题
    private String head_image_url;// 发布用户头像
    private int sex;// 发布用户性别，1：男，0：女；

    private String video_uid;// 发布用户id（原用户id）
    private String video_nick;// 发布用户标题（原用户标题）

    private String image_url;// 视频图像

    private String video_url;// 视频地址

    private long add_time;// 发布时间

    private int r_count; // 转播数（旧key），为0时取reprint_count
    private int reprint_count;// 转播数
    private int up_count;// 顶数
    private int comment_count;// 评论数
    private int click_num;
    private int focus_user_state;// 关注用户状态[0 未关注1已关注]

    public int getFocus_user_state() {
        return focus_user_state;
    }

    public void setFocus_user_state(int focus_user_state) {
        this.focus_user_state = focus_user_state;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getIs_live() {
        return is_live;
    }

    public void setIs_live(int is_live) {
        this.is_live = is_live;
    }

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    /**
     * Decoding happens on each read while the field keeps exactly what setContent stored, so a
     * value that was set already decoded gets decoded a second time.
     */
    public String getContent() {
        return Util.urlDecode(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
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

    /**
     * Falls back to reprint_count only when r_count is 0. For example, r_count 0 with
     * reprint_count 7 gives 7, and r_count 3 with reprint_count 5 gives 3. Paired with
     * getReprint_count, both report the same value when just one field is nonzero, but they differ
     * when both are nonzero.
     */
    public int getR_count() {
        return r_count == 0 ? reprint_count : r_count;
    }

    public void setR_count(int r_count) {
        this.r_count = r_count;
    }

    /**
     * Mirror of getR_count with the roles swapped: the same 3 and 5 give 5 here.
     */
    public int getReprint_count() {
        return reprint_count == 0 ? r_count : reprint_count;
    }

    public void setReprint_count(int reprint_count) {
        this.reprint_count = reprint_count;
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

    public String getVideo_uid() {
        return video_uid;
    }

    public void setVideo_uid(String video_uid) {
        this.video_uid = video_uid;
    }

    /**
     * TextUtils.isEmpty counts both null and an empty string as empty, so either falls back to
     * nick, which may itself be null.
     */
    public String getVideo_nick() {// 如果为转播则返回视频原作者的标题，否则返回当前视频作者标题
        return TextUtils.isEmpty(video_nick) ? nick : video_nick;
    }

    public void setVideo_nick(String video_nick) {
        this.video_nick = video_nick;
    }



    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getActivity_url() {
        return activity_url;
    }

    public void setActivity_url(String activity_url) {
        this.activity_url = activity_url;
    }

    @Override
    public String toString() {
        // Reads fields directly rather than through the getters, so content appears still encoded
        // and r_count shows 0 even when getR_count would return reprint_count.
        return "Video [" + "cid=" + cid + ", add_time=" + add_time + ", head_image_url=" + head_image_url + ", image_url=" + image_url + ", video_uid=" + video_uid + ", video_nick=" + video_nick + ", video_url=" + video_url + ", vid=" + vid + ", duration=" + duration + ", nick=" + nick + ", is_live=" + is_live + ", sex=" + sex + ", title=" + title + ", uid=" + uid + ", rid=" + rid + ", content=" + content + ", r_count=" + r_count + ", up_count=" + up_count + ", comment_count=" + comment_count + ", focus_user_state=" + focus_user_state + ", praised=" + praised + "]";
    }

    public int getClick_num() {
        return click_num;
    }

    public void setClick_num(int click_num) {
        this.click_num = click_num;
    }
}

/*
 * Forwards a video or a playmate post: it shows a preview of the item being forwarded, lets the
 * user add text, and sends a reprint request. Each static active overload first asks Controller
 * for a logged-in user, opening LoginActivity instead when there is none, and otherwise packs a
 * type constant and the item into the intent. onCreate builds the views before initData reads that
 * intent, because initData writes into those views. initData fills the preview strings and sets
 * mRid and mTopId, which the send tap later uses to pick the request kind and target. The reprint
 * callback closes the screen on success and leaves it open on failure.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.Comment;
import com.ixsatro.gameshow.model.PlayMate;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.model.VideoDetail;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.view.CommentTextView;
import com.ixsatro.gameshow.widget.CountEditText;

/**
 * 标题 评论/转发 -- 转发 只能转发视频
 */
public class RepeatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent keys and type values shared between the active overloads and initData; the type value
     * decides which extra initData reads.
     */
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_PLAYMATE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_COMMENT = 3;
    public static final String EXTRA_VIDEO = "key_video";
    public static final String EXTRA_PLAYMATE = "key_playmate";
    public static final String KEY_COMMENT = "key_repeat";
    public static final String EXTRA_VIDEO_DETAIL = "key_videoDetail";

    private CommentTextView nickTv;
    private TextView contentTv, dateTv;
    private NetworkImageView img;
    private CountEditText repeatEt;

    /**
     * Preview values filled by initData and pushed into the views at its end.
     */
    private String mNick, mTitle, mDate, mVideoImgUrl;
    /**
     * mRid is the id read from the item being forwarded, 0 when it has none; mTopId is the id sent
     * as the reprint target.
     */
    private int mRid, mTopId;

    public static void active(Context context, Video v) {
        if (Controller.getInstance(context).getUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent intent = new Intent(context, RepeatActivity.class);
            intent.putExtra(EXTRA_TYPE, TYPE_VIDEO);
            intent.putExtra(EXTRA_VIDEO, v);
            context.startActivity(intent);
        }
    }

    public static void active(Context context, VideoDetail v) {
        if (Controller.getInstance(context).getUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent intent = new Intent(context, RepeatActivity.class);
            intent.putExtra(EXTRA_TYPE, TYPE_VIDEO);
            intent.putExtra(EXTRA_VIDEO_DETAIL, v);
            context.startActivity(intent);
        }
    }

    public static void active(Context context, Comment comment) {
        if (Controller.getInstance(context).getUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent intent = new Intent(context, RepeatActivity.class);
            intent.putExtra(EXTRA_TYPE, TYPE_COMMENT);
            intent.putExtra(KEY_COMMENT, comment);
            context.startActivity(intent);
        }
    }

    public static void active(Context context, PlayMate v) {
        if (Controller.getInstance(context).getUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent intent = new Intent(context, RepeatActivity.class);
            intent.putExtra(EXTRA_TYPE, TYPE_PLAYMATE);
            intent.putExtra(EXTRA_PLAYMATE, v);
            context.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat);
        setBarTitle(getResources().getString(R.string.repeat));
        initView();
        initData();
    }

    private String getNick(String nick, String video_nick) {
        return TextUtils.isEmpty(video_nick) ? (TextUtils.isEmpty(nick) ? "" : nick) : video_nick;
    }

    /**
     * @param time
     *            video对象返回的时间
     * @param add_time
     *            video评论返回的时间
     */
    private String getTime(long time, long add_time) {
        // A positive time wins; otherwise add_time is formatted. Every call in this class passes 0
        // for time, so the item's add_time is what shows.
        return time > 0 ? StringUtils.getDateString(time) : StringUtils.getDateString(add_time);
    }

    private void initData() {
        Intent intent = getIntent();
        // -1 means the extra was missing and falls to the default branch, which only logs.
        int type = intent.getIntExtra(EXTRA_TYPE, -1);
        switch (type) {
            case TYPE_PLAYMATE:
                PlayMate playMate = (PlayMate) intent.getSerializableExtra(EXTRA_PLAYMATE);
                mNick = "@" + getNick(playMate.getNick(), playMate.getVideo_nick());
                mTitle = playMate.getTitle();
                mDate = getTime(0, playMate.getAdd_time());
                mVideoImgUrl = playMate.getImage_url();
                //第一次转发
                mRid = playMate.getRid();
                // A nonzero rid means the item is itself a forward: the target becomes that rid
                // and the text box is prefilled with "//@nick:content" so the earlier text is
                // quoted; with rid 0 the target is the video id.
                if (mRid != 0) {
                    mTopId = mRid;
                    repeatEt.setText("//@" + playMate.getNick() + ":" + playMate.getContent());
                } else {
                    mTopId = playMate.getVid();
                }
                break;
            case TYPE_VIDEO:
                Video video = (Video) intent.getSerializableExtra(EXTRA_VIDEO);
                VideoDetail videoDetail = (VideoDetail) intent.getSerializableExtra(EXTRA_VIDEO_DETAIL);
                // A VideoDetail extra takes priority over a Video one; this branch never sets
                // mRid, so it stays 0 and the target is the video id.
                if (videoDetail != null) {
                    mNick = "@" + getNick(videoDetail.getNick(), null);
                    mTitle = videoDetail.getTitle();
                    mDate = getTime(0, videoDetail.getAdd_time());
                    mVideoImgUrl = videoDetail.getImage_url();
                    mTopId = videoDetail.getVid();
                    break;
                }
                video = (Video) intent.getSerializableExtra(EXTRA_VIDEO);
                // With neither extra present the screen closes and returns before the views are
                // filled.
                if (video == null) {
                    finish();
                    return;
                }
                mNick = "@" + getNick(video.getNick(),video.getVideo_nick());
                mTitle = video.getTitle();
                mDate = getTime(0, video.getAdd_time());
                mVideoImgUrl = video.getImage_url();
                //第一次转发
                mRid = video.getRid();
                // Same rule as for a playmate: rid 57 gives mTopId 57, a prefilled quote, and
                // later a first reprint argument of 3.
                if (mRid != 0) {
                    mTopId = mRid;
                    repeatEt.setText("//@" + video.getNick() + ":" + video.getContent());
                } else {
                    mTopId = video.getVid();
                }
                break;
            case TYPE_COMMENT:
                // Reads no extra, so the preview fields stay as they were, null on a fresh screen.
                break;
            default:
                LogUtils.e("type = -1");
                break;
        }
        nickTv.setCommentText(mNick);
        contentTv.setText(mTitle);
        dateTv.setText(mDate);
        img.setImageUrl(mVideoImgUrl, ImageUtils.getImageLoader(this));
        // Puts the cursor at the start, ahead of any prefilled quote, so typed text goes before
        // it.
        repeatEt.setSelection(0);
    }

    private void initView() {
        nickTv = (CommentTextView) findViewById(R.id.nickTv);
        contentTv = (TextView) findViewById(R.id.contentTv);
        dateTv = (TextView) findViewById(R.id.dateTv);
        img = (NetworkImageView) findViewById(R.id.img);
        img.setDefaultImageResId(R.drawable.default_icon);

        repeatEt = (CountEditText) findViewById(R.id.repeatEt);
        nickTv.setEnabled(false);

        // Swaps the header's image buttons for text ones, Cancel on the left and Send on the
        // right, both handled by onClick.
        findViewById(R.id.header_left_img).setVisibility(View.GONE);
        TextView headerLeftTextView = (TextView) findViewById(R.id.header_left_Tv);
        headerLeftTextView.setText(R.string.cancel);
        headerLeftTextView.setVisibility(View.VISIBLE);
        headerLeftTextView.setPadding(AndroidUtils.dip2px(mContext, 15), 0, 0, 0);
        headerLeftTextView.setOnClickListener(this);
        findViewById(R.id.header_right_img).setVisibility(View.GONE);
        TextView headerRightTextView = (TextView) findViewById(R.id.header_right_send_tv);
        headerRightTextView.setVisibility(View.VISIBLE);
        headerRightTextView.setText(R.string.send);
        headerRightTextView.setPadding(0, 0, AndroidUtils.dip2px(mContext, 15), 0);
        headerRightTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_Tv:
                AndroidUtils.hideKeyboard(v);
                finish();
                break;
            case R.id.header_right_send_tv:
                AndroidUtils.hideKeyboard(v);
                // 最多280字符
                int charCount = StringUtils.calcTextSize(repeatEt.getText().toString().trim());
                if (charCount > 280) {
                    ToastUtil.showToast(mContext, R.string.comment_more_then_280_char, Toast.LENGTH_LONG);
                } else {
                    // The first argument is 3 when forwarding a forward (mRid nonzero) and 2
                    // otherwise; the target is mTopId and the user id is read from Controller at
                    // send time.
                    mRequest.reprint(mRid != 0 ? 3 : 2, Controller
                            .getInstance(RepeatActivity.this).getUser().getUid(), mTopId, repeatEt.getText()
                            .toString().trim(), wapp);
                }
                break;
        }
    }

    private ResultCallback<SimpleResult> wapp = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult simpleResult) {
            if (simpleResult.isSuccess()) {
                ToastUtil.showToast(mContext, "转发成功", Toast.LENGTH_SHORT);
                finish();
            } else {
                // Failure keeps the screen open with the text intact and shows the result code,
                // and the user can tap Send again.
                ToastUtil.showToast(mContext, "转发失败:" + simpleResult.getResult_code(), Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}

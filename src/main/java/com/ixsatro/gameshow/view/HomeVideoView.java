/*
 * Shows one video as a list item, with its thumbnail, duration, play count, title and a live
 * badge, and opens a video detail screen when tapped. Every constructor inflates the layout and
 * caches the child views through createView. bindValue then fills those views from a Video and
 * keeps it for the click. On click the view logs an analytics event built from two integer tags
 * set on it, then opens the detail screen with the bound Video, or with mVideoId when no Video has
 * been bound.
 */
package com.ixsatro.gameshow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.ui.VideoInforActivity;

public class HomeVideoView extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    private NetworkImageView video_img;
    private TextView duration_tv;
    private TextView play_num_tv;
    private TextView video_title;
    private View mLiveIcon;
    private Video mVideo;
    private int mVideoId;

    @SuppressLint("NewApi")
    public HomeVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    public HomeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public HomeVideoView(Context context) {
        super(context);
        createView();
    }

    private void createView() {
        mContext = getContext();
        // Attaching to this LinearLayout makes the inflated children part of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.home_video_view, this, true);

        video_img = (NetworkImageView) findViewById(R.id.video_img);
        duration_tv = (TextView) findViewById(R.id.duration_tv);
        play_num_tv = (TextView) findViewById(R.id.play_num_tv);
        video_title = (TextView) findViewById(R.id.video_title_tv);
        mLiveIcon = findViewById(R.id.live_icon);
        // The placeholder is shown until the thumbnail URL has loaded.
        video_img.setDefaultImageResId(R.drawable.default_icon);
        // The whole item is clickable, not only the thumbnail.
        setOnClickListener(this);
    }

    public void setVideoImageSize(int width, int height) {
        if (video_img != null) {
            // The cast requires the thumbnail's parent in the layout to be a FrameLayout. The
            // width argument is ignored, since the width is always MATCH_PARENT.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) video_img.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = height;
            video_img.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View view) {
        // Both tags are read from this view. For example, index 2 and childIndex 0 give the event
        // "click_home_recommend_game_2_child_0".
        int index = UiUtil.getViewTagIntegerValue(this,R.id.recommend_video_index);
        int childIndex = UiUtil.getViewTagIntegerValue(this,R.id.recommend_video_index_child_index);
        MobclickAgent.onEvent(mContext, "click_home_recommend_game_"+index+"_child_"+childIndex);
        if(mVideo!=null) {
            VideoInforActivity.active(mContext, mVideo);
        }else{
            VideoInforActivity.active(mContext,mVideoId);
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindValue(Video video) {
        mVideo = video;
        video_img.setImageUrl(video.getImage_url(), ImageUtils.getImageLoader(mContext));
        duration_tv.setText(StringUtils.formatDurtion(mVideo.getDuration()));
        // The text is a fixed prefix plus the raw count, e.g. "播放 1200".
        play_num_tv.setText("播放 " + mVideo.getClick_num());
        video_title.setText(video.getTitle());
        // Only is_live equal to 1 shows the badge. Any other value hides it explicitly, so a
        // reused item never keeps a badge from a previous video.
        if(video.getIs_live() == 1) {
            mLiveIcon.setVisibility(VISIBLE);
        }else{
            mLiveIcon.setVisibility(GONE);
        }
    }


}

/*
 * Fills one home-page recommendation block with a title and four video slots. initData picks the
 * title icon and click by recommendation type, pads the video list to four entries with empty
 * Video objects and sizes every slot to a 16:9 thumbnail derived from the screen width. It then
 * tags each slot with its index and binds the video. The title listener reads the recommendation
 * back from the title's tag and opens either a category screen or a tag screen.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.core.utils.AndroidUtils;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.IndexRecommendVideo;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.ui.GamesActivity;
import com.ixsatro.gameshow.ui.LablesActivity;
import com.ixsatro.gameshow.view.HomeVideoView;

import java.util.ArrayList;

public class MainPageVideoLayout extends FrameLayout {
    /**
     * Recommendation type values that choose both the title icon and which screen a title tap
     * opens.
     */
    private static final int RECOMMEND_TYPE_CLASSIFY = 1;

    private static final int RECOMMEND_TYPE_TAG = 2;

    private HomeVideoView homeVideoViewOne;
    private HomeVideoView homeVideoViewTwo;
    private HomeVideoView homeVideoViewThree;
    private HomeVideoView homeVideoViewFour;
    private TextView mTitle;
    private View mTitleLayout;
    private ImageView videoTitleArrowImg;

    public MainPageVideoLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mainpage_video_layout, this);

        mTitleLayout = findViewById(R.id.video_title);
        mTitle = (TextView) findViewById(R.id.video_title_text);
        videoTitleArrowImg = (ImageView) findViewById(R.id.video_title_arrow);
        homeVideoViewOne = (HomeVideoView) findViewById(R.id.home_video_view_one);
        homeVideoViewTwo = (HomeVideoView) findViewById(R.id.home_video_view_two);
        homeVideoViewThree = (HomeVideoView) findViewById(R.id.home_video_view_three);
        homeVideoViewFour = (HomeVideoView) findViewById(R.id.home_video_view_four);

    }

    private android.view.View.OnClickListener titleClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is set by initData, and the listener is attached only for types 1 and 2, so
            // the other branch is never needed for other types.
            IndexRecommendVideo indexRecommendVideo = (IndexRecommendVideo) v.getTag();

            if (indexRecommendVideo.getRecommend_type() == RECOMMEND_TYPE_CLASSIFY) {// 分类
                GamesActivity.active(getContext(), indexRecommendVideo.getId());

            } else if (indexRecommendVideo.getRecommend_type() == RECOMMEND_TYPE_TAG) {// 标签
                LablesActivity.active(getContext(), indexRecommendVideo.getId());

            }

        }
    };

    public void initData(IndexRecommendVideo data) {
        ArrayList<Video> video_list = data.getVideo_list();

        // Types other than 1 and 2 set no icon and no listener, so any icon or listener from an
        // earlier call on this view stays in place.
        if (data.getRecommend_type() == RECOMMEND_TYPE_CLASSIFY) {// 分类
            Drawable drawable = getResources()
                    .getDrawable(R.drawable.game_video_iocn);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mTitle.setCompoundDrawablePadding(15);
            mTitle.setCompoundDrawables(drawable, null, null, null);
            mTitleLayout.setOnClickListener(titleClickListener);
        } else if (data.getRecommend_type() == RECOMMEND_TYPE_TAG) {// 标签
            Drawable drawable = getResources().getDrawable(
                    R.drawable.tag_video_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mTitle.setCompoundDrawablePadding(15);
            mTitle.setCompoundDrawables(drawable, null, null, null);
            mTitleLayout.setOnClickListener(titleClickListener);
        }

        mTitle.setText(data.getName());
        mTitleLayout.setTag(data);

        // A null list is replaced so the padding loop below has something to add to.
        if (video_list == null) {
            video_list = new ArrayList<Video>();
        }

        // Lists shorter than four are padded with blank Video objects so all four slots are bound.
        // Longer lists are not trimmed; the else branch sends every index from 3 upward to the
        // fourth slot.
        int needAddSize = 4 - video_list.size();

        if (needAddSize > 0) {
            for (int i = 0; i < needAddSize; i++) {
                video_list.add(new Video());
            }
        }

        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Each slot gets half the screen width minus the 5dp value in pixels plus 10 px. For
        // example, a 1080 px screen with dip2px returning 15 gives 540 - 25 = 515.
        int videoWidth = screenWidth / 2
                - (AndroidUtils.dip2px(getContext(), 5) + 10);
        // Dividing before multiplying floors the width to a multiple of 16, e.g. 515 / 16 = 32 and
        // 32 * 9 = 288 px.
        int videoHeight = (videoWidth / 16) * 9;
        int size = video_list.size();
        for (int i = 0; i < size; i++) {
            Video video = video_list.get(i);

            HomeVideoView videoView;

            if (i == 0) {
                videoView = homeVideoViewOne;
            } else if (i == 1) {
                videoView = homeVideoViewTwo;
            } else if (i == 2) {
                videoView = homeVideoViewThree;
            } else {
                videoView = homeVideoViewFour;
            }

            videoView.setVideoImageSize(videoWidth, videoHeight);

            // Each slot's index is stored under the recommend_video_index_child_index key.
            UiUtil.setViewTagValue(videoView,
                    R.id.recommend_video_index_child_index, i);
            // Padding adds only non-null Video objects, so this check skips only null entries that
            // were already in the list.
            if (video != null)
                videoView.bindValue(video);
        }
    }
}

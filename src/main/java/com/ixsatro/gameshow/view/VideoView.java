/*
 * Shows a video thumbnail card with the cover image, duration, play count and a live badge, and
 * opens the detail screen when tapped. createView inflates a ratio-constrained layout and finds
 * its children. Either bindValue overload then fills them. onClick opens the detail screen with
 * the full Video once one has been bound, and otherwise with the id from the second overload.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.gameshow.widget.RatioFrameLayout;

public class VideoView extends LinearLayout implements View.OnClickListener {

	private NetworkImageView video_img;

	private TextView  duration_tv;

	private Video mVideo;

	private Context mContext;

	private int mVideoId;

	private TextView playCountTv;

	private View mLiveIcon;

	public VideoView(Context context) {
		super(context);
		createView();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createView();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createView();
	}

	private void createView() {
		mContext = getContext();
		RatioFrameLayout view = (RatioFrameLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.video_view, null);
		
		// The existing comment calls this a width:height ratio; RatioFrameLayout applies it to the
		// inflated card.
		view.setRatio(0.56F);//设置宽度:高度

		addView(view);

		video_img = (NetworkImageView) findViewById(R.id.video_img);

		duration_tv = (TextView) findViewById(R.id.duration_tv);

		playCountTv = (TextView) findViewById(R.id.tv_play_count);
		
		mLiveIcon = findViewById(R.id.live_icon);
		// NetworkImageView shows this placeholder while the cover loads or when the URL is empty.
		video_img.setDefaultImageResId(R.drawable.default_icon);
		
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Once a Video has been bound it wins, even if the id-only overload is called later.
		if (mVideo != null) {
			VideoInforActivity.active(mContext, mVideo);
		} else {
			VideoInforActivity.active(mContext, mVideoId);
		}
	}

	public void bindValue(Video video) {
		mVideo = video;
		video_img.setImageUrl(video.getImage_url(),
				ImageUtils.getImageLoader(mContext));
		duration_tv.setText(StringUtils.formatDurtion(mVideo.getDuration()));
		playCountTv.setText(String.valueOf(mVideo.getClick_num()));
		if(video.getIs_live() == 1){
			mLiveIcon.setVisibility(VISIBLE);
		}else{
			mLiveIcon.setVisibility(GONE);
		}
	}

	/**
	 * Sets only the cover and an already-formatted duration; the play count, live badge and mVideo
	 * keep whatever they held before.
	 */
	public void bindValue(int vid, String imgUrl, String duration) {
		mVideoId = vid;
		video_img.setImageUrl(imgUrl, ImageUtils.getImageLoader(mContext));
		duration_tv.setText(duration);
	}
}

/*
 * Combines a video surface, a player controller overlay and a header bar into one vertical layout
 * inflated from a layout resource. The header bar holds a title, share and play counts, and an
 * options popup. Player callbacks arrive through the inner VideoEventHander, which mostly posts
 * short-delayed messages to mHandler. mHandler then updates buffering text, overlay visibility,
 * progress and surface geometry. The share, collect, download and popup actions need setData to
 * have supplied a VideoDetail first. A replay or jump goes through stopVideoView: it stops the
 * player, and the resulting stopped event hands the saved data to an OnStartIntentListner.
 */
package com.ixsatro.gameshow.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.VPlayerLib.interfaces.IVideoViewEventHandler;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.VideoDetail;
import com.ixsatro.gameshow.tools.DownloadUtils;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.BaseActivity;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.ReportActivity;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.gameshow.widget.RatioFrameLayout;
import com.ixsatro.gameshow.widget.YSXDialogFragment;

/**
 * Serves as the click listener for its own header buttons and for the popup rows, and onClick
 * tells them apart by comparing view identity.
 */
public class VideoHeaderView extends LinearLayout implements View.OnClickListener{

	private final static String TAG = VideoHeaderView.class.getSimpleName();

	//---------- surface view
	private RatioFrameLayout mSurfaceBgFrame;
	private com.ixsatro.VPlayerLib.VideoView mVideoView;

	/**
	 * Selects the SURFACE_* mode used by changeSurfaceLayout; it starts at 0 (SURFACE_BEST_FIT)
	 * and no method here assigns it.
	 */
	private int mCurrentSize = 0;
	/**
	 * Read only by onVlcEventPlaying, which pauses the player once and clears the flag when it is
	 * true.
	 */
	private boolean mPauseOnLoaded = false;

	/**
	 * Position-change events set this back to true; it is public, so other code can clear it.
	 */
	public boolean mCanSeek = true;

	private MediaPlayerContraller mediaPlayerContraller;

	/**
	 * While true, showControls() leaves already visible controls on screen instead of hiding them;
	 * every touch-down resets it to false.
	 */
	public boolean mNoHideFlag;
	public boolean mDragging;

	/**
	 * Frame size, visible region and sample aspect ratio as last reported through
	 * setSurfaceLayout; all are 0 until the first report.
	 */
	private int mVideoWidth;  
	private int mVideoHeight;  
	private int mVideoVisibleWidth;  
	private int mVideoVisibleHeight;  
	private int mSarNum;  
	private int mSarDen;

	private VideoEventHander mVideoEventHandler;

	/**
	 * Display modes compared with mCurrentSize in changeSurfaceLayout.
	 */
	private static final int SURFACE_BEST_FIT = 0; 
	private static final int SURFACE_FIT_HORIZONTAL = 1;  
	private static final int SURFACE_FIT_VERTICAL = 2;  
	private static final int SURFACE_FILL = 3;  
	private static final int SURFACE_16_9 = 4;  
	private static final int SURFACE_4_3 = 5;  
	private static final int SURFACE_ORIGINAL = 6;  
	/**
	 * A message code for mHandler, not a display mode; sharing the value 3 with SURFACE_FILL does
	 * no harm because the two are compared against different variables.
	 */
	private static final int SURFACE_SIZE = 3; 

	/**
	 * Message codes for mHandler; HIDE_CONTROL_BAR is the delay in milliseconds before shown
	 * controls hide again.
	 */
	private static final int SHOW_CONTROLS = 7;  
	private static final int HIDE_CONTROLS = 8;
	private static final int HIDE_CONTROL_BAR = 5000;

	/**
	 * Player event codes handled in the same switch as SHOW_CONTROLS, HIDE_CONTROLS and
	 * SURFACE_SIZE, so every code must stay distinct from the others.
	 */
	private static final int VLC_EVENT_SYNC_PAUSE = 30;
	private static final int VLC_EVENT_SYNC_PLAY = 31;
	private static final int VLC_EVENT_PLAYING = 20;
	private static final int VLC_EVENT_POSITION_CHANGED = 23;
	private static final int VLC_EVENT_BUFFERING = 25;
	private static final int VLC_EVENT_END = 26;
	private static final int VLC_EVENT_VIDEOERROR = 27;
	private static final int VLC_EVENT_HWERROR = 28;
	private static final int VLC_EVENT_STOPED = 22;

	/**
	 * A message with this code carries a time in arg1 that mHandler passes to the controller's
	 * onSeekVideo.
	 */
	public static final int VLC_EVENT_SEEK = 50;

	public static final int SHOW_PROGRESS = 2;
	public static final int PLAYMODE_FILE = 1;
	public static final int PLAYMODE_STREAM = 2;


	//---------- header view
	private LinearLayout mVideoHeaderLayout;
	private ImageView mVideoHeaderRightImg;
	private ImageView mVideoHeaderLeftImg;
	private TextView shareCountTv;
	private AutoScrollTextView videoTv;
	private TextView mShareBtn;
	private TextView mVideoCollect;

	/**
	 * Runs after the layout is inflated. It binds the child views, hides the share button and
	 * divider, and gives the controller the video view, mHandler and this header.
	 */
	private void initView(){
		// ----- video view ----
		this.mSurfaceBgFrame = (RatioFrameLayout) findViewById(R.id.surfaceBgFrame);
		this.mVideoView = (com.ixsatro.VPlayerLib.VideoView) findViewById(R.id.videoView);
		this.mediaPlayerContraller = (MediaPlayerContraller) findViewById(R.id.media_player_contraller);

		// ----- video header view ----
		this.mVideoHeaderLayout = (LinearLayout)findViewById(R.id.video_header_layout);
		this.mVideoHeaderRightImg = (ImageView)findViewById(R.id.video_header_right_img);
		videoTv = (AutoScrollTextView)findViewById(R.id.video_header_mid_title_tv);
		mVideoHeaderLeftImg = (ImageView)findViewById(R.id.video_header_left_img);
		plerCountTv = (TextView) findViewById(R.id.plerCountTv);
		shareCountTv = (TextView) findViewById(R.id.shareCountTv);
		this.mBuffering = (TextView) findViewById(R.id.txtBuffering);
		mShareBtn = (TextView) findViewById(R.id.tv_share_button);
		mVideoCollect = (TextView)findViewById(R.id.tv_video_collect);
		mShareBtn.setVisibility(View.GONE);
		findViewById(R.id.line).setVisibility(View.GONE);

		mShareBtn.setOnClickListener(this);
		mVideoCollect.setOnClickListener(this);
		mVideoHeaderLeftImg.setOnClickListener(this);
		mVideoHeaderRightImg.setOnClickListener(this);

		mRequest = new Request(getContext());
		// mVideoEventHandler is already built by the constructor, so the video view receives a
		// non-null handler here.
		this.mVideoView.setVideoEventHandler(mVideoEventHandler);
		this.mediaPlayerContraller.setVideoView(mVideoView);
		this.mediaPlayerContraller.setHandler(mHandler);
		this.mediaPlayerContraller.setVideoHeaderView(this);
		this.mediaPlayerContraller.setOverlayProgress();
	}

	public com.ixsatro.VPlayerLib.VideoView getVideoView(){
		return this.mVideoView;
	}

	/**
	 * Detaches the controller only while it has a parent, so calling this twice is harmless.
	 */
	public void removeMediaPlayerContraller(){
		if(mSurfaceBgFrame!=null){
			if(mediaPlayerContraller.getParent()!=null){
				mSurfaceBgFrame.removeView(mediaPlayerContraller);
			}
		}
	}

	/**
	 * Adds the controller only when it has no parent, because ViewGroup.addView throws when the
	 * child is already attached elsewhere.
	 */
	public void addMediaPlayerContraller(){
		if(mSurfaceBgFrame!=null){
			if(mediaPlayerContraller.getParent()==null){
				mSurfaceBgFrame.addView(mediaPlayerContraller);
			}
		}
	}

	public MediaPlayerContraller getMediaPlayerContraller() {
		return mediaPlayerContraller;
	}

	public RatioFrameLayout getRatioFrameLayout(){
		return mSurfaceBgFrame;
	}

	public void setRatio(float ratio){
		mSurfaceBgFrame.setRatio(ratio);
	}

	public VideoHeaderView(Context context) {
		this(context, null);
	}

	/**
	 * The event handler and Controller are created before inflating and initView, because initView
	 * hands the event handler to the video view. videoInforActivity stays null when the context is
	 * any other activity type.
	 */
	public VideoHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context instanceof VideoInforActivity){
			videoInforActivity = (VideoInforActivity)context;
		}
		this.mVideoEventHandler = new VideoEventHander();
		this.mController = Controller.getInstance(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.video_header, this, true);
		initView();
	}

	private VideoDetail mVideoDetail;
	private PopupWindow mPopupWindow;
	private Controller mController;
	private TextView reportTv;
	private TextView downloadGameTv;
	private TextView backHomeTv;
	private TextView plerCountTv;
	private TextView mBuffering;
	private int sr_count;
	private View lineView1;
	private View lineView2;
	private Request mRequest;
	private VideoInforActivity videoInforActivity;

	private int videoId;
	private String startIntentData;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the view. All player
	 * events are funnelled through it, so view updates happen on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_CONTROLS:
				showControls(true);
				break;
			case HIDE_CONTROLS:
				showControls(false);
				break;
			case VLC_EVENT_PLAYING:
				onVlcEventPlaying();
				break;
			case VLC_EVENT_BUFFERING:
				int percent = msg.arg1;
				onVlcEventBuffering(percent);
				break;

			case VLC_EVENT_POSITION_CHANGED:
				// The position arrives scaled by 1000 in arg1 and is scaled back here. For
				// example, 0.4567 is sent as 456 and read back as 0.456, so precision below a
				// thousandth is lost.
				float pos = msg.arg1 / 1000.0F;
				onVlcEventPositionChanged(pos);
				break;

			case VLC_EVENT_END:
				onVlcEventEndReached();
				break;
			case VLC_EVENT_VIDEOERROR:
				onVlcEventEncountError();
				break;
			case VLC_EVENT_HWERROR:
				onVlcEventHwError();
				break;

			case VLC_EVENT_SYNC_PAUSE:
				onSyncPause();
				break;
			case VLC_EVENT_SYNC_PLAY:
				onSyncPlay();
				break;

			case SURFACE_SIZE:
				changeSurfaceLayout();
				break;

			case VLC_EVENT_SEEK:
				int ms = msg.arg1;
				mediaPlayerContraller.onSeekVideo(ms);
				break; 
			// Fires after stopVideoView or any other stop; onVlcEventStoped decides whether
			// anything follows.
			case VLC_EVENT_STOPED:
				onVlcEventStoped();
			default:
				break;
			}
		};
	};
	private String mCurrentPlayUrl;
	public boolean isComment;
	
	/**
	 * Matches a finished download against the id saved for the current video's cid, using cid 0
	 * when no detail is set; on a match it only logs the status.
	 */
	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long downId = PreferencesUtils.getDownloadID(getContext(),mVideoDetail == null ? 0 :mVideoDetail.getCid());
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if(downId==id){
					int status = DownloadUtils.queryDownloadStatus(getContext(), downId);
					LogUtils.d("---------- status : " + status);
				}
			}
		}
	};
	
	/**
	 * Pair each call with unregisterReceiver; unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	public void registerReceiver(){
		getContext().registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	public void unregisterReceiver(){
		getContext().unregisterReceiver(mDownloadReceiver);
	}
	
	/**
	 * Clears every child of the surface frame, including the video view and controller;
	 * addMediaPlayerContraller can only bring back the controller.
	 */
	public void removeMediaView() {
		mSurfaceBgFrame.removeAllViews();
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == mShareBtn){
			if(mVideoDetail != null){
				if(mCallback!=null)
					mCallback.share(mVideoDetail);
			}else{
				com.dordero.core.utils.ToastUtil.showToast(getContext(),"请等待视频数据返回", Toast.LENGTH_SHORT);
			}
			
		}else if(v == downloadGameTv){
			if(mVideoDetail != null){
				// The dialog runs mConfirmListener on confirm, which starts the download.
				Dialog mConfirmDialog = new YSXDialogFragment.Builder(getContext()).setTitle("提示").setContent("确定下载游戏《" + mVideoDetail.getCat_name() + "》？")
						.setConfirmListener(mConfirmListener).create().createDialog(getContext(), v, false);
				mConfirmDialog.show();
			}else{
				com.dordero.core.utils.ToastUtil.showToast(getContext(),"请等待视频数据返回", Toast.LENGTH_SHORT);
			}

		}else if (v == mVideoHeaderLeftImg){
			((Activity) getContext()).finish();
		}else if(v == mVideoHeaderRightImg){
			showDialog(mVideoHeaderRightImg);
		}else if(v == reportTv){
			// videoId comes from the last setData call and is 0 before it.
			ReportActivity.active(getContext(),videoId,0);
		}else if(v == backHomeTv){
			((BaseActivity)getContext()).finishAllActivity();
		}else if(v == mVideoCollect){
			// Both a loaded detail and a registered callback are needed; otherwise the user gets
			// the waiting toast.
			if(mVideoDetail != null && mCallback != null)
				mCallback.collectVideo(mVideoDetail);
			else
				com.dordero.core.utils.ToastUtil.showToast(getContext(),"请等待视频数据返回", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Builds the popup once and reuses it. The width 220 is in pixels, and a background drawable
	 * is set together with outside touch. Row visibility is recomputed on every opening, because
	 * the user and the detail may have changed.
	 */
	private void showDialog(View v) {
		if(mVideoDetail != null){
			if (mPopupWindow == null) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_player_header, null);
				mPopupWindow = new PopupWindow(view, 220, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable());
				reportTv = (TextView) view.findViewById(R.id.tv_report);
				lineView1 = (View) view.findViewById(R.id.view_line1);
				downloadGameTv = (TextView) view.findViewById(R.id.tv_download_game);
				lineView2 = (View) view.findViewById(R.id.view_line2);
				backHomeTv = (TextView) view.findViewById(R.id.tv_back_home);
				
				backHomeTv.setOnClickListener(this);
				reportTv.setOnClickListener(this);
				downloadGameTv.setOnClickListener(this);

				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setFocusable(true);
			}

			// Anchored below the given view and shifted 10 pixels left.
			mPopupWindow.showAsDropDown(v, -10, 0);
			mPopupWindow.update();
			User user = mController.getUser();
			if (user != null) {
				// Hides the report row and its divider when the logged-in user's uid equals the
				// video's uid.
				if (mVideoDetail!=null&&user.getUid() == mVideoDetail.getUid()) {
					reportTv.setVisibility(View.GONE);
					lineView1.setVisibility(View.GONE);
				} else {
					reportTv.setVisibility(View.VISIBLE);
					lineView1.setVisibility(View.VISIBLE);
				}
			} else {
				reportTv.setVisibility(View.VISIBLE);
				lineView1.setVisibility(View.VISIBLE);
			}
			
			// The download row needs both the Controller's permission and a non-empty Android
			// download URL.
			if(mController.isShowDownloadBtn()){
				if(!TextUtils.isEmpty(mVideoDetail.getAndroid_download_url())){
					downloadGameTv.setVisibility(View.VISIBLE);
					lineView2.setVisibility(View.VISIBLE);
				} else {
					downloadGameTv.setVisibility(View.GONE);
					lineView2.setVisibility(View.GONE);
				}
			} else {
				downloadGameTv.setVisibility(View.GONE);
				lineView2.setVisibility(View.GONE);
			}
		}

	}

	public PopupWindow getPlayerHeaderPopupWindow(){
		return mPopupWindow;
	}

	/**
	 * Appends the given view below the inflated content at full width; a null view is ignored.
	 */
	public void addNavigationBar(View view){
		if(view != null){
			addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
			));
		}
	}

	/**
	 * Returns the current user or null. When null, it first opens the login screen and shows a
	 * not-logged-in toast.
	 */
	private User checkUserLogin() {
		Context context = getContext();
		User user = Controller.getInstance(context).getUser();
		if (user == null) {
			LoginActivity.active(context);
			ToastUtil.showToast(context, context.getText(R.string.user_no_login).toString(), 0);
		}
		return user;
	}

	public int setOverlayProgress(){
		return mediaPlayerContraller.setOverlayProgress();
	}

	public interface Callback{
		public void share(VideoDetail videoDetail);

		@Deprecated
		public void downloadGame(int gameId);

		public void collectVideo(VideoDetail videoDetail);
	}

	private Callback mCallback;

	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	/**
	 * Reapplies the last reported geometry so the surface follows a rotation; before the first
	 * report every value passed is 0.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		if (mVideoView != null)
			mVideoView.setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Works out the display size in three steps: take the frame size, correct the video width by
	 * the sample aspect ratio, then fit by mode. Example for best fit: frame 1080x608, video
	 * 1920x1088 with 1920x1080 visible and SAR 1:1. Here ar≈1.7778 and dar≈1.7763, so dh=607.5,
	 * giving width 1080, height 612, wd 1080 and hd 607.
	 */
	private void changeSurfaceLayout() {
		double dw = mSurfaceBgFrame.getWidth(), dh = mSurfaceBgFrame.getHeight();
		double ar, vw;

		// Gives up while the frame is not yet laid out or no video size has been reported, which
		// avoids dividing by zero below.
		if(dw*dh == 0 || mVideoWidth*mVideoHeight == 0){
			Log.e(TAG,"Invalid surface size");
			return;
		}
		// A non-square sample ratio widens or narrows the picture; for example, visible width 720
		// with SAR 4:3 gives vw=960.
		if (mSarDen == mSarNum) {
			vw = mVideoVisibleWidth;
		}  else { 
			vw = mVideoVisibleWidth * (double)mSarNum / mSarDen; 
		}

		ar = vw / mVideoVisibleHeight;
		double dar = dw / dh;
		switch (mCurrentSize) {
			case SURFACE_BEST_FIT:
				// The frame is narrower than the video, so the width is kept and the height
				// shrinks; otherwise the height is kept and the width shrinks.
				if (dar < ar)
					dh = dw / ar;
				else
					dw = dh * ar;
				break;
			case SURFACE_FIT_HORIZONTAL:
				dh = dw / ar;
				break;
			case SURFACE_FIT_VERTICAL:
				dw = dh * ar;
				break;
			case SURFACE_FILL:
				// Keeps the full frame size and stretches the picture to it.
				break;
			case SURFACE_16_9:
				ar = 16.0 / 9.0;
				if (dar < ar)
					dh = dw / ar;
				else
					dw = dh * ar;
				break;
			case SURFACE_4_3:
				ar = 4.0 / 3.0;
				if (dar < ar)
					dh = dw / ar;
				else
					dw = dh * ar;
				break;
			// Ignores the frame and uses the video's own visible size, corrected for SAR.
			case SURFACE_ORIGINAL:
				dh = mVideoVisibleHeight;
				dw = vw;
				break;
		}// end of switch

		// set display size
		int width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
		int height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
		int wd = (int) Math.floor(dw);
		int hd = (int) Math.floor(dh);

		mVideoView.setControlSize(mVideoWidth, mVideoHeight, width, height, wd, hd);
	}

	/**
	 * Stores the reported geometry and posts SURFACE_SIZE, so the layout calculation runs on
	 * mHandler's thread whatever thread reported it.
	 */
	public void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num,
			int sar_den) {
		this.mVideoHeight = height;
		this.mVideoWidth = width;
		this.mVideoVisibleHeight = visible_height;
		this.mVideoVisibleWidth = visible_width;
		this.mSarNum = sar_num;
		this.mSarDen = sar_den;

		android.os.Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	/**
	 * For a live video, the controller swaps its play/pause button for the live button, and then
	 * the overlay is toggled.
	 */
	private void onVlcEventPlaying() {
		if (mPauseOnLoaded == true) {
			mPauseOnLoaded = false;
			mVideoView.pause();
		}
		if(mVideoDetail!= null && mVideoDetail.getIs_live() == IS_LIVE
				&&mediaPlayerContraller!=null){
			mediaPlayerContraller.getLiveButton().setVisibility(View.VISIBLE);
			mediaPlayerContraller.getPlayPauseButton().setVisibility(View.GONE);
		}

		showOverlay();
	}

	/**
	 * Restarts the same URL after stopping; before the first startPlayback there is nothing to
	 * restart.
	 */
	private void onVlcEventHwError() {
		Log.e(TAG, "VideoEventHander onVlcEventHwError");
		mVideoView.stop();
		if(mCurrentPlayUrl != null)
			startPlayback(mCurrentPlayUrl);
	}

	/**
	 * Re-enables seeking on any position update and refreshes the controller's progress.
	 */
	private void onVlcEventPositionChanged(float position) {
		if (mCanSeek == false) {
			mCanSeek = true;
		}
		mediaPlayerContraller.setOverlayProgress();
	}

	private void onVlcEventEncountError() {
		showControls();
	}

	/**
	 * Returns to portrait if playback ended in landscape, then shows controls with the progress
	 * bar at its end.
	 */
	private void onVlcEventEndReached() {
		Configuration configuration = getContext().getResources().getConfiguration();
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		showControls();
		mediaPlayerContraller.setProgressForEnd();
		mediaPlayerContraller.updatePausePlay();
		
	}

	/**
	 * Acts only when bReplay was set by stopVideoView. It releases the video view before handing
	 * the saved data and isComment to the listener.
	 */
	private void onVlcEventStoped() {
		if(videoInforActivity.bReplay){
			LogUtils.d("tag", "call active");
			//关闭mVideoView
			mVideoView.callOnActivityDestroyed();

			if(mOnStartIntentListner !=null){
				mOnStartIntentListner.onStartIntent(getContext(), startIntentData, isComment);
			}
		}
	}

	/**
	 * String.valueOf turns a null argument into the text "null". The stop leads to
	 * onMediaPlayerStopped, and onVlcEventStoped runs about 50 ms later.
	 */
	public  void stopVideoView(Object ojb,boolean isComment ){
		this.startIntentData =String.valueOf(ojb);
		this.isComment = isComment;
		videoInforActivity.bReplay = true;
		mVideoView.stop();
	}

	public interface OnStartIntentListner{
		void onStartIntent(Context context, String obj,boolean isComment);
	}
	private OnStartIntentListner mOnStartIntentListner;

	public void setOnStartIntentListner(OnStartIntentListner onStartIntentListner) {
		this.mOnStartIntentListner = onStartIntentListner;
	}

	/**
	 * Toggles the controls through showControls() and then syncs the play/pause button with the
	 * player state.
	 */
	public void showOverlay() {

		Log.d(TAG, "showOverlay s");
		showControls();
		mediaPlayerContraller.updatePausePlay();
	}

	/**
	 * Pauses, then resumes after 500 ms; it is triggered 2 s after a non-seekable source reports a
	 * full buffer.
	 */
	private void onSyncPause() {
		mVideoView.pause();
		mHandler.sendEmptyMessageDelayed(VLC_EVENT_SYNC_PLAY, 500);
	}

	private void onSyncPlay() {
		mVideoView.play();
	}

	/**
	 * A percent above 99 hides the label and the thumbnail. videoThumb exists only after setData
	 * has run.
	 */
	private void onVlcEventBuffering(int percent) {
		if (percent > 99) {
			mBuffering.setVisibility(View.INVISIBLE);
			videoThumb.setVisibility(GONE);
		} else {
			mBuffering.setVisibility(VISIBLE);
		}
		// The text is updated even while the label is hidden.
		mBuffering.setText(percent + "%");
	}

	/**
	 * Acts as a toggle. If both the overlay and the header are visible, they hide at once unless
	 * mNoHideFlag is set. Otherwise any pending hide is cancelled, the controls are shown, and a
	 * new hide is scheduled HIDE_CONTROL_BAR ms later.
	 */
	public void showControls() {
		if (mediaPlayerContraller.getVisibility() == View.VISIBLE
				&& mVideoHeaderLayout.getVisibility() == View.VISIBLE) {
			if (!mNoHideFlag) {
				mHandler.sendEmptyMessage(HIDE_CONTROLS);
			}
		} else {
			mHandler.removeMessages(HIDE_CONTROLS);
			mHandler.sendEmptyMessage(SHOW_CONTROLS);
			mHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, HIDE_CONTROL_BAR);
		}
	}

	/**
	 * INVISIBLE keeps the space in the layout, so hiding the controls does not shift the video.
	 */
	public void showControls(boolean bison) {
		int visible = bison ? View.VISIBLE : View.INVISIBLE;
		mediaPlayerContraller.setVisibility(visible);
		mVideoHeaderLayout.setVisibility(visible);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every touch-down clears the hold flag and toggles the controls.
				mNoHideFlag = false;
				showControls();
				break;
			default: break;
		}
		return super.onTouchEvent(event); 
	}

	/**
	 * Loads the URL and applies mRate. If the hosting activity has a resume time above 0, playback
	 * seeks there first. The URL is recorded so a hardware error can restart it.
	 */
	public void startPlayback( String url) {
		mVideoView.loadMedia(url);
		mVideoView.setRate(mRate);
		if(videoInforActivity.mResumeTime > 0){
			mVideoView.seek(videoInforActivity.mResumeTime);
		}
		mediaPlayerContraller.setPlayUrl(url);
		this.mCurrentPlayUrl = url;
	}

	/**
	 * Playback speed passed to every load; 1.0 is normal speed and no method here changes it.
	 */
	private float mRate = 1.0f;

	/**
	 * Most callbacks remove any pending message with the same code and then post it 50 ms later,
	 * so a burst of events is handled once. The pause callback updates the controller directly,
	 * and time changes are ignored.
	 */
	private class VideoEventHander implements IVideoViewEventHandler {

		@Override
		public void onMediaPlayerTimeChanged(long time) {

		}

		@Override
		public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
			setSurfaceLayout(width, height, visible_width, visible_height, sar_num, sar_den);
		}

		@Override
		public void onMediaPlayerPlaying() {
			mHandler.removeMessages(VideoHeaderView.VLC_EVENT_PLAYING);
			mHandler.sendEmptyMessageDelayed(VideoHeaderView.VLC_EVENT_PLAYING, 50);
		}

		@Override
		public void onMediaPlayerPaused() {
			mediaPlayerContraller.updatePausePlay();
		}

		@Override
		public void onMediaPlayerStopped() {
			mHandler.removeMessages(VideoHeaderView.VLC_EVENT_STOPED);
			mHandler.sendEmptyMessageDelayed(VideoHeaderView.VLC_EVENT_STOPED, 50);
		}

		@Override
		public void onMediaPlayerEndReached() {
			mHandler.removeMessages(VLC_EVENT_END);
			mHandler.sendEmptyMessageDelayed(VLC_EVENT_END, 50);

		}

		@Override
		public void onMediaPlayerPositionChanged(float data) {
			long ellapsed = (int) mVideoView.getCurrentTime();
			android.os.Message msg = mHandler.obtainMessage(VLC_EVENT_POSITION_CHANGED);
			// Scaled by 1000 to fit the float into the integer arg1; mHandler divides it back.
			msg.arg1 = (int) (data * 1000);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onHardwareAcceleationError() {
			mHandler.removeMessages(VLC_EVENT_HWERROR);
			mHandler.sendEmptyMessageDelayed(VLC_EVENT_HWERROR, 50);

		}

		@Override
		public void onMediaPlayerEncounteredError() {
			mHandler.removeMessages(VLC_EVENT_VIDEOERROR);
			mHandler.sendEmptyMessageDelayed(VLC_EVENT_VIDEOERROR, 50);
		}

		@Override
		public void onMediaPlayerBuffering(float data) {
			// A non-seekable source that reports a full buffer schedules a pause/play cycle in 2
			// s; each later report restarts that countdown.
			if (!mVideoView.isSeekable() && data > 99.0) {
				mHandler.removeMessages(VLC_EVENT_SYNC_PAUSE);
				mHandler.sendEmptyMessageDelayed(VLC_EVENT_SYNC_PAUSE, 2000);
			}
			mHandler.removeMessages(VLC_EVENT_BUFFERING);
			android.os.Message msg = mHandler.obtainMessage(VLC_EVENT_BUFFERING);
			// The cast truncates, for example 99.6 to 99, so the label stays visible until the
			// player reports at least 100.
			msg.arg1 = (int) data;
			mHandler.sendMessageDelayed(msg, 50);
		}
	}

	/**
	 * Compared with VideoDetail.getIs_live() to choose the live-button layout.
	 */
	public final static int IS_LIVE = 1;

	/**
	 * Starts the download and saves its id under the video's cid so the download receiver can
	 * match it. It then calls mRequest.loadGameURL with the cid and the uid, which is 0 when
	 * logged out. An IllegalArgumentException from these calls shows a failure toast.
	 */
	private View.OnClickListener mConfirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				long downloadId = DownloadUtils.startDownloadApk(getContext(), new DownloadUtils.DownloadInfo(mVideoDetail.getCat_name(), null, mVideoDetail.getAndroid_download_url()));
				int cid = mVideoDetail.getCid();
				PreferencesUtils.saveDownloadInfo(getContext(), downloadId, cid);//记录下载id
				User user = Controller.getInstance(getContext()).getUser();
				int uid = user != null ? user.getUid() : 0;
				mRequest.loadGameURL(cid, uid, null);
			} catch (IllegalArgumentException e) {
				ToastUtil.showToast(getContext(), "下载失败", 0);
			}
		}
	};
	
	/**
	 * Stores the detail and refreshes the title and counters; the play URL goes to the controller
	 * whether or not playback starts. Playback starts only when isPlay is true and the player is
	 * not already playing.
	 */
	public void setData(VideoDetail videoDetail,boolean isPlay) {
		mVideoDetail = videoDetail;
		this.videoId = videoDetail.getVid();
		sr_count =videoDetail.getSr_count();

		shareCountTv.setText("分享  " + sr_count);
		plerCountTv.setText("播放  " + videoDetail.getClick_num());
		videoTv.setText(videoDetail.getSub_title());

		String play_url = videoDetail.getVideo_url();

		// The thumbnail is created and added to the video view on the first call only, so later
		// calls keep the first image URL.
		if(videoThumb == null){
			// 视频缩略图
			videoThumb = new NetworkImageView(getContext());
			videoThumb.setImageUrl(videoDetail.getImage_url(), ImageUtils.getImageLoader(getContext()));
			videoThumb.setDefaultImageResId(R.drawable.video_player_nor);
			videoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			FrameLayout.LayoutParams  lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			videoThumb.setLayoutParams(lp);
			mVideoView.addView(videoThumb);
		}

		mediaPlayerContraller.setPlayUrl(play_url);

		if(isPlay){
			if(!mVideoView.isPlaying()){
				startPlayback(play_url);
			}
		}

	}

	/**
	 * Increments the local count; the next setData call overwrites it with the server value.
	 */
	public void addShareCount() {
		shareCountTv.setText("分享  " + (++sr_count));
	}
	
	private NetworkImageView videoThumb;

	/**
	 * Places the given drawable at the start (left) of the collect button, at its intrinsic size.
	 */
	public void setVideoCollectDrawables(int id){
		mVideoCollect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(id), null, null, null);
	}
}

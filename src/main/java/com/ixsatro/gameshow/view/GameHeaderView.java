/*
 * Header shown above a game's content: it displays the game's icon, name, video and follower
 * counts and promotional image, and offers back, sort, follow and download buttons. setData fills
 * the views from a Game and sets the download button's image level from the stored download id.
 * Later taps read that level back to decide whether a download may start. Follow taps pass a login
 * check and then go through the Request given to the constructor, and the result callback updates
 * the game and the button together. Sort choices come from a popup built on first use, are tagged
 * with a TAG_SORT constant and are forwarded to the listener given to setOnClickListener.
 */
package com.ixsatro.gameshow.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.DownloadUtils;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.widget.WithFousButton;
import com.ixsatro.gameshow.widget.YSXDialogFragment;

public class GameHeaderView extends LinearLayout implements View.OnClickListener {
	private ImageView backImg, sortImg;
	private ImageView mDownBtn;
	private WithFousButton attentionBt;
	private PopupWindow mSortPopupWindow;
	private TextView mTvSortDefault, mTvSortTimer, mTvSortHeat, mTvPlayNumber;
	private View.OnClickListener mOnClickListener;
	/**
	 * Tags put on a popup sort item before it is forwarded, so the outside listener can read the
	 * chosen order with getTag.
	 */
	public static final int TAG_SORT_DEFAULT = 1;
	public static final int TAG_SORT_PLAY_COUNT = 2;
	public static final int TAG_SORT_PLAY_TIME = 3;
	public static final int TAG_SORT_PLAY_HOT = 4;
	private TextView mGameNameTv, mVideoCountTv, mFansCountTv;
	private NetworkImageView mGameImg;
	private NetworkImageView publicImg;
	private RelativeLayout gamePublicBgLayout;
	private Game mGame;
	/**
	 * Download id last read from preferences for the shown game in setData.
	 */
	private long mDownId;
	private Controller mController;
	private Request mRequest;

	/**
	 * The request is kept for follow and download-report calls; the layout is inflated into this
	 * view, so initView can find its children by id.
	 */
	public GameHeaderView(Context context, Request request) {
		super(context);
		mRequest = request;
		mController = Controller.getInstance(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.game_header, this, true);
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	private void initView() {
		mGameImg = (NetworkImageView) findViewById(R.id.hot_game_image);
		mGameImg.setRoundRect(true);
		mGameImg.setRoundRectRadius(20);
		mGameNameTv = (TextView) findViewById(R.id.tv_game_name);
		mVideoCountTv = (TextView) findViewById(R.id.tv_video_count);
		mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
		backImg = (ImageView) findViewById(R.id.back_img);
		sortImg = (ImageView) findViewById(R.id.iv_sort);
		publicImg = (NetworkImageView) findViewById(R.id.iv_game_public);

		backImg.setOnClickListener(this);
		sortImg.setOnClickListener(this);
		attentionBt = (WithFousButton) findViewById(R.id.attentionBt);
		// The follow button has its own listener and uses whatever game setData last stored, so
		// setData must run before it is tapped.
		attentionBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				withFocus(mGame, attentionBt);
			}
		});
		mDownBtn = (ImageView) findViewById(R.id.downloadBt);
		mDownBtn.setOnClickListener(this);
		mGameImg.setDefaultImageResId(R.drawable.no_game_img);
	}

	public void setVideoCount(int videoTotalCount) {
	}

	/**
	 * Needs a non-null game; the download button's image level set here is the state that onClick
	 * and the confirm listener read back.
	 */
	public void setData(Game game) {
		this.mGame = game;
		String imgUrl = game.getCat_small_image();
		mGameImg.setImageUrl(imgUrl, ImageUtils.getImageLoader(getContext()));
		mGameNameTv.setText(game.getCat_name());
		mVideoCountTv.setText("视频 " + game.getV_count());
		mFansCountTv.setText("关注 " + game.getF_count());
		String publicity_image = game.getPublicity_image();
		publicImg.setDefaultImageResId(R.drawable.game_head_nor);
		publicImg.setImageUrl(publicity_image, ImageUtils.getImageLoader(getContext()));
		attentionBt.changeState(game.getFocus_game_state());
		String android_download_url = game.getAndroid_download_url();
		// When downloads are not shown or the game has no URL, level 100 is used; it is neither 0
		// nor STATUS_FAILED, so taps on the button do nothing.
		if (mController.isShowDownloadBtn() && !TextUtils.isEmpty(android_download_url)) {
			// Looks up the id the confirm listener saved for this game's id, then queries the
			// status of that download.
			mDownId = PreferencesUtils.getDownloadID(
					getContext(),
					mGame == null
							? 0
							: mGame.getId());
			int status = DownloadUtils.queryDownloadStatus(getContext(), mDownId);
			// A failed download is shown as level 0, like one never started, so a tap offers it
			// again; any other status becomes the level itself, e.g. STATUS_RUNNING leaves the
			// button inactive.
			if (status == DownloadManager.STATUS_FAILED) {
				mDownBtn.setImageLevel(DownloadManager.STATUS_FAILED == status
						? 0
						: status);
			} else {
				mDownBtn.setImageLevel(status);
			}
		} else {
			mDownBtn.setImageLevel(100);
		}
	}

	/**
	 * True makes the sort icon visible, false removes it from layout with GONE.
	 */
	public void setSortImageViewHide(boolean flag) {
		if (flag) {
			sortImg.setVisibility(View.VISIBLE);
		} else {
			sortImg.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mDownBtn) {
			int level = mDownBtn.getDrawable().getLevel();
			// Only level 0 or STATUS_FAILED opens the confirmation; the download itself starts in
			// mConfirmListener.
			if (level == 0 || level == DownloadManager.STATUS_FAILED) {
				YSXDialogFragment create = new YSXDialogFragment.Builder(getContext()).setTitle(
						"提示").setContent(
						"确定下载游戏《" + mGame.getCat_name() + "》？").setConfirmListener(
						mConfirmListener).create();
				Dialog mConfirmDialog = create.createDialog(getContext(), v, false);
				mConfirmDialog.show();
			}
		} else if (v == backImg) {
			((Activity) getContext()).finish();
		} else if (v == sortImg) {
			// Until this first builds the popup, the four sort text views are null, so the
			// branches below cannot match any view.
			showSortPopupWindow(sortImg);
		} else if (v == mTvPlayNumber) {
			// A sort item is tagged only when a listener is set, then handed to it as the clicked
			// view.
			if (mOnClickListener != null) {
				v.setTag(TAG_SORT_PLAY_COUNT);
				mOnClickListener.onClick(v);
			}
		} else if (v == mTvSortTimer) {
			if (mOnClickListener != null) {
				v.setTag(TAG_SORT_PLAY_TIME);
				mOnClickListener.onClick(v);
			}
		} else if (v == mTvSortHeat) {
			if (mOnClickListener != null) {
				v.setTag(TAG_SORT_PLAY_HOT);
				mOnClickListener.onClick(v);
			}
		} else if (v == mTvSortDefault) {
			if (mOnClickListener != null) {
				v.setTag(TAG_SORT_DEFAULT);
				mOnClickListener.onClick(v);
			}
		}
	}

	/**
	 * Builds the popup once and reuses it; later calls only show it again under the anchor.
	 */
	private void showSortPopupWindow(View v) {
		if (mSortPopupWindow == null) {
			View mainView = LayoutInflater.from(getContext()).inflate(R.layout.sort_dialog, null);
			// Fixed width of 220 pixels, height wrapping its content, focusable so it takes input
			// while open.
			mSortPopupWindow = new PopupWindow(mainView, 220, LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set so touches outside can dismiss the popup.
			mSortPopupWindow.setBackgroundDrawable(new ColorDrawable());

			mTvSortDefault = (TextView) mainView.findViewById(R.id.tv_sort_default);
			mTvPlayNumber = (TextView) mainView.findViewById(R.id.tv_play_number);
			mTvSortTimer = (TextView) mainView.findViewById(R.id.tv_sort_timer);
			mTvSortHeat = (TextView) mainView.findViewById(R.id.tv_sort_heat);
			mTvSortDefault.setOnClickListener(this);
			mTvPlayNumber.setOnClickListener(this);
			mTvSortTimer.setOnClickListener(this);
			mTvSortHeat.setOnClickListener(this);
			mSortPopupWindow.setOutsideTouchable(true);
			mSortPopupWindow.setFocusable(true);
		}
		// Offsets are in pixels: 10 left and 10 down from the anchor's bottom-left corner.
		mSortPopupWindow.showAsDropDown(v, -10, 10);
		mSortPopupWindow.update();
	}

	/**
	 * Returns null until the sort icon has been tapped once.
	 */
	public PopupWindow getSortPopupWindow() {
		return mSortPopupWindow;
	}

	/**
	 * With no signed-in user nothing is sent; only the login prompt appears.
	 */
	private void withFocus(final Game game, final WithFousButton withFousBt) {
		User loginUser = checkUserLogin();
		if (loginUser != null) {
			// nextState is captured at tap time, so a later success applies the state the button
			// predicted then.
			final int currentState = game.getFocus_game_state(), nextState = withFousBt.getNextState();
			ResultCallback<SimpleResult> simpleCallback = new ResultCallback<SimpleResult>() {

				@Override
				public void onCallback(SimpleResult t) {
					// Game model and button change together, so the next tap's cancel-or-follow
					// choice matches what is shown; on failure both stay and the server message is
					// shown.
					if (t.isSuccess()) {
						game.setFocus_game_state(nextState);
						attentionBt.changeState(nextState);
					} else {
						ToastUtil.showToast(
								GameHeaderView.this.getContext(),
								t.getMsg(GameHeaderView.this.getContext()),
								Toast.LENGTH_SHORT);
					}
				}
			};
			// states 1 and 4 mean the game is already followed
			if (currentState == 1
					|| currentState == 4) {
				mRequest.cancelFocusGame(loginUser.getUid(), game.getId(), simpleCallback);
			} else {
				mRequest.withFocusGame(loginUser.getUid(), game.getId(), simpleCallback);
			}
		}
	}

	/**
	 * Returns the signed-in user, or null after opening the login screen and showing a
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

	/**
	 * Appends the view below the inflated header at full width; null is ignored.
	 */
	public void addNavigationBar(View nav) {

		if (nav != null) {
			addView(nav, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Runs on confirmation; the level of the view it receives is checked again, so only 0 or
	 * STATUS_FAILED proceeds.
	 */
	private OnClickListener mConfirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int level = ((ImageView) v).getDrawable().getLevel();
			if (level == 0 || level == DownloadManager.STATUS_FAILED) {
				String download_url = mGame.getAndroid_download_url();
				try {
					// The new download id is then saved under the game's id, which setData reads
					// back to restore the button, and the level becomes STATUS_RUNNING so further
					// taps are ignored.
					long downId = DownloadUtils.startDownloadApk(
							getContext(),
							new DownloadUtils.DownloadInfo(
									mGame.getCat_name(),
									null,
									download_url));
					// 保存下载的游戏对应id
					PreferencesUtils.saveDownloadInfo(getContext(), downId, mGame.getId());
					// 标识正在下载
					((ImageView) v).setImageLevel(DownloadManager.STATUS_RUNNING);
					// The start is reported with uid 0 when no one is signed in; no callback is
					// passed, so the reply is not used.
					User user = Controller.getInstance(getContext()).getUser();
					int uid = user != null ? user.getUid() : 0;
					mRequest.loadGameURL(mGame.getId(), uid, null);
				} catch (IllegalArgumentException i) {
					// Reached when starting the download throws IllegalArgumentException; the
					// level is then set to STATUS_FAILED so the user can try again.
					ToastUtil.showToast(getContext(), "链接错误", Toast.LENGTH_SHORT);
					((ImageView) v).setImageLevel(DownloadManager.STATUS_FAILED);
				}
			}
		}
	};
}

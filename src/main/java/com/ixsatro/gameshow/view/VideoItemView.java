/*
 * Shows one feed entry, either an original video or a repost, as a list item: the poster header,
 * the title text, the repost comment, the thumbnail and the repost, comment and like counters.
 * PlayMate and ReprintDetail entries are first copied into a Video. bindValue(Video) then fills
 * every child and stores that Video in mVideo, which every later click handler and request
 * callback reads. A rid above zero marks a repost throughout: it changes the title text, the
 * background, the detail screen that opens and the id that is liked. isPlaymate, isDynamic and
 * setOwnerId reach the header only at the next bindValue, while the delete flag and owner id are
 * read again each time the bottom dialog opens. Actions that need a user go through checkUserLogin
 * first.
 */
package com.ixsatro.gameshow.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.PlayMate;
import com.ixsatro.gameshow.model.ReprintDetail;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.BaseActivity;
import com.ixsatro.gameshow.ui.ForwordInfoActivity;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.RepeatActivity;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.gameshow.widget.WithFousButton;
import com.ixsatro.gameshow.widget.YSXDialogFragment;

public class VideoItemView extends LinearLayout implements View.OnClickListener {

	private Context mContext;

	private UserItemView user_view;

	/**
	 * video_contentTv holds the title line; forwordContentTv holds the reposter's own comment,
	 * which is shown only for reposts.
	 */
	private CommentTextView video_contentTv, forwordContentTv;

	private VideoView video_view;

	private LinearLayout transmit_linear,
			// 转发
			comment_linear,
			// 评论
			up_linear;
	// 点赞

	private TextView transmitCountTv, commnentCountTv, upTv;

	private ImageView praise_img;

	private View list_diviver, list_diviver1, list_diviver2;

	/**
	 * The bound item, set by bindValue and read by all click handlers, dialogs and request
	 * callbacks afterwards.
	 */
	private Video mVideo;

	private Request mRequest;

	private RelativeLayout playmate_relative;

	private LinearLayout video_info, forword_content;

	private boolean mIsHide;

	private OnCommentClickListener mCommentListener;

	/**
	 * Passed both to the header's follow state and to the bottom dialog, together with the item's
	 * uid.
	 */
	private int mOwnerId;

	/**
	 * Read when the bottom dialog is opened, not at bind time, so changing it affects the next
	 * dialog without rebinding.
	 */
	private boolean mIsShow;

	private boolean mIsPlaymate;

	/**
	 * Fixed by the constructor; when false, the header and the bottom dialog receive focus state 0
	 * instead of the item's real state.
	 */
	private boolean mShowFous;
	private boolean mIsDynamic;
	/**
	 * Written by deleteVideo and read later by mConfirmListener, so the delete request depends on
	 * deleteVideo having run first.
	 */
	private User loginUser;
	/**
	 * Replaced by a new BottomDialog on every tap of the header's dialog control; the listeners
	 * below close whichever one is current.
	 */
	protected BottomDialog dialog;

	private CallBack mCallBack;

	public interface OnCommentClickListener {
		 void onComment();
	}

	public interface CallBack {
		void onRemoveVideo(Video video);
	}

	/**
	 * Handles the bottom dialog's buttons: follow toggles through withFocus(Video), which has no
	 * button to update, and delete opens the confirmation step.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_with_fous) {
				withFocus(mVideo);
			} else if (v.getId() == R.id.tv_delete_video) {
				// The bottom sheet is closed before the confirmation dialog is built, so the two
				// are not shown at the same time.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				deleteVideo(v);
			}
		}
	};
	/**
	 * Runs when the user confirms deletion; it casts the context to BaseActivity for the wait
	 * dialog, so this view must be created with a BaseActivity context.
	 */
	private OnClickListener mConfirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			((BaseActivity) getContext()).showWaitDialog();
			mRequest.deleteVideo(loginUser.getUid(), mVideo.getVid(),
					new ResultCallback<SimpleResult>() {

						@Override
						public void onCallback(SimpleResult result) {
							((BaseActivity) getContext()).hideWaitDialog();
							// On success the owner is told through CallBack so it can drop the
							// item from its list; on failure the server's message is shown and the
							// item stays.
							if (result.isSuccess()) {
								dialog.cancel();
								ToastUtil.showToast(mContext, "视频删除成功",
										Toast.LENGTH_SHORT);
								if (mCallBack != null) {
									mCallBack.onRemoveVideo(mVideo);
								}
							} else {
								ToastUtil.showToast(mContext,
										result.getMsg(mContext),
										Toast.LENGTH_SHORT);
							}
						}
					});
		}

	};

	public VideoItemView(Context context, Request request) {
		// Defaults to showing the real follow state.
		this(context, request, true);
	}

	public VideoItemView(Context context, Request request, boolean showFous) {
		super(context);
		mContext = getContext();
		mRequest = request;
		// createView does not read mShowFous, so assigning the flag after inflation is harmless.
		createView();
		mShowFous = showFous;
	}

	public void setOwnerId(int ownerId) {
		this.mOwnerId = ownerId;
	}

	/** 是否显示删除按钮 */
	public void isShowDeleteButton(boolean isShow) {
		this.mIsShow = isShow;
	}

	public void isPlaymate(boolean isPlaymate) {
		this.mIsPlaymate = isPlaymate;
	}

	public void isDynamic(boolean isDynamic) {
		this.mIsDynamic = isDynamic;
	}

	public void setOnCommentClickListener(OnCommentClickListener listener) {
		this.mCommentListener = listener;
	}

	public void setCallBack(CallBack callBack) {
		this.mCallBack = callBack;
	}

	private void createView() {

		// attachToRoot is true, so the layout's children become children of this view and the
		// findViewById calls below can reach them.
		LayoutInflater.from(mContext).inflate(R.layout.item_playmate,
				VideoItemView.this, true);

		user_view = (UserItemView) findViewById(R.id.user_item);
		user_view.setFocusStateEnable(false);

		forword_content = (LinearLayout) findViewById(R.id.forword_content);

		forwordContentTv = (CommentTextView) findViewById(R.id.transmitTv);

		video_info = (LinearLayout) findViewById(R.id.video_info);

		video_contentTv = (CommentTextView) findViewById(R.id.contentTv);

		video_view = (VideoView) findViewById(R.id.video_view);

		transmit_linear = (LinearLayout) findViewById(R.id.transmit_linear);
		transmitCountTv = (TextView) findViewById(R.id.transmit_count_tv);

		comment_linear = (LinearLayout) findViewById(R.id.comment_linear);
		commnentCountTv = (TextView) findViewById(R.id.commnent_count_tv);

		up_linear = (LinearLayout) findViewById(R.id.up_linear);
		upTv = (TextView) findViewById(R.id.up_tv);

		praise_img = (ImageView) findViewById(R.id.praise_img);

		list_diviver = findViewById(R.id.playmate_list_divier);

		// Both inner divider lines are looked up inside the outer divider container, and
		// setListDivierVisibility switches them as a group.
		list_diviver1 = list_diviver.findViewById(R.id.list_divier1);

		list_diviver2 = list_diviver.findViewById(R.id.list_divier2);

		forwordContentTv.setOnClickListener(this);

		video_info.setOnClickListener(this);
		video_contentTv.setOnClickListener(this);

		transmit_linear.setOnClickListener(this);

		comment_linear.setOnClickListener(this);

		up_linear.setOnClickListener(this);
		forwordContentTv.setRequest(mRequest);
		video_contentTv.setRequest(mRequest);

	}

	/**
	 * The cast requires video_view to sit directly in a LinearLayout in item_playmate, or a
	 * ClassCastException is thrown here.
	 */
	public void setVideoWidth(int width, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) video_view
				.getLayoutParams();
		lp.width = width;
		lp.height = height;
		video_view.setLayoutParams(lp);
	}

	public void setForwordContentClickable(boolean isCliable) {
		// Passing false removes the listener, so taps on the repost text no longer open the repost
		// screen.
		forwordContentTv.setOnClickListener(isCliable ? this : null);
	}

	public void setListDivierVisibility(int divierVisibility) {
		list_diviver.setVisibility(divierVisibility);
	}

	/**
	 * The outer container is hidden only when both lines are GONE; for example (GONE, INVISIBLE)
	 * keeps the container VISIBLE, but neither line is drawn, so the gap remains.
	 */
	public void setListDivierVisibility(int divier1Visibility,
			int divier2Visibility) {
		if (divier1Visibility == View.GONE && divier2Visibility == View.GONE) {
			list_diviver.setVisibility(View.GONE);
		} else {
			list_diviver.setVisibility(View.VISIBLE);
		}
		list_diviver1.setVisibility(divier1Visibility);
		list_diviver2.setVisibility(divier2Visibility);
	}

	/**
	 * Copies the fields field by field into a fresh Video; any Video field not copied keeps its
	 * default value.
	 */
	public void bindValue(PlayMate playmate) {
		Video video = new Video();
		video.setUid(playmate.getUid());
		video.setFocus_user_state(playmate.getFocus_user_state());
		video.setNick(playmate.getNick());
		video.setVideo_nick(playmate.getVideo_nick());
		video.setHead_image_url(playmate.getHead_image_url());
		video.setSex(playmate.getSex());
		video.setPraised(playmate.getPraised());
		video.setIs_live(playmate.getIs_live());
		video.setVid(playmate.getVid());
		video.setImage_url(playmate.getImage_url());
		video.setDuration(playmate.getDuration());
		video.setAdd_time(playmate.getAdd_time());
		video.setTitle(playmate.getTitle());
		video.setRid(playmate.getRid());
		video.setContent(playmate.getContent());
		video.setClick_num(playmate.getClick_num());
		video.setUp_count(playmate.getUp_count());
		video.setR_count(playmate.getR_count());
		video.setComment_count(playmate.getComment_count());
		bindValue(video);
	}

	/**
	 * The original video's nick, id, image, duration, title and click count fill the Video's video
	 * fields, while rid takes the repost's own id, so a positive id makes bindValue treat the item
	 * as a repost.
	 */
	public void bindValue(ReprintDetail detail) {
		Video video = new Video();
		video.setUid(detail.getUid());
		video.setNick(detail.getNick());

		video.setVideo_nick(detail.getOriginalNick());
		video.setHead_image_url(detail.getHead_image_url());
		video.setSex(detail.getSex());
		video.setPraised(detail.getPraised());
		video.setIs_live(detail.getIs_live());

		video.setVid(detail.getOriginal_id());
		video.setImage_url(detail.getOriginalImageUrl());
		video.setDuration(detail.getOriginalDuration());
		video.setAdd_time(detail.getAdd_time());
		video.setTitle(detail.getOriginalTitle());
		video.setRid(detail.getId());
		video.setContent(detail.getContent());
		video.setUp_count(detail.getUp_count());
		video.setR_count(detail.getR_count());
		video.setComment_count(detail.getComment_count());
		video.setClick_num(detail.getOriginalClick_num());
		video.setFocus_user_state(detail.getFocus_user_state());
		bindValue(video);
	}

	public void bindValue(Video video) {
		mVideo = video;
		// The tag lets list code recover the bound Video from the row view.
		setTag(video);
		String titleTag = mVideo.getTitle();
		// For a repost, StringUtils builds the title text together with the original poster's
		// nick, and the header's pull image is hidden.
		if (video.getRid() > 0) {
			video_contentTv.setCommentText(StringUtils.getAtAndNickByContent(
					titleTag, mVideo.getVideo_nick()));
			user_view.setHidePullImageView(true);
		} else {
			user_view.setHidePullImageView(false);
			// A null or empty title is shown as an empty string.
			video_contentTv.setCommentText(TextUtils.isEmpty(titleTag) ? "" : titleTag);
		}

		user_view.isPlaymate(mIsPlaymate);
		user_view.isDynamic(mIsDynamic);

		user_view.bindValue(video.getUid(), video.getHead_image_url(),
				video.getNick(), video.getSex(), video.getAdd_time());
		// The repost comment is always set, but its container is made visible only for reposts,
		// just below.
		forwordContentTv.setCommentText(StringUtils.getReprintComment(mContext,
				mVideo.getContent()));
		video_view.bindValue(mVideo);

		if (mVideo.getRid() > 0) {
			forword_content.setVisibility(VISIBLE);
			// A repost gets a grey f7f7f7 panel behind the original video block, while an original
			// video stays transparent.
			video_info.setBackgroundColor(getResources()
					.getColor(R.color.f7f7f7));
		} else {
			forword_content.setVisibility(GONE);
			video_info.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		}

		if (mVideo.getPraised() > 0) {
			praise_img.setImageResource(R.drawable.praiseed_icon);
		} else {
			praise_img.setImageResource(R.drawable.praise_icon);
		}

		// A zero count shows the action label instead of the number; for example r_count 0 shows
		// the repost label and 5 shows "5".
		transmitCountTv
				.setText(String.valueOf(mVideo.getR_count() == 0 ? "转发"
						: mVideo.getR_count()));
		commnentCountTv.setText(String.valueOf(mVideo.getComment_count() == 0 ? "评论"
				: mVideo.getComment_count()));

		upTv.setText(String.valueOf(mVideo.getUp_count() == 0 ? "点赞"
				: mVideo.getUp_count()));

		// Both header listeners read the mVideo field rather than the argument, so they always act
		// on the item bound most recently.
		user_view.setWithFousClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				withFocus(mVideo, (WithFousButton) v);
			}
		});

		user_view.setDialogClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog = new BottomDialog(mContext);
				dialog.show();

				// Focus state stays 0 unless mShowFous is set, which matches what the header shows
				// below.
				int focusState = 0;
				if (mShowFous) {
					focusState = mVideo.getFocus_user_state();
				}
				dialog.setFocusState(mVideo.getUid(), mOwnerId, focusState,
						mVideo.getVid(), 0, mIsPlaymate, mIsShow);
				dialog.setOnClickListener(mClickListener);
			}
		});

		if (mShowFous) {
			user_view.setFocusState(mOwnerId, video.getFocus_user_state());
		} else {
			user_view.setFocusState(0);
		}

	}

	public void setHideState(boolean isHide) {
		this.mIsHide = isHide;
	}

	@Override
	public void onClick(View v) {
		// Taps are routed by identity against the child views wired up in createView, and an
		// analytics event is logged before the detail screen opens.
		if (v == video_info || v == video_contentTv) {// 视频详情
			MobclickAgent.onEvent(mContext, "click_item_video");
			VideoInforActivity.active(mContext, mVideo);
		} else if (v == playmate_relative) {
			if (mVideo.getRid() > 0) {
				ForwordInfoActivity.active(mContext, mVideo);
			} else {
				VideoInforActivity.active(mContext, mVideo);
			}
		} else if (v == forwordContentTv) {
			// The repost text only navigates when the item really is a repost.
			if (mVideo.getRid() > 0) {
				ForwordInfoActivity.active(mContext, mVideo);
			}
		} else if (v == transmit_linear) {// 转发
			RepeatActivity.active(mContext, mVideo);
		} else if (v == comment_linear) {// 评论
			// A listener set through setOnCommentClickListener takes priority; without one, the
			// matching detail screen opens with true as its extra argument.
			if (mCommentListener != null) {
				mCommentListener.onComment();
			} else if (mVideo.getRid() > 0) {
				ForwordInfoActivity.active(mContext, mVideo, true);
			} else {
				VideoInforActivity.active(mContext, mVideo, true);
			}
		} else if (v == up_linear) {// 点赞
			User user = checkUserLogin();
			if (user != null) {
				// An item that is already liked shows the code_1062 message, and no request is
				// sent.
				if (mVideo.getPraised() > 0) {
					ToastUtil.showToast(mContext, R.string.code_1062,
							Toast.LENGTH_SHORT);
					return;
				} else {
					ResultCallback<SimpleResult> callback = new ResultCallback<SimpleResult>() {
						@Override
						public void onCallback(SimpleResult result) {
							// On success the count is bumped locally instead of being reloaded;
							// for example up_count 0 becomes 1, the filled icon is shown and the
							// label changes to "1".
							if (result.isSuccess()) {
								mVideo.setPraised(1);
								mVideo.setUp_count(mVideo.getUp_count() + 1);
								praise_img
										.setImageResource(R.drawable.praiseed_icon);
								upTv.setText(String.valueOf(mVideo
										.getUp_count()));
							} else
								ToastUtil.showToast(mContext,
										result.getMsg(mContext),
										Toast.LENGTH_SHORT);
						}
					};
					// 2: 原视频, 8: 转发
					int type;
					if (mVideo.getRid() == 0) {
						type = 2;
					} else {
						type = 8;
					}
					// The target id follows the type: vid for an original video, rid for a repost.
					int id = type == 2 ? mVideo.getVid()
							: mVideo.getRid();
					mRequest.praise(type, user.getUid(), id, callback);
				}
			}
		}
	}

	/**
	 * Used by the header's follow button: the next state comes from the button before the request,
	 * and both the Video and the button are updated only after success. Current state 1 or 4 sends
	 * cancelFocusUser, and any other state sends withFocusUser; for example state 4 sends a cancel
	 * request, and on success the button moves to its next state.
	 */
	private void withFocus(final Video video, final WithFousButton withFousBt) {
		User user = checkUserLogin();
		if (user != null) {
			final int nextState = withFousBt.getNextState();
			final int currentState = video.getFocus_user_state();
			ResultCallback<SimpleResult> simpleCallback = new ResultCallback<SimpleResult>() {
				@Override
				public void onCallback(SimpleResult result) {
					if (result.isSuccess()) {
						// 如果操作成功
						video.setFocus_user_state(nextState);
						// 切换关注状态的显示
						withFousBt.changeState(nextState);
					} else {
						ToastUtil.showToast(mContext, result.getMsg(mContext),
								Toast.LENGTH_SHORT);
					}
				}
			};

			if (currentState == 1 || currentState == 4) {
				mRequest.cancelFocusUser(user.getUid(), video.getUid(),
						simpleCallback);
			} else {
				mRequest.withFocusUser(user.getUid(), video.getUid(),
						simpleCallback);
			}
		}
	}

	/**
	 * Used from the bottom dialog, where no button is passed in, so the resulting state is set
	 * directly: a cancel from state 1 or 4 leaves 3, and any other state leaves 4 after a follow,
	 * for example 0 becomes 4. A toast confirms the change.
	 */
	private void withFocus(final Video video) {
		User user = checkUserLogin();
		if (user != null) {
			final int currentState = video.getFocus_user_state();
			ResultCallback<SimpleResult> simpleCallback = new ResultCallback<SimpleResult>() {
				@Override
				public void onCallback(SimpleResult result) {
					if (result.isSuccess()) {
						// 如果操作成功
						if (currentState == 1 || currentState == 4) {
							video.setFocus_user_state(3);
							ToastUtil.showToast(mContext, "取消关注成功",
									Toast.LENGTH_SHORT);
						} else {
							video.setFocus_user_state(4);
							ToastUtil.showToast(mContext, "关注成功",
									Toast.LENGTH_SHORT);
						}

					} else {
						ToastUtil.showToast(mContext, result.getMsg(mContext),
								Toast.LENGTH_SHORT);
					}
				}
			};

			if (currentState == 1 || currentState == 4) {
				mRequest.cancelFocusUser(user.getUid(), video.getUid(),
						simpleCallback);
			} else {
				mRequest.withFocusUser(user.getUid(), video.getUid(),
						simpleCallback);
			}
		}
	}

	// 删除视频
	private void deleteVideo(View v) {
		// The user is kept in loginUser so mConfirmListener can send the delete request once the
		// user confirms.
		loginUser = checkUserLogin();
		if (loginUser != null) {
			// 显示弹窗组件
			YSXDialogFragment cf = new YSXDialogFragment.Builder(mContext)
					.setTitle("提示").setContent("确定删除视频？")
					.setConfirmListener(mConfirmListener).create();
			Dialog mConfirmDialog = cf.createDialog(mContext, v, false);
			mConfirmDialog.show();

		}
	}

	/**
	 * Returns null when nobody is logged in, after opening the login screen and showing a notice;
	 * every caller stops on null.
	 */
	protected User checkUserLogin() {
		User user = Controller.getInstance(mContext).getUser();
		if (user == null) {
			LoginActivity.active(mContext);
			ToastUtil.showToast(mContext, mContext.getText(R.string.user_no_login).toString(),
					Toast.LENGTH_SHORT);
		}
		return user;
	}

}

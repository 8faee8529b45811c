/*
 * Shows one user row: a head image, a nickname, a sex icon, a signature, a date or a fans/uploads
 * line, a follow button, a block button, a rank badge and dividers. init inflates the layout
 * returned by the overridable getLayout and caches its views. The bindValue overloads all end in
 * the six-argument form, which stores the user id. Clicks on the head or the name open that user's
 * page. Clicks on the follow and block buttons are passed to the listeners supplied by the caller,
 * and the follow click goes through only when someone is logged in.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.gameshow.widget.WithFousButton;

public class UserItemView extends LinearLayout implements View.OnClickListener {

	/**
	 * Set by bindValue. It is compared with the logged-in user's id to hide the follow and block
	 * buttons on the user's own row, and it is used as the page to open on a head or name click.
	 */
	private int mUserId = 0;

	protected CircleImageView headImg;

	protected ImageView sex_img, pull_img;

	protected TextView nickNameTv;

	protected TextView userSignTv;

	protected WithFousButton with_fous_bt;

	protected TextView datetimeTv, fans_upvideo_count_Tv;

	/**
	 * isHide, mIsPlaymate and mIsDynamic are read only by the five-argument timelength bindValue,
	 * so they must be set before it is called.
	 */
	private boolean isHide;

	private boolean mIsPlaymate;

	private boolean mIsDynamic;

	protected ImageView new_icon;

	private Context mContext;

	private View.OnClickListener mWithFousClickListener, mDialogClickListener;

	public UserItemView(Context context) {
		super(context);
		init();
	}

	public UserItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UserItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mContext = getContext();
		// getLayout is called from the constructor, so a subclass layout must still contain every
		// id looked up below, or the casts and calls on those views will fail.
		LayoutInflater.from(mContext).inflate(getLayout(), this, true);
		top = (ImageView) findViewById(R.id.top);

		headImg = (CircleImageView) findViewById(R.id.headImg);
		headImg.setDefaultImageResId(R.drawable.header_default_icon);
		listDivier = (View) findViewById(R.id.list_divier);
		listDivier1 = listDivier.findViewById(R.id.list_divier1);
		listDivier2 = listDivier.findViewById(R.id.list_divier2);
		headImg.setOnClickListener(this);

		nickNameTv = (TextView) findViewById(R.id.nickNameTv);
		nickNameTv.setOnClickListener(this);

		sex_img = (ImageView) findViewById(R.id.sex_img);
		new_icon = (ImageView) findViewById(R.id.new_icon);
		userSignTv = (TextView) findViewById(R.id.user_sign_Tv);

		// 拉黑
		pull_img = (ImageView) findViewById(R.id.ib_pull);

		with_fous_bt = (WithFousButton) findViewById(R.id.with_fous_bt);
		with_fous_bt.setOnClickListener(this);
		pull_img.setOnClickListener(this);

		fans_upvideo_count_Tv = (TextView) findViewById(R.id.fans_upvideo_count_Tv);

		datetimeTv = (TextView) findViewById(R.id.datetimeTv);
		tv_reply = (TextView) findViewById(R.id.tv_reply);

	}

	/**
	 * Only positions 0, 1 and 2 get a rank badge (top1 to top3). Any other position hides the
	 * badge.
	 */
	public void setTopTip(int position) {
		if (position == 0) {
			top.setImageResource(R.drawable.top1);
			top.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			top.setImageResource(R.drawable.top2);
			top.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			top.setImageResource(R.drawable.top3);
			top.setVisibility(View.VISIBLE);
		} else {
			top.setVisibility(View.GONE);
		}
	}

	protected int getLayout() {
		return R.layout.user_info_layout;
	}

	/**
	 * The fifth parameter is a long here, which tells this overload apart from the signature
	 * overload. It binds with an empty signature and hides the signature text.
	 */
	public void bindValue(int uid, String imgUrl, String nickName, int sex,
			long timelength) {
		with_fous_bt.setVisibility(View.GONE);
		bindValue(uid, imgUrl, nickName, sex, "", timelength);

		userSignTv.setVisibility(View.GONE);
		User user = Controller.getInstance(mContext).getUser();

		// With no logged-in user, the block button stays visible. On the user's own row, both
		// buttons are hidden unless the item is dynamic and neither the playmate flag nor the hide
		// flag is set.
		if (user == null) {
			pull_img.setVisibility(View.VISIBLE);
		} else {
			/*
			 * 操作对象是自己，且为陪玩或需隐藏时，隐藏关注按钮和拉黑按钮
			 */
			if (user.getUid() == mUserId && (mIsPlaymate || isHide)) {
				with_fous_bt.setVisibility(View.GONE);
				pull_img.setVisibility(View.GONE);
			} else {
				/*
				 * 操作对象是自己且不是动态item时，隐藏关注按钮和拉黑按钮
				 */
				if (user.getUid() == mUserId && !mIsDynamic) {
					with_fous_bt.setVisibility(View.GONE);
					pull_img.setVisibility(View.GONE);
				} else {
					pull_img.setVisibility(View.VISIBLE);
				}
			}

		}

		with_fous_bt.setPullImageViewState(0);

	}

	/**
	 * For example, fansCount 12 and upVideoCount 3 show "12 粉丝       3 上传视频", and the date line is
	 * hidden.
	 */
	public void bindValue(int uid, String imgUrl, String nickName, int sex,
			String signature, long fansCount, long upVideoCount) {
		bindValue(uid, imgUrl, nickName, sex, signature);
		datetimeTv.setVisibility(View.GONE);
		fans_upvideo_count_Tv.setVisibility(View.VISIBLE);
		fans_upvideo_count_Tv.setText(fansCount + " 粉丝" + "       " + upVideoCount
				+ " 上传视频");
	}

	public void bindValue(int uid, String imgUrl, String nickName, int sex,
			String signature) {
		// A timelength of 0 hides the date line.
		bindValue(uid, imgUrl, nickName, sex, signature, 0);

	}

	public void bindValue(int uid, String imgUrl, String nickName, int sex,
			String signature, long timelength) {
		mUserId = uid;
		headImg.setImageUrl(imgUrl, Controller.getInstance(mContext)
				.getImageLoader());
		this.nickNameTv.setText(nickName);
		sex_img.setImageLevel(sex);

		userSignTv.setText(StringUtils.getUserSignature(mContext, signature));

		// The date is shown only for a positive timelength, so 0 or a negative value hides it.
		if (timelength > 0) {
			datetimeTv.setVisibility(View.VISIBLE);
			datetimeTv.setText(StringUtils.getDateString(timelength));
		} else {
			datetimeTv.setVisibility(View.GONE);
		}
	}

	public void setFocusState(int focusState) {
		// The follow button is shown only for a positive state, while focus display is enabled,
		// and on a row that is not the logged-in user's own.
		if (focusState > 0 && mFocusStateEnable) {
			// 自己不能关注自己
			User user = Controller.getInstance(mContext).getUser();
			if (user != null && user.getUid() == mUserId) {
				with_fous_bt.setVisibility(View.GONE);
			} else {
				with_fous_bt.setVisibility(View.VISIBLE);
				with_fous_bt.changeState(focusState);
			}

		} else {
			with_fous_bt.setVisibility(View.GONE);
		}
	}

	private boolean mFocusStateEnable = true;

	public void setFocusStateEnable(boolean enable) {
		mFocusStateEnable = enable;
	}

	public void setFoucsBtn(int foucsBtnResId) {
		with_fous_bt.setImageResource(foucsBtnResId);
	}

	/**
	 * This hides the button when the given id equals the bound user's id; any other id defers to
	 * the single-argument form.
	 */
	public void setFocusState(int userId, int focusState) {
		if (mUserId == userId) {
			with_fous_bt.setVisibility(View.GONE);
		} else {
			setFocusState(focusState);
		}
	}

	public void setNewUser(boolean isNewUser) {
		if (isNewUser) {
			new_icon.setVisibility(View.VISIBLE);
		} else {
			new_icon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A row with id 0, which is the default before any bind, opens no page.
		if (v == headImg || v == nickNameTv) {
			if (mUserId > 0) {
				PlayerInfoActivity.active(mContext, mUserId);
			}
		} else if (v == with_fous_bt) {
			// checkUserLogin already sends the user to the login screen when nobody is logged in,
			// so the follow listener runs only when a user exists.
			User baseInfo = checkUserLogin();

			if (baseInfo != null) {
				if (mWithFousClickListener != null) {
					mWithFousClickListener.onClick(v);
				}
			}
		} else if (v == pull_img) {
			if (mDialogClickListener != null) {
				mDialogClickListener.onClick(v);
			}

		}
	}

	protected User checkUserLogin() {
		User user = Controller.getInstance(mContext).getUser();
		if (user == null) {
			LoginActivity.active(mContext);
			ToastUtil.showToast(mContext, mContext.getText(R.string.user_no_login).toString(), Toast.LENGTH_SHORT);
		}
		return user;
	}

	private View listDivier, listDivier1, listDivier2;

	private ImageView top;
	protected TextView tv_reply;

	public void setListDivierVisibility(int visibility) {
		listDivier.setVisibility(visibility);
	}

	/**
	 * The outer divider is shown if either inner divider is visible. For example, (GONE, VISIBLE)
	 * shows the container, hides the first divider and shows the second.
	 */
	public void setListDivierVisibility(int v1, int v2) {
		if (v1 == View.VISIBLE || v2 == View.VISIBLE) {
			listDivier.setVisibility(View.VISIBLE);
		} else {
			listDivier.setVisibility(View.GONE);
		}
		listDivier1.setVisibility(v1);
		listDivier2.setVisibility(v2);
	}

	public void setWithFousClickListener(View.OnClickListener l) {
		mWithFousClickListener = l;
	}

	public void setDialogClickListener(View.OnClickListener l) {
		mDialogClickListener = l;
	}

	public void setHidePullImageView(boolean isHide) {
		this.isHide = isHide;
	}

	/**
	 * A true flag shows the signature text and a false flag hides it.
	 */
	public void setUserSignTvHide(boolean flag) {
		if (flag) {
			userSignTv.setVisibility(View.VISIBLE);
		} else {
			userSignTv.setVisibility(View.GONE);
		}
	}

	public void isPlaymate(boolean isPlaymate) {
		this.mIsPlaymate = isPlaymate;
	}

	public void isDynamic(boolean flag) {
		this.mIsDynamic = flag;

	}

	public void setPullImgVisibility(int visible) {
		pull_img.setVisibility(visible);

	}

	public void setTvReplyVisibility(int visible) {
		tv_reply.setVisibility(visible);

	}

	public void setTvReplyCliecked(View.OnClickListener listener) {
		tv_reply.setOnClickListener(listener);
	}

}

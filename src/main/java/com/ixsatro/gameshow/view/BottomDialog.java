/*
 * A bottom-anchored action sheet with a follow/unfollow (or reply) row, a report row, a
 * delete-video row and a cancel row for one item. The caller first calls setFocusState or
 * setReplyCommentParams to decide which rows are visible and what the first row says, then shows
 * the dialog. onClick handles report and cancel itself, asks for confirmation before an unfollow,
 * or forwards the tap to the listener given through setOnClickListener. The logged-in user is read
 * from Controller when the dialog is built and again when visibility and login are decided.
 */
package com.ixsatro.gameshow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.ReportActivity;
import com.ixsatro.gameshow.widget.YSXDialogFragment;

public class BottomDialog extends Dialog implements View.OnClickListener {

	private static final int HIDE_WITH_FOUS_STATUS = 0;
	private static final int EACH_OTHER_WITH_FOUS_STATUS = 1;
	private static final int NOT_WITH_FOUS_STATUS = 3;
	private static final int HAVE_WITH_FOUS_STATUS = 4;
	private static final int OWN_WITH_FOUS_STATUS = 5;// 自己本身不能关注

	private TextView withFousTv;
	private TextView reportTv;
	private TextView cancelTv;
	private TextView deleteVideoTv;

	private int mCurrentState;
	private View lineView;
	private View lineView2;

	private Context mContext;

	private View.OnClickListener mClickListener;

	/**
	 * reportId and type are passed unchanged to ReportActivity when the report row is tapped.
	 */
	private int reportId;

	private int type;
	
	/**
	 * Set by setReplyCommentParams; when true the first row's tap goes straight to the listener,
	 * with no login or relation check.
	 */
	private boolean isReply;
	
	/**
	 * Uid of the user logged in when the dialog was built; setFocusState and setReplyCommentParams
	 * take their own userId parameter, which shadows this field.
	 */
	private int userId;

	public BottomDialog(Context context) {
		super(context, R.style.MyDialogStyleBottom);
		mContext = context;
		setCanceledOnTouchOutside(true);
		initView();

		Window dialogWindow = getWindow();
		WindowManager wm = dialogWindow.getWindowManager();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.gravity = Gravity.BOTTOM;
		lp.alpha = 0.8f;
		lp.y = 15;

		// Width is 98 percent of the display width, truncated: a 1080-pixel display gives 1058.
		lp.width = (int) (wm.getDefaultDisplay().getWidth() * 0.98);
		dialogWindow.setAttributes(lp);
	}

	private void initView() {
		setContentView(R.layout.dialog_btn);
		lineView = findViewById(R.id.view_dialog_line);
		lineView2 = findViewById(R.id.view_dialog_line2);
		withFousTv = (TextView) findViewById(R.id.tv_with_fous);
		reportTv = (TextView) findViewById(R.id.tv_report);
		deleteVideoTv = (TextView) findViewById(R.id.tv_delete_video);
		cancelTv = (TextView) findViewById(R.id.tv_cancel);

		reportTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
		withFousTv.setOnClickListener(this);
		deleteVideoTv.setOnClickListener(this);
		// Read once here; later logins are seen only by the fresh lookups in setFocusState and
		// checkUserLogin.
		User user = Controller.getInstance(mContext).getUser();
		if(user != null){
			userId = user.getUid();
		}
	}

	public void setOnClickListener(View.OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	public void setFocusState(int userId, int ower, int state, int report_id, int type,boolean isPlaymate,boolean isShow) {
		reportId = report_id;
		this.type = type;
		mCurrentState = state;
		// When isShow is set and the viewer owns the item, only the delete row and cancel stay
		// visible.
		if(isShow){
			if(userId == ower){
				deleteVideoTv.setVisibility(View.VISIBLE);
				withFousTv.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
				reportTv.setVisibility(View.GONE);
				lineView2.setVisibility(View.GONE);
			}
		}
		// For the owner, or for a negative state, the follow row is hidden and the method returns
		// before changeState runs.
		if (userId == ower) {// 当前用户等同被关注者
			withFousTv.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			return;
		} else if (state < 0) {
			withFousTv.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			return;
		} else {
			deleteVideoTv.setVisibility(View.GONE);
			User loginUser = Controller.getInstance(mContext).getUser();
			// The follow row is also hidden when the userId argument equals the logged-in uid.
			if (loginUser != null && loginUser.getUid() == userId) {
				withFousTv.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
				return;
			}
		}

		changeState(state);
	}
	
	/**
	 * Turns the first row into a reply button. For the item's owner the report row and the first
	 * divider are hidden.
	 */
	public void setReplyCommentParams(boolean isReply,int ower,int userId, int report_id, int type){
		if(ower == userId){
			reportTv.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
		this.isReply = isReply;
		reportId = report_id;
		this.type = type;
		withFousTv.setText(getContext().getResources().getString(R.string.reply_commit));
	}

	/**
	 * 3 shows the follow text, 1 and 4 the unfollow text, 0 and 5 hide the row and its divider;
	 * any other value, such as 2, leaves the row as it was.
	 */
	public void changeState(int status) {
		if (status == NOT_WITH_FOUS_STATUS) {
			withFousTv.setText(getContext().getResources().getString(R.string.with_fous_status));
		} else if (status == HAVE_WITH_FOUS_STATUS || status == EACH_OTHER_WITH_FOUS_STATUS) {
			withFousTv.setText(getContext().getResources().getString(R.string.cancel_with_fous_status));
		} else if (status == HIDE_WITH_FOUS_STATUS || status == OWN_WITH_FOUS_STATUS) {
			withFousTv.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == withFousTv) {
			if(isReply){
				if (mClickListener != null) {
					mClickListener.onClick(v);
				}
			} else {
				// With no login, checkUserLogin has already opened the login screen, so the sheet
				// just closes.
				User loginUser = checkUserLogin();
				if (loginUser == null) {
					cancel();
					return;
				}
				// Already following (1 or 4): the confirm button of a new dialog gets
				// mClickListener, so the unfollow runs only after the user agrees.
				if (mCurrentState == EACH_OTHER_WITH_FOUS_STATUS || mCurrentState == HAVE_WITH_FOUS_STATUS) {
					YSXDialogFragment niftyDialogBuilder = new YSXDialogFragment.Builder(getContext()).setCancelable(true).setTitle("提示").setContent("确定要取消关注么？").setConfirmListener(mClickListener).create();
					Dialog mConfirmDialog = niftyDialogBuilder.createDialog(getContext(), v, false);
					mConfirmDialog.show();
				} else if (mCurrentState > HAVE_WITH_FOUS_STATUS || mCurrentState < EACH_OTHER_WITH_FOUS_STATUS) {
					return;
				} else {
					if (mClickListener != null) {
						mClickListener.onClick(v);
					}
				}
			}
			// Reached after a reply tap, the confirm dialog or a forwarded follow tap; the early
			// returns skip it.
			cancel();
		} else if (v == reportTv) {
			ReportActivity.active(mContext, reportId, type);
			cancel();
		} else if (v == cancelTv) {
			cancel();
		} else if(v == deleteVideoTv){
			if (mClickListener != null) {
				mClickListener.onClick(v);
			}
		}
	}

	/**
	 * Returns the current user, or null after starting LoginActivity and showing a not-logged-in
	 * toast; callers stop on null.
	 */
	protected User checkUserLogin() {
		User loginUser = Controller.getInstance(mContext).getUser();
		if (loginUser == null) {
			LoginActivity.active(mContext);
			ToastUtil.showToast(mContext, mContext.getText(R.string.user_no_login).toString(), Toast.LENGTH_SHORT);
		}
		return loginUser;
	}
}

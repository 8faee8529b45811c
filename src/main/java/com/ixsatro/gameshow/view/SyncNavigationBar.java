/*
 * Builds two horizontal RadioGroups that hold the same buttons, with the same texts and view ids,
 * and keeps them showing the same checked button. Every button in both groups reports its clicks
 * to this object. onClick checks that id in both groups and then passes the click on to the
 * listener set through setOnClickListener. Callers place the two groups with getFixedHeader and
 * getNavigationBar.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixsatro.gameshow.R;

/**
 * 同步首页的导航栏和标题上的导航栏
 */
public class SyncNavigationBar implements View.OnClickListener {

	private Context mContext;

	private RadioGroup mFixedHeader, mNavigationBar;

	private View.OnClickListener mClickListener;

	private static final int TYPE_FIXED_HEADER = 0;
	private static final int TYPE_NAVIGATION_BAR = 1;

	public SyncNavigationBar(Context context, int[] buttonTexts, int[] ids) {
		mContext = context;
		// Texts and ids are paired by index, so arrays of unequal length are rejected before any
		// view is created.
		if (buttonTexts.length != ids.length) {
			throw new RuntimeException("buttonTexts.length != ids.length !");
		}
		mFixedHeader = createNavigationBar(TYPE_FIXED_HEADER, buttonTexts, ids);
		mNavigationBar = createNavigationBar(TYPE_NAVIGATION_BAR, buttonTexts,
				ids);

	}

	// 设置默认选中项
	public SyncNavigationBar(Context context, int[] buttonTexts, int[] ids,
			int defaultCheckId) {
		mContext = context;
		if (buttonTexts.length != ids.length) {
			throw new RuntimeException("buttonTexts.length != ids.length !");
		}
		mFixedHeader = createNavigationBar(TYPE_FIXED_HEADER, buttonTexts, ids);
		mNavigationBar = createNavigationBar(TYPE_NAVIGATION_BAR, buttonTexts,
				ids);
		// 设置默认选中项
		setDefaultCheck(defaultCheckId);
	}

	public LinearLayout getFixedHeader() {
		return mFixedHeader;
	}

	public LinearLayout getNavigationBar() {
		return mNavigationBar;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	private RadioGroup createNavigationBar(int type, int[] buttonTexts,
			int[] ids) {

		RadioGroup parent = new RadioGroup(mContext);
		parent.setOrientation(LinearLayout.HORIZONTAL);

		int heigth = (int) mContext.getResources().getDimension(
				R.dimen.height_45);
		// Width 0 with weight 1 is shared by every button, so each button gets an equal part of
		// the row. For example, four buttons each take a quarter of the width, at the height given
		// by R.dimen.height_45.
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(0, heigth, 1);

		if (type == TYPE_FIXED_HEADER) {
			parent.setId(R.id.fixed_bar);
		} else {
			parent.setId(R.id.navigation_bar);
		}

		for (int i = 0; i < ids.length; i++) {
			RadioButton button = createRadioButton();
			button.setId(ids[i]);
			button.setText(buttonTexts[i]);
			// Registering this object instead of the outside listener is what lets a tap in either
			// group update the other group.
			button.setOnClickListener(this);
			parent.addView(button, i, lp);
		}

		return parent;
	}

	// 创建完后设置默认选中项
	public void setDefaultCheck(int id) {
		// Unlike check, this changes the selection in both groups without calling the outside
		// listener.
		mFixedHeader.check(id);
		mNavigationBar.check(id);
	}

	public void check(int id) {
		// The id is looked up only in the fixed header, because both groups hold the same ids.
		// onClick then checks the id in each group and notifies the listener, just as a real tap
		// would.
		View v = mFixedHeader.findViewById(id);
		onClick(v);
	}

	private RadioButton createRadioButton() {
		RadioButton button = new RadioButton(mContext);
		// A transparent button drawable hides the radio circle, so selection shows only through
		// the background and the text colour states.
		button.setButtonDrawable(android.R.color.transparent);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundResource(R.drawable.navigation_bar_btn);
		ColorStateList colors = mContext.getResources().getColorStateList(
				R.color.navi_bar_font);
		button.setTextColor(colors);
		return button;
	}

	@Override
	public void onClick(View v) {
		mFixedHeader.check(v.getId());
		mNavigationBar.check(v.getId());
		if (mClickListener != null) {
			mClickListener.onClick(v);
		}
	}
}

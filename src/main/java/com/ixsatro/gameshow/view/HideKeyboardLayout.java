/*
 * Frame layout that hides the soft keyboard before passing each touch event on to its children.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dordero.core.utils.AndroidUtils;

/**
 * 
 *       触摸时隐藏键盘 
 */
public class HideKeyboardLayout extends FrameLayout {
	public HideKeyboardLayout(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs for every event of a gesture, moves and ups included, and the event is still
		// dispatched normally.
		reset();
		return super.dispatchTouchEvent(event);
	}

	protected void reset() {
		AndroidUtils.hideKeyboard(this);
	}
}

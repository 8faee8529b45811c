/*
 * A plain view that can be switched to swallow every touch event sent to it.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ShadeView extends View {
	private boolean isIntercept;

	public ShadeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShadeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadeView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true without calling super marks the event as handled while skipping this
		// view's own touch and click handling.
		return isIntercept ? true : super.dispatchTouchEvent(ev);
	}

	public void setInterceptTouchEvent(boolean isIntercept) {
		this.isIntercept = isIntercept;
	}
}

package com.dordero.core;

import android.content.Context;
import android.view.View;

/**
 * Floating recorder control of RecorderToolBar: the float view of live streaming (LiveFloatView),
 * whose start button records the screen to a file instead of starting a live broadcast, and whose
 * share button runs the listener given with setShareClickListener (without one it toggles the
 * camera preview as in LiveFloatView).
 */
public class FloatView extends LiveFloatView {

	private View.OnClickListener mShareClick;

	public FloatView(Context context, boolean isFullScreen) {
		super(context, isFullScreen);
		// Listeners are registered here, once the view is built.
		registerListener();
	}

	public void setShareClickListener(View.OnClickListener listener) {
		mShareClick = listener;
	}

	@Override
	protected void startRecorder() {
		// Records to a file through LYCore.Recorder rather than starting a live broadcast.
		LYCore.Recorder.startRecording();
	}

	@Override
	protected void onShareClick(View view) {
		// Passing null to setShareClickListener restores the camera-toggle behaviour of
		// LiveFloatView.
		if (mShareClick != null) {
			mShareClick.onClick(view);
		} else {
			super.onShareClick(view);
		}
	}
}

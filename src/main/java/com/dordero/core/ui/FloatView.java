package com.dordero.core.ui;

import com.dordero.core.LYContext;
import com.dordero.core.LYCore;

/**
 * Floating recorder control of the SDK-mode RecorderToolBar: the recorder float view built on the
 * SDK's context.
 */
public class FloatView extends com.dordero.core.FloatView {

	public FloatView(LYContext context, boolean isFullScreen) {
		super(context, isFullScreen);
	}

	/**
	 * Ends what this view controls before it is removed: a running recording is stopped and the
	 * view stops listening to the recorder.
	 */
	public void destroyRecorder() {
		// The listener is removed first, so this view does not react to the stop it causes below.
		unRegisterListener();
		// Only a running recording is stopped; when idle the recorder is left alone.
		if (LYCore.Recorder.isRecording()) {
			LYCore.Recorder.stopRecording();
		}
	}
}

/*
 * Manages a floating recorder toolbar drawn as a system overlay window, as a singleton that also
 * listens to recorder events. Each public show, hide, init and remove call first checks
 * canShowToolbar (recording supported, an activity and LYContext present, and the
 * "showRecordToolbar" preference, default true), then posts its work to the activity's UI thread.
 * The FloatView is held statically and created lazily by initFloatView; showFloatView falls back
 * to creating it. onRecordingTime shows a hidden toolbar again while recording when the recorder
 * type is 0.
 */
package com.dordero.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dordero.core.LYContext;
import com.dordero.core.LYCore;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;

public class RecorderToolBar implements LYCore.Recorder.RecorderListener {

	private static String TAG = RecorderToolBar.class.getSimpleName();

	/**
	 * The first activity passed to getInstance is kept; later calls return this instance and
	 * ignore their argument.
	 */
	private static RecorderToolBar mToolBar = null;

	/**
	 * Null means the view was never added, failed to be added, or was removed.
	 */
	private static FloatView mFloatView;

	private Activity mContext;

	private LYContext lyContext;
	
	private View.OnClickListener mShareClick;

	public static RecorderToolBar getInstance(Activity context) {
		if (mToolBar == null) {
			mToolBar = new RecorderToolBar(context);
			LogUtils.d(TAG, "Config init!");
		}
		return mToolBar;
	}
	
	private RecorderToolBar(Activity context) {
		// Registers for recorder callbacks first; if building LYContext throws, lyContext stays
		// null and canShowToolbar returns false from then on.
		LYCore.Recorder.registerListener(this);
		mContext = context;
		try {
			lyContext = new LYContext(context, Container.getDexPath(context));
		} catch (Exception e) {
			lyContext = null;
		}
	}
	
	public void setShareClickListener(View.OnClickListener shareClick) {
		this.mShareClick = shareClick;
	}

	public boolean isShown() {
		return mFloatView == null ? false : mFloatView.isShown();
 	}
	
	public void initFloatView() {
		if (!canShowToolbar()) {
			return;
		}
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LogUtils.d(TAG, "initFloatView");
				WindowManager windowManager = (WindowManager) mContext
						.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				// Created only once; calls while a view exists do nothing.
				if (mFloatView == null) {
					int screenWidth = windowManager.getDefaultDisplay().getWidth();
					int screenHeight = windowManager.getDefaultDisplay().getHeight();
					mFloatView = new FloatView(lyContext, isFullScreen(mContext));
					if (mShareClick != null) {
						mFloatView.setShareClickListener(mShareClick);
					}

					WindowManager.LayoutParams smallWindowParams = new WindowManager.LayoutParams();
					// A system alert overlay; FLAG_NOT_FOCUSABLE leaves key input to the app
					// underneath, and FLAG_WATCH_OUTSIDE_TOUCH lets the view hear touches outside
					// it.
					smallWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
					smallWindowParams.format = PixelFormat.RGBA_8888;
					smallWindowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
					smallWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					smallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					// Starts at the right edge, half way down; on a 1080x1920 screen that is x
					// 1080, y 960.
					smallWindowParams.x = screenWidth;
					smallWindowParams.y = screenHeight / 2;
					try {
						windowManager.addView(mFloatView, smallWindowParams);
					} catch (RuntimeException e) {
						LogUtils.d(TAG, "addView failed: " + e);
						// Clearing the field lets a later showFloatView try to create the view
						// again.
						mFloatView = null;
						return;
					}
					mFloatView.setParams(smallWindowParams, screenWidth, screenHeight);
				}			
			}
		});
	}
	
	/**
	 * True only when FLAG_FULLSCREEN is set on the activity's window; any non-Activity context
	 * gives false.
	 */
	private boolean isFullScreen(Context activity) { 
		if (activity == null || !(activity instanceof Activity)) {
			return false;
		}
		Activity a = (Activity) activity;
		WindowManager.LayoutParams attrs = a.getWindow().getAttributes();
		
		if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 
				WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			return true;
		}
		return false;
	}

	public void showFloatView() {
		LogUtils.i(TAG, "showFloatView");
		if (!canShowToolbar()) {
			return;
		}
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mFloatView != null) {
					boolean recording = LYCore.Recorder.isRecording();
					// Restores the side saved by hideFloatView before showing the view.
					boolean isLeft = PreferencesUtils.getFloatViewLocation(mContext);
					mFloatView.refreshStatus(recording, isLeft);
					mFloatView.setVisibility(View.VISIBLE);
				} else {
					initFloatView();
				}
			}
		});
	}

	private boolean canShowToolbar() {
		boolean canShow = false;
		int supported = LYCore.Recorder.isSupported();
		// A negative value from isSupported means recording is not supported here.
		if (supported < 0) {
			LogUtils.d(TAG, "not support[" + supported + "]");
		} else if (mContext == null || lyContext == null 
				|| !PreferencesUtils.getBoolean(lyContext.getContainerContext(), 
						"showRecordToolbar", true)) {
		} else {
			canShow = true;
		}
		return canShow;
	}

	public void hideFloatView() {
		LogUtils.i(TAG, "hideFloatView");
		if (!canShowToolbar()) {
			return;
		}
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mFloatView != null) {
					// Saves which side the view is on so the next showFloatView restores it.
					boolean isLeft = mFloatView.getLocation();
					PreferencesUtils.saveFloatViewLocation(mContext, isLeft);
					mFloatView.setVisibility(View.GONE);
				}
			}
		});
	}

	public void removeFloatView() {
		if (!canShowToolbar()) {
			return;
		}
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The parent check skips views that were never attached; the recorder is destroyed
				// before the window is removed.
				if (mFloatView != null && mFloatView.getParent() != null) {
					WindowManager windowManager = (WindowManager) mContext
							.getSystemService(Context.WINDOW_SERVICE);
					mFloatView.destroyRecorder();
					windowManager.removeView(mFloatView);
					mFloatView = null;
				}				
			}
		});
	}

	@Override
	public void onRecordingStarted() {
	}

	@Override
	public void onRecordingFailed(int errCode, String messgae) {
		
	}

	@Override
	public void onRecordingWarning(int warningCorde, String warningMessgae) {
		
	}

	@Override
	public void onRecordingStopped() {
	}

	@Override
	public void onRecordingPrepared() {
		
	}

	@Override
	public void onRecordingTime(int time) {
		int type = LYCore.Recorder.getType();
		// Only shows the toolbar when the view exists, is hidden and the recorder type is 0.
		if (mFloatView != null && !mFloatView.isShown() && type == 0) {
			showFloatView();
		}
	}
}

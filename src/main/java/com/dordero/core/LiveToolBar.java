/*
 * Every UI step is posted with runOnUiThread on the Activity held by the singleton, and runs only
 * when canShowToolbar passes. showFloatView either refreshes and reveals the existing view or, on
 * first use, calls initFloatView to build and add it, then registers its listener and sends
 * LIVE_READY. hideFloatView saves the docked side, hides the view and sends CLEAR_NOTIFICATION.
 * The view is never removed from the window manager here, so later shows reuse it.
 */
package com.dordero.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.gameshow.Controller;

/**
 * Singleton floating toolbar of live streaming (LiveFloatView), the live twin of RecorderToolBar:
 * shown as a system overlay window, and its visibility drives the service notification through
 * broadcasts (LIVE_READY with the anchor id on show, CLEAR_NOTIFICATION on hide).
 */
public class LiveToolBar {
    private static LiveToolBar mToolBar = null;
    private static String TAG = LiveToolBar.class.getSimpleName();
    /**
     * Static, so it is shared beyond the toolbar instance; it stays null until initFloatView adds
     * it successfully.
     */
    private static LiveFloatView mFloatView = null;

    /**
     * The Activity passed on the first getInstance call; later calls with other activities still
     * get this one.
     */
    private Activity mContext;

    private LiveToolBar(Activity context) {
        mContext = context;
    }

    public static LiveToolBar getInstance(Activity context) {
        if (mToolBar == null) {
            mToolBar = new LiveToolBar(context);
        }
        return mToolBar;
    }

    public boolean isShown() {
        return mFloatView == null ? false : mFloatView.isShown();
    }

    /**
     * Builds the view only when none exists, so repeat calls add no second window.
     */
    private void initFloatView() {
        if (canShowToolbar()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "initFloatView");
                    WindowManager windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    if (mFloatView == null) {
                        int windowWidth = windowManager.getDefaultDisplay().getWidth();
                        int windowHeight = windowManager.getDefaultDisplay().getHeight();
                        mFloatView = new LiveFloatView(mContext, isFullScreen(mContext));
                        WindowManager.LayoutParams smallWindowParams = new WindowManager.LayoutParams();
                        smallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        smallWindowParams.format = PixelFormat.RGBA_8888;
                        smallWindowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                        smallWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        smallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        // Starts at the right edge, halfway down: on a 1080x1920 display, x is
                        // 1080 and y is 960.
                        smallWindowParams.x = windowWidth;
                        smallWindowParams.y = windowHeight / 2;

                        // If the window can't be added, the field goes back to null so the next
                        // showFloatView tries again instead of using a view that is not attached.
                        try {
                            windowManager.addView(mFloatView, smallWindowParams);
                        } catch (RuntimeException e) {
                            LogUtils.d(TAG, "addView failed: " + e);
                            mFloatView = null;
                            return;
                        }
                        // Parameters and display size are handed over only after addView
                        // succeeded.
                        mFloatView.setParams(smallWindowParams, windowWidth, windowHeight);
                        mFloatView.registerListener();
                    }
                }
            });
        }
    }

    /**
     * True only when the FLAG_FULLSCREEN bit is set in the activity's window flags.
     */
    private boolean isFullScreen(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        return (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public void showFloatView() {
        LogUtils.i(TAG, "showFloatView");
        if (canShowToolbar()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFloatView != null) {
                        boolean isRecording = LYCore.Recorder.isRecording();
                        boolean isLeft = PreferencesUtils.getFloatViewLocation(mContext);
                        mFloatView.refreshStatus(isRecording, isLeft);
                        mFloatView.setVisibility(View.VISIBLE);
                    } else {
                        // This runs on the UI thread, so runOnUiThread inside initFloatView runs
                        // its work at once, and mFloatView is already set (or still null after a
                        // failed add) at the next check.
                        initFloatView();
                    }
                    // Re-checked because creation may have failed; the broadcast goes out only
                    // when a view exists.
                    if (mFloatView != null) {
                        mFloatView.registerListener();
                        // Asks the service to post the tap-to-start-live notification.
                        Intent intent = new Intent(RecorderService.RecorderAction.LIVE_READY);
                        intent.putExtra(RecorderService.KEY_ANCHOR_ID, Controller.getInstance(mContext).getAnchorId());
                        mContext.sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Puts the float view back into the state that matches the recorder: the running timer while
     * live, else the initial menu, on the side it was last docked.
     */
    public void reSetUiState() {
        if (canShowToolbar()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFloatView != null) {
                        mFloatView.refreshStatus(LYCore.Recorder.isRecording(), PreferencesUtils.getFloatViewLocation(mContext));
                    }
                }
            });
        }
    }

    /**
     * A negative isSupported code means the device can't record; then no UI method of this class
     * does anything.
     */
    private boolean canShowToolbar() {
        int nRes = LYCore.Recorder.isSupported();
        if (nRes < 0) {
            LogUtils.d(TAG, "not support[" + nRes + "]");
            return false;
        }
        return mContext != null;
    }

    public void hideFloatView() {
        LogUtils.i(TAG, "hideFloatView");
        if (canShowToolbar()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFloatView != null) {
                        // Saves the docked side before hiding, so showFloatView and reSetUiState
                        // put the view back on that side.
                        PreferencesUtils.saveFloatViewLocation(mContext, mFloatView.getLocation());
                        // GONE, not removed: the view stays attached and is reused by the next
                        // show.
                        mFloatView.setVisibility(View.GONE);
                        mFloatView.unRegisterListener();
                        mContext.sendBroadcast(new Intent(RecorderService.RecorderAction.CLEAR_NOTIFICATION));
                    }
                }
            });
        }
    }
}

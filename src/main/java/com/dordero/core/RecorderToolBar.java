/*
 * Shows a floating recorder toolbar as an overlay window and keeps the recorder service's
 * notification in step with it. One shared instance, tied to the Activity passed on first use,
 * posts all window work to that Activity's UI thread, while the FloatView itself is static.
 * Showing the view broadcasts RECORD_READY and hiding it broadcasts CLEAR_NOTIFICATION, which
 * RecorderService turns into posting or removing its notification. Each show, hide, init and
 * remove call first checks canShowToolbar. As a recorder listener, the instance re-shows a hidden
 * toolbar on recording ticks of type 0.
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

public class RecorderToolBar implements LYCore.Recorder.RecorderListener {
    private static RecorderToolBar mToolBar = null;
    private static String TAG = RecorderToolBar.class.getSimpleName();
    /**
     * Null means no window has been added yet, or the last failed add or remove cleared it.
     */
    private static FloatView mFloatView = null;

    private Activity mContext;

    private View.OnClickListener mRecorderBreakClick;
    private View.OnClickListener mShareClick;

    private RecorderToolBar(Activity context) {
        LYCore.Recorder.registerListener(this);
        mContext = context;
    }

    /**
     * Only the first call's Activity is kept and later arguments are ignored; the constructor
     * registers the instance as a recorder listener once.
     */
    public static RecorderToolBar getInstance(Activity context) {
        if (mToolBar == null) {
            mToolBar = new RecorderToolBar(context);
            LogUtils.d(TAG, "Config init!");
        }

        return mToolBar;
    }

    public void setShareClickListener(View.OnClickListener listener) {
        mShareClick = listener;
    }

    public boolean isShown() {
        // False when no view exists yet.
        return mFloatView == null ? false : mFloatView.isShown();
    }

    /**
     * Creates and adds the overlay only when none exists, so calls after it is attached do
     * nothing.
     */
    public void initFloatView() {
        if (canShowToolbar()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "initFloatView");
                    WindowManager windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    if (mFloatView == null) {
                        int windowWidth = windowManager.getDefaultDisplay().getWidth();
                        int windowHeight = windowManager.getDefaultDisplay().getHeight();
                        mFloatView = new FloatView(mContext, isFullScreen(mContext));
                        if (mShareClick != null) {
                            mFloatView.setShareClickListener(mShareClick);
                        }
                        WindowManager.LayoutParams smallWindowParams = new WindowManager.LayoutParams();
                        // TYPE_PHONE puts the view above other apps; FLAG_NOT_FOCUSABLE leaves key
                        // input with the window beneath, and FLAG_WATCH_OUTSIDE_TOUCH lets the
                        // view hear touches outside it.
                        smallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        smallWindowParams.format = PixelFormat.RGBA_8888;
                        smallWindowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                        smallWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        smallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        // Starts at the right edge and halfway down: a 1080x1920 display gives x =
                        // 1080, y = 960, and setParams receives the same size.
                        smallWindowParams.x = windowWidth;
                        smallWindowParams.y = windowHeight / 2;

                        try {
                            windowManager.addView(mFloatView, smallWindowParams);
                        } catch (RuntimeException e) {
                            LogUtils.d(TAG, "addView failed: " + e);
                            mFloatView = null;
                            return;
                        }
                        mFloatView.setParams(smallWindowParams, windowWidth, windowHeight);
                        mFloatView.registerListener();
                    }
                }
            });
        }
    }

    /**
     * True only when the Activity window has the FLAG_FULLSCREEN bit set; null or non-Activity
     * contexts count as not full screen.
     */
    private boolean isFullScreen(Context context) {
        boolean isFullScreen = false;
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            isFullScreen = (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        return isFullScreen;
    }

    /**
     * An existing view is refreshed with the recorder state and saved side; otherwise one is
     * created. initFloatView's runOnUiThread runs at once here because this already runs on the UI
     * thread, so the second null check sees the new view unless addView failed. Only then is
     * RECORD_READY broadcast.
     */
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
                        initFloatView();
                    }

                    if (mFloatView != null) {
                        mFloatView.registerListener();
                        mContext.sendBroadcast(new Intent(RecorderService.RecorderAction.RECORD_READY));
                    }
                }
            });
        }
    }

    /**
     * False when isSupported() is negative, when there is no Activity, or when the
     * showRecordToolbar preference (default true) is false.
     */
    private boolean canShowToolbar() {
        boolean flag = false;
        int nRes = LYCore.Recorder.isSupported();
        if (nRes < 0) {
            LogUtils.d(TAG, "not support[" + nRes + "]");
        } else if (mContext != null && PreferencesUtils.getBoolean(mContext, "showRecordToolbar", true)) {
            flag = true;
        }
        return flag;
    }

    public void hideFloatView() {
        LogUtils.i(TAG, "hideFloatView");
        if (canShowToolbar()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFloatView != null) {
                        // The current side is saved before hiding so showFloatView can restore it.
                        boolean isLeft = mFloatView.getLocation();
                        PreferencesUtils.saveFloatViewLocation(mContext, isLeft);

                        // The view is only set GONE, not removed, so a later show reuses the same
                        // window.
                        mFloatView.setVisibility(View.GONE);
                        mFloatView.unRegisterListener();
                        mContext.sendBroadcast(new Intent(RecorderService.RecorderAction.CLEAR_NOTIFICATION));
                    }
                }
            });
        }
    }

    public void removeFloatView() {
        if (canShowToolbar()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFloatView != null) {
                        // Only an attached view is removed and cleared; a detached one stays
                        // referenced.
                        if (mFloatView.getParent() != null) {
                            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                            windowManager.removeView(mFloatView);
                            mFloatView = null;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRecordingTime(int dTime) {
        int recorderType = LYCore.Recorder.getType();
        // Re-shows only an existing, hidden toolbar and only for type 0; it never creates one.
        if (mFloatView != null && !mFloatView.isShown() && recorderType == 0) {
            showFloatView();
        }
    }

    @Override
    public void onRecordingWarning(int warningCorde, String msg) {
    }

    @Override
    public void onRecordingPrepared() {
    }

    @Override
    public void onRecordingStarted() {
    }

    @Override
    public void onRecordingStopped() {
    }

    @Override
    public void onRecordingFailed(int errCode, String result) {
    }
}

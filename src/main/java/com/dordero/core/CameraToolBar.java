package com.dordero.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.dorvelio.camera.utils.CameraView;
import com.dordero.core.utils.LogUtils;

/**
 * Singleton floating camera preview (CameraView) shown over other apps while streaming live; the
 * preview is on screen, so it is captured with it.
 */
public class CameraToolBar {
    private static final String TAG = CameraToolBar.class.getSimpleName();
    private static CameraToolBar mToolBar;

    private final Context mContext;
    private final WindowManager mWindowManager;
    private CameraView mCameraView;

    private CameraToolBar(Context context) {
        // The application context is kept so the singleton holds no Activity alive.
        mContext = context.getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public static CameraToolBar getInstance(Context context) {
        // Lazy creation without locking; call from one thread (the views it adds belong on the UI
        // thread).
        if (mToolBar == null) {
            mToolBar = new CameraToolBar(context);
        }
        return mToolBar;
    }

    public boolean isShown() {
        return mCameraView != null && mCameraView.isShown();
    }

    /**
     * Adds the preview window, width x height until the camera's preview size is known, at the
     * top left, and opens the camera.
     */
    public void showCameraView(int width, int height) {
        // A second call while the view exists is ignored, even with a different size.
        if (mCameraView != null) {
            return;
        }
        LogUtils.d(TAG, "showCameraView " + width + "x" + height);
        mCameraView = new CameraView(mContext);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_PHONE is a system overlay: adding it needs the draw-over-other-apps permission.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        // Given the same params object that addView uses below.
        mCameraView.setParams(params, width, height);
        mWindowManager.addView(mCameraView, params);
        mCameraView.showCamera();
    }

    /**
     * Closes the camera and removes the preview window.
     */
    public void hideCameraView() {
        if (mCameraView == null) {
            return;
        }
        LogUtils.d(TAG, "hideCameraView");
        mCameraView.hideCamera();
        // removeView throws IllegalArgumentException for a view that is not attached, hence the
        // parent check.
        if (mCameraView.getParent() != null) {
            mWindowManager.removeView(mCameraView);
        }
        // Cleared so the next showCameraView builds a fresh view.
        mCameraView = null;
    }
}

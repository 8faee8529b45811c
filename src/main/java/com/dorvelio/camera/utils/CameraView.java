/*
 * A SurfaceView shown as a draggable floating window that hosts a camera preview through a
 * CameraManager created along with it. showCamera selects facing 0 and hideCamera releases the
 * camera, each reporting to an optional CallBack. update() resizes the window to a fixed fraction
 * of the screen width for a given preview size, and onTouchEvent moves it with the finger.
 * setParams must be called before update or onTouchEvent, since both write into the stored
 * LayoutParams and push them to the WindowManager.
 */
package com.dorvelio.camera.utils;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.WindowManager;

public class CameraView extends SurfaceView {

    public static final String TAG = "camera";
    /**
     * Window layout shared with the WindowManager; update and the drag handling change it in
     * place.
     */
    private WindowManager.LayoutParams params;
    private int statusBarHeight;
    /**
     * Touch point inside the view at ACTION_DOWN, kept so that dragging does not jump the window's
     * corner to the finger.
     */
    private float startX;
    private float startY;
    private float x;
    private float y;
    private Context mContext;
    private CameraManager cameraManager;
    private WindowManager windowManager;

    private CallBack mCallBack;

    public CameraView(Context ctx) {
        super(ctx);
        mContext = ctx;
        cameraManager = new CameraManager(ctx, this);
        windowManager = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 回调接口
     */
    public interface CallBack {
        public void cameraState(boolean isSwitch);
    }

    public void setCallBackListener(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 打开摄像头
     */
    public void showCamera() {
        cameraManager.setFacing(0);
        if (mCallBack != null) // 回调
            mCallBack.cameraState(true);
    }

    /**
     * 关闭摄像头
     */
    public void hideCamera() {
        cameraManager.releaseCamera();
        if (mCallBack != null)
            mCallBack.cameraState(false); // 回调
    }

    /**
     * 设置悬浮窗布局参数
     *
     * @param params
     * @param width
     * @param heigth
     */
    public void setParams(WindowManager.LayoutParams params, int width, int heigth) {
        this.params = params;
        params.width = width;
        params.height = heigth;
    }

    public void update(Camera.Size size) {
        int heigth;
        int width;
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);
        if (outRect.width() > outRect.height()) {
            // Landscape: the preview width becomes 5/32 of the screen width, keeping the aspect
            // ratio. A 1920-wide frame and a 1280x720 size give v 300, v1 about 4.27, and 300x168.
            float v = outRect.width() / 32.0F * 5.0F;
            float v1 = size.width / v;
            width = (int) (size.width / v1);
            heigth = (int) (size.height / v1);
        } else {
            // Portrait swaps the preview's dimensions at 5/18 of the width: 1080 wide and 1280x720
            // give v 300, v1 2.4, and 300x533.
            float v = outRect.width() / 18.0F * 5.0F;
            float v1 = size.height / v;
            width = (int) (size.height / v1);
            heigth = (int) (size.width / v1);
        }
        // The window is laid out again only when the computed size differs from the current one.
        if (params.width != width || params.height != heigth) {
            params.width = width;
            params.height = heigth;
            windowManager.updateViewLayout(this, this.params);
        }
    }

    /**
     * 切换摄像头
     *
     * @param faceing
     */
    public void switchCamera(int faceing) {
        cameraManager.setFacing(faceing);
    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        x = (int) event.getRawX();
        // Y is measured from the top of the visible frame, below the status bar.
        y = event.getRawY() - getStatusBarHeight();

        Log.d(TAG, "------X: " + x + "------Y:" + y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Places the window's corner at the finger minus the down offset: with offset (20,
                // 30), raw (200, 430) and a status bar of 30, the window goes to (180, 370).
                params.x = (int) (x - startX);
                params.y = (int) (y - startY);
                windowManager.updateViewLayout(this, params);
                break;
            case MotionEvent.ACTION_UP:
                params.x = (int) (x - startX);
                params.y = (int) (y - startY);
                windowManager.updateViewLayout(this, params);
                startX = startY = 0;
                break;
            default:
                break;
        }
        return true; // 此处必须返回true，否则接收不到Move和Up等事件
    }

    private int getStatusBarHeight() {
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);
        // The visible frame's top edge is taken as the status bar height.
        return outRect.top;
    }

}

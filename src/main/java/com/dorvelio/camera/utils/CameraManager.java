/*
 * The camera is opened by setFacing, and the preview starts once both the camera and the view's
 * surface exist, whichever comes second. mSurfaceReady, kept by the SurfaceHolder callbacks,
 * records whether the surface exists; mCamera is null while no camera is held. releaseCamera frees
 * the camera, and a later setFacing opens one again.
 */
package com.dorvelio.camera.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the device camera for a CameraView and shows its preview in the view's surface. The
 * preview size picked is passed to CameraView.update, which sizes the window to it.
 */
public class CameraManager implements SurfaceHolder.Callback {
    private static final String TAG = "camera";

    private final Context mContext;
    private final CameraView mCameraView;
    private Camera mCamera;
    private boolean mSurfaceReady;

    public CameraManager(Context context, CameraView cameraView) {
        mContext = context;
        mCameraView = cameraView;
        // Registering here means the surface callbacks below track the view's surface from the
        // start.
        mCameraView.getHolder().addCallback(this);
    }

    /**
     * Opens the camera facing the given way (Camera.CameraInfo.CAMERA_FACING_BACK 0 or
     * CAMERA_FACING_FRONT 1; the first camera when none faces that way), replacing an open one.
     */
    public void setFacing(int facing) {
        // Any held camera is freed first, so switching sides never holds two cameras.
        releaseCamera();
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            Log.e(TAG, "no camera");
            return;
        }
        // Camera 0 is kept when no camera faces the requested way.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        // Camera.open throws when the camera is busy or missing; mCamera then stays null, so
        // startPreview and releaseCamera do nothing.
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed: " + e.getMessage());
            mCamera = null;
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = pickPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            mCamera.setParameters(parameters);
        } else {
            // With no supported list, the camera's current preview size is reported to the view.
            size = parameters.getPreviewSize();
        }
        if (size != null) {
            mCameraView.update(size);
        }
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (mSurfaceReady) {
            startPreview(mCameraView.getHolder());
        }
    }

    /**
     * The smallest preview size of at least 640 px on its long side, or the largest one.
     */
    private Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        // For sizes 320x240, 640x480, 1280x720 the long sides are 320, 640 and 1280, so 640x480 is
        // picked; with only 320x240 and 176x144, none reaches 640 and 320x240 is returned. On
        // equal long sides the first listed size stays.
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size s : sizes) {
            int longSide = Math.max(s.width, s.height);
            if (largest == null || longSide > Math.max(largest.width, largest.height)) {
                largest = s;
            }
            if (longSide >= 640 && (best == null || longSide < Math.max(best.width, best.height))) {
                best = s;
            }
        }
        return best != null ? best : largest;
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview failed: " + e.getMessage());
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped before the camera is released.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        // The camera stays open when the surface goes; the next surfaceCreated restarts the
        // preview on the new holder.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}

/*
 * Captures the screen through the static MediaProjection into a virtual display whose surface
 * feeds an H.264 MediaCodec encoder, passing each encoded buffer to a Callback on this thread.
 * Callers set the projection and callback, then call startRecording, which starts the thread;
 * stopRecording only raises a quit flag, and the loop then releases the display and encoder.
 * Because Thread.start may run once per instance, a stopped instance cannot be started again.
 */
package com.dordero.core;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoRecorderThread extends Thread {

    /**
     * Dequeue wait of 10,000 microseconds, that is 10 ms per poll.
     */
    private static final int TIMEOUT_US = 10000;
    private static final String TAG = "luyou";
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final int IFRAME_INTERVAL = 2; // n seconds between I-frames

    /**
     * Static, so it must be set before run begins; run stops immediately when it is null.
     */
    public static MediaProjection mMediaProjection;
    private MediaCodec mEncoder;
    private Surface mSurface;

    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Atomic so that a stopRecording call from another thread is seen by the encoding loop.
     */
    private AtomicBoolean mQuit = new AtomicBoolean(false);

    private VirtualDisplay mVirtualDisplay;
    /**
     * Guards against a second start while the thread is running.
     */
    private boolean isRecordingStart = false;
    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mFrameRate;
    private Callback callback = null;

    public VideoRecorderThread(int width, int height, int bitRate, int frameRate) {
        mWidth = width;
        mHeight = height;
        mBitRate = bitRate;
        mFrameRate = frameRate;
    }

    public static void setMediaProjection(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
    }

    private void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        Log.i(TAG, "created video format: " + format);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before start; it later receives
        // the virtual display's frames.
        mSurface = mEncoder.createInputSurface();
        Log.i(TAG, "created input surface: " + mSurface);
        mEncoder.start();
    }

    @Override
    public void run() {
        if (mMediaProjection == null) {
            Log.e(TAG, "NULLL");
            stopRecording();
            return;
        }
        try {
            prepareEncoder();
        } catch (IOException e) {
            e.printStackTrace();
            stopRecording();
            return;
        }
        // Density 1 and no callback or handler; the display renders straight into the encoder
        // surface.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("luyou-display", mWidth, mHeight, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mSurface, null, null);
        Log.i(TAG, "created virtual display: " + mVirtualDisplay);

        if (mVirtualDisplay != null) {
            while (!mQuit.get()) {
                // Each pass either ignores a format change, sleeps 10 ms when no output is ready,
                // or hands off one encoded buffer.
                int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    Log.i(TAG, "ignore INFO_OUTPUT_FORMAT_CHANGED");
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.d(TAG, "retrieving buffers time out! [index = INFO_TRY_AGAIN_LATER]");
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                    }
                } else if (index >= 0) {
                    ByteBuffer buffer = mEncoder.getOutputBuffer(index);
                    if (null != buffer) {
                        // Position and limit are narrowed to the valid bytes; for example offset 0
                        // and size 4096 expose bytes 0 to 4095.
                        buffer.position(mBufferInfo.offset);
                        buffer.limit(mBufferInfo.offset + mBufferInfo.size);
                        if (callback != null) {
                            int ret = callback.onCallback(buffer, mBufferInfo.offset, mBufferInfo.size, mBufferInfo.presentationTimeUs);
                            // A non-zero callback result raises the quit flag, so the loop exits
                            // after this buffer.
                            if (ret != 0) {
                                Log.e(TAG, "video callback error!");
                                stopRecording();
                            }
                        }
                    }
                    // Every dequeued buffer is returned to the codec, even when there is no
                    // callback or no buffer.
                    mEncoder.releaseOutputBuffer(index, false);
                }
            }
            // release runs only on this path, after the loop has ended normally or by request.
            stopRecording();
            release();
        } else {
            Log.e(TAG, "createVirtualDisplay failed!");
            stopRecording();
        }
    }

    int startRecording() {
        if (isRecordingStart) {
            Log.e(TAG, "video already recording.");
            return 1;
        }
        Log.i(TAG, "startRecording video");

        isRecordingStart = true;
        mQuit.set(false);
        // Starts this thread; returns 1 without starting if a recording is already in progress.
        start();

        return 0;
    }

    int stopRecording() {
        isRecordingStart = false;
        mQuit.set(true);
        return 0;
    }

    private void release() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives each encoded chunk with its offset, size and presentation time in microseconds;
     * returning non-zero stops recording.
     */
    public interface Callback {
        int onCallback(ByteBuffer data, int offset, int size, long ts);
    }
}

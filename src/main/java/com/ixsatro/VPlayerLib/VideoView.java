/*
 * Wraps a shared LibVLC player in a FrameLayout that inflates its own surface view, hands that
 * surface to LibVLC whenever it changes and detaches it when destroyed. Player events reach this
 * view through the global EventHandler as messages whose bundle carries an "event" int, and a
 * weakly held handler turns them into calls on the registered IVideoViewEventHandler. If getting
 * the LibVLC instance fails, init returns before inflating, so mLibVLC and the surface fields stay
 * null. Hosts call callOnActivityCreated and callOnActivityDestroyed around their lifecycle and
 * loadMedia to start playback.
 */
package com.ixsatro.VPlayerLib;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ixsatro.VPlayerLib.interfaces.IVideoViewEventHandler;
import com.ixsatro.VPlayerLib.vlcutil.VLCInstance;
import com.ixsatro.VPlayerLib.vlcutil.WeakHandler;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;

public class VideoView extends FrameLayout implements IVideoPlayer {
	private final static String TAG = "VideoView";
	private String mLocation;
	private SurfaceView mSurface;
	private SurfaceHolder mSurfaceHolder;
	private FrameLayout mSurfaceFrame;

	
	private LibVLC mLibVLC;
	private final Handler eventHandler = new VideoPlayerEventHandler(this);
	private IVideoViewEventHandler mEventHandler;
	
    /**
     * Switches LibVLC to software decoding and reports the activity as created; it calls mLibVLC
     * directly, so init must have obtained the instance.
     */
    public void callOnActivityCreated() {
        // 0: hardware acceleration disabled
        mLibVLC.setHardwareAcceleration(0);
    	mLibVLC.eventVideoPlayerActivityCreated(true);
    }

    /**
     * Removes this view's handler from the global EventHandler before detaching the surface, so
     * later player events no longer reach the listener.
     */
    public void callOnActivityDestroyed() {
    	EventHandler em = EventHandler.getInstance();
    	em.removeHandler(eventHandler);
    	
    	mLibVLC.detachSurface();

    	mLibVLC.eventVideoPlayerActivityCreated(false);
    }
    
    public void setVideoEventHandler(IVideoViewEventHandler handler) {
    	mEventHandler = handler;
    }
    
	/**
	 * Each constructor defers to the matching FrameLayout constructor and then runs init.
	 */
	public VideoView(Context context) {
		super(context);
		init(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Gets the shared LibVLC, inflates video_view_lib attached to this view, configures the
	 * surface holder and registers the event handler. On LibVlcException it logs and returns,
	 * leaving the handler unregistered.
	 */
	private void init(Context context) {
		try {
			mLibVLC = VLCInstance.getLibVlcInstance();
		} catch (LibVlcException e) {
			Log.d(TAG, "LibVLC initialisation failed");
			return;
		}

		View view = LayoutInflater.from(context).inflate(R.layout.video_view_lib, this, true);

		mSurface = (SurfaceView)view.findViewById(R.id.vplayer);
		mSurfaceHolder = mSurface.getHolder();
		// Requests RGBX_8888; surfaceChanged logs the format the surface actually reports.
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		mSurfaceHolder.addCallback(mSurfaceCallback);

		mSurfaceFrame = (FrameLayout)view.findViewById(R.id.playerSurfaceFrame);
		
    	EventHandler em = EventHandler.getInstance();
    	em.addHandler(eventHandler);
	}

	/**
	 * Reattaching on every surfaceChanged lets LibVLC render into the surface again after a
	 * resize; the null checks cover a failed init.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (format == PixelFormat.RGBX_8888)
				Log.d(TAG, "Pixel format is RGBX_8888");
			else if (format == PixelFormat.RGB_565)
				Log.d(TAG, "Pixel format is RGB_565");
			else if (format == ImageFormat.YV12)
				Log.d(TAG, "Pixel format is YV12");
			else
				Log.d(TAG, "Pixel format is other/unknown");

			Log.d(TAG, "surfaceChanged  width=" + width + ", height=" + height);
			if (mLibVLC != null)
				mLibVLC.attachSurface(holder.getSurface(), VideoView.this);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mLibVLC != null)
				mLibVLC.detachSurface();
		}
	};

	/**
	 * Static and weakly holding its VideoView so queued messages do not keep the view alive;
	 * messages for a collected view or with no listener are dropped.
	 */
	private static class VideoPlayerEventHandler extends WeakHandler<VideoView> {
		public VideoPlayerEventHandler(VideoView owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoView player = getOwner();
			if (player == null) return;
            if (player.mEventHandler == null)
            	return;
			// Unmatched codes are ignored. Case 267 reads a long "data" value, while 268 and 259
			// read a float "data" value. Code 12288 is the one posted by
			// eventHardwareAccelerationError.
			switch (msg.getData().getInt("event")) {
				case 260:
					player.mEventHandler.onMediaPlayerPlaying();
					break;
				case 261:
					player.mEventHandler.onMediaPlayerPaused();
					break;
				case 262:
					player.mEventHandler.onMediaPlayerStopped();
					break;
				case 265:
					player.mEventHandler.onMediaPlayerEndReached();
					break;
				case 267:
					long currentTime = msg.getData().getLong("data");
					player.mEventHandler.onMediaPlayerTimeChanged(currentTime);
					break;
				case 268:
					float pos = msg.getData().getFloat("data");
					player.mEventHandler.onMediaPlayerPositionChanged(pos);
					break;
				case 266:
					player.mEventHandler.onMediaPlayerEncounteredError();
					break;
				case 259:
					float cache = msg.getData().getFloat("data");
					player.mEventHandler.onMediaPlayerBuffering(cache);
					break;
				case 12288:
					player.mEventHandler.onHardwareAcceleationError();
					break;
			}
		}
	}
    /**
     * Drops the call when width or height is zero, since the product is then zero, for example
     * 1280 by 0; otherwise all six values go to the listener unchanged.
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width,int visible_height, int sar_num, int sar_den) {
        if (width * height == 0 )
            return;
       if (mEventHandler != null)
    	   mEventHandler.setSurfaceSize(width, height, visible_width, visible_height, sar_num, sar_den);
    }

    /**
     * Posts code 12288 with an empty bundle through the global EventHandler, which
     * VideoPlayerEventHandler maps to onHardwareAcceleationError.
     */
    public void eventHardwareAccelerationError() {
    	EventHandler em = EventHandler.getInstance();
    	em.callback(12288, new Bundle());
    }
    
    /**
     * Passes 2 when enabled and 0, the disabled value used in callOnActivityCreated, otherwise.
     */
    public void setHWAcceleration(boolean hw_acceleration) {
    	if (hw_acceleration)
    		mLibVLC.setHardwareAcceleration(2);
    	else
    		mLibVLC.setHardwareAcceleration(0);
    }
    
	public void setNetworkCaching(int caching) {
		mLibVLC.setNetworkCaching(caching);
	}
    
    public void pause() {
    	mLibVLC.pause();
    }
    
    public void play() {
    	mLibVLC.play();
    }
    
    public void stop() {
    	mLibVLC.stop();
    }
    
    public boolean isSeekable() {
    	return mLibVLC.isSeekable();
    }
    
    public boolean isPlaying() {
    	return mLibVLC.isPlaying();
    }
    
    public void seek(long time) {
    	mLibVLC.setTime(time);
    }
    
    /**
     * Unlike the other getters, returns 0 instead of calling LibVLC when init failed.
     */
    public long getCurrentTime() {
    	return mLibVLC == null ? 0 : mLibVLC.getTime();
    }
    
    public long getVideoLength() {
    	return mLibVLC.getLength();
    }
    
    /**
     * Stores the path and starts playback at once through load.
     */
    public void loadMedia(String videoPath) {
		mLocation = videoPath;
		load();
    }

    public void setRate(float value) {
    	mLibVLC.setRate(value);
    }
    
    /**
     * Sets the surface buffer to the video size, then the surface view and its frame to their own
     * layout sizes, so for example a 640x360 buffer can be shown scaled at 1280x720 inside a
     * 1280x800 frame.
     */
    public void setControlSize(int videoWidth, int videoHeight, int dispWidth, int dispHeight, int frameWidth, int frameHeight) {
    	mSurfaceHolder.setFixedSize(videoWidth, videoHeight);

        LayoutParams lp = (FrameLayout.LayoutParams) mSurface.getLayoutParams();
        lp.width = dispWidth;
        lp.height = dispHeight;
        mSurface.setLayoutParams(lp);

        lp = (FrameLayout.LayoutParams) mSurfaceFrame.getLayoutParams();
    	lp.width = frameWidth;
    	lp.height = frameHeight;
    	mSurfaceFrame.setLayoutParams(lp);
    	mSurface.invalidate();
    }
    
	/**
	 * Keeps the screen on, rebuilds LibVLC's media list so it holds only the new Media for
	 * mLocation, and plays index 0, which is therefore always the media just loaded.
	 */
	private void load() {
		mSurface.setKeepScreenOn(true);
		if(mLibVLC != null) {
	        Log.d(TAG, "VideoView load mLocation=" + mLocation); 
			mLibVLC.setMediaList();
			mLibVLC.getMediaList().clear();
			mLibVLC.getMediaList().add(new Media(mLibVLC, mLocation));
			mLibVLC.playIndex(0);
		}
	}
}

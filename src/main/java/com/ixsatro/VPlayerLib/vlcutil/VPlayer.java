/*
 * Wraps a LibVLC object obtained from VLCInstance.getLibVlcInstance() and implements the
 * IVideoPlayer callback interface. The constructor fetches that object, and eventActivityCreated
 * forwards the activity-created notice to it. A nested handler receives LibVLC event messages,
 * each carrying an int under "event" in its Bundle, and logs a name for each known kind.
 */
package com.ixsatro.VPlayerLib.vlcutil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

/**
 * Thin player wrapper around the shared LibVLC instance.
 */
public class VPlayer implements IVideoPlayer {
  private final static String TAG = "VPlayerLib";

  private LibVLC mLibVLC;
  private final Handler eventHandler = new VideoPlayerEventHandler(this);

  public VPlayer() {
    try {
      // If this throws, the failure is only logged and the constructor still completes with
      // mLibVLC null. eventActivityCreated calls straight through the field, so it must not be
      // used in that state.
      mLibVLC = VLCInstance.getLibVlcInstance();
    } catch (LibVlcException e) {
      Log.d(TAG, "LibVLC initialisation failed");
    }
  }

  public void play() {

  }

  /**
   * Pause the player.
   */
  public void pause() {

  }

  /**
   * Notifies LibVLC that the video player activity has been created.
   */
  public void eventActivityCreated(boolean isSwitch360){
    mLibVLC.eventVideoPlayerActivityCreated(isSwitch360);
  }

  @Override
  public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {

  }

  /**
   * handleMessage returns early once getOwner() yields null, so messages that arrive after the
   * owner is gone are dropped.
   */
  private static class VideoPlayerEventHandler extends WeakHandler<VPlayer> {
    public VideoPlayerEventHandler(VPlayer owner) {
      super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
      VPlayer VPlayerLib = getOwner();
      if (VPlayerLib == null)
        return;

      Bundle b = msg.getData();
      // Bundle.getInt returns 0 when "event" is absent, so such a message reaches the default
      // branch unless 0 equals one of the constants.
      switch (b.getInt("event")) {
        case EventHandler.MediaPlayerPlaying:
          Log.i(TAG, "MediaPlayerPlaying");
          break;
        case EventHandler.MediaPlayerPaused:
          Log.i(TAG, "MediaPlayerPaused");
          break;
        case EventHandler.MediaPlayerStopped:
          Log.i(TAG, "MediaPlayerStopped");
          break;
        case EventHandler.MediaPlayerEndReached:
          Log.i(TAG, "MediaPlayerEndReached");
          break;
        case EventHandler.MediaPlayerVout:
          Log.i(TAG, "MediaPlayerVout");
          break;
        case EventHandler.MediaPlayerEncounteredError:
          Log.i(TAG, "MediaPlayerEncounteredError");
          break;
        case EventHandler.MediaParsedChanged:
          Log.i(TAG, "MediaParsedChanged");
          break;
        // Position updates are matched here only so that the default branch does not log them as
        // unhandled.
        case EventHandler.MediaPlayerPositionChanged:
          break;
        case EventHandler.HardwareAccelerationError:
          Log.i(TAG, "HardwareAccelerationError");
          break;
        default:
          // Unknown codes are logged at error level in hex; for example, code 300 prints as 0x12c.
          Log.e(TAG, String.format("Event not handled (0x%x)", b.getInt("event")));
          break;
      }
    }
  };
}

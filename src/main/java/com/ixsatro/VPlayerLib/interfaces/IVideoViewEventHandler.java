/*
 * Listener registered through VideoView.setVideoEventHandler; each playback method runs when its
 * matching event code arrives, and setSurfaceSize receives LibVLC's video dimensions only when
 * both width and height are non-zero.
 */
package com.ixsatro.VPlayerLib.interfaces;

public interface IVideoViewEventHandler {
    public void onMediaPlayerPlaying();

    public void onMediaPlayerPaused();

    public void onMediaPlayerStopped();

    public void onMediaPlayerEndReached();

    public void onMediaPlayerTimeChanged(long time);

    public void onMediaPlayerPositionChanged(float pos);

    public void onMediaPlayerBuffering(float cache);

    public void onMediaPlayerEncounteredError();

    public void onHardwareAcceleationError();

    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}

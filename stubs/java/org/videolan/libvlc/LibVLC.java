// Stand-in for org.videolan.libvlc.LibVLC (VLC for Android 0.9/1.x Java API, not served in this form by any
// registry): the video decoder is the device's and is not rebuilt. This one takes the media list and the surface,
// decodes nothing, and reports the player events: playing when a media is played (then, having no frames, end
// reached), paused and stopped.
package org.videolan.libvlc;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;

public class LibVLC {

    private static LibVLC instance;

    private MediaList mediaList = new MediaList();
    private Media current;
    private long time;

    private LibVLC() {
    }

    public static synchronized LibVLC getExistingInstance() {
        return instance;
    }

    public static synchronized LibVLC getInstance() throws LibVlcException {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }

    public void init(Context context) throws LibVlcException {
    }

    /** Nothing is decoded, so there is no decoder to switch. */
    public void setHardwareAcceleration(int hardwareAcceleration) {
    }

    public void eventVideoPlayerActivityCreated(boolean created) {
    }

    /** Takes the surface; no frame is ever drawn into it, so the player never hears of a video size. */
    public void attachSurface(Surface surface, IVideoPlayer player) {
    }

    public void detachSurface() {
    }

    /** Nothing is fetched, so there is nothing to cache. */
    public void setNetworkCaching(int networkCaching) {
    }

    /** A new, empty media list. */
    public void setMediaList() {
        mediaList = new MediaList();
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    /** Plays media index of the list from its start. */
    public void playIndex(int index) {
        current = mediaList.getMedia(index);
        time = 0;
        start();
    }

    public void play() {
        if (current != null) {
            start();
        }
    }

    public void pause() {
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, new Bundle());
    }

    public void stop() {
        time = 0;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped, new Bundle());
    }

    /** Nothing is decoded, so there are no frames: playback reaches its end at once. */
    private void start() {
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, new Bundle());
        EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, new Bundle());
    }

    /** Playback ends as soon as it starts, so it is never going on. */
    public boolean isPlaying() {
        return false;
    }

    /** Nothing decoded, nothing to seek in. */
    public boolean isSeekable() {
        return false;
    }

    /**
     * Only stores the value for getTime; LibVLC's own setTime seeks the playing media to this time
     * in ms.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /** Length in ms; 0, since nothing is decoded. */
    public long getLength() {
        return 0;
    }

    /** Nothing plays, so the rate changes nothing. */
    public void setRate(float rate) {
    }
}

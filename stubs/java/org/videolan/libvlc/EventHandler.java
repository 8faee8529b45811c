// Stand-in for org.videolan.libvlc.EventHandler (VLC for Android 0.9/1.x Java API, not served in this form by any
// registry): hands each player event to every registered Handler as a Message whose data holds "event" (the
// code below) and, for some events, "data".
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

    public static final int MediaParsedChanged = 0x3;
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;
    public static final int MediaPlayerPositionChanged = 0x10c;
    public static final int MediaPlayerVout = 0x112;
    public static final int HardwareAccelerationError = 0x3000;

    private static final EventHandler INSTANCE = new EventHandler();

    private final List<Handler> handlers = new ArrayList<Handler>();

    private EventHandler() {
    }

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** Sends event (with data's entries) to every registered handler. */
    public synchronized void callback(int event, Bundle data) {
        for (Handler handler : handlers) {
            Bundle b = data == null ? new Bundle() : new Bundle(data);
            b.putInt("event", event);
            Message msg = Message.obtain();
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }
}

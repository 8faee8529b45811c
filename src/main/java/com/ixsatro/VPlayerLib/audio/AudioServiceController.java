package com.ixsatro.VPlayerLib.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixsatro.VPlayerLib.vlcutil.VLCInstance;

import org.videolan.libvlc.LibVlcException;

/**
 * Connects a screen to the player: this library plays through the shared LibVLC (VLCInstance),
 * so binding means getting that LibVLC ready. The listener hears onConnectionSuccess when it is,
 * onConnectionFailed when LibVLC cannot start; both are posted to the main thread. After
 * unbindAudioService a pending answer for that context is dropped.
 */
public class AudioServiceController {

    private static AudioServiceController sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mBoundContext;

    public interface AudioServiceConnectionListener {
        void onConnectionSuccess();

        void onConnectionFailed();
    }

    public static synchronized AudioServiceController getInstance() {
        if (sInstance == null) {
            sInstance = new AudioServiceController();
        }
        return sInstance;
    }

    public void bindAudioService(final Context context, final AudioServiceConnectionListener listener) {
        // Set before posting, so a later bind or unbind can cancel this answer.
        mBoundContext = context;
        boolean ready;
        try {
            // Called for its side effect: LibVLC is created and initialised on first use.
            VLCInstance.getLibVlcInstance();
            ready = true;
        } catch (LibVlcException e) {
            ready = false;
        }
        final boolean connected = ready;
        // Posted even from the main thread, so the listener never runs inside bindAudioService.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reference check: a later bind for another context, or an unbind, drops this
                // answer.
                if (mBoundContext != context) {
                    return;
                }
                if (connected) {
                    listener.onConnectionSuccess();
                } else {
                    listener.onConnectionFailed();
                }
            }
        });
    }

    public void unbindAudioService(Context context) {
        // Only the bound context clears it; unbinding an older context leaves the newer binding.
        if (mBoundContext == context) {
            mBoundContext = null;
        }
    }
}

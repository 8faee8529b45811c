package com.ixsatro.gameshow.listener;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds from res/raw, loaded once under an index of the caller's choice and played by it.
 */
public class SoundManager {
    private SoundPool mSoundPool;
    private SparseIntArray mSoundIds;
    private Context mContext;

    /**
     * Must run before addSound and playSound.
     */
    public void initSounds(Context context) {
        mContext = context;
        // At most four sounds play at once.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundIds = new SparseIntArray();
    }

    public void addSound(int index, int soundId) {
        // Loading is asynchronous, so a play before loading finishes gives no sound; adding under
        // the same index again replaces the earlier sound.
        mSoundIds.put(index, mSoundPool.load(mContext, soundId, 1));
    }

    /**
     * Plays the sound once at full volume.
     */
    public void playSound(int index) {
        // An index never added reads as 0, which is no loaded sound.
        int soundId = mSoundIds.get(index);
        mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}

package com.game.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.yc.framework.core.JoyYiCaiLibActivity;

import java.util.HashMap;

/**
 * Wraps one SoundPool keyed by game sound ids; initSound must run before loadSound or play,
 * or the pool and map are null.
 */
public final class SoundManager {
    public static int maxVolume = 0;
    float volume;
    private SoundPool soundPool;
    private HashMap soundIds;

    public final void initSound() {
        // At most 50 streams play at once, on the music stream, and 0 is the only supported
        // quality value.
        this.soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
        this.soundIds = new HashMap();
        AudioManager audioManager = (AudioManager) JoyYiCaiLibActivity.hostActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public final void play(int soundId) {
        if (MusicManager.musicEnabled) {
            this.volume = MusicPlayer.getVolume();
            // The map lookup is unboxed, so an id never passed to loadSound throws a
            // NullPointerException here. The check uses the music flag, not the sound flag.
            this.soundPool.play((Integer) this.soundIds.get(soundId), this.volume, this.volume, 1, 0, 1.0F);
        }

    }

    public final void loadSound(int resId, int soundId) {
        // SoundPool.load is asynchronous; playing right after loading may produce silence until
        // decoding finishes.
        this.soundIds.put(soundId, this.soundPool.load(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), resId, 1));
    }
}

package com.game.sound;

import android.media.AudioManager;

import com.yc.framework.core.JoyYiCaiLibActivity;

/**
 * Gives SoundManager the volume of the music stream (type 3, the one its SoundPool plays on) as a
 * SoundPool volume from 0.0 to 1.0; init must run first.
 */
public final class MusicPlayer {
    private static AudioManager audioManager;

    /**
     * The count passed in is not used; only the audio service and the stream's maximum are kept.
     */
    public static void init(int count) {
        audioManager = (AudioManager) JoyYiCaiLibActivity.hostActivity.getApplicationContext().getSystemService("audio");
        SoundManager.maxVolume = audioManager.getStreamMaxVolume(3);
    }

    public static float getVolume() {
        return SoundManager.maxVolume > 0 ? (float) audioManager.getStreamVolume(3) / SoundManager.maxVolume : 0F;
    }
}

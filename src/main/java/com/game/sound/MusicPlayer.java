package com.game.sound;

import android.content.Context;
import android.media.AudioManager;

import com.yc.framework.core.JoyYiCaiLibActivity;

/**
 * Gives SoundManager the volume of the music stream (the one its SoundPool plays on) as a
 * SoundPool volume from 0.0 to 1.0; init must run first.
 */
public final class MusicPlayer {
    private static AudioManager audioManager;

    /**
     * The count passed in is not used; only the audio service and the stream's maximum are kept.
     */
    public static void init(int count) {
        audioManager = (AudioManager) JoyYiCaiLibActivity.hostActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Kept on SoundManager so getVolume can scale without asking for the maximum again.
        SoundManager.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static float getVolume() {
        // The current volume over the maximum, e.g. 7 of 15 gives about 0.47. A maximum of 0 gives
        // 0 and avoids dividing by zero.
        return SoundManager.maxVolume > 0 ? (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / SoundManager.maxVolume : 0F;
    }
}

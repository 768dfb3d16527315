/*
 * Plain integer keys for the effect map in SoundManager, plus a parallel MUSIC_ series. The fields
 * are static but not final, so any code can reassign them.
 */
package com.game.sound;

public final class SoundIds {
    /**
     * SOUND_13 and SOUND_20 exist but get no loadSound call, so playing them throws in
     * SoundManager.play.
     */
    public static int SOUND_00 = 0;
    public static int SOUND_01 = 1;
    public static int SOUND_02 = 2;
    public static int SOUND_03 = 3;
    public static int SOUND_04 = 4;
    public static int SOUND_05 = 5;
    public static int SOUND_06 = 6;
    public static int SOUND_07 = 7;
    public static int SOUND_08 = 8;
    public static int SOUND_09 = 9;
    public static int SOUND_10 = 10;
    public static int SOUND_11 = 11;
    public static int SOUND_12 = 12;
    public static int SOUND_13 = 13;
    public static int SOUND_14 = 14;
    public static int SOUND_15 = 15;
    public static int SOUND_16 = 16;
    public static int SOUND_17 = 17;
    public static int SOUND_18 = 18;
    public static int SOUND_19 = 19;
    public static int SOUND_20 = 20;
    public static int SOUND_21 = 21;
    public static int SOUND_22 = 22;
    public static int SOUND_23 = 23;
    public static int SOUND_24 = 24;
    public static int SOUND_25 = 25;
    public static int SOUND_26 = 26;
    public static int SOUND_27 = 27;
    public static int SOUND_28 = 28;
    public static int SOUND_29 = 29;
    public static int SOUND_30 = 30;
    public static int SOUND_31 = 31;
    public static int SOUND_32 = 32;
    public static int SOUND_33 = 33;
    public static int SOUND_34 = 34;
    public static int SOUND_35 = 35;
    public static int SOUND_36 = 36;
    public static int SOUND_37 = 37;
    /**
     * PICKUP to EXPLOSION continue after 37, and SOUND_46 then jumps to 46. The gaps do no harm
     * because SoundManager keys a HashMap, not an array.
     */
    public static int PICKUP = 38;
    public static int POWER_UP = 39;
    public static int ENEMY_DEATH = 40;
    public static int EXPLOSION = 41;
    public static int SOUND_46 = 46;
    /**
     * MUSIC_00 to MUSIC_18 reuse the numbers 0 to 18, so a value alone does not tell a music id
     * from a sound id such as SOUND_05.
     */
    public static int MUSIC_00 = 0;
    public static int MUSIC_01 = 1;
    public static int MUSIC_02 = 2;
    public static int MUSIC_03 = 3;
    public static int MUSIC_04 = 4;
    public static int MUSIC_05 = 5;
    public static int MUSIC_06 = 6;
    public static int MUSIC_07 = 7;
    public static int MUSIC_08 = 8;
    public static int MUSIC_09 = 9;
    public static int MUSIC_10 = 10;
    public static int MUSIC_11 = 11;
    public static int MUSIC_12 = 12;
    public static int MUSIC_13 = 13;
    public static int MUSIC_14 = 14;
    public static int MUSIC_15 = 15;
    public static int MUSIC_16 = 16;
    public static int MUSIC_17 = 17;
    public static int MUSIC_18 = 18;
}

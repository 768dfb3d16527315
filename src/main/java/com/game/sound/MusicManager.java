/*
 * Drives the game's audio through shared static state: five MediaPlayer slots for looping
 * background tracks and one SoundManager for short effects. loadSounds runs first, because it
 * initialises the pool before registering each effect resource under a SoundIds key. The play
 * methods build a track lazily from the host activity's application context, set it to loop, and
 * start it from zero only when musicEnabled is set. The stop methods release a slot and set it to
 * null, so the next play call builds it again. currentLevel, subPlaying and introPlaying record
 * what was last requested, so resumeMusic can choose the tracks again from GameCanvas state.
 */
package com.game.sound;

import android.media.MediaPlayer;

import com.a.game.GameCanvas;
import com.a.game.GameScreen;
import com.yc.framework.core.JoyYiCaiLibActivity;

public final class MusicManager {
    public static MediaPlayer mainBgm;
    public static MediaPlayer levelBgm;
    public static MediaPlayer subBgm;
    public static MediaPlayer introBgm;
    public static MediaPlayer endBgm;
    /**
     * Checked before every track start here and also by SoundManager.play, so turning it off
     * silences effects as well as music; tracks that are already playing are not paused by the
     * flag itself.
     */
    public static boolean musicEnabled = true;
    public static boolean soundEnabled = true;
    public static SoundManager soundManager = new SoundManager();
    /**
     * Set by playIntro and cleared by pauseIntro and stopIntro; resumeMusic reads it to restart
     * the intro alongside the level music.
     */
    public static boolean introPlaying = false;

    /**
     * Set by playSub and cleared by pauseSub and stopSub; resumeMusic reads it the same way it
     * reads introPlaying.
     */
    public static boolean subPlaying = false;

    /**
     * playLevelMusic moves currentLevel into lastLevel before it stores the new level; both start
     * at -1 until a level is played.
     */
    public static int lastLevel = -1;
    public static int currentLevel = -1;

    /**
     * initSound has to run before the loadSound calls because it creates the pool and the id map
     * they write to. Some resources are registered under more than one id, for example the same
     * resource for SOUND_01 and SOUND_37, and each such call loads a separate pool sample.
     */
    public static void loadSounds() {
        soundManager.initSound();
        MusicPlayer.init(2);
        soundManager.loadSound(2130968613, SoundIds.SOUND_00);
        soundManager.loadSound(2130968599, SoundIds.SOUND_01);
        soundManager.loadSound(2130968608, SoundIds.SOUND_02);
        soundManager.loadSound(2130968593, SoundIds.SOUND_03);
        soundManager.loadSound(2130968594, SoundIds.SOUND_04);
        soundManager.loadSound(2130968595, SoundIds.SOUND_05);
        soundManager.loadSound(2130968596, SoundIds.SOUND_06);
        soundManager.loadSound(2130968610, SoundIds.SOUND_07);
        soundManager.loadSound(2130968611, SoundIds.SOUND_08);
        soundManager.loadSound(2130968612, SoundIds.SOUND_09);
        soundManager.loadSound(2130968590, SoundIds.SOUND_10);
        soundManager.loadSound(2130968591, SoundIds.SOUND_11);
        soundManager.loadSound(2130968592, SoundIds.SOUND_12);
        soundManager.loadSound(2130968600, SoundIds.SOUND_14);
        soundManager.loadSound(2130968605, SoundIds.SOUND_15);
        soundManager.loadSound(2130968606, SoundIds.SOUND_16);
        soundManager.loadSound(2130968597, SoundIds.SOUND_17);
        soundManager.loadSound(2130968603, SoundIds.SOUND_18);
        soundManager.loadSound(2130968602, SoundIds.SOUND_19);
        soundManager.loadSound(2130968576, SoundIds.SOUND_21);
        soundManager.loadSound(2130968582, SoundIds.SOUND_22);
        soundManager.loadSound(2130968583, SoundIds.SOUND_23);
        soundManager.loadSound(2130968584, SoundIds.SOUND_24);
        soundManager.loadSound(2130968585, SoundIds.SOUND_25);
        soundManager.loadSound(2130968586, SoundIds.SOUND_26);
        soundManager.loadSound(2130968587, SoundIds.SOUND_27);
        soundManager.loadSound(2130968588, SoundIds.SOUND_28);
        soundManager.loadSound(2130968589, SoundIds.SOUND_29);
        soundManager.loadSound(2130968577, SoundIds.SOUND_30);
        soundManager.loadSound(2130968578, SoundIds.SOUND_31);
        soundManager.loadSound(2130968579, SoundIds.SOUND_32);
        soundManager.loadSound(2130968580, SoundIds.SOUND_33);
        soundManager.loadSound(2130968581, SoundIds.SOUND_34);
        soundManager.loadSound(2130968601, SoundIds.SOUND_36);
        soundManager.loadSound(2130968620, SoundIds.SOUND_35);
        soundManager.loadSound(2130968599, SoundIds.SOUND_37);
        soundManager.loadSound(2130968608, SoundIds.SOUND_46);
        soundManager.loadSound(2130968593, SoundIds.PICKUP);
        soundManager.loadSound(2130968595, SoundIds.POWER_UP);
        soundManager.loadSound(2130968612, SoundIds.ENEMY_DEATH);
        soundManager.loadSound(2130968612, SoundIds.EXPLOSION);
    }

    /**
     * Always releases the current level player and the ending player before creating a new one, so
     * calling it again for the same level restarts that track from the start. Only levels 1 to 5
     * have a track here. This is the only track given an explicit volume, 0.9 on both channels.
     */
    public static void playLevelMusic(int level) {
        lastLevel = currentLevel;
        currentLevel = level;
        if (levelBgm != null) {
            levelBgm.stop();
            levelBgm.release();
            levelBgm = null;
        }

        if (endBgm != null) {
            endBgm.stop();
            endBgm.release();
            endBgm = null;
        }

        if (levelBgm == null) {
            if (level == 1) {
                levelBgm = MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), 2130968614);
            } else if (level == 2) {
                levelBgm = MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), 2130968615);
            } else if (level == 3) {
                levelBgm = MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), 2130968616);
            } else if (level == 4) {
                levelBgm = MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), 2130968617);
            } else if (level == 5) {
                levelBgm = MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), 2130968618);
            }

            // A freshly created player is not playing, so whether it starts depends only on
            // musicEnabled; with music off the track is created but left idle.
            levelBgm.setLooping(true);
            if (!levelBgm.isPlaying()) {
                if (musicEnabled) {
                    levelBgm.seekTo(0);
                    levelBgm.setVolume(0.9F, 0.9F);
                    levelBgm.start();
                }
            }
        } else {
            levelBgm.setLooping(true);
            if (!levelBgm.isPlaying()) {
                if (musicEnabled) {
                    levelBgm.seekTo(0);
                    levelBgm.start();
                }
            }
        }

    }

    /**
     * Pauses rather than stops, so each player keeps its position and can be started again without
     * preparing. Unlike pauseIntro and pauseSub, it leaves introPlaying and subPlaying set.
     */
    public static void pauseAll() {
        if (mainBgm != null && mainBgm.isPlaying()) {
            mainBgm.pause();
        }

        if (levelBgm != null && levelBgm.isPlaying()) {
            levelBgm.pause();
        }

        if (subBgm != null && subBgm.isPlaying()) {
            subBgm.pause();
        }

        if (introBgm != null && introBgm.isPlaying()) {
            introBgm.pause();
        }

        if (endBgm != null && endBgm.isPlaying()) {
            endBgm.pause();
        }

    }

    /**
     * Sets introPlaying even when music is off, so resumeMusic can start the intro later. An
     * existing player that is paused restarts from zero, not from where pauseIntro left it,
     * because of the seekTo(0).
     */
    public static void playIntro() {
        introPlaying = true;
        if (introBgm == null) {
            introBgm = MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), 2130968598);
            introBgm.setLooping(true);
            if (!introBgm.isPlaying()) {
                if (musicEnabled) {
                    introBgm.seekTo(0);
                    introBgm.start();
                }
            }
        } else if (!introBgm.isPlaying()) {
            if (musicEnabled) {
                introBgm.seekTo(0);
                introBgm.start();
            }
        }

    }

    public static void pauseIntro() {
        introPlaying = false;
        if (introBgm != null && introBgm.isPlaying()) {
            introBgm.pause();
        }

    }

    public static void stopIntro() {
        introPlaying = false;
        if (introBgm != null) {
            introBgm.stop();
            introBgm.release();
            introBgm = null;
        }

    }

    /**
     * Works like playIntro for the sub track: the flag is set first, and a paused player restarts
     * from zero.
     */
    public static void playSub() {
        subPlaying = true;
        if (subBgm == null) {
            subBgm = MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), 2130968604);
            subBgm.setLooping(true);
            if (!subBgm.isPlaying()) {
                if (musicEnabled) {
                    subBgm.seekTo(0);
                    subBgm.start();
                }
            }
        } else if (!subBgm.isPlaying()) {
            if (musicEnabled) {
                subBgm.seekTo(0);
                subBgm.start();
            }
        }

    }

    public static void pauseSub() {
        subPlaying = false;
        if (subBgm != null && subBgm.isPlaying()) {
            subBgm.pause();
        }

    }

    public static void stopSub() {
        subPlaying = false;
        if (subBgm != null) {
            subBgm.stop();
            subBgm.release();
            subBgm = null;
        }

    }

    public static void playEnding() {
        // A stopped MediaPlayer needs prepare before start works again, so the level track is
        // released and cleared.
        if (levelBgm != null && levelBgm.isPlaying()) {
            levelBgm.stop();
            levelBgm.release();
            levelBgm = null;
        }

        // The main track is released whether or not it is playing, while the level track above is
        // released only if it is playing, so a paused level player is kept.
        if (mainBgm != null) {
            mainBgm.stop();
            mainBgm.release();
            mainBgm = null;
        }

        if (endBgm == null) {
            endBgm = MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), 2130968619);
            endBgm.setLooping(true);
            if (!endBgm.isPlaying()) {
                if (musicEnabled) {
                    endBgm.seekTo(0);
                    endBgm.start();
                }
            }
        } else if (!endBgm.isPlaying()) {
            if (musicEnabled) {
                endBgm.seekTo(0);
                endBgm.start();
            }
        }

    }

    /**
     * Other playing tracks are stopped and released, so the next play call builds them again.
     */
    public static void playMain() {
        if (levelBgm != null && levelBgm.isPlaying()) {
            levelBgm.stop();
            levelBgm.release();
            levelBgm = null;
        }

        // The ending track, like the level track, is released only while playing; subBgm and
        // introBgm are not touched here.
        if (endBgm != null && endBgm.isPlaying()) {
            endBgm.stop();
            endBgm.release();
            endBgm = null;
        }

        if (mainBgm == null) {
            mainBgm = MediaPlayer.create(JoyYiCaiLibActivity.hostActivity.getApplicationContext(), 2130968607);
            mainBgm.setLooping(true);
            if (!mainBgm.isPlaying()) {
                if (musicEnabled) {
                    mainBgm.seekTo(0);
                    mainBgm.start();
                }
            }
        } else if (!mainBgm.isPlaying()) {
            if (musicEnabled) {
                mainBgm.seekTo(0);
                mainBgm.start();
            }
        }

    }

    public static void resumeLevelMusic() {
        // Starts the level track again where pauseAll paused it.
        if (levelBgm != null && !levelBgm.isPlaying()) {
            levelBgm.start();
        }

    }

    /**
     * Does nothing when music is off. When a level is active (gameState 3 or a current stage,
     * together with a levelId other than -1), it calls playLevelMusic, which rebuilds the level
     * track from the start, and then restarts the sub and intro tracks whose flags are still set.
     * Otherwise, gameState 11 outside scene 5 selects the ending track, and every other state
     * selects the main track. Example: with currentLevel 2, playLevelMusic(2) recreates level 2's
     * player and sets lastLevel to 2 as well.
     */
    public static void resumeMusic() {
        if (musicEnabled) {
            if ((GameCanvas.gameState == 3 || GameCanvas.currentStage != null) && GameCanvas.levelId != -1) {
                playLevelMusic(currentLevel);
                if (subPlaying) {
                    playSub();
                }

                if (introPlaying) {
                    playIntro();
                }
            } else if (GameCanvas.gameState == 11 && GameScreen.currentScene != 5) {
                playEnding();
            } else {
                playMain();
            }
        }

    }
}

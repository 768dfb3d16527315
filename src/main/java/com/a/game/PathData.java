package com.a.game;

/**
 * The short table saved with a run in "mrwj_ROL" and read back into the same array, so its length
 * never changes. Nothing in the game reads it, so register keeps nothing from the actors built
 * from scene data.
 */
public final class PathData {
    /**
     * Fixed at 100 entries, because the save is read back into this array.
     */
    public static short[] values = new short[100];

    public static void register(Actor actor) {
    }
}

/*
 * Holds global static game data: map and level arrays and indices, sound and pause switches, save
 * bytes and text tables, with no methods.
 */
package com.a.game;

public final class GameConfig {
    public static byte[][] mapData = null;
    public static byte mapId = 0;
    public static boolean soundOn = true;
    public static boolean paused = false;
    public static short[][] levelGrid = null;
    public static short levelIndex = 0;
    public static byte[] saveData = null;
    public static String[] labels = null;
    public static String[] hints = null;
}

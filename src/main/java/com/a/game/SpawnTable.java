package com.a.game;

/**
 * Progress and layout of the five chapters of twelve levels, indexed [chapter][level]. unlocked
 * and stars are saved in "mrwj_SCORE"; only the first level starts unlocked.
 */
public final class SpawnTable {
    public static boolean[][] unlocked = new boolean[5][12];
    /** Best stars, 0 to 3. */
    public static int[][] stars = new int[5][12];
    /** 1 to 5, picking the stage image "tupian/gq" + value on the level map; one per chapter. */
    public static byte[][] stageTypes = new byte[5][12];
    /** Scene id of each level's images "sence" + id + "1"/"2" and "1" + id; one per chapter. */
    public static int[][] sceneIds = new int[5][12];

    static {
        // Only [0][0] starts unlocked, and every star count starts at 0.
        unlocked[0][0] = true;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 12; j++) {
                // Every level of chapter i gets i + 1, so chapter 0 uses stage type 1 and scene 1.
                stageTypes[i][j] = (byte) (i + 1);
                sceneIds[i][j] = i + 1;
            }
        }
    }
}

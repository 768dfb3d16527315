/*
 * Draws two optional background effects, fireflies and drifting clouds, and advances their motion
 * on each render call. Index 1 of enabledFlags turns fireflies on and index 0 turns clouds on;
 * enable and disable only write those bytes. The first render after an effect is on loads its
 * image and seeds positions. Every later call draws each sprite, then moves it one step and
 * recycles any that leave the area. All state is static, so the whole game shares one set of
 * effects.
 */
package com.a.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AmbientEffects {
    /**
     * Only ids 0 and 1 fit this two-element array, and a nonzero byte makes render draw that
     * effect.
     */
    public static byte[] enabledFlags = new byte[2];
    public static Image cloudImage = null;
    /**
     * cloudPos[i] holds cloud i's world x and y; x grows by cloudSpeed[i] on each call, while y is
     * chosen at random on seeding and on wrap.
     */
    public static int[][] cloudPos = new int[2][2];
    public static int[] cloudSpeed = new int[2];
    public static boolean cloudLoaded = false;
    /**
     * Scratch screen coordinates for the cloud being drawn, rewritten for each cloud on each call.
     */
    private static int cloudX = 0;
    private static int cloudY = 0;
    public static Image fireflyImage = null;
    /**
     * Counts firefly render calls; its parity picks the left or right 12-pixel cell of the firefly
     * image, so the two cells alternate every call.
     */
    public static int frame = 0;
    // firefly positions and velocities are fixed point with 8 fractional bits
    public static int[][] fireflyPos = new int[10][2];
    public static int[][] fireflyVel = new int[10][2];
    public static int[][] fireflyAccel = new int[10][2];
    public static boolean fireflyLoaded = false;

    public static void enable(byte id) {
        if (id < 0) return;
        AmbientEffects.enabledFlags[id] = 1;
    }

    /**
     * When randomShort(1, 2) comes back even, the firefly starts on the y = 960 row with a random
     * x; otherwise it starts on the x = 540 column with a random y. Both velocities are negative,
     * so it drifts up and left; -512 is 2 pixels per call and -2048 is 8.
     */
    private static void resetFirefly(int i) {
        short s;
        if (DrawHelper.randomShort(1, 2) % 2 == 0) {
            s = DrawHelper.randomShort(0, 540);
            // Shifting left by 8 turns whole pixels into the fixed-point form, e.g. 300 becomes
            // 76800.
            AmbientEffects.fireflyPos[i][0] = s << 8;
            AmbientEffects.fireflyPos[i][1] = 960 << 8;
            AmbientEffects.fireflyVel[i][0] = -DrawHelper.randomShort(512, 2048);
            AmbientEffects.fireflyVel[i][1] = -DrawHelper.randomShort(512, 2048);
            return;
        }
        s = DrawHelper.randomShort(0, 960);
        AmbientEffects.fireflyPos[i][0] = 540 << 8;
        AmbientEffects.fireflyPos[i][1] = s << 8;
        AmbientEffects.fireflyVel[i][0] = -DrawHelper.randomShort(512, 2048);
        AmbientEffects.fireflyVel[i][1] = -DrawHelper.randomShort(512, 2048);
    }

    public static void render(Graphics g) {
        int i;
        if (AmbientEffects.enabledFlags[1] > 0) {
            // The setup runs once per enable; as with the clouds, a failed load turns the effect
            // off and clears the loaded flag, so a later enable tries again.
            if (!AmbientEffects.fireflyLoaded) {
                AmbientEffects.fireflyLoaded = true;
                if (AmbientEffects.fireflyImage == null) {
                    AmbientEffects.fireflyImage = DrawHelper.loadPngImage("firefly");
                }
                if (AmbientEffects.fireflyImage == null) {
                    AmbientEffects.disable((byte) 1);
                    AmbientEffects.fireflyLoaded = false;
                    return;
                }
                i = 0;
                while (i < 10) {
                    AmbientEffects.fireflyPos[i][1] = 0;
                    AmbientEffects.fireflyPos[i][0] = 0;
                    AmbientEffects.fireflyVel[i][1] = 0;
                    AmbientEffects.fireflyVel[i][0] = 0;
                    AmbientEffects.fireflyAccel[i][1] = 0;
                    AmbientEffects.fireflyAccel[i][0] = 0;
                    i += 1;
                }
                i = 0;
                while (i < 10) {
                    AmbientEffects.resetFirefly(i);
                    i += 1;
                }
            }
            i = 0;
            while (i < 10) {
                // Shifting right by 8 drops the fraction: 128128 >> 8 = 500. The firefly is drawn
                // at its current spot and moved only afterwards.
                g.drawRegion(AmbientEffects.fireflyImage, (AmbientEffects.frame % 2) * 12, 0,
                        12, 13, Sprite.TRANS_NONE, AmbientEffects.fireflyPos[i][0] >> 8,
                        AmbientEffects.fireflyPos[i][1] >> 8, 0);
                AmbientEffects.fireflyPos[i][0] += AmbientEffects.fireflyVel[i][0];
                AmbientEffects.fireflyPos[i][1] += AmbientEffects.fireflyVel[i][1];
                // Velocities are never positive, so fireflies leave only across the left or top
                // edge, and a negative coordinate sends them back to a start edge.
                if (AmbientEffects.fireflyPos[i][0] < 0 || AmbientEffects.fireflyPos[i][1] < 0) {
                    AmbientEffects.resetFirefly(i);
                }
                i += 1;
            }
            AmbientEffects.frame += 1;
        }
        if (AmbientEffects.enabledFlags[0] > 0) {
            // The image loads before the null check, so the random speeds and y values are set
            // even when loading fails. Cloud x values are not reset here, so clouds pick up from
            // wherever they were left.
            if (!AmbientEffects.cloudLoaded) {
                AmbientEffects.cloudLoaded = true;
                AmbientEffects.cloudImage = DrawHelper.loadPngImage("cloud");
                i = 0;
                while (i < 2) {
                    AmbientEffects.cloudSpeed[i] = DrawHelper.randomShort(1, 3);
                    i += 1;
                }
                i = 0;
                while (i < 2) {
                    AmbientEffects.cloudPos[i][1] = DrawHelper.randomShort(GameCanvas.viewBoundsWide[1],
                            GameCanvas.viewBoundsWide[3]);
                    i += 1;
                }
                // On failure the firefly path above returns before the clouds; this return
                // likewise skips drawing for this call.
                if (AmbientEffects.cloudImage == null) {
                    AmbientEffects.disable((byte) 0);
                    AmbientEffects.cloudLoaded = false;
                    return;
                }
            }
            i = 0;
            while (i < 2) {
                // Subtracting the scroll offset turns world coordinates into screen coordinates.
                AmbientEffects.cloudX = AmbientEffects.cloudPos[i][0] - GameCanvas.scrollX;
                AmbientEffects.cloudY = AmbientEffects.cloudPos[i][1] - GameCanvas.scrollY;
                // The image is drawn centered, and only inside this margin. A cloud at screen x
                // 600 is skipped, but it still moves below.
                if (AmbientEffects.cloudX >= -24 && AmbientEffects.cloudX <= 564
                        && AmbientEffects.cloudY >= -36 && AmbientEffects.cloudY <= 996) {
                    g.drawImage(AmbientEffects.cloudImage, AmbientEffects.cloudX,
                            AmbientEffects.cloudY, Graphics.HCENTER | Graphics.VCENTER);
                }
                // Once x passes viewBoundsWide[2] + 50, the cloud restarts at x = 0 with a new
                // random y and speed.
                AmbientEffects.cloudPos[i][0] += AmbientEffects.cloudSpeed[i];
                if (AmbientEffects.cloudPos[i][0] > GameCanvas.viewBoundsWide[2] + 50) {
                    AmbientEffects.cloudPos[i][1] = DrawHelper.randomShort(GameCanvas.viewBoundsWide[1],
                            GameCanvas.viewBoundsWide[3]);
                    AmbientEffects.cloudPos[i][0] = 0;
                    AmbientEffects.cloudSpeed[i] = DrawHelper.randomShort(1, 3);
                }
                i += 1;
            }
        }
    }

    /**
     * Only the flag is cleared; the loaded flags and images stay, so a later enable resumes the
     * old positions without seeding again.
     */
    public static void disable(byte id) {
        if (id < 0) return;
        AmbientEffects.enabledFlags[id] = 0;
    }
}

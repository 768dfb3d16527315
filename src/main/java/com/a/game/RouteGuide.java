/*
 * Moves a guide marker step by step along a path of points, then flies it straight back to the
 * fixed point (270, 850). The path state is static and shared: points, pointIndex, lastPointIndex,
 * active, finished, targetX and targetY, hitBox and movingDown. Each update either moves
 * pointIndex forward by about spacing pixels of path length, or, once finished, moves the target
 * toward (270, 850) by 20 + spacing until it is that close, then plays a sound picked by level and
 * deactivates. After each move hitBox is rebuilt from box data of animation group levelId in
 * MapData.chunks[9], whose frame state saveState steps.
 */
package com.a.game;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.sound.MusicManager;
import com.game.sound.SoundIds;
import com.yc.framework.plugin.midp.lcdui.GraphicsContext;
import com.yc.framework.plugin.midp.lcdui.ImmutableImage;
import com.yc.framework.plugin.midp.lcdui.MutableImage;

public final class RouteGuide {
    /**
     * One {x, y} pair per entry, with capacity maxPathLength.
     */
    public static int[][] points; // 路线上的点
    /**
     * -1 until the first active update sets it to 0.
     */
    public static int pointIndex; // 向导号
    /**
     * Starts at maxPathLength - 1; draw and update both treat it as the end of the path.
     */
    public static int lastPointIndex;
    private int maxPathLength;
    public static boolean active; // 是否激活
    public static boolean finished; // 是否已经完成
    public static boolean showPath; // 是否显示路线
    private int spacing; // 间距
    /**
     * Used as the animation group id in MapData.chunks[9]; levelId - 7 picks the images and the
     * arrival sound.
     */
    private short levelId;// 升级等级 + 7
    public static int targetX, targetY;
    /**
     * {x1, y1, x2, y2} in screen coordinates, or null when there is nothing to collide with.
     */
    public static short[] hitBox;
    private Image lvImage, sImage;
    private Bitmap rotorBitmap;
    private Matrix matrix;
    private int rotation;
    public boolean tutorialMode; // 需不需要提供新手引导

    /**
     * Set true when the newly chosen path point has a smaller y than the previous one.
     */
    public static boolean movingDown;
    /**
     * Ticks after an enemy hit during which the return flight leaves hitBox null; set to 5 and
     * counted down once per update.
     */
    private int cooldown;

    /**
     * {frame, tick} for the levelId animation; saveState steps it and buildHitBox reads the frame.
     */
    public byte[] state = new byte[2];
    public static final int[] DEFAULT_BOUNDS = new int[] { 232, 759, 312, 877 };

    /**
     * Resets all the shared static state, so building a new guide discards any earlier path. Path
     * capacity and spacing scale with upgrade multipliers: a multiplier of 1.5 gives 15000 points
     * and a spacing of 30.
     */
    RouteGuide() {
        active = false;
        finished = false;
        showPath = false;
        pointIndex = -1;
        maxPathLength = (int) (10000.0 * GameScreen.rangeMultipliers[GameScreen.upgradeLevels[1][2]]);
        lastPointIndex = maxPathLength - 1;
        points = new int[maxPathLength][2];
        spacing = (int) (20.0 * GameScreen.rangeMultipliers[GameScreen.upgradeLevels[1][3]]);
        hitBox = null;
        movingDown = false;
        levelId = (short) (7 + GameScreen.upgradeLevels[1][1]);
        cooldown = 0;
        if (GameScreen.upgradeLevels[0][0] == 1)
            this.tutorialMode = true;
        else
            this.tutorialMode = false;

        lvImage = DrawHelper.loadPngImage("lv" + (levelId - 7));
        sImage = DrawHelper.loadPngImage("s" + (levelId - 7));
        // Matrix rotation needs an Android Bitmap, which is obtained from whichever image type was
        // loaded.
        if (lvImage.isMutable()) // 可编辑
            rotorBitmap = ((MutableImage) lvImage).getBitmap();
        else
            rotorBitmap = ((ImmutableImage) lvImage).getBitmap();
        matrix = new Matrix();
        rotation = 0;
    }

    /**
     * Example: box {-10, -5, 10, 5} at target (100, 200) becomes {90, 195, 110, 205}.
     */
    private short[] buildHitBox() {
        short[] box = new short[4];
        MapData.chunks[9].saveBoxesInfo((byte) 2, this.levelId,
                state[0], box);
        box[0] += targetX;
        box[1] += targetY;
        box[2] += targetX;
        box[3] += targetY;
        return box;
    }

    public final short getLevelId() {
        return this.levelId;
    }

    public final void draw(Graphics g)
    {
        if (active) {
            if (!finished) {
                // Only the part of the path still ahead of pointIndex is drawn.
                for (int i = pointIndex; i < lastPointIndex; i += 1) {
                    g.setStrokeStyle(Graphics.SOLID);
                    g.setColor(0xFFFFFF);
                    g.drawLine(points[i][0], points[i][1], points[i + 1][0], points[i + 1][1]);
                }
                // draw can also mark the path finished once the last point is reached.
                if (pointIndex == lastPointIndex) {
                    finished = true;
                    movingDown = false;
                }
            }

            g.drawImage(sImage, targetX, targetY, Graphics.HCENTER | Graphics.VCENTER);
            // The translate centres the bitmap on the target and the pre-rotation turns it about
            // its own centre; rotation grows by 60 degrees per draw, so a full turn takes six
            // frames.
            matrix.setTranslate(targetX - rotorBitmap.getWidth() / 2, targetY - rotorBitmap.getHeight() / 2);
            matrix.preRotate(rotation, rotorBitmap.getWidth() / (float) 2.0, rotorBitmap.getHeight() / (float) 2.0);
            GraphicsContext.canvas.drawBitmap(rotorBitmap, matrix, null);
            rotation += 60;
            if (rotation >= 360)
                rotation -= 360;
        }

        // The whole stored path is drawn regardless of active or progress.
        if (showPath) {
            for (int i = 0; i < lastPointIndex; i += 1) {
                g.setStrokeStyle(Graphics.SOLID);
                g.setColor(0xFFFFFF);
                g.drawLine(points[i][0], points[i][1], points[i + 1][0], points[i + 1][1]);
            }
        }
    }

    /**
     * Always returns true.
     */
    public final boolean update() {
        if (cooldown > 0)
            cooldown -= 1;

        // An enemy hit cuts the path short and sends the guide back, clears hitBox and starts the
        // cooldown.
        if (Enemy.hitPlayer) {
            finished = true;
            movingDown = false;
            Enemy.hitPlayer = false;
            hitBox = null;
            cooldown = 5;
        }

        if (active) {
            if (finished) {
                // The target steps only while it is more than 20 + spacing from (270, 850); closer
                // than that counts as arrival.
                if (Math.sqrt(Math.abs(850 - targetY) * Math.abs(850 - targetY) + Math.abs(270 - targetX) * Math.abs(270 - targetX)) > 20 + spacing) {
                    // 沿直线向 (270, 850) 前进一段
                    int pointA_X = 270;
                    int pointA_Y = 850;
                    int pointB_X = targetX;
                    int pointB_Y = targetY;

                    do {
                        int rangeLimit = 20 + spacing;
                        int distance;
                        int[] pointB2 = new int[] { pointB_X, pointB_Y };
                        int[] pointB3 = new int[2];

                        double slope = 0;
                        double intecept = 0;
                        boolean isPerpendicular = false;

                        {
                            // A vertical line has no slope, so y is moved directly by rangeLimit.
                            if (pointA_X == pointB2[0])
                                isPerpendicular = true;
                            else {
                                isPerpendicular = false;
                                slope = (double) (pointA_Y - pointB2[1]) / (double) (pointA_X - pointB2[0]);
                                intecept = pointA_Y - (double) slope * pointA_X;
                            }
                        }
                        search: {
                            if (isPerpendicular) {
                                pointB3[0] = pointB2[0];
                                if (pointA_Y > pointB2[1]) {
                                    pointB3[1] = pointB2[1] + rangeLimit;
                                } else {
                                    pointB3[1] = pointB2[1] - rangeLimit;
                                }
                            } else if (slope == 0) {
                                pointB3[1] = pointB2[1];
                                if (pointA_X > pointB2[0])
                                    pointB3[0] = pointB2[0] + rangeLimit;
                                else
                                    pointB3[0] = pointB2[0] - rangeLimit;
                            } else {
                                // General case: y is walked toward (270, 850) in steps of 5 and x
                                // is solved from the line, taking the first point farther than
                                // rangeLimit. Example from (370, 650) with spacing 20: the slope
                                // is -2 and the intercept 1390; y = 686 gives x = 352 at distance
                                // 40, not beyond 40, so y = 691 gives x = 349 at distance 46 and
                                // the target becomes (349, 691).
                                if (pointA_Y > pointB2[1]) {
                                    for (int y = pointB2[1] + 1; y <= pointA_Y; y += 5)
                                    {
                                        int x = (int) ((y - intecept) / slope);
                                        distance = (int) Math.sqrt(Math.abs(x - pointB2[0]) * Math.abs(x - pointB2[0]) + Math.abs(y - pointB2[1]) * Math.abs(y - pointB2[1]));
                                        if (distance > rangeLimit) {
                                            pointB3[0] = x;
                                            pointB3[1] = y;
                                            break search;
                                        }
                                    }
                                }

                                if (pointB2[1] > pointA_Y) {
                                    for (int y = pointB2[1] - 1; y >= pointA_Y; y -= 5) {
                                        int x = (int) ((y - intecept) / slope);
                                        distance = (int) Math.sqrt(Math.abs(x - pointB2[0]) * Math.abs(x - pointB2[0]) + Math.abs(y - pointB2[1]) * Math.abs(y - pointB2[1]));
                                        if (distance > rangeLimit) {
                                            pointB3[0] = x;
                                            pointB3[1] = y;
                                            break search;
                                        }
                                    }
                                }
                                // 没有找到足够远的点
                                pointB3 = null;
                            }
                        }

                        // If the 5-pixel walk finds no point far enough, the target jumps straight
                        // to (270, 850).
                        if (pointB3 == null) {
                            targetX = pointA_X;
                            targetY = pointA_Y;
                        } else {
                            targetX = pointB3[0];
                            targetY = pointB3[1];
                        }
                    } while (targetX == 0 && targetY == 0);

                    // During the cooldown hitBox stays null even though the target keeps moving.
                    if (cooldown == 0)
                        hitBox = buildHitBox();
                    return true;
                } else {
                    // On arrival: levels 0-1 play SOUND_10, 2-3 play SOUND_11 and higher levels
                    // play SOUND_12; then the guide resets to inactive and unfinished.
                    MusicManager.pauseIntro();
                    if (this.levelId - 7 < 2) {
                        MusicManager.soundManager.play(SoundIds.SOUND_10);
                    } else if (this.levelId - 7 < 4) {
                        MusicManager.soundManager.play(SoundIds.SOUND_11);
                    } else {
                        MusicManager.soundManager.play(SoundIds.SOUND_12);
                    }

                    hitBox = null;
                    active = false;
                    finished = false;
                }
            } else {
                if (pointIndex != -1) // 沿路线查找下一个符合间距的点
                {
                    int distance = 0;
                    // Integer segment lengths are summed from pointIndex onward. A total within
                    // spacing ± 10 selects that point. A total beyond that places a new point on
                    // segment i-1 to i at the remaining spacing. Example with spacing 40 and
                    // segments of 25 and 30: the totals are 25, then 55, and 55 ≥ 50, so a point
                    // 15 pixels past points[i-1] is used.
                    for (int i = pointIndex + 1; i <= lastPointIndex; i += 1) {
                        /*
                            * 两点距离 (x1, y1) → (x2, y2): L = ( (x2-x1)^2 + (y2-y1)^2 )^1/2，误差范围是10像素点
                            */
                        double lastDistance = distance;
                        distance += (int) Math.sqrt(Math.abs(points[i][0] - points[i - 1][0]) * Math.abs(points[i][0] - points[i - 1][0]) + Math.abs(points[i][1] - points[i - 1][1])
                                * Math.abs(points[i][1] - points[i - 1][1]));
                        // With spacing 20 the accepted window is 10..30; a total of exactly
                        // spacing + 10 matches this branch first.
                        if (distance >= spacing - 10 && distance <= spacing + 10) {
                            if (points[i][1] - points[pointIndex][1] < 0)
                                movingDown = true;
                            else
                                movingDown = false;
                            pointIndex = i;
                            break;
                        } else if (distance >= spacing + 10) {
                            if (points[i][1] - points[pointIndex][1] < 0)
                                movingDown = true;
                            else
                                movingDown = false;

                            double slope = 0;
                            double intercept = 0;
                            boolean isPerpendicular = false;
                            int pointA[] = points[i];
                            int pointB[] = points[i - 1];
                            int x, y, distanceOfPointB;
                            int lastDistance_int = (int) lastDistance;
                            int[] pointB2 = new int[2];
                            {
                                if (pointA[0] == pointB[0])
                                    isPerpendicular = true;
                                else {
                                    isPerpendicular = false;
                                    slope = (double) (pointA[1] - pointB[1]) / (double) (pointA[0] - pointB[0]);
                                    intercept = pointA[1] - (double) slope * pointA[0];
                                }
                            }

                            // distance is reused here as the length still missing on this segment.
                            distance = spacing - lastDistance_int;
                            if (isPerpendicular) {
                                pointB2[0] = pointB[0];
                                if (pointA[1] > pointB[1]) {
                                    pointB2[1] = pointB[1] + distance;
                                } else {
                                    pointB2[1] = pointB[1] - distance;
                                }
                            } else if (slope == 0) {
                                pointB2[1] = pointB[1];
                                if (pointA[0] > pointB[0])
                                    pointB2[0] = pointB[0] + distance;
                                else
                                    pointB2[0] = pointB[0] - distance;
                            } else {
                                // x is stepped one pixel at a time toward pointA and y is taken
                                // from the line until the distance from pointB exceeds the
                                // remaining length.
                                if (pointA[0] > pointB[0]) {
                                    for (x = pointB[0] + 1; x <= pointA[0]; x += 1) {
                                        y = (int) (x * slope + intercept);
                                        distanceOfPointB = (int) Math.sqrt(Math.abs(x - pointB[0]) * Math.abs(x - pointB[0]) + Math.abs(y - pointB[1]) * Math.abs(y - pointB[1]));
                                        if (distanceOfPointB > distance) {
                                            pointB2[0] = x;
                                            pointB2[1] = y;
                                            break;
                                        }
                                    }
                                } else if (pointB[0] > pointA[0]) {
                                    for (x = pointB[0] - 1; x >= pointA[0]; x -= 1) {
                                        y = (int) (x * slope + intercept);
                                        distanceOfPointB = (int) Math.sqrt(Math.abs(x - pointB[0]) * Math.abs(x - pointB[0]) + Math.abs(y - pointB[1]) * Math.abs(y - pointB[1]));
                                        if (distanceOfPointB > distance) {
                                            pointB2[0] = x;
                                            pointB2[1] = y;
                                            break;
                                        }
                                    }
                                }
                            }

                            // The path is edited in place: points[i-1] becomes the new point, so
                            // the next search and draw start from it.
                            points[i - 1][0] = pointB2[0];
                            points[i - 1][1] = pointB2[1];
                            pointIndex = i - 1;
                            break;
                        }

                        // Reaching the last point without a match ends the path.
                        if (i == lastPointIndex) {
                            finished = true;
                            movingDown = false;
                        }
                    }
                } else {
                    // The first active update starts at point 0 and starts the intro music.
                    pointIndex = 0;
                    MusicManager.playIntro();
                }

                targetX = points[pointIndex][0];
                targetY = points[pointIndex][1];
                // On the path, hitBox is rebuilt every step regardless of cooldown.
                hitBox = buildHitBox();
            }
        }
        return true;
    }

    public final void saveState() {
        // Steps the {frame, tick} state of group levelId in MapData.chunks[9], which changes the
        // frame buildHitBox reads.
        MapData.chunks[9].advanceFrame(this.levelId,
                this.state);
    }
}

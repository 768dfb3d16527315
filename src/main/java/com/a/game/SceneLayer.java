/*
 * A scene layer is read from the scenes file by load, turned into actors by init, and drawn as a
 * scrolling background by draw. init builds the actor array, loads three background images for the
 * current chapter and level, and scans the frame records, using cell flags to pick a record that
 * sets scroll values, one that sets slot and the player's record, then drops frames. draw moves
 * scrollPos each frame unless the game is paused, in a tutorial or over, and stacks the images at
 * x 270 over a 960-pixel cycle.
 */
package com.a.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.core.GamePaths;

public final class SceneLayer {
    public static byte cameraIndex = 0;
    /**
     * draw alternates fastStep and slowStep on successive frames, so with 2 and 1 the background
     * moves 3 pixels every two frames.
     */
    public static int fastStep = 2;
    public static boolean isScrolling = false;
    public static int scrollBase;
    /**
     * draw keeps this below 960 by subtracting 960, unless isScrolling replaces it with scrollBase
     * plus scrollY.
     */
    public static int scrollPos = 0;
    public static int scrollY;
    public static int slowStep = 1;
    private Image extraTile = null;
    public short frameCount;
    public short[][] frames = null;
    public int dataId;
    public int flags;
    public short groupCount;
    public byte index = -1;
    public byte lastSlot = 0;
    private int layerA = 3;
    private int layerB = 4;
    public short rowCount;
    public byte slot = 0;
    public Actor owner = null;
    private Image overlay = null;
    public Image image = null;
    private Image skyTile = null;
    public byte spriteIdx = 0;
    private boolean stepToggle;
    public String[] names;
    private short tileHeight = 0;
    private Image groundTile = null;
    public LayerData body = null;
    private short tileWidth = 0;
    public byte tileX = 0;
    public byte tileY = 0;
    public short typeId;

    /**
     * Skips to this layer's offset in the scene file. The frame offset table has
     * frameCount+1 entries, and each frame's length is the byte difference halved into shorts,
     * e.g. offsets 40 and 52 give 6 shorts. On a read error the partly filled layer is still
     * returned.
     */
    public static SceneLayer load(byte index) {
        SceneLayer layer = null;
        try (DataInputStream in = MapData.openStream(GamePaths.scenesFile)) {
            layer = new SceneLayer();
            in.readFully(new byte[MapData.layerOffsets[index]]);
            layer.typeId = in.readShort();
            layer.dataId = in.readShort();
            layer.flags = in.readInt();
            layer.rowCount = in.readShort();
            layer.frameCount = in.readShort();
            int[] idx = new int[(layer.frameCount + 1)];
            for (int i = 0; i < idx.length; i++) {
                idx[i] = in.readInt();
            }
            layer.frames = new short[layer.frameCount][];
            for (int j = 0; j < layer.frames.length; j++) {
                layer.frames[j] = new short[((idx[j + 1] - idx[j]) >> 1)];
                for (int k = 0; k < layer.frames[j].length; k++) {
                    layer.frames[j][k] = in.readShort();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layer;
    }

    public final void init() {
        this.stepToggle = false;
        // createdCount starts at the number of frame records, and the actor array has 480 slots
        // beyond them.
        GameCanvas.createdCount = this.frameCount;
        GameCanvas.actors = new Actor[(this.frameCount + 480)];
        // -1 in lastSlot and slot means unset; only a record whose cell has flag 8 sets slot.
        this.lastSlot = -1;
        this.slot = -1;
        // All three images are named from the scene id of the current chapter and level: suffixes
        // 1 and 2 for the two JPEG tiles and a leading 1 for the PNG overlay.
        this.groundTile = DrawHelper.loadJpgImage("sence" + SpawnTable.sceneIds[GameScreen.chapterIndex][GameScreen.levelIndex] + "1");
        this.skyTile = DrawHelper.loadJpgImage("sence" + SpawnTable.sceneIds[GameScreen.chapterIndex][GameScreen.levelIndex] + "2");
        this.overlay = DrawHelper.loadPngImage("1" + String.valueOf(SpawnTable.sceneIds[GameScreen.chapterIndex][GameScreen.levelIndex]));
        for (short i = (short) 0; i < this.frameCount; i = (short) (i + 1)) {
            // Element 0 of each record is a cell index into MapData, and the first matching branch
            // below decides how the record is used.
            short level = this.frames[i][0];
            // A flag-2 cell marks the record that gives scroll speed at element 16, an animation
            // tick at 20 and tile positions at 17 and 18.
            if (MapData.hasFlag(level, 2)) {
                GameCanvas.scrollSpeed = this.frames[i][16];
                GameCanvas.lastAnimTick = this.frames[i][20];
                if (this.groundTile != null) {
                    this.tileWidth = (short) this.groundTile.getWidth();
                    this.tileHeight = (short) this.groundTile.getHeight();
                }
                this.tileX = (byte) this.frames[i][17];
                this.tileY = (byte) this.frames[i][18];
                AmbientEffects.enable(this.index);
            } else if (MapData.hasFlag(level, 8)) {
                this.slot = (byte) this.frames[i][6];
            } else if ((this.frames[i][2] & 2) != 2) {
                String str = "produceActor():actorID=" + i + "'创建'标记为空";
            } else if (MapData.cellY[level] == 0) {
                this.spriteIdx = (byte) this.frames[i][1];
                this.frames[i][6] = GameCanvas.preloadIds[GameCanvas.playerShip.level];
                GameCanvas.playerShip.loadFromArray(this.frames[i]);
                GameCanvas.actors[i] = GameCanvas.playerShip;
                GameCanvas.playerShip.subtype = this.spriteIdx;
            }
        }
        // The raw records are dropped once used, so init works only once per load.
        this.frames = null;
        scrollPos = 0;
    }

    public final void draw(Graphics g) {
        boolean z = true;
        if (!GameCanvas.pauseMenuOpen && !GameCanvas.tutorialActive && !Player.gameOver) {
            // stepToggle flips every frame: false uses fastStep and becomes true, true uses
            // slowStep and becomes false; the inner checks read it before it changes, so z is just
            // its negation.
            if (!this.stepToggle) {
                scrollPos += fastStep;
                if (isScrolling) {
                    scrollBase += fastStep;
                }
                if (this.stepToggle) {
                    z = false;
                }
                this.stepToggle = z;
            } else {
                scrollPos += slowStep;
                if (isScrolling) {
                    scrollBase += slowStep;
                }
                if (this.stepToggle) {
                    z = false;
                }
                this.stepToggle = z;
            }
            // Wraps at 960, e.g. 959 plus 2 gives 1.
            if (scrollPos >= 960) {
                scrollPos -= 960;
            }
        }
        if (isScrolling) {
            // In isScrolling mode the wrapped position is replaced by scrollBase plus scrollY.
            scrollPos = scrollBase + scrollY;
            // scrollY is split into four ranges by these heights and 960; in each, drawRegion
            // copies a strip sized from scrollY and the overlay height with its top at scrollBase
            // minus the overlay height, and the full tiles are stacked from scrollPos.
            if (scrollY < this.skyTile.getHeight() - this.overlay.getHeight()) {
                g.drawRegion(this.skyTile, 0, (this.skyTile.getHeight() - this.overlay.getHeight()) - scrollY, this.groundTile.getWidth(), scrollY + this.overlay.getHeight(), 0, 270, scrollBase - this.overlay.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.groundTile, 270, scrollPos, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.skyTile, 270, this.groundTile.getHeight() + scrollPos, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.overlay, 270, scrollBase - this.overlay.getHeight(), Graphics.HCENTER | Graphics.TOP);
            } else if (scrollY < this.skyTile.getHeight()) {
                g.drawRegion(this.groundTile, 0, this.groundTile.getHeight() - (this.overlay.getHeight() - (this.skyTile.getHeight() - scrollY)), this.groundTile.getWidth(), this.overlay.getHeight() - (this.skyTile.getHeight() - scrollY), 0, 270, scrollBase - this.overlay.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.skyTile, 270, (scrollPos - 960) + this.groundTile.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.groundTile, 270, scrollPos, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.skyTile, 270, this.groundTile.getHeight() + scrollPos, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.overlay, 270, scrollBase - this.overlay.getHeight(), Graphics.HCENTER | Graphics.TOP);
            } else if (scrollY < 960 - this.overlay.getHeight()) {
                g.drawRegion(this.groundTile, 0, 960 - (this.overlay.getHeight() + scrollY), this.groundTile.getWidth(), (this.overlay.getHeight() + scrollY) - this.skyTile.getHeight(), 0, 270, scrollBase - this.overlay.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.skyTile, 270, (scrollPos - 960) + this.groundTile.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.groundTile, 270, scrollPos, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.overlay, 270, scrollBase - this.overlay.getHeight(), Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawRegion(this.skyTile, 0, this.overlay.getHeight() - (this.overlay.getHeight() - (960 - scrollY)), this.groundTile.getWidth(), this.overlay.getHeight() - (960 - scrollY), 0, 270, scrollBase - this.overlay.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.groundTile, 270, scrollPos - 960, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.skyTile, 270, (scrollPos - 960) + this.groundTile.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.groundTile, 270, scrollPos, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.overlay, 270, scrollBase - this.overlay.getHeight(), Graphics.HCENTER | Graphics.TOP);
            }
        } else if (scrollPos < this.skyTile.getHeight()) {
            g.drawImage(this.skyTile, 270, (scrollPos - 960) + this.groundTile.getHeight(), Graphics.HCENTER | Graphics.TOP);
            g.drawImage(this.groundTile, 270, scrollPos, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(this.skyTile, 270, this.groundTile.getHeight() + scrollPos, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawImage(this.groundTile, 270, scrollPos - 960, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(this.skyTile, 270, (scrollPos - 960) + this.groundTile.getHeight(), Graphics.HCENTER | Graphics.TOP);
            g.drawImage(this.groundTile, 270, scrollPos, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final boolean isActive() {
        return (this.flags & 1) != 0;
    }

    public final void release() {
        this.groundTile = null;
        this.owner = null;
        // body must be set before release, since it is used here without a check.
        this.body.releaseArrays();
        this.body = null;
        this.names = null;
        this.frames = null;
        // Turns off ambient effects that init may have enabled for this index.
        AmbientEffects.disable(this.index);
        this.image = null;
    }
}

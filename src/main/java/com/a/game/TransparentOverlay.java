/*
 * Full-screen actor that plays a one-shot animation from sprite 28 and loads two images into
 * static fields each time it is built. When the animation ends, tryFinish clears the big-skill
 * state, pauses enemy firing and flags the lower enemy kinds. drawAt tiles three copies
 * vertically.
 */
package com.a.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransparentOverlay extends Actor {
    public static Image transparentImage;
    public static Image transparentImageAlt;
    
    public TransparentOverlay() {
        this.spriteIndex = 28;
        this.animState = new byte[2];
        this.addFlags(FLAG_FROZEN);
        this.setState((byte)0);
        transparentImage = DrawHelper.loadPngImage("tupian/touming2");
        transparentImageAlt = DrawHelper.loadPngImage("tupian/touming3");
    }
    
    @Override
    public final boolean tryFinish() {
        // The shared state is cleared only once the animation has run out. Before that, the method
        // returns without side effects.
        if (this.isAnimDone()) {
            GameCanvas.bigSkillActive = false;
            Enemy.paused = true;
            Enemy.shotTimer = 0;
            Enemy.fireHeld = false;
            GameCanvas.skillEffect = null;

            for(int i = 0; i < GameCanvas.gameObjects.length; ++i) {
                // Only enemies whose type is at most KIND_11 get FLAG_EFFECT. Other objects and
                // other kinds are left unchanged.
                if (GameCanvas.gameObjects[i] instanceof Enemy && ((Enemy)GameCanvas.gameObjects[i]).getType() <= Enemy.KIND_11) {
                    GameCanvas.gameObjects[i].addFlags(FLAG_EFFECT);
                }
            }

            return true;
        }
        return true;
    }
    
    @Override
    public final void drawAt(Graphics g, int tx, int ty) {
        // Each copy is drawn 300 pixels below the previous one, covering 0 to 600 plus one frame
        // height.
        super.drawAt(g, tx, ty);
        super.drawAt(g, tx, ty + 300);
        super.drawAt(g, tx, ty + 600);
    }
}

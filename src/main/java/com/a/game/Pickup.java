/*
 * A visible actor using sprite 28 that starts in state 3 at frame 3. tryFinish returns true on
 * every call and hides the pickup once its animation reports done.
 */
package com.a.game;

import javax.microedition.lcdui.Graphics;

public final class Pickup extends Actor {
    public boolean collected;

    public Pickup() {
        super.spriteIndex = 28;
        super.animState = new byte[2];
        super.addFlags(FLAG_FROZEN);
        super.visible = true;
        this.collected = false;
        super.setState((byte)3);
        super.setFrame((short)3);
    }

    @Override
    public final void draw(Graphics graphics) {
        super.drawAt(graphics, super.x, super.y);
    }

    @Override
    public final boolean tryFinish() {
        if (super.isAnimDone()) {
            super.visible = false;
        }
        return true;
    }

}

/*
 * An actor that waits for its start animation to end, then travels in a straight line from its
 * spawn point to (270, 850). Its steps lengthen by 5 pixels after each move. On arrival it plays a
 * sound, hides itself and adds its coin value to GameScreen.coinGain. draw shows one, two or five
 * copies side by side, chosen by shape.
 */
package com.a.game;

import javax.microedition.lcdui.Graphics;

import com.game.sound.MusicManager;
import com.game.sound.SoundIds;

public final class Projectile extends Actor {
    /**
     * slope and intercept describe the line y = slope * x + intercept and are computed once, at
     * launch.
     */
    private double slope;
    private double intercept;
    private int coins;
    private int shape;
    private boolean launched;
    /**
     * This is the minimum distance a single call must move. It starts at 10 and grows by 5 after
     * each move, so the projectile speeds up.
     */
    private int stepSize;

    public Projectile(short sx, short sy, int coins, int shapeIdx) {
        super.visible = true;
        super.state = 0;
        this.onStateChange();
        super.x = sx;
        super.y = sy;
        this.coins = coins;
        this.shape = shapeIdx;
        this.launched = false;
        this.stepSize = 10;
        super.spriteIndex = 29;
        super.animState = new byte[2];
        super.addFlags(FLAG_FROZEN);
        super.setState((byte)0);
    }

    @Override
    public final void draw(Graphics graphics) {
        if (this.shape == 1) {
            this.drawAt(graphics, super.x, super.y);
            return;
        }
        if (this.shape == 2) {
            this.drawAt(graphics, super.x - 3, super.y);
            this.drawAt(graphics, super.x + 3, super.y);
            return;
        }
        // Any shape other than 1 or 2 draws five copies 6 pixels apart, spanning x - 12 to x + 12.
        this.drawAt(graphics, super.x - (short)12, super.y);
        this.drawAt(graphics, super.x - (short)6, super.y);
        this.drawAt(graphics, super.x, super.y);
        this.drawAt(graphics, super.x + (short)6, super.y);
        this.drawAt(graphics, super.x + (short)12, super.y);
    }

    @Override
    public final boolean tryFinish() {
        if (!super.visible) {
            return false;
        }
        if (!this.launched) {
            if (this.isAnimDone()) {
                this.launched = true;
                // straight line from the start point to the target at (270, 850)
                if (270 == super.x) {
                    this.slope = 0.0;
                } else {
                    this.slope = (double)(850 - super.y) / (270 - super.x);
                }
                this.intercept = 850.0 - this.slope * 270.0;
            }
            return true;
        }
        int curY = super.y;
        // Walks down 5 pixels at a time until the move is at least stepSize long. For a start at
        // (150, 250): slope is 600 / 120 = 5 and intercept is 850 - 1350 = -500. y 255 gives x 151
        // and a length of about 5.1, which is under 10. y 260 gives x 152 and about 10.2, so it
        // moves to (152, 260).
        do {
            curY += 5;
            curY = (short)curY;
            if (curY >= 850) {
                // Clamping keeps the target row from being overshot. A call that starts at 850
                // finds only zero-length moves there, so the loop ends.
                curY = 850;
            }
            short nextX = this.slope == 0.0 ? super.x : (short)((int)((curY - this.intercept) / this.slope));
            // The length of the move from (x, y) to (nextX, curY).
            double step = Math.sqrt(
                Math.abs(nextX - super.x) * Math.abs(nextX - super.x) +
                Math.abs(curY - super.y) * Math.abs(curY - super.y));
            if (step >= this.stepSize) {
                super.x = nextX;
                super.y = (short)curY;
                this.stepSize += 5;
                return true;
            }
        } while (curY < 850);
        // Reached only after y hits 850 with no step long enough, which marks arrival.
        MusicManager.soundManager.play(SoundIds.SOUND_14);
        super.visible = false;
        GameScreen.coinGain += this.coins;
        return true;
    }

    @Override
    public final void onStateChange() {
        // Adds the current state value as flags; the constructor calls this while state is 0.
        super.addFlags(super.state);
    }
}

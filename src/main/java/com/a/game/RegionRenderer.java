package com.a.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionRenderer {
    /**
     * Maps this code's rotation numbers to the platform transform constants; rotation must be 0 to
     * 7.
     */
    public static final int[] flipMap = {0, 6, 3, 5, 2, 1, 7, 4};

    public static final void drawRegion(Graphics g, Image src, int srcX, int srcY, int width, int height, int dstX, int dstY, int rotation) {
        // The anchor is TOP | LEFT, so dstX and dstY are the top-left corner.
        g.drawRegion(src, srcX, srcY, width, height, flipMap[rotation], dstX, dstY, Graphics.TOP | Graphics.LEFT);
    }
}

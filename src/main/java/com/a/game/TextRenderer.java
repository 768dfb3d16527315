/*
 * Wraps the small system font: its metrics are measured once at class load and kept as bytes.
 * drawText draws strings in a given color and handles vertical centering by shifting the text
 * itself.
 */
package com.a.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    /**
     * The width of one CJK glyph serves as the reference width, and its half is kept for
     * centering.
     */
    public static byte cjkWidth = (byte) font.stringWidth("字");
    public static byte fontHeight = (byte) font.getHeight();
    public static final byte halfCjkWidth = (byte)(cjkWidth >> 1);
    public static final byte halfFontHeight = (byte)(fontHeight >> 1);

    public static final byte charWidth(char c) {
        return (byte) font.charWidth(c);
    }

    public static final short stringWidth(String s) {
        return (short) font.stringWidth(s);
    }

    public static final void reset() {
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setColor(color);
        // MIDP drawString rejects VCENTER, so it is swapped for TOP and the text moved up by half
        // the font height. With y=100 and a height of 14, the text is drawn at 93.
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= halfFontHeight;
        }
        g.drawString(text, x, y, anchor);
    }
}

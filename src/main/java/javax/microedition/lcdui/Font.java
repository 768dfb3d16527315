package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font measured and drawn through an android Paint. Sizes are in pixels of the 540x960 game
 * screen.
 */
public final class Font {
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_LARGE = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Font(int style, int size) {
        // Only the low two style bits reach the typeface: normal, bold, italic or both.
        paint.setTypeface(Typeface.defaultFromStyle(style & 3));
        // Pixel sizes: SIZE_SMALL 20, SIZE_LARGE 28, any other size 24.
        paint.setTextSize(size == SIZE_SMALL ? 20 : size == SIZE_LARGE ? 28 : 24);
    }

    public static Font getFont(int face, int style, int size) {
        return new Font(style, size);
    }

    public int stringWidth(String str) {
        // Rounded up so a string never measures narrower than it draws.
        return (int) Math.ceil(paint.measureText(str));
    }

    public int charWidth(char ch) {
        return stringWidth(String.valueOf(ch));
    }

    public int getHeight() {
        // The paint's recommended line spacing, in whole pixels.
        return paint.getFontMetricsInt(null);
    }

    /** The Paint the runtime draws this font's text with. */
    public Paint getPaint() {
        return paint;
    }
}

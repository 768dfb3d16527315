package javax.microedition.lcdui;

/**
 * The runtime's drawing surface for a Displayable. Its concrete class is
 * com.yc.framework.plugin.midp.lcdui.GraphicsContext, which draws on an android.graphics.Canvas.
 * An anchor of 0 means TOP | LEFT.
 */
public abstract class Graphics {
    /**
     * Anchor bits are OR'd together; GraphicsContext checks HCENTER before RIGHT and VCENTER
     * before BOTTOM, so LEFT and TOP act the same as having no bit.
     */
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int SOLID = 0;

    public abstract void setColor(int rgb);

    public abstract int getColor();

    public abstract void setClip(int x, int y, int width, int height);

    public abstract void setStrokeStyle(int style);

    public abstract void drawLine(int x1, int y1, int x2, int y2);

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void drawString(String str, int x, int y, int anchor);

    public abstract void drawImage(Image img, int x, int y, int anchor);

    /** Draws a region of src turned by one of the eight MIDP transforms (0-7, as in Sprite.TRANS_*). */
    public abstract void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform,
                                    int xDest, int yDest, int anchor);
}

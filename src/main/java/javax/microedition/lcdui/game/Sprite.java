package javax.microedition.lcdui.game;

/** The transform constants the game passes to Graphics.drawRegion. */
public class Sprite {
    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT180 = 3;
    /**
     * These match rows of GraphicsContext's TRANSFORMS; 5 and 6 swap width and height.
     */
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;
}

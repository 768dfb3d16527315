package com.yc.framework.api;

/** A rectangle of the screen to redraw. */
public class ClipRect {
    /**
     * The fields are public, so a caller fills them in before passing the rectangle to drawFrame.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
}

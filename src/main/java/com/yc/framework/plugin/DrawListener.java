package com.yc.framework.plugin;

import android.graphics.Canvas;

/** Draws an overlay over each frame. */
public interface DrawListener {
    /**
     * Not called until a virtual device exists.
     */
    void draw(Canvas canvas);
}

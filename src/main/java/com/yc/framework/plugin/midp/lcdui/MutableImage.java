/*
 * Wraps a bitmap as an Image that reports itself mutable, which GraphicsContext checks before
 * casting to reach the bitmap.
 */
package com.yc.framework.plugin.midp.lcdui;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Image;

/** An Image that can be drawn into. */
public class MutableImage extends Image {
    public MutableImage(Bitmap bitmap) {
        super(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean isMutable() {
        return true;
    }
}

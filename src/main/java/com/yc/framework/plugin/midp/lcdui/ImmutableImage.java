package com.yc.framework.plugin.midp.lcdui;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Image;

/** An Image whose pixels are fixed once made. */
public class ImmutableImage extends Image {
    public ImmutableImage(Bitmap bitmap) {
        super(bitmap);
    }

    /**
     * Hands out the Bitmap the image holds, which GraphicsContext draws from.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean isMutable() {
        return false;
    }
}

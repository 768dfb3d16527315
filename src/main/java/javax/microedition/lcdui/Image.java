/*
 * Wraps an android Bitmap for the MIDP drawing code. createImage decodes an asset stream found
 * through GRAS, and createRGBImage builds a bitmap from an int array; both return an
 * ImmutableImage. Width and height are read from the shared bitmap field.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yc.framework.plugin.midp.lcdui.ImmutableImage;

import java.io.IOException;
import java.io.InputStream;

import yc.resource.GRAS;

/**
 * An image over an android Bitmap. The subclasses MutableImage and ImmutableImage hand the Bitmap
 * out through getBitmap().
 */
public abstract class Image {
    protected Bitmap bitmap;

    protected Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Reads the image from the app's assets ("/bin/a.png" is the asset "bin/a.png"). */
    public static Image createImage(String name) throws IOException {
        InputStream in = GRAS.getResourceAsStream(name);
        // A missing asset is reported as an IOException that carries the name.
        if (in == null) {
            throw new IOException(name);
        }
        try {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            // Data that cannot be decoded also throws. The finally closes the stream on both the
            // success path and the failure path.
            if (bmp == null) {
                throw new IOException(name);
            }
            return new ImmutableImage(bmp);
        } finally {
            in.close();
        }
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        int[] pixels = rgb;
        // Without processAlpha, each pixel is made opaque in a new array, so 0x00112233 becomes
        // 0xFF112233. In this case rgb must hold at least width*height entries, or the loop
        // throws.
        if (!processAlpha) {
            pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = rgb[i] | 0xFF000000;
            }
        }
        return new ImmutableImage(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public abstract boolean isMutable();
}

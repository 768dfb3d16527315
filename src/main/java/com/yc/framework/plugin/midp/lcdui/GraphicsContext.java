/*
 * Carries out MIDP drawing calls on an android Canvas. One Paint holds the current colour for
 * shapes, while text copies the font's paint and takes that colour. left and top turn a MIDP
 * anchor point into the top-left corner android draws from. Images are unwrapped to their bitmaps
 * by mutability, and drawRegion builds an affine matrix from TRANSFORMS so mirrored and turned
 * regions land inside their destination box.
 */
package com.yc.framework.plugin.midp.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The runtime's Graphics: draws on an android Canvas. The static canvas is the one being painted,
 * for code that draws on it directly.
 */
public class GraphicsContext extends Graphics {
    /**
     * Set by every constructor and used by all drawing methods, so each context draws on the
     * canvas of the last one built.
     */
    public static Canvas canvas;

    /** Source-to-destination matrices {a, b, c, d}: p = a*u + b*v, q = c*u + d*v, by transform. */
    private static final int[][] TRANSFORMS = {
        {1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, 1}, {-1, 0, 0, -1},
        {0, 1, 1, 0}, {0, -1, 1, 0}, {0, 1, -1, 0}, {0, -1, -1, 0},
    };

    private final Paint paint = new Paint();
    private final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    private int color;
    /**
     * Save count taken before any clip; setClip restores to it and saves again, so a new clip
     * replaces the last one instead of narrowing it.
     */
    private int clipSave;

    public GraphicsContext(Canvas c) {
        canvas = c;
        clipSave = c.save();
        setColor(0);
    }

    private static int left(int x, int w, int anchor) {
        // HCENTER wins over RIGHT: with x 100 and w 40 this gives 80 when centred, 60 when
        // right-anchored and 100 otherwise.
        return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
    }

    private static int top(int y, int h, int anchor) {
        return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
    }

    private static Bitmap bitmapOf(Image img) {
        return img.isMutable() ? ((MutableImage) img).getBitmap() : ((ImmutableImage) img).getBitmap();
    }

    @Override
    public void setColor(int rgb) {
        // Alpha is dropped, so 0x80FF0000 reads back as 0xFF0000 and always paints opaque.
        color = rgb & 0xFFFFFF;
        paint.setColor(0xFF000000 | color);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        canvas.restoreToCount(clipSave);
        clipSave = canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    @Override
    public void setStrokeStyle(int style) {
        // The game sets only SOLID, which is how the paint draws lines.
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, paint);
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, paint);
    }

    @Override
    public void drawString(String str, int x, int y, int anchor) {
        Paint p = new Paint(font.getPaint());
        p.setColor(paint.getColor());
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        int w = (int) p.measureText(str);
        // A TOP anchor subtracts the negative ascent so the glyph tops sit at y; BOTTOM puts the
        // descent line at y.
        int baseline = (anchor & BOTTOM) != 0 ? y - fm.descent : y - fm.ascent;
        canvas.drawText(str, left(x, w, anchor), baseline, p);
    }

    @Override
    public void drawImage(Image img, int x, int y, int anchor) {
        canvas.drawBitmap(bitmapOf(img), left(x, img.getWidth(), anchor), top(y, img.getHeight(), anchor), null);
    }

    @Override
    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform,
                           int xDest, int yDest, int anchor) {
        int[] t = TRANSFORMS[transform];
        // Transforms 4-7 turn the region by a quarter, so its width and height swap.
        int dw = transform >= 4 ? height : width;
        int dh = transform >= 4 ? width : height;
        Matrix m = new Matrix();
        // The third column shifts any row with a negative term back into the box. For transform 5,
        // p = -v + dw with dw = height, so v from 0 to height maps to p from height down to 0.
        m.setValues(new float[] {
            t[0], t[1], t[0] < 0 || t[1] < 0 ? dw : 0,
            t[2], t[3], t[2] < 0 || t[3] < 0 ? dh : 0,
            0, 0, 1});
        canvas.save();
        // Translating first and concatenating after applies the matrix in region space, then moves
        // the anchored box into place; restore drops both.
        canvas.translate(left(xDest, dw, anchor), top(yDest, dh, anchor));
        canvas.concat(m);
        canvas.drawBitmap(bitmapOf(src), new Rect(xSrc, ySrc, xSrc + width, ySrc + height),
                new Rect(0, 0, width, height), null);
        canvas.restore();
    }
}

package com.a.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A table of module rectangles over one image, read from /bin/split/<id>.am: the image name (UTF,
 * loaded as "/bin/" + name + ".png"), a short module count, then x, y, w, h shorts per module.
 */
public final class Mesh {
    private Image image;
    private short[] rects;

    public static Mesh load(DataInputStream in) throws Exception {
        Mesh mesh = new Mesh();
        mesh.image = DrawHelper.loadPngImage(in.readUTF());
        // Four shorts per module, so module n is rects[4n] to rects[4n+3]; a count of 3 reads 12
        // shorts. A negative count throws NegativeArraySizeException.
        mesh.rects = new short[in.readShort() * 4];
        for (int i = 0; i < mesh.rects.length; i++) {
            mesh.rects[i] = in.readShort();
        }
        return mesh;
    }

    /**
     * There is no bounds check, so an id at or past the module count throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getModuleWidth(int moduleId) {
        return rects[moduleId * 4 + 2];
    }

    public int getModuleHeight(int moduleId) {
        return rects[moduleId * 4 + 3];
    }

    /**
     * Draws the module with its top-left corner at x, y; transform is the engine's 0 to 7 code.
     */
    public void drawModule(Graphics g, int moduleId, int x, int y, int transform) {
        // The source rectangle is passed as x, y, w, h, in that order.
        RegionRenderer.drawRegion(g, image, rects[moduleId * 4], rects[moduleId * 4 + 1],
                rects[moduleId * 4 + 2], rects[moduleId * 4 + 3], x, y, transform);
    }
}

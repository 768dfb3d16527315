/*
 * Holds one layer's raw and decoded arrays, plus a cached image, a Graphics and flags that are
 * static and so shared by every instance. releaseArrays drops all eleven per-instance array
 * references but keeps kind, subKind and count. releaseGraphics drops only the shared image and
 * Graphics.
 */
package com.a.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LayerData {
    public byte kind;
    public byte subKind;
    public short count;
    public byte[] frames;
    public byte[] palette;
    public byte[] indices;
    private static Image cachedImage;
    private static boolean loaded = false;
    private static Graphics cachedGraphics;
    private static boolean ready;
    protected byte[] decodedFrames;
    protected byte[] rowData;
    protected short[] offsets;
    protected short[][] tileRows;
    protected byte[] tileMasks;
    protected short[] sizes;
    protected short[][] tileSizes;
    protected byte[] masks;

    public static void markReady() {
        LayerData.ready = true;
    }

    public static void releaseGraphics() {
        LayerData.cachedGraphics = null;
        LayerData.cachedImage = null;
    }

    public final void releaseArrays() {
        this.frames = null;
        this.palette = null;
        this.indices = null;
        this.decodedFrames = null;
        this.rowData = null;
        this.offsets = null;
        this.tileRows = null;
        this.masks = null;
        this.tileMasks = null;
        this.sizes = null;
        this.tileSizes = null;
        // Nulling the fields lets the arrays be collected once nothing else refers to them;
        // System.gc only requests a collection.
        System.gc();
    }
}

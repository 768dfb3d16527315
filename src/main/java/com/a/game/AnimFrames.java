/*
 * Holds per-actor animation state built by create from the loader's sprite rectangle table for a
 * type: one x and one y slot per rectangle entry, a frame count and a link to the owning actor,
 * which release drops.
 */
package com.a.game;

public final class AnimFrames {
    public static final short[][] FRAME_TEMPLATES = new short[][]{new short[]{0, 0, 0, 1, 2, 1, 2, 1, 2}, new short[]{3, 3, 3, 4, 5, 4, 5, 4, 5}};
    public short frameCount;
    public int tick = 0;
    public short index;
    public short mode;
    private byte[] buffer;
    private Actor owner;
    public short[] xs;
    public short[] ys;

    public static final AnimFrames create(int type, Actor owner) {
        AnimFrames anim = new AnimFrames();
        anim.owner = owner;
        anim.xs = new short[AnimationLoader.spriteRects[type].length];
        anim.ys = new short[AnimationLoader.spriteRects[type].length];
        // The frame count is entry [0][3] of the type's table, so that table needs at least one
        // entry with four or more values.
        anim.frameCount = AnimationLoader.spriteRects[type][0][3];
        anim.index = (short) type;
        anim.buffer = new byte[2];
        return anim;
    }

    public final void release() {
        this.owner = null;
        this.xs = null;
        this.buffer = null;
    }
}

/*
 * One slot entry with label, code, kind and value, plus a 15-entry levels array that starts filled
 * with -1; slots and count are static and shared.
 */
package com.a.game;

public final class Slot {
    public String label;
    public String code;
    public byte[] levels;
    public byte kind;
    public static short count;
    public short value;
    public static Slot[] slots;

    public Slot() {
        this.levels = new byte[15];
        this.value = 0;
        int i = 0;
        while (i < 15) {
            this.levels[i] = -1;
            i++;
        }
    }

}

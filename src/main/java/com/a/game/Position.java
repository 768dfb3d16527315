/*
 * Plain holder for a float x/y pair and a short coordinate array.
 */
package com.a.game;

public final class Position {
    float posX;
    float posY;
    public short[] coords;
}

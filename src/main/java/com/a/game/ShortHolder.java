/*
 * Mutable wrapper around a single short, starting at 0.
 */
package com.a.game;

public final class ShortHolder {
    public short value = 0;
}

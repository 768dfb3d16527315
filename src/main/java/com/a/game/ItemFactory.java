/*
 * Builds a new ShortHolder carrying the given short on every call.
 */
package com.a.game;

public final class ItemFactory {
    public static final ShortHolder create(short val) {
        ShortHolder holder = new ShortHolder();
        holder.value = val;
        return holder;
    }
}

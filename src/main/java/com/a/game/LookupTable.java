/*
 * Holds shared constant tables as static fields of an interface, so any class can read them
 * without an instance. They are three four-entry byte orderings, each a permutation of 0 to 3, a
 * ten-row table with nine shorts per row, and a two-row table whose rows hold a single 0 and a
 * single 1.
 */
package com.a.game;

public interface LookupTable {
	public static final byte[] orderA = new byte[] { 1, 0, 3, 2 };

	public static final byte[] orderB = new byte[] { 3, 2, 0, 1 };

	public static final byte[] orderC = new byte[] { 2, 3, 1, 0 };

	public static final short[][] spawnTable = new short[][] {
		new short[] {0, 0, 0, 1, 2, 1, 2, 1, 2},
		new short[] {6, 6, 6, 6, 6, 6, 6, 6, 6},
		new short[] {0, 0, 0, 1, 2, 1, 2, 1, 2},
		new short[] {3, 3, 3, 4, 5, 31, 32, 33, 34},
		new short[] {3, 3, 3, 4, 5, 4, 5, 4, 5},
		new short[] {0, 0, 0, 1, 2, 1, 2, 1, 2},
		new short[] {31, 31, 31, 31, 31, 31, 31, 31, 31},
		new short[] {32, 32, 32, 32, 32, 32, 32, 32, 32},
		new short[] {33, 33, 33, 33, 33, 33, 33, 33, 33},
		new short[] {34, 34, 34, 34, 34, 34, 34, 34, 34}
	};

	public static final short[][] emptyTable = new short[][] {
			new short[1],
			new short[] {
					1 }
	};
}

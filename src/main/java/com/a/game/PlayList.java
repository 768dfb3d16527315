/*
 * Keeps a fixed-size set of slots, each holding five shorts of playback parameters and a paired
 * two-byte data array. addEntry takes the lowest free slot and returns its index; removeAt and
 * clear null the slots again. Callers must assign slots and slotData before any call, with
 * slotData at least as long as slots.
 */
package com.a.game;

public final class PlayList {
	public short[][] slots = null;
	public byte[][] slotData = null;

	public final byte addEntry(short animId, short loopCount, short frameLimit,
			short speed, short startFrame) {
		byte index = 0;

		while (index < this.slots.length) {
			if (this.slots[index] != null) {
				index++;
				continue;
			}

			this.slots[index] = new short[5];

			this.slotData[index] = new byte[2];
			this.slots[index][0] = animId;
			this.slots[index][1] = loopCount;
			this.slots[index][2] = frameLimit;
			this.slots[index][3] = speed;
			this.slots[index][4] = startFrame;
			return index;
		}

		// Reached only when every slot is non-null, and the caller then gets -1 instead of an
		// index.
		Log.error("AniPlayer >> playList \u5df2\u6ee1!");
		index = -1;
		return index;
	}

	public final void clear() {
		for (byte i = 0; i < this.slots.length; i = (byte) (i + 1)) {
			this.slots[i] = null;
			this.slotData[i] = null;
		}
	}

	public final void removeAt(int index) {
		if (index >= 0 && index < this.slots.length) {
			this.slots[index] = null;
			this.slotData[index] = null;
		}
	}
}

/*
 * Actor whose per-tick behaviour depends on its group. Group 100 calls requestTarget. Group 104
 * copies four extra shorts from its state block into bonus and steps the global scroll speed
 * toward bonus[0]. tryFinish returns true for every group.
 */
package com.a.game;

public final class Trigger extends Actor {
	public boolean triggered = false;

	@Override
	public final void loadFromArray(short[] stateBlock) {
		super.loadFromArray(stateBlock);
		switch (this.group) {
		case 104:
			this.bonus = new short[4];
			// Reads stateBlock indices 15 to 18, so group-104 blocks need at least 19 entries.
			System.arraycopy(stateBlock, 15, this.bonus, 0, 4);
			break;
		}
	}

	@Override
	public final boolean tryFinish() {
		switch (this.group) {
		case 100:
			requestTarget();
			break;
		case 104:
			// step the scroll speed toward bonus[0]
			if (GameCanvas.scrollSpeed == this.bonus[0]) {
				// updateFlags runs only on calls where the speed already equals the target.
				updateFlags();
			} else if (GameCanvas.scrollSpeed < this.bonus[0]) {
				// bonus[1] is the step size per call, stopping at bonus[0]; zero means a step of 1.
				if (this.bonus[1] != 0) {
					GameCanvas.scrollSpeed = Math.min(GameCanvas.scrollSpeed + this.bonus[1], this.bonus[0]);
				} else {
					GameCanvas.scrollSpeed++;
				}
			} else if (this.bonus[1] != 0) {
				GameCanvas.scrollSpeed = Math.max(GameCanvas.scrollSpeed - this.bonus[1], this.bonus[0]);
			} else {
				GameCanvas.scrollSpeed--;
			}
			// A nonzero bonus[3] also sets SceneLayer.fastStep on every group-104 call.
			if (this.bonus[3] != 0) {
				SceneLayer.fastStep = this.bonus[3];
			}
		}
		return true;
	}
}

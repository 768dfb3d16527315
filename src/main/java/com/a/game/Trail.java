/*
 * Moves every point of a trail 10 upward per call, and moves the head index on by 5 while it is
 * more than 10 from the end. Each call rebuilds the head point's 10-by-10 box from its position.
 * When that box leaves the view area, extended by 640 at its second bound, the trail clears its
 * entry in the shared pool and resets head to 0.
 */
package com.a.game;

public final class Trail {
	public int head;
	Position[] points;
	public int poolIndex;
	public static Trail[] pool = new Trail[300];

	public final void advance() {
		int i = 0;
		if (this.head < this.points.length - 10) {
			this.head += 5;
		}
		while (i < this.points.length) {
			Position point = this.points[i];
			point.posY -= 10.0f;
			i++;
		}
		this.points[this.head].coords = new short[] {
				(short) this.points[this.head].posX,
				(short) this.points[this.head].posY,
				(short) (this.points[this.head].posX + 10.0f),
				(short) (this.points[this.head].posY + 10.0f) };

		if (!DrawHelper.intersectsIntRect(this.points[this.head].coords,
				new int[] { GameCanvas.viewBounds[0],
						GameCanvas.viewBounds[1] - 640,
						GameCanvas.viewBounds[2], GameCanvas.viewBounds[3] })) {

			pool[this.poolIndex] = null;
			this.head = 0;
		}
	}

}

package com.a.game;

import com.game.sound.MusicManager;
import com.game.sound.SoundIds;

public final class Monster extends Actor {

	@Override
	public final void markSpecial() {
		short[] values = stats2;
		this.addFlags(4096);
	}

	@Override
	public final void loadFromArray(short[] record) {
		super.loadFromArray(record);
		stats2 = new short[20];
		// The record carries the twenty monster values starting at index 15, so it must hold at
		// least 35 shorts or the copy throws.
		System.arraycopy(record, 15, stats2, 0, 20);
		step = 0;
		// Speed for the first leg comes from slot 6; slots 7 to 9 hold the speeds of later legs,
		// slot 9 doubling as the repeat counter.
		speed2 = stats2[6];
		addFlags(1024);
		baseLevel = stats2[10];
		level = stats2[11];
		dx = MapData.chunks[spriteIndex].getOriginX();
		dy = MapData.chunks[spriteIndex].getOriginY();
		cooldown = 5;
	}

	@Override
	public final boolean tryFinish() {
		performAction();
		if (super.tryFinish()) {
			updateBounds();
		} else if (stats2[2] >= 0 && World.actors[stats2[2]].stats[0] <= 0
				&& state != 1) {
			this.setState((byte) 1);
			World.statH++;
		} else {
			if (stats2[3] == 0)
				y += World.scrollSpeed;
			if (!hasFlag(1024)
					|| !advancePath(true)) {
			} else {
				// skip path legs whose speed is negative
				while (step < 3 && stats2[++step + 6] < 0)
					;
				if (step < 3) {
					// When slot 9 is nonzero, reaching leg 2 rewinds to leg 1 and decrements it,
					// so a value of 2 plays the middle legs two extra times.
					if (stats2[9] != 0 && step == 2) {
						// repeat counter: go back to the second leg
						stats2[9]--;
						step = 1;
						speed2 = stats2[7];
						advancePath(true);
					} else {
						speed2 = stats2[step + 6];
					}
				} else {
					// All legs are used up, so path following stops for good.
					removeFlags(1024);
					updateFlags();
				}
			}
			updateBounds();
			if (hasTerrain(1) && collidesWith(World.playerShip)) {
				adjustHp(-50);
				// With the power-up active the monster takes its 50 damage but the player takes
				// none.
				if (Player.powerUp)
					return true;
				if (GameScreen.coinLimit < 0)
					GameScreen.coinLimit = 0;
				World.playerShip
						.adjustHp(-((World.playerShip.stats[1] / 8) + 2));
				Player.showShieldFx = true;
			}
			if (Player.rushing && stats[0] > 0) {
				if (Player.inRange(x - World.scrollX, y - World.scrollY)
						&& hasTerrain(1))
					adjustHp(-5);
			}
		}
		return true;
	}

	@Override
	public final void onStateChange() {
		addFlags(stateFlags[state][0]);
		if (canAct())
			getFrameType();
	}

	@Override
	public final void tickAction() {
		if (canAct() && getFrameType() == 3) {
			getFrameParam();
			MusicManager.soundManager.play(SoundIds.ENEMY_DEATH);
		}
		if (ticks > 0 && isAnimDone()) {
			World.statI += stats[11];
			World.playerShip.level2 += stats[11];
			// spawn drops; stop at the first one that cannot be created
			drops: {
				// Roughly a 29% chance per death, since randomByte(100) must exceed 70.
				if (DrawHelper.randomByte(100) > 70) {
					Actor drop = World.createActor(World.currentStage.actorKind, x, y);
					// A failed create ends all drops, including the ones below.
					if (drop == null)
						break drops;
					drop.addFlags(16);
					drop.addFlags(8);
					drop.stats2[1] = stats2[5];
					drop.stats2[0] = 0;
					drop.speed2 = 0;
					if (stats2[11] == 2) {
						drop.setFrame((short) 2);
						drop.stats2[1] = 20;
					} else {
						drop.setFrame((short) 0);
						drop.stats2[1] = 5;
					}
				}
				if (stats2[5] >= 0) {
					Actor drop = World.createActor(World.currentStage.actorKind, x, y);
					if (drop == null)
						break drops;
					drop.addFlags(16);
					drop.addFlags(8);
					drop.stats2[1] = stats2[5];
					drop.stats2[0] = 0;
					drop.speed2 = 0;
					drop.setFrame(stats2[5]);
					if (stats2[5] == 2)
						drop.stats2[1] = 20;
					else
						drop.stats2[1] = 5;
				}
				// Values 22 and 24 in slot 4 never produce a drop here.
				if (stats2[4] >= 0 && stats2[4] != 22 && stats2[4] != 24) {
					Actor drop = World.createActor(World.currentStage.actorKind, x, y);
					if (drop != null) {
						drop.addFlags(16);
						drop.addFlags(8);
						drop.stats2[2] = stats2[4];
						drop.stats2[0] = 1;
						drop.speed2 = 0;
						drop.setFrame(stats2[4]);
					}
				}
			}
			updateFlags();
		}
	}
}

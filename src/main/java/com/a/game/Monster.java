/*
 * Runs an enemy actor whose behaviour comes from twenty shorts that loadFromArray copies into
 * bonus. Each tick, tryFinish lets the base class handle the actor, or kills it when the actor
 * linked through bonus[2] has no hp left, or else moves it along up to three path legs and applies
 * collision damage. Once the death animation ends, tickAction awards points and spawns pickups.
 */
package com.a.game;

import com.game.sound.MusicManager;
import com.game.sound.SoundIds;

public final class Monster extends Actor {
	private byte step;

	@Override
	public final void markSpecial() {
		short[] values = bonus;
		this.addFlags(FLAG_COLLIDING);
	}

	@Override
	public final void loadFromArray(short[] record) {
		super.loadFromArray(record);
		bonus = new short[20];
		// The record must hold at least 35 entries, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(record, 15, bonus, 0, 20);
		step = 0;
		// The path of the first leg comes from slot 6; slots 7 to 9 hold the paths of later legs,
		// slot 9 doubling as the repeat counter.
		pathIndex = bonus[6];
		// Flag 1024 keeps path legs advancing; tryFinish clears it once no leg is left.
		addFlags(1024);
		baseLevel = bonus[10];
		level = bonus[11];
		ammo = MapData.chunks[spriteIndex].getOriginX();
		weight = MapData.chunks[spriteIndex].getOriginY();
		cooldown = 5;
	}

	@Override
	public final boolean tryFinish() {
		performAction();
		if (super.tryFinish()) {
			updateBounds();
		} else if (bonus[2] >= 0 && GameCanvas.actors[bonus[2]].stats[0] <= 0
				&& state != 1) {
			// The state check counts each death once, even though the linked actor stays dead on
			// later ticks.
			this.setState((byte) 1);
			GameCanvas.actorDeaths++;
		} else {
			if (bonus[3] == 0)
				y += GameCanvas.scrollSpeed;
			// The pre-increment means the legs are read from bonus[7], bonus[8] and bonus[9]; from
			// step 1 with bonus[8] = -1, step lands on 3 and path following ends.
			if (!hasFlag(1024)
					|| !advancePath(true)) {
			} else {
				// skip path legs whose path is negative
				while (step < 3 && bonus[++step + 6] < 0)
					;
				if (step < 3) {
					// With bonus[9] at 2, leg two runs twice more through bonus[7] before bonus[8]
					// is used.
					if (bonus[9] != 0 && step == 2) {
						// repeat counter: go back to the second leg
						bonus[9]--;
						step = 1;
						pathIndex = bonus[7];
						advancePath(true);
					} else {
						pathIndex = bonus[step + 6];
					}
				} else {
					removeFlags(1024);
					updateFlags();
				}
			}
			updateBounds();
			// Player damage is stats[1]/8 + 2, so a ship with 1000 max hp loses 127; while powerUp
			// is set the player takes none.
			if (hasTerrain(1) && collidesWith(GameCanvas.playerShip)) {
				adjustHp(-50);
				if (Player.powerUp)
					return true;
				if (GameScreen.coinLimit < 0)
					GameScreen.coinLimit = 0;
				GameCanvas.playerShip
						.adjustHp(-((GameCanvas.playerShip.stats[1] / 8) + 2));
				Player.showShieldFx = true;
			}
			// While the player rushes, each monster inside the sweep loses 5 hp per tick.
			if (Player.rushing && stats[0] > 0) {
				if (Player.inRange(x - GameCanvas.scrollX, y - GameCanvas.scrollY)
						&& hasTerrain(1))
					adjustHp(-5);
			}
		}
		return true;
	}

	@Override
	public final void onStateChange() {
		addFlags(emptyTable[state][0]);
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
			GameCanvas.monsterPoints += stats[11];
			GameCanvas.playerShip.points += stats[11];
			// spawn drops; stop at the first one that cannot be created
			drops: {
				// The labeled block means a failed createActor in the first two drops also skips
				// every drop after it.
				if (DrawHelper.randomByte(100) > 70) {
					Actor drop = GameCanvas.createActor(GameCanvas.currentStage.owner, x, y);
					if (drop == null)
						break drops;
					drop.addFlags(FLAG_FROZEN);
					drop.addFlags(FLAG_HIT);
					drop.bonus[1] = bonus[5];
					drop.bonus[0] = 0;
					drop.pathIndex = 0;
					// The frame choice overwrites the bonus[1] copied two lines up.
					if (bonus[11] == 2) {
						drop.setFrame((short) 2);
						drop.bonus[1] = 20;
					} else {
						drop.setFrame((short) 0);
						drop.bonus[1] = 5;
					}
				}
				if (bonus[5] >= 0) {
					Actor drop = GameCanvas.createActor(GameCanvas.currentStage.owner, x, y);
					if (drop == null)
						break drops;
					drop.addFlags(FLAG_FROZEN);
					drop.addFlags(FLAG_HIT);
					drop.bonus[1] = bonus[5];
					drop.bonus[0] = 0;
					drop.pathIndex = 0;
					drop.setFrame(bonus[5]);
					if (bonus[5] == 2)
						drop.bonus[1] = 20;
					else
						drop.bonus[1] = 5;
				}
				// Values 22 and 24 in bonus[4] never spawn this drop.
				if (bonus[4] >= 0 && bonus[4] != 22 && bonus[4] != 24) {
					Actor drop = GameCanvas.createActor(GameCanvas.currentStage.owner, x, y);
					if (drop != null) {
						drop.addFlags(FLAG_FROZEN);
						drop.addFlags(FLAG_HIT);
						drop.bonus[2] = bonus[4];
						drop.bonus[0] = 1;
						drop.pathIndex = 0;
						drop.setFrame(bonus[4]);
					}
				}
			}
			updateFlags();
		}
	}
}

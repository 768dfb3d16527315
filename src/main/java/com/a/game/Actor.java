/*
 * Actor holds one game entity's position, bounds, flags, stats, animation cursor and path
 * progress. It is built from a data row through initFrom (loadFromArray, then resetStats, then
 * PathData.register) or copied from a template through spawnAt. Stats come from computeStats,
 * which evaluates a per-row cubic of the level, and slots 0 and 1 act as current and maximum HP.
 * Each frame, advanceAnim moves the sprite animation, performAction fires events tied to the
 * current frame, advancePath steps along a path and drawAt paints the sprite with an optional
 * overlay from chunk 28. Enemy.paused and Enemy.fireHeld are static state shared with drawing and
 * flag handling.
 */
package com.a.game;

import com.game.sound.MusicManager;
import com.game.sound.SoundIds;
import javax.microedition.lcdui.Graphics;

public class Actor implements LookupTable {
	/**
	 * Bits of the short flags word, combined only through addFlags, removeFlags and hasFlag; every
	 * listed value is below bit 15, so the short casts keep it.
	 */
	public static final int FLAG_HIT = 8;
	public static final int FLAG_FROZEN = 16;
	public static final int FLAG_JUST_HIT = 64;
	public static final int FLAG_TRIGGERED = 128;
	public static final int FLAG_EFFECT = 512;
	public static final int FLAG_INVINCIBLE = 2048;
	public static final int FLAG_COLLIDING = 4096;
	public static byte shared;

	/**
	 * Twelve values from computeStats; adjustHp and clampHp treat slot 0 as current HP and slot 1
	 * as its cap, and performAction case 9 reads slot 3.
	 */
	public short[] stats;
	public short type;
	public short subtype;
	public short group;
	public short spriteIndex;
	public short targetId;
	public short phase;
	public short flags;
	/**
	 * resetStats passes this as the level argument of computeStats, while the level field below is
	 * passed as the row (type) argument.
	 */
	public short baseLevel = 1;
	public short x;
	public short y;
	public short startX;
	public short startY;
	public short speed;
	public short level;
	public short ammo;
	public short weight;
	public short delay;
	/**
	 * setState resets this to -1 and advanceAnim raises it, so isAnimDone needs at least two
	 * advances after a state change.
	 */
	public short ticks = -1;
	public short shift;
	public short pad;
	public byte terrainFlags;
	public byte[] effectA = new byte[2];
	public byte[] effectB = new byte[2];
	public short[] rectOffsets;
	public short[] bounds;
	public int cooldown;
	/**
	 * Negative means no path; advancePath sets -3 after a path finishes when stats[1] is positive.
	 */
	public short pathIndex = -1;
	public short segmentIndex;
	public short repeatIndex;
	/**
	 * Starts at 1, so the first x,y pair of every offset table is never applied as a step.
	 */
	public short stepIndex = 1;
	public short deltaX;
	public short deltaY;
	/**
	 * animState and bounds are only allocated when spriteIndex is positive; the frame and box
	 * methods read them without checks.
	 */
	public byte[] animState;
	public boolean enabled;
	public boolean visible;
	public byte buffer[];
	public int counter;
	public short frame;
	public short bonus[];
	public byte index;
	public byte prevState;
	public byte state;

	/**
	 * requestTarget runs first on every call; the result is true only in state 1, which runs
	 * tickAction.
	 */
	public boolean tryFinish() {
		boolean result;
		requestTarget();
		switch (state) {
		case 1:
			tickAction();
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Zeroing level changes which coefficient row the next resetStats uses.
	 */
	public void tickAction() {
		level = 0;
		if (ticks > 0 && isAnimDone()) {
			updateFlags();
		}
	}

	public final void tickCooldown() {
		if (cooldown > 0) {
			cooldown--;
		} else {
			cooldown = 0;
		}
	}

	public void markSpecial() {
		addFlags(FLAG_COLLIDING);
	}

	/**
	 * The onStateChange hook runs after prevState, state and ticks are already updated.
	 */
	public final void setState(byte state) {
		prevState = this.state;
		this.state = state;
		ticks = -1;
		onStateChange();
	}

	public void onStateChange() {
	}

	/**
	 * A zero delta takes the healing branch and changes nothing. Example with stats {5, 10}: delta
	 * -7 gives -2, clamped to 0; delta +8 gives 13, clamped to 10.
	 */
	public void adjustHp(int delta) {
		if (delta < 0) {
			stats[0] += delta;
			if (stats[0] <= 0) {
				stats[0] = 0;
				// Reaching zero HP enters state 1, which tryFinish handles, and counts once in
				// GameCanvas.actorDeaths on every lethal hit that brings HP to zero or below.
				setState((byte) 1);
				GameCanvas.actorDeaths++;
			}
		} else {
			stats[0] += delta;
			if (stats[0] > stats[1]) {
				stats[0] = stats[1];
			}
		}
	}

	public void draw(final Graphics g) {
		drawAt(g, x, y);
	}

	/**
	 * With FLAG_EFFECT set, overlay frame 2 on effectB plays until advanceFrame brings effectB
	 * back to 0,0, then the flag clears. When Enemy.fireHeld is set, that finish also unpauses
	 * enemies and drops both overlay images. Otherwise frame 2 plays only with FLAG_JUST_HIT, and
	 * frame 1 on effectA loops without ever clearing the flag.
	 */
	public void drawAt(final Graphics g, int x, int y) {
		if (!hasFlag(FLAG_EFFECT)) {
			MapData.chunks[spriteIndex].drawFrame(g, frame, animState[0], x, y, false);
		} else if (!Enemy.fireHeld) {
			if (!hasFlag(FLAG_JUST_HIT)) {
				MapData.chunks[spriteIndex].drawFrame(g, frame, animState[0], x, y, false);
				MapData.chunks[28].drawFrame(g, 1, effectA[0], x, y, false);
				MapData.chunks[28].advanceFrame((short) 1, effectA);
			} else {
				MapData.chunks[spriteIndex].drawFrame(g, frame, animState[0], x, y, false);
				MapData.chunks[28].drawFrame(g, 2, effectB[0], x, y, false);
				MapData.chunks[28].advanceFrame((short) 2, effectB);
				if (effectB[0] == 0 && effectB[1] == 0) {
					removeFlags(FLAG_EFFECT);
				}
			}
		} else {
			MapData.chunks[spriteIndex].drawFrame(g, frame, animState[0], x, y, false);
			MapData.chunks[28].drawFrame(g, 2, effectB[0], x, y, false);
			MapData.chunks[28].advanceFrame((short) 2, effectB);
			if (effectB[0] == 0 && effectB[1] == 0) {
				Enemy.paused = false;
				TransparentOverlay.transparentImage = null;
				TransparentOverlay.transparentImageAlt = null;
				removeFlags(FLAG_EFFECT);
			}
		}
	}

	public final void setPosition(short x, short y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Row layout: 0 group, 1 subtype, 2 flags, 4 level, 5 targetId, 6 sprite, 7 frame, 8 and 9
	 * start position, 10 to 13 rectOffsets; slot 3 is not read here. phase and terrainFlags come
	 * from MapData tables indexed by group.
	 */
	public void loadFromArray(short data[]) {
		group = data[0];
		subtype = data[1];
		spriteIndex = data[6];
		phase = MapData.cellY[group];
		frame = data[7];
		targetId = data[5];
		flags = data[2];
		terrainFlags = MapData.cellFlags[group];
		x = startX = data[8];
		y = startY = data[9];
		level = data[4];
		rectOffsets = new short[4];
		rectOffsets[0] = data[10];
		rectOffsets[1] = data[11];
		rectOffsets[2] = data[12];
		rectOffsets[3] = data[13];
		if (spriteIndex > 0) {
			animState = new byte[2];
			bounds = new short[4];
			updateBounds();
		}
	}

	/**
	 * Inclusive box test on bounds laid out as left, top, right, bottom, so touching edges count.
	 * Example: this left is 100 and the other's right is 60, which fails normally but passes
	 * widened, since 60 + 50 is at least 100.
	 */
	public final boolean collidesWith(final Actor other) {
		// the player gets a wider hit margin while cooldown slot 6 is active
		if (other instanceof Player && Player.cooldowns[6] > 0) {
			if (bounds[0] <= other.bounds[2] + 50 && other.bounds[0] - 50 <= bounds[2]
					&& bounds[1] <= other.bounds[3] + 50 && other.bounds[1] - 50 <= bounds[3]) {
				return true;
			}
			return false;
		} else {
			if (bounds[0] <= other.bounds[2] && other.bounds[0] <= bounds[2] && bounds[1] <= other.bounds[3]
					&& other.bounds[1] <= bounds[3]) {
				return true;
			}
			return false;
		}
	}

	public void advanceAnim() {
		// This holds exactly when FLAG_EFFECT is clear, so ticks and the animation stay still
		// while an overlay plays.
		if ((!hasFlag(FLAG_JUST_HIT) || !Enemy.paused || !hasFlag(FLAG_EFFECT))
				&& (!hasFlag(FLAG_EFFECT))) {
			if (ticks < Short.MAX_VALUE) {
				ticks++;
			}
			MapData.chunks[spriteIndex].advanceFrame(frame, animState);
		}
	}

	public static void warmUp() {

	}

	public static final Actor spawnAt(final Actor template, final short sx, final short sy) {
		// The copy gets targetId -1, so requestTarget never hands it to the loader, and its stats
		// are recomputed, so it starts at full HP.
		final Actor actor = GameCanvas.createActorByType(template.group);

		actor.group = template.group;
		actor.spriteIndex = template.spriteIndex;
		actor.phase = template.phase;
		actor.targetId = -1;
		actor.level = template.level;
		actor.flags = template.flags;
		actor.terrainFlags = template.terrainFlags;
		actor.startX = sx;
		actor.x = sx;
		actor.startY = sy;
		actor.y = sy;
		actor.pathIndex = template.pathIndex;
		actor.rectOffsets = new short[4];
		// Offsets shift by the distance between the two start points. Example: template start x
		// 100 with offsets 90 and 130, spawned at 160, gives 150 and 190.
		actor.rectOffsets[0] = (short) (template.rectOffsets[0] + actor.startX - template.startX);
		actor.rectOffsets[1] = (short) (template.rectOffsets[1] + actor.startY - template.startY);
		actor.rectOffsets[2] = (short) (template.rectOffsets[2] + actor.startX - template.startX);
		actor.rectOffsets[3] = (short) (template.rectOffsets[3] + actor.startY - template.startY);
		// bonus is copied by value so copies do not share one array with the template.
		if (template.bonus != null) {
			actor.bonus = new short[template.bonus.length];
			System.arraycopy(template.bonus, 0, actor.bonus, 0, template.bonus.length);
		}
		actor.resetStats();
		if (actor.spriteIndex > 0) {
			actor.animState = new byte[2];
			actor.bounds = new short[4];
			actor.updateBounds();
		}
		return actor;
	}

	/*
	 * Moves the actor one step along its path; returns true once the whole
	 * path has been walked.
	 */
	public final boolean advancePath(final boolean active) {
		if (pathIndex >= 0) {
			// Each path row holds an offset table index, a repeat count and flags. Each call
			// applies a single x,y byte pair and returns false. Example: a 6-byte table gives
			// steps 1 and 2, so a repeat count of 2 takes four calls.
			final short[][] path = AnimationLoader.spriteOffsets[pathIndex];

			while (segmentIndex < path.length) {
				while (repeatIndex < path[segmentIndex][1]) {
					if (active) {
						// The segment's flags are added again on every call while active, not only
						// once per segment.
						addFlags(path[segmentIndex][2]);
					}
					final byte[] offset = AnimationLoader.spriteBytes[path[segmentIndex][0]];
					if (stepIndex < offset.length >> 1) {
						deltaX = 0;
						deltaY = 0;
						// Monsters add a per-index drift taken from bonus slots 12 and
						// up, two entries per index.
						if (this instanceof Monster) {
							deltaX = bonus[index * 2 + 12];
							deltaY = bonus[index * 2 + 13];
						}
						// The short casts wrap on overflow rather than clamping.
						x = (short) (x + offset[stepIndex << 1] + deltaX);
						y = (short) (y + offset[(stepIndex << 1) + 1] + deltaY);
						stepIndex++;
						return false;
					}
					repeatIndex++;
					stepIndex = 1;
				}
				repeatIndex = 0;
				segmentIndex++;
			}
			// The inner loops already reset repeatIndex to 0 and stepIndex to 1, so this reset
			// lets the path start over unless pathIndex becomes negative.
			segmentIndex = 0;
			if (stats[1] > 0) {
				pathIndex = -3;
			}
			return true;
		}
		return false;
	}

	public final void initFrom(final short data[]) {
		// loadFromArray must come first because resetStats reads the level it sets.
		loadFromArray(data);
		resetStats();
		PathData.register(this);
	}

	public static short[] computeStats(final short level, final short type) {
		final short[] result = new short[12];

		// A level of 0 or less, or a negative type, returns twelve zeros. Example: l = 2 with
		// coefficients 100, 0, 50, 500 gives 8 + 0 + 1 + 5 = 14, each term truncated on its own.
		final short l = (short) (level - 1);
		if (l < 0 || type < 0) {
			return result;
		}
		for (int i = 0; i < result.length; i++) {
			final short cubic = GameDataLoader.frameRects[type][i][0];
			final short square = GameDataLoader.frameRects[type][i][1];
			final short linear = GameDataLoader.frameRects[type][i][2];
			final short constant = GameDataLoader.frameRects[type][i][3];
			// cubic polynomial in (level - 1), coefficients scaled by 100
			result[i] = (short) (cubic * l * l * l / 100 + square * l * l / 100 + linear * l / 100 + constant / 100);
		}
		// A negative maximum, such as a wrapped short cast, becomes Short.MAX_VALUE.
		if (result[1] < 0) {
			result[1] = Short.MAX_VALUE;
		}
		return result;
	}

	public void resetStats() {
		stats = computeStats(baseLevel, level);
		stats[0] = stats[1];
	}

	public final void addFlags(final int flag) {
		// The sound plays only when FLAG_JUST_HIT is passed alone; a combined mask adds the bits
		// silently.
		if (flag == FLAG_JUST_HIT && !Enemy.paused) {
			MusicManager.soundManager.play(SoundIds.SOUND_04);
		}
		flags = (short) (flags | flag);
	}

	public final void removeFlags(final int flag) {
		flags = (short) (flags & ~flag);
	}

	public final boolean hasFlag(final int flag) {
		return (flags & flag) != 0;
	}

	public final boolean hasTerrain(final int flag) {
		return (terrainFlags & flag) != 0;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final boolean requestTarget() {
		// The result is always false; the actor is handed over only while the loader has no
		// backBuffer.
		if (targetId >= 0 && !hasFlag(FLAG_INVINCIBLE) && GameCanvas.loader.backBuffer == null) {
			GameCanvas.loader.assignTarget(this);
		}
		return false;
	}

	/**
	 * This keeps the same bounds as adjustHp but never changes state.
	 */
	public final void clampHp() {
		if (stats[0] < 0) {
			stats[0] = 0;
		} else if (stats[0] > stats[1]) {
			stats[0] = stats[1];
		}
	}

	public final void setFrame(short newFrame) {
		// Setting the current frame again keeps the animation running instead of restarting it.
		if (frame != newFrame) {
			frame = newFrame;
			animState[1] = 0;
			animState[0] = 0;
		}
	}

	public final void resetAnimFrame() {
		// This puts the cursor on the last step and its last duration count.
		final byte framecount = (byte) (MapData.chunks[spriteIndex].getFrameCount(frame) - 1);
		final byte animIdx = (byte) (MapData.chunks[spriteIndex].getFrameDuration(frame, framecount) - 1);

		animState[0] = framecount;
		animState[1] = animIdx;
	}

	public final void updateFlags() {
		removeFlags(FLAG_FROZEN);
		// With a target and FLAG_JUST_HIT clear, the flag is set; otherwise the hit flags clear
		// and FLAG_TRIGGERED is set.
		if (targetId >= 0 & !hasFlag(FLAG_JUST_HIT)) {
			addFlags(FLAG_JUST_HIT);
		} else {
			removeFlags(FLAG_JUST_HIT);
			removeFlags(FLAG_HIT);
			addFlags(FLAG_TRIGGERED);
		}
	}

	public final boolean isAnimDone() {
		// True once the cursor has returned to 0,0 after animation has advanced.
		return ticks > 0 && animState[0] == 0 && animState[1] == 0;
	}

	public final boolean overlaps(final short rect[]) {
		return bounds[0] <= rect[2] && rect[0] <= bounds[2] && bounds[1] <= rect[3] && rect[1] <= bounds[3];
	}

	public final short[] getHitBox() {
		// This returns a new array from box kind 2, while updateBounds writes kind 1 into bounds;
		// both shift the frame-relative box by the position.
		final short currentFrame = frame;
		final byte step = animState[0];
		final short[] box = new short[4];

		MapData.chunks[spriteIndex].saveBoxesInfo((byte) 2, currentFrame, step, box);
		box[0] += x;
		box[1] += y;
		box[2] += x;
		box[3] += y;
		return box;
	}

	public final void updateBounds() {
		MapData.chunks[spriteIndex].saveBoxesInfo((byte) 1, frame, animState[0], bounds);
		bounds[0] += x;
		bounds[1] += y;
		bounds[2] += x;
		bounds[3] += y;
	}

	public final boolean canAct() {
		// Requiring a duration count of 0 limits this to the first tick of a flagged step.
		return animState[1] == 0 && MapData.chunks[spriteIndex].isFlagSet(frame, animState[0]);
	}

	public final int getFrameType() {
		return MapData.chunks[spriteIndex].getFlagHighBits(frame, animState[0]);
	}

	public final int getFrameParam() {
		return MapData.chunks[spriteIndex].getFlagBits(frame, animState[0]);
	}

	public final void performAction() {
		if (canAct()) {
			int frameType = getFrameType();
			// Types above 10 fold down, so 11 acts like 1.
			if (frameType > 10) {
				frameType -= 10;
			}
			boolean off = false;
			// Types 0 and 1 spawn from a table row picked by the flag word's low byte; 4 adds a
			// flash and a shake; 2 adds only the flash; 9 spawns from stats[3]; 5 flips
			// GameCanvas.unusedFlag; any other type does nothing.
			switch (frameType) {
			case 0:
			case 1:
				final int index = MapData.chunks[spriteIndex].getFlagWord(frame, animState[0]) & 0xff;
				Sprite.spawnFromTemplate(this, AnimationLoader.spriteRects[index][0][0], false);
				break;
			case 4:
				final int[] flashEffect = new int[4];
				flashEffect[0] = 1;
				flashEffect[2] = 8;
				GameCanvas.addScreenEffect(flashEffect);
				final int[] shakeEffect = new int[3];
				shakeEffect[0] = 2;
				shakeEffect[1] = 2;
				shakeEffect[2] = -1;
				GameCanvas.addScreenEffect(shakeEffect);
				break;
			case 9:
				Sprite.spawnFromTemplate(this, stats[3], true);
				break;
			case 2:
				final int[] effect = new int[4];
				effect[0] = 1;
				effect[2] = 8;
				GameCanvas.addScreenEffect(effect);
				break;
			case 5:
				GameCanvas.unusedFlag = !GameCanvas.unusedFlag ? true : off;
			}

		}
	}

}

/*
 * Combines the player actor with static game-wide state: lives, power-up and rush flags, the touch
 * sweep, and per-item counters and cooldowns. Damage goes through adjustHp, which also strips one
 * unit of gear or pet level through tickState, while tryFinish runs the death, revive and
 * game-over states. recalcStats rebuilds stats from the base level plus equipped items, then
 * reloads the weapon animation through setSlot. read and write keep one shared field order for
 * saves.
 */
package com.a.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.sound.MusicManager;
import com.game.sound.SoundIds;
import yc.game.WildernessSurvivalTrip.Billing;

public final class Player extends Actor {

	public static boolean showHealFx;
	public static boolean powerUp;
	public static boolean showShieldFx;
	public static boolean rushing;
	public static boolean isAlive;
	public static int lives;
	public static int maxLives;
	public static boolean gameOver;
	public static int mode = 0;
	public static int stage = 1;
	public static int slotCount = 3;
	public static int maxLevel = 4;
	public static AnimFrames bonusItem = null;
	public static int bonusTimer = 0;
	public static boolean doubled = false;
	public static int tickCount = 0;
	public static int maxHealth = 5;
	public static boolean dying = false;
	public static int frameCount = 0;
	public static Image[] images = null;

	public static int scrollX = 0;
	public static int scrollSpeed = 0;

	/**
	 * Mode 0 compares x positions, mode 1 compares y positions, and any other value makes inRange
	 * always false.
	 */
	public static int touchMode = -1;
	public static short touchX = 0;
	public static short touchY = 0;
	public static int touchRange = 0;

	/**
	 * Each two-byte pair is the animation state drawAndAdvance moves on for one of the four HUD
	 * buttons.
	 */
	public static byte[][] touchButtons = { new byte[2], new byte[2], new byte[2], new byte[2] };

	private static boolean hitFxActive = false;
	public static int maxHealthCap = 100;
	public static boolean hintShown = false;
	/**
	 * These three arrays are indexed by item id, as onPickup does with its item argument.
	 */
	public static int[] counters = new int[36];
	public static boolean[] hitFlags = new boolean[36];
	public static int[] cooldowns = new int[36];

	public static int cooldownNow = 0;

	public int id;
	public int points;
	public short typeId;
	public short kind;
	public short variant;
	public short facing;
	public byte lossState;
	public short flags2;
	public boolean hasWeapon;
	public short shield;
	public boolean active = false;
	public AnimFrames weapon = null;
	public AnimFrames[] items = new AnimFrames[5];
	public FollowerSprite pet = null;
	public boolean hasPet = false;
	public ShortHolder[] equipment = null;

	/**
	 * Each effect runs until drawAndAdvance leaves both bytes of its state at 0.
	 */
	private byte[] healFxFrames = new byte[2];
	private byte[] hitFxFrames = new byte[2];
	private byte[] shieldFxFrames = new byte[2];

	/**
	 * Dispatches on lossState: 2 spends one unit from equipment[0] and recomputes stats, 4 drops
	 * the pet one level. lossState goes back to 0 only when a unit was actually spent.
	 */
	private void tickState() {
		boolean consumed = true;
		switch (this.lossState) {
		case 2:
			ShortHolder item = this.equipment[0];
			if (item != null && item.value > 0) {
				item.value--;
			} else {
				consumed = false;
			}

			if (consumed) {
				this.recalcStats();
				this.lossState = 0;
			}
			break;
		case 4:
			FollowerSprite follower = this.pet;
			if (follower.baseLevel > 0) {
				follower.baseLevel--;
				follower.cachedIndex = -1;
				// The timer array is resized to match the sprite rect for the new pet level,
				// so frame and level must stay in range of that table.
				follower.timers = new short[AnimationLoader.spriteRects[16 + follower.frame * 3 + follower.baseLevel].length];
			} else {
				consumed = false;
			}

			if (consumed) {
				this.lossState = 0;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Fields must be read in exactly the order write emits them; variant appears twice on both
	 * sides, so the stream stays aligned.
	 */
	public static final Player read(DataInputStream in)
			throws Exception {
		Player player = new Player();
		player.typeId = in.readShort();
		player.lossState = in.readByte();
		player.id = in.readInt();
		player.kind = in.readShort();
		player.spriteIndex = in.readShort();
		player.variant = in.readShort();
		player.facing = in.readShort();
		player.deltaX = in.readShort();
		player.deltaY = in.readShort();
		player.baseLevel = in.readShort();
		player.variant = in.readShort();
		player.level = in.readShort();
		player.stats = DrawHelper.readShortArray(in);
		byte count = in.readByte();
		// A stored -1 becomes an empty slot; a negative count throws NegativeArraySizeException.
		player.equipment = new ShortHolder[count];

		for (int i = 0; i < count; ++i) {
			short itemId = in.readShort();
			player.equipment[i] = itemId == -1 ? null
					: ItemFactory.create(itemId);
		}

		player.pet = new FollowerSprite(player);
		player.pet.setPetFrame(in.readShort());
		player.pet.setLevel(in.readShort());
		// This reads the third stored short, which write takes from pet.cachedIndex, after setLevel
		// received the pet's level.
		player.pet.cachedIndex = in.readShort();
		// recalcStats skips the empty slots a saved -1 restores as null.
		player.recalcStats();
		return player;
	}

	public static final void write(Player player, DataOutputStream out)
			throws Exception {
		out.writeShort(player.typeId);
		out.writeByte(player.lossState);
		out.writeInt(player.id);
		out.writeShort(player.kind);
		out.writeShort(player.spriteIndex);
		out.writeShort(player.variant);
		out.writeShort(player.facing);
		out.writeShort(player.deltaX);
		out.writeShort(player.deltaY);
		out.writeShort(player.baseLevel);
		out.writeShort(player.variant);
		out.writeShort(player.level);
		DrawHelper.writeShortArray(out, player.stats);
		// Only the low byte of the length is stored, so read gets the count back only while it is
		// at most 127.
		out.writeByte(player.equipment.length);

		for (byte i = 0; i < player.equipment.length; ++i) {
			ShortHolder item = player.equipment[i];
			if (item == null) {
				out.writeShort((short) -1);
			} else {
				out.writeShort(item.value);
			}
		}

		out.writeShort(player.pet.frame);
		out.writeShort(player.pet.baseLevel);
		out.writeShort(player.pet.cachedIndex);
	}

	/**
	 * With touchMode 0, touchX 200 and touchRange 30, px 220 is in range because 20 <= 30.
	 */
	public static boolean inRange(int px, int py) {
		switch (touchMode) {
		case 0:
			if (Math.abs(px - touchX) <= touchRange) {
				return true;
			}
			break;
		case 1:
			if (Math.abs(py - touchY) <= touchRange) {
				return true;
			}
			break;
		default:
			break;
		}

		return false;
	}

	public static void drawHud(Graphics g) {
		switch (touchMode) {
		case 0:
			// The rush ends once the sweep reaches past both screen edges, e.g. touchX 270 with
			// touchRange 320 gives 0 <= 0 and 540 >= 540.
			if (touchX - touchRange + 50 <= 0
					&& touchX + touchRange - 50 >= 540) {
				rushing = false;
				isAlive = false;
				hintShown = false;
			}

			// Left buttons sit 18 pixels outside the sweep's left edge and right buttons 18
			// outside its right edge, mirrored, at heights 240 and 720.
			MapData.chunks[55].drawAndAdvance(g, (short) 0,
					touchButtons[0], touchX - touchRange - 18, 240, false);
			MapData.chunks[55].drawAndAdvance(g, (short) 1,
					touchButtons[1], touchX - touchRange - 18, 720, false);
			MapData.chunks[55].drawAndAdvance(g, (short) 0,
					touchButtons[2], touchX + touchRange + 18, 240, true);
			MapData.chunks[55].drawAndAdvance(g, (short) 1,
					touchButtons[3], touchX + touchRange + 18, 720, true);
			break;
		default:
			break;
		}
		// The sweep grows by the scroll speed on every call, whatever the mode, and the clip is
		// restored to the full 540 by 960 screen.
		touchY += GameCanvas.scrollSpeed;
		touchRange += GameCanvas.scrollSpeed;
		g.setClip(0, 0, 540, 960);
	}

	public static void reserve() {
	}

	@Override
	public final void adjustHp(int delta) {
		if (delta < 0) {
			// Damage is ignored while a shield is up, and on level 0 unless skipping is allowed.
			if ((GameCanvas.levelId != 0 || GameScreen.skipAllowed) && shield <= 0) {
				GameCanvas.addScreenEffect(new int[] { 6, 6, 6 });
				stats[0] += delta;
				// damageTaken grows by the positive amount, because delta is negative here.
				GameCanvas.damageTaken -= delta;
				// lossState is set before each tickState call because tickState dispatches on it;
				// gear is tried first, then the pet.
				this.lossState = 2;
				this.tickState();
				this.lossState = 4;
				this.tickState();
				if (stats[0] <= 0) {
					// In game states 8 and 9 the player is held at 1 hp instead of dying.
					if (GameCanvas.gameState != 8 && GameCanvas.gameState != 9) {
						stats[0] = 0;
						this.setState((byte) 1);
					} else
						stats[0] = 1;
				}
			}
		} else {
			stats[0] += delta;
			// Healing clamps to max hp: 900 of 1000 plus 200 gives 1000.
			if (stats[0] > stats[1])
				stats[0] = stats[1];
		}

		// The bar refreshes even when the damage was blocked.
		GameScreen.updateHpBar(this, (byte) 0);
	}

	@Override
	public final void drawAt(Graphics g, int sx, int sy) {
		if (MapData.chunks[5] != null && hitFxActive) {
			MapData.chunks[5].drawAndAdvance(g,
					(short) 36, hitFxFrames, sx, sy, false);
			if (hitFxFrames[0] == 0 && hitFxFrames[1] == 0)
				hitFxActive = false;
		}
		++frameCount;
		// coinLimit climbs by one per drawn frame up to 3000, and frameCount wraps after 30000.
		if (GameScreen.coinLimit < 3000)
			++GameScreen.coinLimit;
		if (frameCount > 30000)
			frameCount = 0;
		super.drawAt(g, sx, sy);
		if (state != 1) {
			if (showHealFx) {
				MapData.chunks[6].drawAndAdvance(g,
						(short) 19, healFxFrames, sx, sy, false);
				if (healFxFrames[0] == 0 && healFxFrames[1] == 0)
					showHealFx = false;
			}

			if (showShieldFx) {
				MapData.chunks[6].drawAndAdvance(g, (short) 20,
						shieldFxFrames, sx, sy, false);
				if (shieldFxFrames[0] == 0 && shieldFxFrames[1] == 0)
					showShieldFx = false;
			}

			if (this.hasPet)
				this.pet.draw(g);
			// The shield overlay shares healFxFrames with the heal effect, so both move on the
			// same animation state.
			if (shield > 0)
				MapData.chunks[6].drawAndAdvance(g,
						(short) 1, healFxFrames, sx, sy, false);
			if (this.canAct() && GameCanvas.gameState == 3) {
				this.getFrameType();
			}
		}

	}

	/**
	 * Raises the shield only, restarting the heal animation state so the overlay begins from its
	 * first frame.
	 */
	public final void setShield(short value) {
		if (shield < value) {
			shield = value;
			healFxFrames[0] = 0;
			healFxFrames[1] = 0;
		}

	}

	public final void setSlot(short animId, byte slot) {
		switch (slot) {
		// The same weapon index keeps the current animation; otherwise the old one is released
		// before the new one is created and its chunk loaded.
		case 0:
			if (weapon != null) {
				if (weapon.index == animId)
					break;
				weapon.release();
				weapon = null;
			}
			weapon = AnimFrames.create(animId, this);
			MapData.loadChunk(weapon.frameCount);
			break;
		case 1:
			stats[3] = animId;
			break;
		default:
			break;
		}

	}

	public final void onPickup(int item) {
		switch (item) {
		case 4:
			hitFxActive = true;
			++counters[item];
			// On level 0 the first pickup of certain items unlocks a skill and plays its intro;
			// the cases differ only in the skill index.
			if (!GameScreen.unlockedSkills[2]) {
				if (GameCanvas.levelId == 0) {
					GameScreen.unlockedSkills[2] = true;
					GameScreen.startIntroAnim(2);
				}
			}
			break;
		case 6:
			MusicManager.soundManager.play(SoundIds.POWER_UP);
			powerUp = true;
			hitFlags[6] = true;
			--counters[6];
			// The 70-tick cooldown is also copied into cooldownNow and maxHealthCap.
			cooldowns[6] = 70;
			cooldownNow = cooldowns[6];
			maxHealthCap = cooldowns[6];
			if (!GameScreen.unlockedSkills[4]) {
				if (GameCanvas.levelId == 0) {
					GameScreen.unlockedSkills[4] = true;
					GameScreen.startIntroAnim(4);
				}
			}
			break;
		case 8:
			hitFxActive = true;
			++counters[item];
			if (!GameScreen.unlockedSkills[3]) {
				if (GameCanvas.levelId == 0) {
					GameScreen.unlockedSkills[3] = true;
					GameScreen.startIntroAnim(3);
				}
			}
			break;
		case 10:
			this.hasWeapon = false;
			hitFxActive = true;
			// The weapon tops out at index 2; later pickups of this item give 100 points instead.
			if (weapon.index < 2) {
				++weapon.index;
			} else
				GameCanvas.playerShip.points += 100;
			if (!GameScreen.unlockedSkills[0]) {
				if (GameCanvas.levelId == 0) {
					GameScreen.unlockedSkills[0] = true;
					GameScreen.startIntroAnim(0);
				}
			}
			break;
		case 12:
			hitFxActive = true;
			stats[0] = stats[1];
			clampHp();
			if (!GameScreen.unlockedSkills[5]) {
				if (GameCanvas.levelId == 0) {
					GameScreen.unlockedSkills[5] = true;
					GameScreen.startIntroAnim(5);
				}
			}
			break;
		case 14:
			this.pet.setPetFrame((short) 0);
			break;
		case 16:
			this.pet.setPetFrame((short) 1);
			break;
		case 18:
			this.pet.setPetFrame((short) 2);
			break;
		case 20:
			// Item 20 creates bonus animation 25 the first time and then steps it up to at most
			// 27, while items 22 and 24 jump straight to 26 and 27; each restarts the 150-tick
			// timer.
			if (bonusItem == null) {
				bonusItem = AnimFrames.create(25, this);
				MapData.loadChunk(bonusItem.frameCount);
			} else if (bonusItem.index < 27)
				++bonusItem.index;
			bonusTimer = 150;
			this.hasWeapon = true;
			if (!GameScreen.unlockedSkills[1]) {
				if (GameCanvas.levelId == 0) {
					GameScreen.unlockedSkills[1] = true;
					GameScreen.startIntroAnim(1);
				}
			}
			break;
		case 22:
			if (bonusItem == null) {
				bonusItem = AnimFrames.create(26, this);
				MapData.loadChunk(bonusItem.frameCount);
			} else
				bonusItem.index = 26;
			bonusTimer = 150;
			break;
		case 24:
			if (bonusItem == null) {
				bonusItem = AnimFrames.create(27, this);
				MapData.loadChunk(bonusItem.frameCount);
			} else
				bonusItem.index = 27;
			bonusTimer = 150;
			break;
		default:
			break;
		}

	}

	@Override
	public final boolean tryFinish() {
		// Returns false without touching any state when Billing.hasbuydie is set; otherwise every
		// state is handled and it returns true.
		boolean handled = false;
		if (!Billing.hasbuydie) {
			switch (state) {
			case 0:
			case 1:
				if (dying) {
					MusicManager.pauseSub();
					this.setState((byte) 3);
				}

				if (lives <= 0) {
					MusicManager.stopSub();
					MusicManager.soundManager
							.play(SoundIds.SOUND_19);
					gameOver = true;
				}
				break;
			case 2:
			default:
				break;
			case 3:
				if (canAct()) {
					// When the first value is 2 or more, the counter is advanced a second time
					// before the other sound plays.
					if (GameCanvas.reviveCounter.next() < 2) {
						MusicManager.soundManager
								.play(SoundIds.SOUND_07);
					} else {
						GameCanvas.reviveCounter.next();
						MusicManager.soundManager
								.play(SoundIds.SOUND_08);
					}

					RouteGuide.active = true;
					RouteGuide.pointIndex = -1;
					dying = false;
					RouteGuide.showPath = false;
				}

				if (this.isAnimDone()) {
					MusicManager.playSub();
					this.setState((byte) 0);
				}

				// Running out of lives ends the game from state 3 as well as from states 0 and 1.
				if (lives <= 0) {
					MusicManager.stopSub();
					MusicManager.soundManager
							.play(SoundIds.SOUND_19);
					gameOver = true;
				}
				break;
			case 4:
				if (this.isAnimDone()) {
					GameScreen.startTransition(11, 4);
					GameScreen.setScene(22);
				}
			}

			handled = true;
		}

		return handled;
	}

	@Override
	public final void onStateChange() {
		// The state number itself is passed as the flag value.
		addFlags(state);
	}

	@Override
	public final void tickAction() {
		performAction();
		// On tick 0 the hit flag is set; once the animation finishes, the weapon index is reset
		// and the game stops.
		if (ticks == 0) {
			addFlags(FLAG_JUST_HIT);
		} else if (ticks > 0 && this.isAnimDone()) {
			weapon.index = 0;
			GameCanvas.stopGame();
		}
	}

	@Override
	public final void resetStats() {
		byte levelIndex = (byte) level;
		ShortHolder[] gear = new ShortHolder[3];

		for (byte i = 0; i < 3; ++i) {
			// Each slot's own id is checked and read, at 3, 5, 7.
			if (GameDataLoader.frameData[levelIndex][3 + i * 2] >= 0) {
				gear[i] = ItemFactory.create(
						GameDataLoader.frameData[levelIndex][3 + i * 2]);
			}
		}

		this.equipment = gear;
		stats = this.computeStats(baseLevel, level);
		this.recalcStats();
		short[] values = stats;
		// Hp is forced to 1000 of 1000 after recalcStats, and the healing call below clamps at
		// that value and redraws the bar.
		stats[1] = 1000;
		values[0] = 1000;
		this.adjustHp((int) stats[1]);
		bonusTimer = 0;
		// Lives are 10 with that upgrade, otherwise 3 plus the other upgrade's level; maxLives
		// remembers the starting count.
		if (GameScreen.upgradeLevels[0][4] == 1) {
			lives = 10;
		} else {
			lives = GameScreen.upgradeLevels[1][0] + 3;
		}

		maxLives = lives;
		gameOver = false;
		this.setState((byte) 0);
	}

	public final void reset() {
		this.setState((byte) 0);
		// animState and bounds are created on first use so updateBounds has arrays to fill.
		if (animState == null) {
			animState = new byte[2];
		}

		if (bounds == null) {
			bounds = new short[4];
		}

		this.updateBounds();
	}

	public final void onLand() {
		// States 1 and 5 are kept; every other state switches to 2. The weapon must already exist,
		// since its mode is reset either way.
		switch (state) {
		case 1:
		case 5:
			break;
		default:
			this.setState((byte) 2);
		}

		weapon.mode = 0;
	}

	public final void onEnter() {
		if (state == 2) {
			this.setState((byte) 3);
		}

	}

	public final void move() {
		x += deltaX;
		y += deltaY + GameCanvas.scrollSpeed;
		// While input is locked the player climbs 16 pixels per call; more than 50 pixels above
		// the view top, input unlocks and a transition starts.
		if (GameCanvas.inputLocked) {
			y -= 16;
		}

		if (y < GameCanvas.scrollY - 50) {
			GameCanvas.inputLocked = false;
			GameScreen.startTransition(4, 4);
		}

		updateBounds();
	}

	public final boolean isActive() {
		return state != 1;
	}

	public final void recalcStats() {
		// Only stats[1] to stats[4] are rebuilt, so current hp in stats[0] is kept; base 100 with
		// items adding 20 and 30 gives stats[1] = 150.
		System.arraycopy(this.computeStats(baseLevel, level), 1, stats,
				1, 4);
		for (byte i = 0; i < equipment.length; ++i) {
			ShortHolder item = equipment[i];
			if (item == null)
				continue;
			short[] bonus = GameDataLoader.objSeqC[item.value];
			stats[1] += bonus[1];
			stats[2] += bonus[2];
			stats[3] += bonus[3];
			short[] values = stats;
			values[4] = (short) (bonus[4] + values[4]);
		}

		// In game state 11 the weapon keeps the ship's current index instead of the one in
		// stats[2].
		if (GameCanvas.gameState == 11 && GameCanvas.playerShip != null) {
			this.setSlot(GameCanvas.playerShip.weapon.index, (byte) 0);
			this.setSlot(stats[3], (byte) 1);
		} else {
			this.setSlot(stats[2], (byte) 0);
			this.setSlot(stats[3], (byte) 1);
		}

	}
}

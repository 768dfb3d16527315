/*
 * Runs one enemy on the field, one tick at a time, and draws it. Each tryFinish call first checks
 * whether the enemy has reached the goalX line, which costs a life for kinds 0..11. Otherwise it
 * plays frame-driven fire sounds, applies the slow drift used while paused, and runs a per-kind
 * state machine. That state machine moves the enemy and tests it against RouteGuide.hitBox and the
 * active GameCanvas.skillUnits. Hit states play an animation and then either return to movement or
 * hide the enemy. Static fields such as paused, fireHeld, fireCooldown, launched and hitPlayer are
 * shared by every enemy, and KIND_10 writes spawned children into GameCanvas.gameObjects.
 */
package com.a.game;

import com.game.sound.MusicManager;
import com.game.sound.SoundIds;
import javax.microedition.lcdui.Graphics;

/**
 * One enemy on the field. tryFinish runs one tick of its movement and hit handling, and draw
 * renders it. Behavior branches on the 0-based kind, which is compared against the KIND_
 * constants.
 */
public final class Enemy extends Actor {
	/**
	 * Two counters for the death animation. draw passes them to chunk 9's advanceFrame and sets
	 * dead once both read 0.
	 */
	public byte[] deathAnim = new byte[2];
	/**
	 * Column x for the public constructor's posIndex, which is 1-based: posIndex 3 reads index 2
	 * and gives x 270. posIndex must be 1..5.
	 */
	private int[] xPositions = { 90, 180, 270, 360, 450 };
	private int[] yPositions = { 110, 220, 330, 440, 550 };
	/**
	 * Set for KIND_4 to hold advanceAnim. pauseTicks counts the calls, and the hold ends on the
	 * call where it passes 20, which is 21 calls when it starts from 0.
	 */
	private boolean pausing;
	private int pauseTicks;
	/**
	 * 0-based kind, compared against the KIND_ constants and used to index FRAME_IDS.
	 */
	public int kind;
	/**
	 * Vertical step per advance call. KIND_12 and KIND_13 flip its sign at each edge of their y
	 * band.
	 */
	private short speedY;
	/**
	 * When set, advance alternates a full step with a step one smaller in magnitude. toggle picks
	 * which step comes next, and the paused drift in tryFinish also flips toggle.
	 */
	private boolean reverse;
	private boolean toggle;
	/**
	 * Counts the hits an enemy has absorbed. KIND_6 and KIND_7 survive one, KIND_9 and KIND_11
	 * survive two, and KIND_10 survives four, spawning one child for each.
	 */
	private int shotsFired;
	/**
	 * True only for children made by the private constructor. While set, the default branch of
	 * tryFinish counts idleTicks and skips every hit test.
	 */
	private boolean idle;
	private int idleTicks;
	/**
	 * Set when the enemy reaches the goalX line. From then on tryFinish does nothing, and draw
	 * shows the death animation until dead is set.
	 */
	private boolean dying;
	public boolean dead;
	/**
	 * y band for KIND_12 and KIND_13. upperLimit is the larger value, so y is clamped into
	 * lowerLimit..upperLimit. The band starts as 470..560 and becomes y-30..y+60 at the turn.
	 */
	private short upperLimit;
	private short lowerLimit;
	/**
	 * Horizontal step of ±2. Only KIND_5, KIND_12 and KIND_13 move along x with it.
	 */
	private short direction;
	/**
	 * 0 during the first crossing of KIND_12 and KIND_13, and 1 after they turn at an edge.
	 * Leaving the field while it is 1 hides the enemy.
	 */
	private int bounceState;
	/**
	 * y threshold, checked against y and not x. An enemy of kind 0..11 whose y reaches it starts
	 * dying and takes one of Player.lives.
	 */
	public static int goalX;
	/**
	 * Each KIND_ value equals its own 0-based kind number, so kind == KIND_n reads as kind n.
	 */
	public static int KIND_0 = 0;
	public static int KIND_1 = 1;
	public static int KIND_2 = 2;
	public static int KIND_3 = 3;
	public static int KIND_4 = 4;
	public static int KIND_5 = 5;
	public static int KIND_6 = 6;
	public static int KIND_7 = 7;
	public static int KIND_8 = 8;
	public static int KIND_9 = 9;
	public static int KIND_10 = 10;
	public static int KIND_11 = 11;
	public static int KIND_12 = 12;
	public static int KIND_13 = 13;
	public static int KIND_14 = 14;
	public static int shotTimer;
	public static int shotCount;
	public static boolean globalFlag;
	/**
	 * Sprite chunk per kind, indexed by the 0-based kind, so a kind must be 0..14.
	 */
	public static final int[] FRAME_IDS = {
			12, 13, 14, 15, 16, 24, 18, 19, 20, 21, 22, 23, 25, 26, 27
	};
	/**
	 * While true, a KIND_4 enemy plays no fire sound on frame type 4.
	 */
	public static boolean launched = false;
	/**
	 * Set when a KIND_5 plays its fire sound. While it stays set, no KIND_5 plays the sound or
	 * counts down fireCooldown.
	 */
	public static boolean fireHeld = false;
	/**
	 * A KIND_5 fires only when this is 0. Firing sets it to 20, and the same tick's decrement
	 * leaves 19. Any nonzero value drops by one on each eligible KIND_5 tick.
	 */
	public static int fireCooldown;
	/**
	 * While true, advance moves nothing, and tryFinish instead drifts every kind except 12 and 13
	 * down by 2, 1, 2, 1, an average of 1.5 per tick. KIND_4 also skips its state changes that
	 * wait on the animation, and hits add FLAG_JUST_HIT when FLAG_EFFECT is set.
	 */
	public static boolean paused = false;
	/**
	 * Set on contacts that do not destroy the enemy: KIND_1 and KIND_7 struck from above, KIND_11
	 * on the intersectsShortRect contact, and KIND_12 on any overlap. Nothing in this class clears
	 * it.
	 */
	public static boolean hitPlayer = false;

	/**
	 * typeNum is 1-based: typeNum 1 gives kind KIND_0 and sprite FRAME_IDS[0]. Kinds other than
	 * KIND_12 and KIND_13 start at y 0 in the chosen column and move along y.
	 */
	public Enemy(int typeNum, int posIndex) {
		// typeNum is 1-based, so typeNum 0 or typeNum above 15 makes FRAME_IDS throw.
		this.kind = typeNum - 1;
		this.spriteIndex = (short) FRAME_IDS[typeNum - 1];
		// Kinds 6..11 step a steady 2 and KIND_5 a steady 3. KIND_14 alternates 2 and 1, while
		// kinds 0..4, 12 and 13 fall to the last branch and alternate 3 and 2.
		if (this.kind == KIND_5) {
			this.speedY = 3;
		} else if (this.kind > KIND_4 && this.kind != KIND_12
				&& this.kind != KIND_13) {
			if (this.kind <= KIND_11 && this.kind >= KIND_6) {
				this.speedY = 2;
			} else {
				this.speedY = 2;
				this.reverse = true;
				this.toggle = false;
			}
		} else {
			this.speedY = 3;
			this.reverse = true;
			this.toggle = false;
		}
		this.visible = true;
		// Every FRAME_IDS entry is positive, so bounds always exists for these kinds. The later
		// code reads bounds without a null check.
		if (this.spriteIndex > 0) {
			this.animState = new byte[2];
			this.bounds = new short[4];
			this.updateBounds();
		}
		// Kinds other than 12 and 13 enter at the top of a column with y 0.
		if (this.kind != KIND_12 && this.kind != KIND_13) {
			this.setPosition((short) this.xPositions[posIndex - 1], (short) 0);
			this.direction = 2;
		} else {
			this.upperLimit = 560;
			this.lowerLimit = 470;
			// Picks the side of entry at random. A right-mover (+2) starts at x = half width,
			// flush with 0. A left-mover starts at 540 plus half width. Both start at y 500,
			// inside the 470..560 band.
			if (DrawHelper.randomShort(0, 1) == 0) {
				this.direction = 2;
			} else {
				this.direction = -2;
			}
			if (this.direction > 0) {
				this.setPosition(
						(short) ((this.bounds[2] - this.bounds[0]) / 2),
						(short) 500);
			} else {
				this.setPosition((short) (540 + (this.bounds[2] - this.bounds[0]) / 2),
						(short) 500);
			}
			this.bounceState = 0;
		}
		this.addFlags(FLAG_FROZEN);
		// onStateChange uses the state number as the frame, so KIND_12 and KIND_14 start on frame
		// 0 and all other kinds on frame 1.
		if (this.kind == KIND_12 || this.kind == KIND_14) {
			this.setState((byte) 0);
		} else {
			this.setState((byte) 1);
		}
		this.shotsFired = 0;
		this.idle = false;
		this.dying = false;
		this.dead = false;
		// A KIND_4 enemy holds its animation for its first 21 advanceAnim calls.
		if (this.kind == KIND_4) {
			this.pausing = true;
			this.pauseTicks = 0;
		}
	}

	/**
	 * Spawned child used by KIND_10. kind here is already 0-based. While idle, hits are ignored
	 * for the first 11 ticks so the child is not destroyed by the same hit that spawned it.
	 */
	private Enemy(int kind, short x, short y) {
		// Speed is fixed at 3 with alternating steps whatever the kind. tryFinish only calls this
		// with KIND_3, which falls into the default branch where idle is checked.
		this.kind = kind;
		this.spriteIndex = (short) FRAME_IDS[kind];
		this.speedY = 3;
		this.reverse = true;
		this.toggle = false;
		this.visible = true;
		if (this.spriteIndex > 0) {
			this.animState = new byte[2];
			this.bounds = new short[4];
			this.updateBounds();
		}
		this.setPosition(x, y);
		this.direction = 2;
		this.addFlags(FLAG_FROZEN);
		this.setState((byte) 1);
		this.shotsFired = 0;
		this.idle = true;
		this.idleTicks = 0;
		this.dying = false;
		this.dead = false;
	}

	/**
	 * Returns true only when the per-kind logic ran this tick. It returns false when the enemy is
	 * dying or hidden, and also on the tick it crosses goalX.
	 */
	@Override
	public final boolean tryFinish() {
		boolean didFire = false;
		if (!this.dying && this.visible) {
			// The player's hit box is read once per tick. When it is null, only the skill units
			// can hit the enemy.
			short[] hitBox = RouteGuide.hitBox;
			// Kinds 12..14 never die this way. Because dying is set here and blocks later ticks,
			// lives drops once per enemy.
			if (this.y >= goalX && this.kind <= KIND_11) {
				this.dying = true;
				Player.lives--;
				MusicManager.soundManager.play(SoundIds.SOUND_18);
			} else {
				// The frame parameter picks the sound as an offset from SOUND_21: parameter 1
				// plays SOUND_21 and parameter 3 plays SOUND_21 + 2.
				if (this.canAct() && this.getFrameType() == 4) {
					if (this.kind == KIND_5) {
						if (!fireHeld) {
							if (fireCooldown == 0) {
								int fireIndex = this.getFrameParam() - 1;
								MusicManager.soundManager.play(fireIndex + SoundIds.SOUND_21);
								fireCooldown = 20;
								fireHeld = true;
							}
							fireCooldown--;
						}
					} else if (this.kind != KIND_4 || !launched) {
						int fireIndex = this.getFrameParam() - 1;
						MusicManager.soundManager.play(fireIndex + SoundIds.SOUND_21);
					}
				}
				// This drift replaces advance while paused, since advance moves nothing then.
				if (paused && this.kind != KIND_12
						&& this.kind != KIND_13) {
					if (this.toggle) {
						this.y += 2;
						this.toggle = !this.toggle;
					} else {
						this.y++;
						this.toggle = !this.toggle;
					}
				}
				// KIND_2 survives one hit. A hit in state 0 or 1 plays state 3, which returns to
				// moving state 2. A hit in state 2 plays state 5, after which the enemy is hidden.
				if (this.kind == KIND_2) {
					switch (this.state) {
					case 0:
					case 1:
						this.advance();
						this.updateBounds();
						// The skill-unit loop stops at the first overlapping unit. The player
						// check that follows can set the same state again in the same tick.
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									this.setState((byte) 3);
									// FLAG_JUST_HIT is added only when paused and FLAG_EFFECT are
									// both set. The same test repeats after every hit below.
									if (paused && this.hasFlag(FLAG_EFFECT)) {
										this.addFlags(FLAG_JUST_HIT);
									}
									break;
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_15);
							this.setState((byte) 3);
							if (paused && this.hasFlag(FLAG_EFFECT)) {
								this.addFlags(FLAG_JUST_HIT);
							}
						}
						break;
					case 2:
						this.advance();
						this.updateBounds();
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									this.setState((byte) 5);
									if (paused && this.hasFlag(FLAG_EFFECT)) {
										this.addFlags(FLAG_JUST_HIT);
									}
									break;
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_15);
							this.setState((byte) 5);
							if (paused && this.hasFlag(FLAG_EFFECT)) {
								this.addFlags(FLAG_JUST_HIT);
							}
						}
						break;
					case 3:
						if (this.isAnimDone()) {
							this.setState((byte) 2);
						}
						break;
					case 5:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else if (this.kind == KIND_1) {
					switch (this.state) {
					case 0:
					case 1:
						this.advance();
						this.updateBounds();
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this.overlaps(GameCanvas.skillUnits[i].getHitBox())) {
									this.setState((byte) 3);
									if (paused && this.hasFlag(FLAG_EFFECT)) {
										this.addFlags(FLAG_JUST_HIT);
									}
									break;
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_15);
							// A hit from above bounces the enemy instead of destroying it. This
							// needs RouteGuide moving down, targetY past the box's vertical center
							// and targetX at least 11 inside each side. With bounds x 100..160,
							// targetX must be 111..149.
							if (RouteGuide.movingDown
									&& RouteGuide.targetY > (this.bounds[1] + this.bounds[3]) / 2
									&& RouteGuide.targetX < this.bounds[2] - 10
									&& RouteGuide.targetX > this.bounds[0] + 10) {
								// State 2 returns to state 1 when its animation ends, so the enemy
								// keeps going and only hitPlayer records the contact.
								this.setState((byte) 2);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
								hitPlayer = true;
							} else {
								this.setState((byte) 3);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
							}
						}
						break;
					case 2:
						if (this.isAnimDone()) {
							this.setState((byte) 1);
						}
						break;
					case 3:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else if (this.kind == KIND_4) {
					switch (this.state) {
					case 0:
					case 1:
						this.advance();
						// When the state 0 or 1 animation ends, the enemy jumps to a random x that
						// keeps the whole box within 0..540 and enters state 2.
						if (this.isAnimDone() && !paused) {
							this.x = DrawHelper.randomShort(
									(this.bounds[2] - this.bounds[0]) / 2,
									540 - (this.bounds[2] - this.bounds[0]) / 2);
							this.updateBounds();
							this.setState((byte) 2);
						}
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									this.setState((byte) 4);
									if (paused && this.hasFlag(FLAG_EFFECT)) {
										this.addFlags(FLAG_JUST_HIT);
									}
									break;
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_15);
							this.setState((byte) 4);
							if (paused && this.hasFlag(FLAG_EFFECT)) {
								this.addFlags(FLAG_JUST_HIT);
							}
						}
						break;
					case 2:
						this.advance();
						// After state 2's animation the enemy goes back to state 1 and holds its
						// animation for 21 calls before the next jump.
						if (this.isAnimDone() && !paused) {
							this.setState((byte) 1);
							this.pausing = true;
							this.pauseTicks = 0;
						}
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									this.setState((byte) 4);
									if (paused && this.hasFlag(FLAG_EFFECT)) {
										this.addFlags(FLAG_JUST_HIT);
									}
									break;
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_15);
							this.setState((byte) 4);
							if (paused && this.hasFlag(FLAG_EFFECT)) {
								this.addFlags(FLAG_JUST_HIT);
							}
						}
						break;
					case 4:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else if (this.kind == KIND_5) {
					switch (this.state) {
					case 0:
					case 1:
						this.advance();
						// Bounces between the field edges. With half width 30, the right limit is
						// 510, so x 509 + 2 = 511 is clamped to 510 and direction becomes -2.
						if (!paused) {
							this.x += this.direction;
						}
						if (this.x >= 540 - (this.bounds[2] - this.bounds[0]) / 2) {
							this.x = (short) (540 - (this.bounds[2] - this.bounds[0]) / 2);
							this.direction = (short) -this.direction;
						}
						if (this.x <= (this.bounds[2] - this.bounds[0]) / 2) {
							this.x = (short) ((this.bounds[2] - this.bounds[0]) / 2);
							this.direction = (short) -this.direction;
						}
						this.updateBounds();
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									this.setState((byte) 3);
									if (paused && this.hasFlag(FLAG_EFFECT)) {
										this.addFlags(FLAG_JUST_HIT);
									}
									break;
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_15);
							this.setState((byte) 3);
							if (paused && this.hasFlag(FLAG_EFFECT)) {
								this.addFlags(FLAG_JUST_HIT);
							}
						}
						break;
					case 3:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else if (this.kind == KIND_6) {
					switch (this.state) {
					case 0:
					case 1:
						this.advance();
						this.updateBounds();
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									// The loop breaks only on the destroying hit. Two units
									// overlapping in one tick therefore count as two hits: the
									// first sets state 2 and shotsFired 1, and the second finds
									// shotsFired > 0 and sets state 3.
									if (this.shotsFired > 0) {
										this.setState((byte) 3);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
										break;
									} else {
										this.shotsFired++;
										this.setState((byte) 2);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
									}
								}
							}
						}
						// A first hit plays state 2, which returns to 1. A second hit plays state
						// 3, after which the enemy is hidden.
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_16);
							if (this.shotsFired <= 0) {
								this.shotsFired++;
								this.setState((byte) 2);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
							} else {
								this.setState((byte) 3);
							}
							if (paused && this.hasFlag(FLAG_EFFECT)) {
								this.addFlags(FLAG_JUST_HIT);
							}
						}
						break;
					case 2:
						if (this.isAnimDone()) {
							this.setState((byte) 1);
						}
						break;
					case 3:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else if (this.kind == KIND_7) {
					switch (this.state) {
					case 0:
					case 1:
						this.advance();
						this.updateBounds();
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									if (this.shotsFired > 0) {
										this.setState((byte) 3);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
										break;
									} else {
										this.shotsFired++;
										this.setState((byte) 2);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
									}
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_16);
							// Same test as KIND_1 without the 10 margin. A hit from above bounces
							// the enemy, sets hitPlayer and uses up no shotsFired.
							if (RouteGuide.movingDown
									&& RouteGuide.targetY > (this.bounds[1] + this.bounds[3]) / 2
									&& RouteGuide.targetX < this.bounds[2]
									&& RouteGuide.targetX > this.bounds[0]) {
								this.setState((byte) 2);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
								hitPlayer = true;
							} else {
								if (this.shotsFired <= 0) {
									this.shotsFired++;
									this.setState((byte) 2);
									if (paused && this.hasFlag(FLAG_EFFECT)) {
										this.addFlags(FLAG_JUST_HIT);
									}
								} else {
									this.setState((byte) 3);
								}
								this.addFlags(FLAG_JUST_HIT);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
							}
						}
						break;
					case 2:
						if (this.isAnimDone()) {
							this.setState((byte) 1);
						}
						break;
					case 3:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else if (this.kind == KIND_8) {
					// KIND_8 takes three hits. The first plays state 3 and leads to state 2. In
					// state 2 the next hit plays state 4 and returns to 2, and the one after plays
					// state 5, then the enemy is hidden.
					switch (this.state) {
					case 0:
					case 1:
						this.advance();
						this.updateBounds();
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									this.setState((byte) 3);
									if (paused && this.hasFlag(FLAG_EFFECT)) {
										this.addFlags(FLAG_JUST_HIT);
									}
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_16);
							this.setState((byte) 3);
							if (paused && this.hasFlag(FLAG_EFFECT)) {
								this.addFlags(FLAG_JUST_HIT);
							}
						}
						break;
					case 2:
						this.advance();
						this.updateBounds();
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									if (this.shotsFired > 0) {
										this.setState((byte) 5);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
										break;
									} else {
										this.shotsFired++;
										this.setState((byte) 4);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
									}
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_16);
							if (this.shotsFired <= 0) {
								this.shotsFired++;
								this.setState((byte) 4);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
							} else {
								this.setState((byte) 5);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
							}
						}
						break;
					case 3:
						if (this.isAnimDone()) {
							this.setState((byte) 2);
						}
						break;
					case 4:
						if (this.isAnimDone()) {
							this.setState((byte) 2);
						}
						break;
					case 5:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else if (this.kind == KIND_9) {
					// KIND_9 absorbs hits while shotsFired < 2, so the third hit sets state 3 and
					// then hides the enemy.
					switch (this.state) {
					case 0:
					case 1:
						this.advance();
						this.updateBounds();
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									if (this.shotsFired >= 2) {
										this.setState((byte) 3);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
										break;
									} else {
										this.shotsFired++;
										this.setState((byte) 2);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
									}
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_16);
							if (this.shotsFired < 2) {
								this.shotsFired++;
								this.setState((byte) 2);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
							} else {
								this.setState((byte) 3);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
							}
						}
						break;
					case 2:
						if (this.isAnimDone()) {
							this.setState((byte) 1);
						}
						break;
					case 3:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else if (this.kind == KIND_10) {
					switch (this.state) {
					case 0:
					case 1:
						this.advance();
						this.updateBounds();
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									// Each of the first four hits spawns a KIND_3 child next to
									// this enemy, and the fifth hit destroys it.
									if (this.shotsFired < 4) {
										this.shotsFired++;
										this.setState((byte) 2);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
										Enemy newEnemy = null;
										// The 1st child goes left of the box and the 2nd right,
										// each 20 out and 30 higher in y. The 3rd goes 20 past the
										// top edge and the 4th 20 past the bottom. With x 200 and
										// width 60, the first child's x is 200 - 30 - 20 = 150.
										if (this.shotsFired == 1) {
											newEnemy = new Enemy(
													KIND_3,
													(short) (this.x
															- (this.bounds[2] - this.bounds[0])
															/ 2 - 20),
													(short) (this.y - 30));
										} else if (this.shotsFired == 2) {
											new Enemy(
													KIND_3,
													(short) (this.x
															+ (this.bounds[2] - this.bounds[0])
															/ 2 + 20),
													(short) (this.y - 30));
											newEnemy = new Enemy(
													KIND_3,
													(short) (this.x
															+ (this.bounds[2] - this.bounds[0])
															/ 2 + 20),
													(short) (this.y - 30));
										} else if (this.shotsFired == 3) {
											new Enemy(
													KIND_3,
													this.x,
													(short) (this.y
															- (this.bounds[3] - this.bounds[1])
															/ 2 - 20));
											newEnemy = new Enemy(
													KIND_3,
													this.x,
													(short) (this.y
															- (this.bounds[3] - this.bounds[1])
															/ 2 - 20));
										} else if (this.shotsFired == 4) {
											new Enemy(
													KIND_3,
													this.x,
													(short) (this.y
															+ (this.bounds[3] - this.bounds[1])
															/ 2 + 20));
											newEnemy = new Enemy(
													KIND_3,
													this.x,
													(short) (this.y
															+ (this.bounds[3] - this.bounds[1])
															/ 2 + 20));
										}
										// drop hidden objects and shift the rest down
										for (int j = 0; j < GameCanvas.gameObjects.length; j++) {
											if (GameCanvas.gameObjects[j] != null) {
												if (!GameCanvas.gameObjects[j].visible) {
													GameCanvas.gameObjects[j] = null;
													for (int k = j + 1; k < GameCanvas.gameObjects.length; k++) {
														if (GameCanvas.gameObjects[k] == null) {
															break;
														}
														GameCanvas.gameObjects[k - 1] = GameCanvas.gameObjects[k];
														GameCanvas.gameObjects[k] = null;
													}
												}
											}
										}
										// put the spawned enemy into the first free slot
										for (int j = 0; j < GameCanvas.gameObjects.length; j++) {
											if (GameCanvas.gameObjects[j] == null) {
												GameCanvas.gameObjects[j] = newEnemy;
												break;
											}
										}
									} else {
										this.setState((byte) 3);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
										break;
									}
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_16);
							// Same four-spawn rule for a hit by the player box.
							if (this.shotsFired < 4) {
								this.shotsFired++;
								this.setState((byte) 2);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
								Enemy newEnemy = null;
								if (this.shotsFired == 1) {
									newEnemy = new Enemy(
											KIND_3,
											(short) (this.x
													- (this.bounds[2] - this.bounds[0])
													/ 2 - 20), (short) (this.y - 30));
								} else if (this.shotsFired == 2) {
									new Enemy(KIND_3, (short) (this.x
											+ (this.bounds[2] - this.bounds[0]) / 2 + 20),
											(short) (this.y - 30));
									newEnemy = new Enemy(KIND_3, (short) (this.x
											+ (this.bounds[2] - this.bounds[0]) / 2 + 20),
											(short) (this.y - 30));
								} else if (this.shotsFired == 3) {
									new Enemy(KIND_3, this.x,
											(short) (this.y - (this.bounds[3] - this.bounds[1]) / 2 - 20));
									newEnemy = new Enemy(KIND_3, this.x,
											(short) (this.y - (this.bounds[3] - this.bounds[1]) / 2 - 20));
								} else if (this.shotsFired == 4) {
									new Enemy(KIND_3, this.x,
											(short) (this.y + (this.bounds[3] - this.bounds[1]) / 2 + 20));
									newEnemy = new Enemy(KIND_3, this.x,
											(short) (this.y + (this.bounds[3] - this.bounds[1]) / 2 + 20));
								}
								// drop hidden objects and shift the rest down
								for (int i1 = 0; i1 < GameCanvas.gameObjects.length; i1++) {
									if (GameCanvas.gameObjects[i1] != null
											&& !GameCanvas.gameObjects[i1].visible) {
										GameCanvas.gameObjects[i1] = null;
										for (int i2 = i1 + 1; i2 < GameCanvas.gameObjects.length; i2++) {
											if (GameCanvas.gameObjects[i2] == null) {
												break;
											}
											GameCanvas.gameObjects[i2 - 1] = GameCanvas.gameObjects[i2];
											GameCanvas.gameObjects[i2] = null;
										}
									}
								}
								// put the spawned enemy into the first free slot
								for (int i1 = 0; i1 < GameCanvas.gameObjects.length; i1++) {
									if (GameCanvas.gameObjects[i1] == null) {
										GameCanvas.gameObjects[i1] = newEnemy;
										break;
									}
								}
							} else {
								this.setState((byte) 3);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
							}
						}
						break;
					case 2:
						if (this.isAnimDone()) {
							this.setState((byte) 1);
						}
						break;
					case 3:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else if (this.kind == KIND_11) {
					switch (this.state) {
					case 0:
					case 1:
						this.advance();
						this.updateBounds();
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this.overlaps(GameCanvas.skillUnits[i].getHitBox())) {
									if (this.shotsFired >= 2) {
										this.setState((byte) 4);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
										break;
									} else {
										this.shotsFired++;
										this.setState((byte) 3);
										if (paused && this.hasFlag(FLAG_EFFECT)) {
											this.addFlags(FLAG_JUST_HIT);
										}
									}
								}
							}
						}
						// Two hits are absorbed through state 3, which returns to 1, and the third
						// sets state 4 and then hides the enemy. The else branch covers a hitBox
						// contact reported by intersectsShortRect but not by overlaps: it plays
						// state 2 and sets hitPlayer without using up a hit.
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_16);
							if (this.shotsFired < 2) {
								this.shotsFired++;
								this.setState((byte) 3);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
							} else {
								this.setState((byte) 4);
								if (paused && this.hasFlag(FLAG_EFFECT)) {
									this.addFlags(FLAG_JUST_HIT);
								}
							}
						} else if (hitBox != null
								&& DrawHelper.intersectsShortRect(hitBox, this.getHitBox())) {
							MusicManager.soundManager.play(SoundIds.SOUND_16);
							this.setState((byte) 2);
							if (paused && this.hasFlag(FLAG_EFFECT)) {
								this.addFlags(FLAG_JUST_HIT);
							}
							hitPlayer = true;
						}
						break;
					case 2:
						if (this.isAnimDone()) {
							this.setState((byte) 1);
						}
						break;
					case 3:
						if (this.isAnimDone()) {
							this.setState((byte) 1);
						}
						break;
					case 4:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else if (this.kind == KIND_12) {
					// KIND_12 cannot be destroyed. It crosses the field bobbing inside its y band,
					// and touching the player box plays state 1 and sets hitPlayer. Skill units
					// are not checked.
					switch (this.state) {
					case 0:
						if (this.bounceState == 0) {
							// It is still inside the field while x ≤ 540 + half width (moving
							// right) or x ≥ -half width (moving left). Once past that, it turns
							// around without moving this tick.
							if ((this.direction <= 0 || this.x <= (this.bounds[2] - this.bounds[0]) / 2 + 540)
									&& (this.direction >= 0 || this.x >= (this.bounds[0] - this.bounds[2]) / 2)) {
								this.x += this.direction;
								this.advance();
								// speedY changes sign at each band edge, so advance makes the
								// enemy bob up and down while it crosses.
								if (this.y >= this.upperLimit) {
									this.y = this.upperLimit;
									this.speedY = (short) -this.speedY;
								}
								if (this.y <= this.lowerLimit) {
									this.y = this.lowerLimit;
									this.speedY = (short) -this.speedY;
								}
								this.updateBounds();
								if (hitBox != null && this.overlaps(hitBox)) {
									this.setState((byte) 1);
									hitPlayer = true;
								}
							} else {
								this.bounceState = 1;
								this.direction = (short) -this.direction;
								// The new band is centered 15 below the turning y: turning at y
								// 500 gives 470..560.
								this.upperLimit = (short) (this.y + 60);
								this.lowerLimit = (short) (this.y - 30);
							}
						} else {
							// On the second crossing, passing the far edge hides the enemy instead
							// of turning it.
							if ((this.direction > 0 && this.x > (this.bounds[2] - this.bounds[0]) / 2 + 540)
									|| (this.direction < 0 && this.x < (this.bounds[0] - this.bounds[2]) / 2)) {
								this.visible = false;
								break;
							}
							this.x += this.direction;
							this.advance();
							if (this.y >= this.upperLimit) {
								this.y = this.upperLimit;
								this.speedY = (short) -this.speedY;
							}
							if (this.y <= this.lowerLimit) {
								this.y = this.lowerLimit;
								this.speedY = (short) -this.speedY;
							}
							this.updateBounds();
							if (hitBox != null && this.overlaps(hitBox)) {
								this.setState((byte) 1);
								hitPlayer = true;
							}
						}
						break;
					case 1:
						if (this.bounceState == 0) {
							if ((this.direction <= 0 || this.x <= (this.bounds[2] - this.bounds[0]) / 2 + 540)
									&& (this.direction >= 0 || this.x >= (this.bounds[0] - this.bounds[2]) / 2)) {
								this.x += this.direction;
								this.advance();
								if (this.y >= this.upperLimit) {
									this.y = this.upperLimit;
									this.speedY = (short) -this.speedY;
								}
								if (this.y <= this.lowerLimit) {
									this.y = this.lowerLimit;
									this.speedY = (short) -this.speedY;
								}
								this.updateBounds();
								if (hitBox != null && this.overlaps(hitBox)) {
									this.setState((byte) 1);
									hitPlayer = true;
								}
								// State 1 returns to state 0 when its animation ends, with the
								// enemy moving the whole time.
								if (this.isAnimDone()) {
									this.setState((byte) 0);
								}
							} else {
								this.bounceState = 1;
								this.direction = (short) -this.direction;
								this.upperLimit = (short) (this.y + 60);
								this.lowerLimit = (short) (this.y - 30);
							}
						} else {
							if ((this.direction > 0 && this.x > (this.bounds[2] - this.bounds[0]) / 2 + 540)
									|| (this.direction < 0 && this.x < (this.bounds[0] - this.bounds[2]) / 2)) {
								this.visible = false;
								break;
							}
							this.x += this.direction;
							this.advance();
							if (this.y >= this.upperLimit) {
								this.y = this.upperLimit;
								this.speedY = (short) -this.speedY;
							}
							if (this.y <= this.lowerLimit) {
								this.y = this.lowerLimit;
								this.speedY = (short) -this.speedY;
							}
							this.updateBounds();
							if (hitBox != null && this.overlaps(hitBox)) {
								this.setState((byte) 1);
								hitPlayer = true;
							}
							if (this.isAnimDone()) {
								this.setState((byte) 0);
							}
						}
						break;
					}
				} else if (this.kind == KIND_13) {
					// Moves like KIND_12, but any hit plays state 3 and then hides the enemy. No
					// FLAG_JUST_HIT is added here.
					switch (this.state) {
					case 0:
					case 1:
						if (this.bounceState == 0) {
							if ((this.direction <= 0 || this.x <= (this.bounds[2] - this.bounds[0]) / 2 + 540)
									&& (this.direction >= 0 || this.x >= (this.bounds[0] - this.bounds[2]) / 2)) {
								this.x += this.direction;
								this.advance();
								if (this.y >= this.upperLimit) {
									this.y = this.upperLimit;
									this.speedY = (short) -this.speedY;
								}
								if (this.y <= this.lowerLimit) {
									this.y = this.lowerLimit;
									this.speedY = (short) -this.speedY;
								}
								this.updateBounds();
								if (GameCanvas.wingmenActive) {
									for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
										if (GameCanvas.skillUnits[i].canAct()
												&& this
														.overlaps(GameCanvas.skillUnits[i]
																.getHitBox())) {
											this.setState((byte) 3);
											break;
										}
									}
								}
								if (hitBox != null && this.overlaps(hitBox)) {
									MusicManager.soundManager.play(SoundIds.SOUND_15);
									this.setState((byte) 3);
								}
							} else {
								this.bounceState = 1;
								this.direction = (short) -this.direction;
								this.upperLimit = (short) (this.y + 60);
								this.lowerLimit = (short) (this.y - 30);
							}
						} else {
							if ((this.direction > 0 && this.x > (this.bounds[2] - this.bounds[0]) / 2 + 540)
									|| (this.direction < 0 && this.x < (this.bounds[0] - this.bounds[2]) / 2)) {
								this.visible = false;
								break;
							}
							this.x += this.direction;
							this.advance();
							if (this.y >= this.upperLimit) {
								this.y = this.upperLimit;
								this.speedY = (short) -this.speedY;
							}
							if (this.y <= this.lowerLimit) {
								this.y = this.lowerLimit;
								this.speedY = (short) -this.speedY;
							}
							this.updateBounds();
							if (GameCanvas.wingmenActive) {
								for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
									if (GameCanvas.skillUnits[i].canAct()
											&& this
													.overlaps(GameCanvas.skillUnits[i]
															.getHitBox())) {
										this.setState((byte) 3);
										break;
									}
								}
							}
							if (hitBox != null && this.overlaps(hitBox)) {
								MusicManager.soundManager.play(SoundIds.SOUND_15);
								this.setState((byte) 3);
							}
						}
						break;
					case 3:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else if (this.kind == KIND_14) {
					// Starts in state 0 and moves down. Any hit plays state 1, then the enemy is
					// hidden.
					switch (this.state) {
					case 0:
						this.advance();
						this.updateBounds();
						if (GameCanvas.wingmenActive) {
							for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
								if (GameCanvas.skillUnits[i].canAct()
										&& this
												.overlaps(GameCanvas.skillUnits[i]
														.getHitBox())) {
									this.setState((byte) 1);
									break;
								}
							}
						}
						if (hitBox != null && this.overlaps(hitBox)) {
							MusicManager.soundManager.play(SoundIds.SOUND_15);
							this.setState((byte) 1);
						}
						break;
					case 1:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				} else {
					// Covers KIND_0, KIND_3 and the spawned children. Hits here always add
					// FLAG_JUST_HIT, whatever paused is.
					switch (this.state) {
					case 0:
					case 1:
						this.advance();
						this.updateBounds();
						if (!this.idle) {
							if (GameCanvas.wingmenActive) {
								for (int i = 0; i < GameCanvas.skillUnits.length; i++) {
									if (GameCanvas.skillUnits[i].canAct()
											&& this
													.overlaps(GameCanvas.skillUnits[i]
															.getHitBox())) {
										this.setState((byte) 3);
										this.addFlags(FLAG_JUST_HIT);
										break;
									}
								}
							}
							if (hitBox != null && this.overlaps(hitBox)) {
								MusicManager.soundManager.play(SoundIds.SOUND_15);
								this.setState((byte) 3);
								this.addFlags(FLAG_JUST_HIT);
							}
						} else {
							// A child that stays idle for 11 ticks becomes hittable on the 12th.
							this.idleTicks++;
							if (this.idleTicks > 10) {
								this.idle = false;
							}
						}
						break;
					case 2:
					// State 2 has no handling in this branch, so an enemy left in it neither moves
					// nor reacts.
					default:
						break;
					case 3:
						if (this.isAnimDone()) {
							this.visible = false;
						}
						break;
					}
				}
				// Reached by every branch of the per-kind logic, including when no state changed.
				didFire = true;
			}
		}
		return didFire;
	}

	/**
	 * Moves along y by speedY. With reverse set, steps alternate between the full speed and one
	 * less in magnitude. With speed 3 that gives 3, 2, 3, 2, an average of 2.5. With speed -3 the
	 * steps are -3, -2.
	 */
	private void advance() {
		// Nothing moves while paused. tryFinish applies its own drift instead.
		if (!paused) {
			if (paused && this.kind != KIND_12 && this.kind != KIND_13) {
				if (this.toggle) {
					this.y += 2;
					this.toggle = !this.toggle;
				} else {
					this.y++;
					this.toggle = !this.toggle;
				}
			} else if (this.reverse) {
				// alternate between full and reduced steps
				if (this.toggle) {
					this.y += this.speedY;
					this.toggle = !this.toggle;
				} else {
					// Reduces the step by one toward zero: speed 2 gives 2, 1, and speed -2 gives
					// -2, -1.
					if (this.speedY > 0) {
						this.y += this.speedY - 1;
					} else {
						this.y += this.speedY + 1;
					}
					this.toggle = !this.toggle;
				}
			} else {
				this.y += this.speedY;
			}
		}
	}

	@Override
	public final void draw(Graphics graphics) {
		// A dying enemy draws chunk 9's animation 6 at its position instead of its own sprite.
		if (this.dying) {
			MapData.chunks[9].drawFrame(graphics, 6,
					this.deathAnim[0], this.x, this.y, false);
			// Frames stop advancing while Player.gameOver is set, so dead cannot become true then.
			if (!Player.gameOver) {
				MapData.chunks[9].advanceFrame((short) 6, this.deathAnim);
			}
			// dead becomes true once both deathAnim counters read 0 after the frame update.
			if (this.deathAnim[0] == 0 && this.deathAnim[1] == 0) {
				this.dead = true;
			}
		} else {
			// The normal sprite is drawn at the current x and y.
			super.drawAt(graphics, this.x, this.y);
		}
	}

	@Override
	public final void onStateChange() {
		// The state number doubles as the frame index, so each state used above needs a matching
		// frame in the sprite chunk.
		this.setFrame(this.state);
	}

	@Override
	public final void advanceAnim() {
		// Frames and ticks advance only when the enemy is not pausing and FLAG_EFFECT is clear.
		// FLAG_JUST_HIT with paused also blocks them, but only when FLAG_EFFECT is set, which
		// already blocks them.
		if (this.pausing) {
			this.pauseTicks++;
			if (this.pauseTicks > 20) {
				this.pausing = false;
			}
		} else if (!this.hasFlag(FLAG_JUST_HIT) || !paused || !this.hasFlag(FLAG_EFFECT)) {
			if (!this.hasFlag(FLAG_EFFECT)) {
				// ticks stops at 32767 instead of growing past that value.
				if (this.ticks < 32767) {
					this.ticks++;
				}
				MapData.chunks[this.spriteIndex]
						.advanceFrame(this.frame, this.animState);
			}
		}
	}

	/**
	 * Returns the 0-based kind: typeNum 1 gives 0.
	 */
	public final int getType() {
		return this.kind;
	}
}

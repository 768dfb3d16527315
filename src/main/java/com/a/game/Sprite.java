/*
 * Runs short-lived animated effects that move, collide and deal damage, each built from a row of
 * AnimationLoader.spriteParams and registered in a GameCanvas slot. spawnFromTemplate and the
 * child spawning in update fill fields from a row, place the sprite by its kind and compute bounds
 * last. Each tick, update waits out the delay, advances the animation, then in mode 1 calls move
 * and scanTargets, which hands hits to attackTarget. A hit or a finished animation switches to the
 * reset frame in mode 2, after which release frees the slot. All sprites share GameCanvas static
 * state for scrolling, actors, the particle slots and the player ship.
 */
package com.a.game;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
	/**
	 * Chooses the side: in scanTargets, enemy sprites hit actors with terrain 1, while the others
	 * hit only the player ship; pinned sprites cancel sprites whose flag differs.
	 */
	private boolean enemy;
	private Animation animator;
	/**
	 * Two animation counters written by animator.advanceFrame. setFrame zeroes both, isReady needs
	 * both to be zero, and release nulls the array.
	 */
	private byte[] state;
	/**
	 * A negative frame stops updateAnim from advancing the animation.
	 */
	public short frame;

	/**
	 * Mode 1 means moving and hitting. Mode 2 plays the reset frame until release, or until flag 2
	 * returns the sprite to mode 1.
	 */
	public short mode;

	/**
	 * These booleans copy flag bits 0x20, 16, 8, 4, 2 and 1 of the row at spawn time. pinned turns
	 * scanTargets into cancelling opposite-side sprites.
	 */
	public boolean pinned = false;
	public boolean hidden = false;
	public boolean mirrored = false;
	public boolean visible = false;
	public boolean solid = false;
	/**
	 * Set only by spawnFromTemplate, for template 76 spawned from a PathMover. Such a sprite never
	 * moves or hits; it creates an actor at its position once its animation is ready.
	 */
	public boolean spawner;

	public boolean grounded = false;
	public byte hp = 0;
	public byte lives = 0;

	/**
	 * World-space box as {minX, minY, maxX, maxY}, rebuilt by updateBounds from the animator box
	 * plus x and y.
	 */
	public short[] bounds;
	/**
	 * Kind-1 chase state. chaseDir 1 or 2 steers at the player ship, and 0 flies straight;
	 * chaseTicks limits the steering to 20 moves.
	 */
	private boolean chasing = false;
	private int chaseTicks = 0;
	private int chaseDir = 0;

	public short x;
	public short y;
	public short offsetX;
	public short offsetY;
	/**
	 * Velocities are applied in move and grow by accelX and accelY after each step.
	 */
	public int velX;
	public int velY;
	public short accelX;
	public short accelY;
	/**
	 * Index returned by GameCanvas.addEffect, and passed back to removeEffect on release.
	 */
	public short slot;
	/**
	 * Index into AnimationLoader.spriteRects naming the template that is spawned when the
	 * animation finishes; zero or less means the sprite just releases.
	 */
	public short spawnType;
	public int speed;
	/**
	 * Placement and movement kind from row column 0. Kind 1 chases and kind 5 homes; the other
	 * kinds use plain velocity.
	 */
	public short kind;
	private Actor owner;
	/**
	 * Counts ticks since the last setFrame, so isReady stays false on the tick a frame is set.
	 */
	public short aliveTicks;
	/**
	 * Damage per hit: taken from hp directly, or 30 times over from GameScreen.coinLimit first.
	 */
	public short layer;
	/**
	 * baseFrame is the active loop; resetFrame is played after a hit or an early end.
	 */
	public short baseFrame;
	public short resetFrame;
	/**
	 * Ticks to wait before acting. update, move and paint each decrement it, so a tick that both
	 * updates and paints uses two.
	 */
	public short delay;
	/**
	 * Behaviour bits read by hasFlag. Bit 1 ends or loops on baseFrame when ready. Bit 2 survives
	 * hits by returning to mode 1. Bit 4 follows the owner. Bit 16 ignores the ready state.
	 */
	public short flags;
	/**
	 * Kind-5 target. targetY is stored relative to scrollY and re-added in move, so the target
	 * moves with the scroll.
	 */
	public int targetX;
	public int targetY;

	/**
	 * Creates one sprite per row of spriteParams[templateId]. enemy marks enemy sprites,
	 * which are registered with slot limit 499 instead of 299. Row column 3 is the hit strength,
	 * raised by actor.stats[4].
	 */
	public static void spawnFromTemplate(Actor actor, short templateId,
			boolean enemy) {
		int angle = -1;
		short[][] rows = AnimationLoader.spriteParams[templateId];

		for (short idx = 0; idx < rows.length; idx++) {
			short[] spriteData = rows[idx];
			Sprite sprite = new Sprite();
			if (actor instanceof PathMover && templateId == 76) {
				sprite.spawner = true;
			}
			sprite.owner = actor;
			sprite.enemy = enemy;
			sprite.animator = MapData.chunks[spriteData[1]];
			sprite.layer = (short) (spriteData[3] + actor.stats[4]);
			sprite.baseFrame = spriteData[2];
			sprite.resetFrame = spriteData[6];
			sprite.spawnType = spriteData[13];
			sprite.delay = spriteData[12];
			sprite.offsetX = spriteData[9];
			sprite.offsetY = spriteData[10];
			sprite.accelX = spriteData[7];
			sprite.accelY = spriteData[8];
			sprite.flags = spriteData[11];
			// Flag bit 1 starts the sprite one frame before baseFrame.
			sprite.frame = (sprite.flags & 1) != 0 ? (short) (sprite.baseFrame - 1)
					: sprite.baseFrame;
			sprite.pinned = (spriteData[11] & 0x20) != 0;
			sprite.hidden = (spriteData[11] & 16) != 0;
			sprite.mirrored = (spriteData[11] & 8) != 0;
			sprite.visible = (spriteData[11] & 4) != 0;
			sprite.solid = (spriteData[11] & 2) != 0;
			sprite.grounded = (spriteData[11] & 1) != 0;
			sprite.mode = 1;
			sprite.state = new byte[2];
			sprite.slot = (short) GameCanvas.addEffect(sprite,
					enemy ? 499 : 299);
			sprite.kind = spriteData[0];
			// Kinds 0, 5 and 6 get velX and velY from cosScaled and sinScaled of columns 5 and 4,
			// plus the current scroll speed on y. Kind 6 is placed 270 and 480 from the scroll
			// origin rather than at the actor. Kind 1 chases. Any other kind keeps position and
			// velocity at 0.
			switch (spriteData[0]) {
			case 0:
				sprite.x = (short) (sprite.offsetX + actor.x);
				sprite.y = (short) (sprite.offsetY + actor.y);
				sprite.velX = (short) DrawHelper.cosScaled(spriteData[5],
						spriteData[4]);
				sprite.velY = (short) DrawHelper.sinScaled(spriteData[5],
						spriteData[4]);
				// Only the scroll speed at spawn time is added; later scroll changes do not alter
				// velY.
				sprite.velY += GameCanvas.scrollSpeed;
				break;
			case 1:
				sprite.x = (short) (sprite.offsetX + actor.x);
				sprite.y = (short) (sprite.offsetY + actor.y);
				int toPlayerX = GameCanvas.playerShip.x - sprite.x;
				int toPlayerY = (GameCanvas.playerShip.y - sprite.y) - 60;
				if (angle < 0) {
					angle = DrawHelper.computeAngle(toPlayerX, toPlayerY);
				}
				sprite.velX = spriteData[5];
				sprite.velY = spriteData[5];
				sprite.speed = spriteData[5];
				sprite.chasing = true;
				// A larger y than the ship gives chaseDir 2, otherwise 1. In move, each direction
				// ends once the sprite crosses the ship's y.
				if (sprite.y > GameCanvas.playerShip.y) {
					sprite.chaseDir = 2;
				} else {
					sprite.chaseDir = 1;
				}
				sprite.chaseTicks = 20;
				break;
			case 6:
				sprite.x = (short) ((sprite.offsetX + GameCanvas.scrollX) + 270);
				sprite.y = (short) ((sprite.offsetY + GameCanvas.scrollY) + 480);
				sprite.velX = (short) DrawHelper.cosScaled(spriteData[5],
						spriteData[4]);
				sprite.velY = (short) DrawHelper.sinScaled(spriteData[5],
						spriteData[4]);
				sprite.velY += GameCanvas.scrollSpeed;
				break;
			case 5:
				sprite.x = (short) (sprite.offsetX + actor.x);
				sprite.y = (short) (sprite.offsetY + actor.y);
				sprite.velX = (short) DrawHelper.cosScaled(spriteData[5],
						spriteData[4]);
				sprite.velY = (short) DrawHelper.sinScaled(spriteData[5],
						spriteData[4]);
				sprite.velY += GameCanvas.scrollSpeed;
				// Player-owned kind-5 sprites aim straight up, at a point 500 above their start,
				// relative to the scroll.
				if (actor == GameScreen.player) {
					sprite.targetX = sprite.x;
					sprite.targetY = sprite.y - GameCanvas.scrollY - 500;
					break;
				} else {
					// home in on the nearest targetable actor
					int minDist = 640;
					// The nearest actor with terrain 1 under 640 away wins while gameState is not
					// 11. For example, dx 120 and dy 160 give dist 200, which replaces the 640
					// bound. A non-matching actor only sets the straight-up default while the
					// target is still 0,0.
					for (int i = GameCanvas.sortedCount - 1; i >= 0; i--) {
						Actor other = GameCanvas.actors[GameCanvas.sortedIds[i]];
						if (other.hasTerrain(1)
								&& GameCanvas.gameState != 11) {
							int dx = Math.abs(sprite.x - other.x);
							int dy = Math.abs(sprite.y - other.y);
							int dist = (int) Math.sqrt(dx * dx + dy * dy);
							if (dist < minDist) {
								minDist = dist;
								sprite.targetX = other.x;
								sprite.targetY = other.y - GameCanvas.scrollY;
							}
						} else if (sprite.targetX == 0
								&& sprite.targetY == 0) {
							sprite.targetX = sprite.x;
							sprite.targetY = sprite.y
									- GameCanvas.scrollY - 640;
						}
					}
					// With at most one actor in the list, or none targetable nearer than 640, the
					// target is straight up.
					if (GameCanvas.sortedCount <= 1 || minDist == 640) {
						sprite.targetX = sprite.x;
						sprite.targetY = sprite.y - GameCanvas.scrollY - 640;
					}
				}
				break;
			}
			// Bounds are built last because updateBounds needs animator, frame, state, x and y
			// already set.
			sprite.bounds = new short[4];
			sprite.updateBounds();
		}
	}

	/**
	 * Resetting aliveTicks keeps isReady false until the next update increments it.
	 */
	private final void setFrame(short frame) {
		this.frame = frame;
		this.state[1] = 0;
		this.state[0] = 0;
		this.aliveTicks = 0;
	}

	/**
	 * Inclusive box overlap against an actor's bounds. While Player.cooldowns[6] is positive, a
	 * Player target's box counts as 50 larger on every side.
	 */
	private boolean overlaps(Actor actor) {
		if (actor instanceof Player && Player.cooldowns[6] > 0) {
			return this.bounds[0] <= actor.bounds[2] + 50
					&& actor.bounds[0] - 50 <= this.bounds[2]
					&& this.bounds[1] <= actor.bounds[3] + 50
					&& actor.bounds[1] - 50 <= this.bounds[3];
		}
		return this.bounds[0] <= actor.bounds[2]
				&& actor.bounds[0] <= this.bounds[2]
				&& this.bounds[1] <= actor.bounds[3]
				&& actor.bounds[1] <= this.bounds[3];
	}

	/**
	 * The same inclusive overlap test, against a raw box and without any widening.
	 */
	private boolean overlapsBox(short[] box) {
		return this.bounds[0] <= box[2] && box[0] <= this.bounds[2]
				&& this.bounds[1] <= box[3]
				&& box[1] <= this.bounds[3];
	}

	/**
	 * Does nothing while the target has state 1 or a positive cooldown. Otherwise it applies one
	 * hit of layer damage and ends this sprite's active phase.
	 */
	private void attackTarget(Actor target) {
		if (target.state != 1 && target.cooldown <= 0) {
			if (target instanceof Player) {
				// Both branches below apply the same steps, so the playerShip overlap result does
				// not change the outcome.
				if (overlaps(GameCanvas.playerShip)) {
					// During a power-up the player takes no damage. The sprite still switches to
					// its reset frame unless it has flag 2.
					if (Player.powerUp) {
						if (!hasFlag(2)) {
							setFrame(this.resetFrame);
							this.mode = 2;
						}
						return;
					}

					// Damage is absorbed by coinLimit at 30 per layer point. With coinLimit 100
					// and layer 2, 40 remains and hp is untouched. With coinLimit 50 and layer 3
					// it drops to -40, so adjustHp gets -40/30 - 3 = -4 and coinLimit is set to 0.
					if (GameScreen.coinLimit > 0 && GameScreen.skipAllowed) {
						GameScreen.coinLimit -= this.layer * 30;
						Player.showHealFx = true;
						if (GameScreen.coinLimit <= 0) {
							target.adjustHp(GameScreen.coinLimit / 30
									- this.layer);
							GameScreen.coinLimit = 0;
							Player.showShieldFx = true;
						}
					} else {
						target.adjustHp(-this.layer);
						Player.showShieldFx = true;
					}

				} else {
					if (Player.powerUp) {
						if (!hasFlag(2)) {
							setFrame(this.resetFrame);
							this.mode = 2;
						}
						return;
					}
					if (GameScreen.coinLimit > 0 && GameScreen.skipAllowed) {
						GameScreen.coinLimit -= this.layer * 30;
						Player.showHealFx = true;
						if (GameScreen.coinLimit <= 0) {
							target.adjustHp(GameScreen.coinLimit / 30
									- this.layer);
							GameScreen.coinLimit = 0;
							Player.showShieldFx = true;
						}
					} else {
						target.adjustHp(-this.layer);
						Player.showShieldFx = true;
					}
				}
			} else {
				// A Monster whose bonus[18] equals index + 1 takes no damage, and the sprite stays
				// active because the reset at the end is skipped.
				if (target instanceof Monster && target.bonus[18] == target.index + 1) {
					return;
				}
				target.adjustHp(-this.layer);
			}
			// Flag-2 sprites keep their frame and mode, so they can hit again on later ticks.
			if (this.mode != 2 && !hasFlag(2)) {
				setFrame(this.resetFrame);
				this.mode = 2;
			}
		}
	}

	/**
	 * The animator writes a box relative to the sprite into bounds, selected by 1, the current
	 * frame and counter. The box is then shifted by x and y into world space.
	 */
	private final void updateBounds() {
		this.animator.saveBoxesInfo((byte) 1, this.frame, this.state[0],
				this.bounds);
		this.bounds[0] += this.x;
		this.bounds[1] += this.y;
		this.bounds[2] += this.x;
		this.bounds[3] += this.y;
	}

	private void scanTargets() {
		int i;
		Actor actor;
		// Pinned sprites scan particle slots 499 down to 0, so GameCanvas.particles needs at least
		// 500 entries. They force each overlapping opposite-side sprite that is not already on its
		// reset frame into that frame and mode 2.
		if (this.enemy) {
			// pinned sprites cancel opposing sprites instead of hitting actors
			if (this.pinned) {
				i = 499;
				while (true) {
					if (i < 0) {
						return;
					} else if (GameCanvas.particles[i] != null
							&& !GameCanvas.particles[i].enemy
							&& overlapsBox(GameCanvas.particles[i].bounds)
							&& GameCanvas.particles[i] != this
							&& GameCanvas.particles[i].frame != GameCanvas.particles[i].resetFrame) {
						GameCanvas.particles[i]
								.setFrame(GameCanvas.particles[i].resetFrame);
						GameCanvas.particles[i].mode = 2;
					}
					i--;
				}
			} else {
				// Unpinned enemy sprites may hit several actors with terrain 1 in one scan, in
				// sortedIds order from last to first.
				i = GameCanvas.sortedCount - 1;
				while (true) {
					if (i < 0) {
						return;
					} else {
						actor = GameCanvas.actors[GameCanvas.sortedIds[i]];
						if (actor.hasTerrain(1)
								&& overlaps(actor)) {
							attackTarget(actor);
						}
						i--;
					}
				}
			}
		} else if (this.pinned) {
			i = 499;
			while (true) {
				if (i < 0) {
					return;
				} else if (GameCanvas.particles[i] != null
						&& GameCanvas.particles[i].enemy
						&& overlapsBox(GameCanvas.particles[i].bounds)
						&& GameCanvas.particles[i] != this
						&& GameCanvas.particles[i].frame != GameCanvas.particles[i].resetFrame) {
					GameCanvas.particles[i]
							.setFrame(GameCanvas.particles[i].resetFrame);
					GameCanvas.particles[i].mode = 2;
				}
				i--;
			}
		} else {
			if (overlaps(GameCanvas.playerShip)) {
				attackTarget(GameCanvas.playerShip);
			}

		}
	}

	public final void update() {
		// During the delay the sprite only drifts with the scroll; aliveTicks and the animation
		// stay frozen.
		if (this.delay > 0) {
			this.delay = (short) (this.delay - 1);
			this.y += GameCanvas.scrollSpeed;
			updateBounds();
			return;
		}
		// Incrementing before updateAnim lets isReady turn true on the same tick the animation
		// finishes.
		this.aliveTicks = (short) (this.aliveTicks + 1);
		updateAnim();
		if (this.spawner) {
			// If createActor returns null, nothing is released, and the attempt repeats on the
			// next ready tick.
			if (!hasFlag(16) && isReady()) {
				Actor spawned = GameCanvas.createActor(
						GameCanvas.currentStage.owner, this.x, this.y);
				if (spawned != null) {
					spawned.addFlags(Actor.FLAG_FROZEN);
					spawned.addFlags(Actor.FLAG_HIT);
					spawned.bonus[1] = 10;
					spawned.bonus[0] = 0;
					spawned.pathIndex = 0;
					spawned.setFrame((short) 2);
					spawned.bonus[1] = 20;
					release();
				}
			}
			return;
		} else if (DrawHelper.intersectsIntRect(this.bounds, new int[] {
				GameCanvas.viewBounds[0], GameCanvas.viewBounds[1] - 640,
				GameCanvas.viewBounds[2], GameCanvas.viewBounds[3] })) {
			switch (this.mode) {
			case 1:
				// While the player rushes, non-enemy sprites within Player.inRange of their screen
				// position are cancelled. Flag-2 sprites release at once; the others play their
				// reset frame.
				if (Player.rushing
						&& !this.enemy
						&& Player.inRange(this.x - GameCanvas.scrollX, this.y
								- GameCanvas.scrollY)) {
					if (hasFlag(2)) {
						release();
						return;
					}
					setFrame(this.resetFrame);
					this.mode = 2;
					return;
				}
				// When the animation is ready: flag 1 switches to the reset frame, no spawnType
				// releases the sprite, and otherwise child sprites are built and the parent
				// releases.
				if (!hasFlag(16) && isReady()) {
					if (hasFlag(1)) {
						setFrame(this.resetFrame);
						this.mode = 2;
						return;
					} else if (this.spawnType <= 0) {
						release();
						return;
					} else {
						// Children come from the template at spriteRects[spawnType][0][0]. They
						// are never spawners, always non-enemy, and use slot limit 299.
						short id = AnimationLoader.spriteRects[this.spawnType][0][0];
						// children take this sprite's owner and start from its position
						short[][] rows = AnimationLoader.spriteParams[id];
						int angle = -1;
						for (short idx = 0; idx < rows.length; idx++) {
							short[] spriteData = rows[idx];
							Sprite sprite = new Sprite();
							// The owner must be non-null here, since its stats[4] is added to each
							// child's layer.
							sprite.owner = this.owner;
							sprite.enemy = false;
							sprite.animator = MapData.chunks[spriteData[1]];
							sprite.layer = (short) (spriteData[3] + this.owner.stats[4]);
							sprite.baseFrame = spriteData[2];
							sprite.resetFrame = spriteData[6];
							sprite.delay = spriteData[12];
							sprite.offsetX = spriteData[9];
							sprite.offsetY = spriteData[10];
							sprite.accelX = spriteData[7];
							sprite.accelY = spriteData[8];
							sprite.flags = spriteData[11];
							sprite.spawnType = spriteData[13];
							sprite.frame = (sprite.flags & 1) != 0 ? (short) (sprite.baseFrame - 1)
									: sprite.baseFrame;
							sprite.pinned = (spriteData[11] & 0x20) != 0;
							sprite.hidden = (spriteData[11] & 16) != 0;
							sprite.mirrored = (spriteData[11] & 8) != 0;
							sprite.visible = (spriteData[11] & 4) != 0;
							sprite.solid = (spriteData[11] & 2) != 0;
							sprite.grounded = (spriteData[11] & 1) != 0;
							sprite.mode = 1;
							sprite.state = new byte[2];
							sprite.slot = (short) GameCanvas.addEffect(sprite, 299);
							sprite.kind = spriteData[0];
							// Placement matches spawnFromTemplate, except that positions start
							// from this sprite and unknown kinds keep position 0.
							switch (spriteData[0]) {
							case 0:
								sprite.x = (short) (sprite.offsetX + this.x);
								sprite.y = (short) (sprite.offsetY + this.y);
								sprite.velX = (short) DrawHelper.cosScaled(spriteData[5],
										spriteData[4]);
								sprite.velY = (short) DrawHelper.sinScaled(spriteData[5],
										spriteData[4]);
								sprite.velY += GameCanvas.scrollSpeed;
								break;
							case 1:
								sprite.x = (short) (sprite.offsetX + this.x);
								sprite.y = (short) (sprite.offsetY + this.y);
								int toPlayerX = GameCanvas.playerShip.x - sprite.x;
								int toPlayerY = (GameCanvas.playerShip.y - sprite.y) - 60;
								if (angle < 0) {
									angle = DrawHelper.computeAngle(toPlayerX, toPlayerY);
								}
								sprite.velX = spriteData[5];
								sprite.velY = spriteData[5];
								sprite.speed = spriteData[5];
								sprite.chasing = true;
								if (sprite.y > GameCanvas.playerShip.y) {
									sprite.chaseDir = 2;
								} else {
									sprite.chaseDir = 1;
								}
								sprite.chaseTicks = 20;
								break;
							case 5:
								sprite.x = (short) (sprite.offsetX + this.x);
								sprite.y = (short) (sprite.offsetY + this.y);
								sprite.velX = (short) DrawHelper.cosScaled(spriteData[5],
										spriteData[4]);
								sprite.velY = (short) DrawHelper.sinScaled(spriteData[5],
										spriteData[4]);
								sprite.velY += GameCanvas.scrollSpeed;
								if (this.owner == GameScreen.player) {
									sprite.targetX = sprite.x;
									sprite.targetY = sprite.y - GameCanvas.scrollY - 500;
									break;
								}
								int minDist = 640;
								for (int i = GameCanvas.sortedCount - 1; i >= 0; i--) {
									Actor other = GameCanvas.actors[GameCanvas.sortedIds[i]];
									if (other.hasTerrain(1)
											&& GameCanvas.gameState != 11) {
										int dx = Math.abs(sprite.x - other.x);
										int dy = Math.abs(sprite.y - other.y);
										int dist = (int) Math.sqrt(dx * dx + dy * dy);
										if (dist < minDist) {
											minDist = dist;
											sprite.targetX = other.x;
											sprite.targetY = other.y - GameCanvas.scrollY;
										}
									} else if (sprite.targetX == 0
											&& sprite.targetY == 0) {
										sprite.targetX = sprite.x;
										sprite.targetY = sprite.y
												- GameCanvas.scrollY - 640;
									}
								}
								if (GameCanvas.sortedCount <= 1 || minDist == 640) {
									sprite.targetX = sprite.x;
									sprite.targetY = sprite.y - GameCanvas.scrollY - 640;
								}
								break;
							case 6:
								sprite.x = (short) ((sprite.offsetX + GameCanvas.scrollX) + 270);
								sprite.y = (short) ((sprite.offsetY + GameCanvas.scrollY) + 480);
								sprite.velX = (short) DrawHelper.cosScaled(spriteData[5],
										spriteData[4]);
								sprite.velY = (short) DrawHelper.sinScaled(spriteData[5],
										spriteData[4]);
								sprite.velY += GameCanvas.scrollSpeed;
								break;
							default:
								break;
							}
							sprite.bounds = new short[4];
							sprite.updateBounds();
						}
						// The parent releases after all children are registered, so it ends on the
						// same tick.
						release();
						return;
					}
				}

				// Reached ready with flag 1 only when flag 16 is set, because the branch above has
				// already returned otherwise. The sprite then loops on baseFrame.
				if (hasFlag(1) && isReady()) {
					setFrame(this.baseFrame);
				}
				// move runs first so that scanTargets tests the bounds at the new position.
				move();
				scanTargets();
				break;
			// In reset mode, flag-2 sprites return to baseFrame and mode 1 at once. Others release
			// when the reset animation is ready, and until then hit only on frames the animator
			// flags.
			case 2:
				if (hasFlag(2)) {
					setFrame(this.baseFrame);
					this.mode = 1;
				}
				if (isReady()) {
					release();
				} else if (this.animator != null
						&& this.animator.isFlagSet(this.frame, this.state[0])) {
					scanTargets();
				}
				break;
			default:
				break;
			}
		} else {
			release();
			return;
		}
		return;
	}

	public final void paint(Graphics graphics) {
		if (this.delay > 0) {
			this.delay = (short) (this.delay - 1);
			return;
		}
		// Draws at the screen position, which is the world position minus the scroll offsets.
		this.animator.drawFrame(graphics, this.frame, this.state[0],
				this.x - GameCanvas.scrollX, this.y - GameCanvas.scrollY,
				false);
		if (this.animator.isFlagSet(this.frame, this.state[0])) {
			this.animator.getFlagHighBits(this.frame, this.state[0]);
		}
	}

	public final boolean hasFlag(int i) {
		return (this.flags & i) != 0;
	}

	/**
	 * Nulls animator, state and bounds. After release, update, move, paint and updateBounds would
	 * dereference null, so they must not be called on this sprite.
	 */
	public final void release() {
		this.state = null;
		this.animator = null;
		this.bounds = null;
		this.chaseDir = 0;
		this.chaseTicks = 0;
		this.chasing = false;
		GameCanvas.removeEffect(this.slot);
	}

	public final void move() {
		if (this.delay > 0) {
			this.delay = (short) (this.delay - 1);
			this.y += GameCanvas.scrollSpeed;
			updateBounds();
			return;
		}
		// Chasing sprites lose a tick per move. Once chaseDir is 0 they move at twice their
		// velocity and keep accelerating.
		if (this.chasing) {
			this.chaseTicks--;
			if (this.chaseDir == 1) {
				if (this.y > GameCanvas.playerShip.y) {
					this.chaseDir = 0;
				}
			} else if (this.chaseDir == 2
					&& this.y < GameCanvas.playerShip.y) {
				this.chaseDir = 0;
			}
			if (this.chaseTicks <= 0) {
				this.chaseTicks = 0;
				this.chaseDir = 0;
			}
			if (this.chaseDir == 0) {
				this.x = (short) (this.x + this.velX * 2);
				this.y = (short) (this.y + this.velY * 2);
				this.velX += this.accelX;
				this.velY += this.accelY;
			} else {
				// The velocity becomes the sprite-minus-ship vector scaled to length 5 and
				// floored, and the checks below negate each component, so the sprite heads at the
				// ship. For example, 30 right and 40 below gives 3 and 4, which become -3 and -4.
				// At equal y the velocity is kept.
				if (this.y != GameCanvas.playerShip.y) {
					float dirX = (float) ((this.x - GameCanvas.playerShip.x) * 5 / Math
							.sqrt(((this.y - GameCanvas.playerShip.y) * (this.y - GameCanvas.playerShip.y))
									+ ((this.x - GameCanvas.playerShip.x) * (this.x - GameCanvas.playerShip.x))));
					float dirY = (float) ((this.y - GameCanvas.playerShip.y) * 5 / Math
							.sqrt(((this.y - GameCanvas.playerShip.y) * (this.y - GameCanvas.playerShip.y))
									+ ((this.x - GameCanvas.playerShip.x) * (this.x - GameCanvas.playerShip.x))));
					this.velX = (short) Math.floor(dirX);
					this.velY = (short) Math.floor(dirY);
					if ((this.velY <= 0 || this.y >= GameCanvas.playerShip.y)
							&& (this.velY >= 0 || this.y <= GameCanvas.playerShip.y)) {
						this.velY = -this.velY;
					}
					if ((this.velX <= 0 || this.x >= GameCanvas.playerShip.x)
							&& (this.velX >= 0 || this.x <= GameCanvas.playerShip.x)) {
						this.velX = -this.velX;
					}
				}
				this.x = (short) (this.x + this.velX);
				this.y = (short) (this.y + this.velY);
				this.velX += this.accelX;
				this.velY += this.accelY;
			}
		} else if (this.kind == 5) {
			int dx = this.targetX - this.x;
			int dy = (this.targetY + GameCanvas.scrollY) - this.y;
			// Arrival only starts the reset frame; the approach below still runs on this tick.
			if (Math.abs(dx) <= 4 && Math.abs(dy) <= 30) {
				setFrame(this.resetFrame);
				this.mode = 2;
			}
			// Within 30 on x and 40 on y the sprite snaps onto the target.
			if (Math.abs(dx) <= 30 && Math.abs(dy) <= 40) {
				this.x = (short) this.targetX;
				this.y = (short) this.targetY;
				this.y = (short) (this.y + GameCanvas.scrollY);
			} else {
				// move about an eighth of the remaining distance
				int prevX = this.x;
				// Adding 7 before the arithmetic shift rounds the step away from zero on both
				// sides. For example, dx 100 moves 13 and dx -100 moves -14.
				if (dx > 0) {
					dx += 7;
				} else {
					dx -= 7;
				}
				this.x = (short) ((dx >> 3) + prevX);
				int prevY = this.y;
				if (dy > 0) {
					dy += 7;
				} else {
					dy -= 7;
				}
				this.y = (short) ((dy >> 3) + prevY);
			}
		} else if (hasFlag(4)) {
			this.x = (short) (this.owner.x + this.offsetX);
			this.y = (short) (this.owner.y + this.offsetY);
		} else {
			this.x = (short) (this.x + this.velX);
			this.y = (short) (this.y + this.velY);
			this.velX += this.accelX;
			this.velY += this.accelY;
		}
		updateBounds();
	}

	/**
	 * True once both animation counters are back at zero after at least one update since setFrame.
	 */
	public final boolean isReady() {
		return this.aliveTicks > 0 && this.state[0] == 0 && this.state[1] == 0;
	}

	public final void updateAnim() {
		if (this.frame >= 0) {
			this.animator.advanceFrame(this.frame, this.state);
		}
	}
}

/*
 * Runs a multi-path enemy whose health decides when it changes path. loadFromArray copies 28 bonus
 * shorts from data[15] into path starts, health thresholds, switch frames, a linked actor range
 * and a parent index in bonus[2]. Each tick, tryFinish follows path 0, starts path 1 when it ends,
 * and glides 16 steps into the next path once damage pushes health below the current threshold.
 * adjustHp takes a quarter of each hit and forwards it to linked PathMovers through applyDamage;
 * tickAction pays points and releases actors when its animation ends.
 */
package com.a.game;

import com.game.sound.MusicManager;
import com.game.sound.SoundIds;

import javax.microedition.lcdui.Graphics;

public final class PathMover extends Actor {
   public boolean flipped;
   private byte pathId;
   public int homeX;
   public int homeY;
   public int startIndex;
   public int endIndex;
   /**
    * pathStarts holds speed + 1 entries so the path reached after the last switch still has a
    * start.
    */
   private short[] pathStarts;
   /**
    * Percent of maximum health below which path index + 1 is left.
    */
   private short[] thresholds;
   private short[] switchFrames;
   private int pathCounter = 0;
   private boolean transiting = false;
   private int stepX = 0;
   private int stepY = 0;
   private int stepCount = 0;
   /**
    * Screen y recorded when the first path ends; each glide aims back at it.
    */
   private short anchorY = 0;
   private short anchorX = 0;

   /**
    * A negative start only logs; otherwise segment, repeat and step counters restart at the new
    * path's first entry.
    */
   private void startPath(byte id) {
      if (this.pathStarts[id] < 0) {
         Log.error("invalid pathID , pathIDX = " + id);
      } else {
         GameCanvas.addScreenEffect(new int[]{1, 0, 8, 0});
         this.pathId = id;
         this.pathIndex = this.pathStarts[id];
         this.segmentIndex = 0;
         this.repeatIndex = 0;
         this.stepIndex = 0;
      }
   }

   private void applyDamage(int amount) {
      // Hits are ignored while the player has FLAG_JUST_HIT or while this part is gliding between
      // paths.
      if (!GameCanvas.playerShip.hasFlag(FLAG_JUST_HIT) && !this.transiting) {
         if (amount < 0) {
            // amount >> 2 rounds toward negative infinity, so every hit costs at least 1: -3 gives
            // -1, -5 gives -2, -12 gives -3.
            this.stats[0] += amount >> 2;
            if (this.stats[0] <= 0) {
               this.stats[0] = 0;
               this.setState((byte)1);
            }

            if (this.pathId < this.speed && this.speed > 1) {
               // switch to the next path once health drops below its threshold percentage
               for(int index = 0; index < this.speed; ++index) {
                  // With maximum 400 and thresholds[0] 50, health 199 on path 1 falls under 200,
                  // sets switchFrames[0] and starts the glide.
                  if (this.stats[0] < this.stats[1] * this.thresholds[index] / 100 && this.pathId == index + 1 && index + 1 < this.speed) {
                     this.setFrame(this.switchFrames[index]);
                     this.transiting = true;
                     return;
                  }
               }

               return;
            }
         } else {
            this.stats[0] += amount;
            if (this.stats[0] > this.stats[1]) {
               this.stats[0] = this.stats[1];
               return;
            }
         }

      }
   }

   @Override
   public final void markSpecial() {
      if (this.bonus[2] >= 0) {
         GameCanvas.actors[this.bonus[2]].markSpecial();
      }

      this.addFlags(FLAG_COLLIDING);
   }

   @Override
   public final void adjustHp(int amount) {
      if (!GameCanvas.playerShip.hasFlag(FLAG_JUST_HIT) && !this.transiting) {
         if (amount < 0) {
            // The raw amount is forwarded, so each linked part takes its own quarter; applyDamage
            // never forwards, so damage cannot loop back.
            this.stats[0] += amount >> 2;

            // damage is shared with the linked parts
            for(int index = this.startIndex; index <= this.endIndex; ++index) {
               if (index > 0 && GameCanvas.actors[index] != null && GameCanvas.actors[index] instanceof PathMover && GameCanvas.actors[index] != this) {
                  ((PathMover)GameCanvas.actors[index]).applyDamage(amount);
               }
            }

            // The parent in bonus[2] is damaged only while it still has health and this part is
            // not in state 1.
            if (this.bonus[2] >= 0 && GameCanvas.actors[this.bonus[2]].stats[0] > 0 && this.state != 1 && GameCanvas.actors[this.bonus[2]] != null && GameCanvas.actors[this.bonus[2]] instanceof PathMover) {
               ((PathMover)GameCanvas.actors[this.bonus[2]]).applyDamage(amount);
            }

            if (this.stats[0] <= 0) {
               this.stats[0] = 0;
               this.setState((byte)1);
            }

            if (this.pathId < this.speed && this.speed > 1) {
               for(int index = 0; index < this.speed; ++index) {
                  if (this.stats[0] < this.stats[1] * this.thresholds[index] / 100 && this.pathId == index + 1 && index + 1 < this.speed) {
                     this.setFrame(this.switchFrames[index]);
                     this.transiting = true;
                     return;
                  }
               }

               return;
            }
         } else {
            this.stats[0] += amount;
            if (this.stats[0] > this.stats[1]) {
               this.stats[0] = this.stats[1];
            }

         }
      }
   }

   @Override
   public final void drawAt(Graphics g, int drawX, int drawY) {
      super.drawAt(g, drawX, drawY);
      if (this.bonus[2] < 0) {
         if (this.stats[0] > 0) {
            // health bar
            g.setColor(49915);
            g.drawRoundRect(370, 80, 10, 200, 2, 2);
            g.setColor(16711680);
            // The fill is anchored at the bar's bottom: maximum 400 and health 100 give top 81 +
            // 150 = 231 and height 50.
            g.fillRoundRect(371, 80 + 1 + (this.stats[1] - this.stats[0]) * 200 / this.stats[1], 9, this.stats[0] * 200 / this.stats[1], 2, 2);
         }

      }
   }

   @Override
   public final void loadFromArray(short[] data) {
      super.loadFromArray(data);
      this.bonus = new short[28];
      System.arraycopy(data, 15, this.bonus, 0, 28);
      this.baseLevel = this.bonus[4];
      if (this.bonus[25] == 1) {
         this.flipped = true;
      } else {
         this.flipped = false;
      }

      this.homeX = this.x;
      this.homeY = this.y;
      // bonus[26] and bonus[27] bound the range of actors that share this part's damage.
      this.startIndex = this.bonus[26];
      this.endIndex = this.bonus[27];
      this.speed = this.bonus[7];
      if (this.speed > 0) {
         this.pathStarts = new short[this.speed + 1];
         this.thresholds = new short[this.speed];
         this.switchFrames = new short[this.speed];

         // With speed 3 from bonus[7], path starts come from bonus[6], [8], [10] and [12],
         // thresholds from [9], [11], [13], and switch frames from [18], [19], [20].
         for(int index = 0; index < this.speed; ++index) {
            this.pathStarts[index] = this.bonus[6 + index * 2];
            this.thresholds[index] = this.bonus[9 + index * 2];
            this.switchFrames[index] = this.bonus[18 + index];
         }

         this.pathStarts[this.speed] = this.bonus[6 + this.speed * 2];
      }

      this.level = this.bonus[5];
      this.ammo = MapData.chunks[this.spriteIndex].getOriginX();
      this.weight = MapData.chunks[this.spriteIndex].getOriginY();
      this.pathIndex = this.bonus[6];
      this.pathCounter = 0;
      this.transiting = false;
      this.pathId = 0;
      this.addFlags(1024);
      this.stepX = 0;
      this.stepY = 0;
   }

   @Override
   public final boolean tryFinish() {
      // A part dies with its parent, counted once because state 1 is then set.
      if (this.bonus[2] >= 0 && GameCanvas.actors[this.bonus[2]].stats[0] <= 0 && this.state != 1) {
         this.setState((byte)1);
         ++GameCanvas.actorDeaths;
      } else {
         if (this.bonus[3] == 0) {
            this.y += GameCanvas.scrollSpeed;
         }

         this.performAction();
         if (super.tryFinish()) {
            this.updateBounds();
         } else {
            if (this.transiting) {
               // glide over 16 steps to the start of the next path
               if (this.stepCount >= 16) {
                  this.stepCount = 0;
                  this.transiting = false;
                  ++this.pathId;
                  this.startPath(this.pathId);
                  this.stepX = 0;
                  this.stepY = 0;
                  if (this.bonus[2] < 0) {
                     this.x = (short)(GameCanvas.scrollX + 270);
                     return true;
                  }

                  this.x = (short)this.homeX;
                  return true;
               }

               ++this.stepCount;
               if (this.flipped) {
                  // Steps are the gap divided by 16, worked out once per glide: x from 140 to 300
                  // moves 10 per step, and a gap under 16 gives 0.
                  if (this.stepX == 0) {
                     this.stepX = (GameCanvas.scrollX + 270 - this.x) / 16;
                  }

                  if (this.stepY == 0) {
                     this.stepY = (this.anchorY - (this.y - GameCanvas.scrollY)) / 16;
                  }
               } else {
                  if (this.stepX == 0) {
                     this.stepX = (this.homeX - this.x) / 16;
                  }

                  if (this.stepY == 0) {
                     this.stepY = (this.anchorY - (this.y - GameCanvas.scrollY)) / 16;
                  }
               }

               this.x += this.stepX;
               this.y += this.stepY;
            } else if (this.hasFlag(1024)) {
               // Path 0 runs until advancePath reports its end, then path 1 starts and the screen
               // position is kept as the glide anchor.
               if (this.pathId <= 0) {
                  if (this.advancePath(true)) {
                     this.startPath((byte)1);
                     this.anchorY = (short)(this.y - GameCanvas.scrollY);
                     this.anchorX = (short)(this.x - GameCanvas.scrollX);
                  }
               } else {
                  this.advancePath(true);
               }
            }

            this.updateBounds();
            // Contact needs bounds[0] differing from bounds[2], terrain 1 and a collision; the -3
            // hit costs this part 1 health.
            if (GameCanvas.playerShip.state != 1 && this.bounds[0] - this.bounds[2] != 0 && this.hasTerrain(1) && this.collidesWith(GameCanvas.playerShip)) {
               this.adjustHp(-3);
               if (Player.powerUp) {
                  return true;
               }

               // Unless the player is powered up, skipAllowed makes contact zero coinLimit and
               // take the player's full maximum health.
               if (GameScreen.skipAllowed) {
                  GameScreen.coinLimit -= GameScreen.coinLimit;
                  GameCanvas.playerShip.adjustHp(-GameCanvas.playerShip.stats[1]);
               }
            }

            if (Player.rushing && this.stats[0] > 0 && Player.inRange(this.x - GameCanvas.scrollX, this.y - GameCanvas.scrollY)) {
               this.adjustHp(-5);
            }
         }
      }

      return true;
   }

   @Override
   public final void onStateChange() {
      this.setFrame(this.spawnTable[this.state][0]);
   }

   @Override
   public final void tickAction() {
      if (this.canAct() && this.getFrameType() == 3) {
         this.getFrameParam();
         MusicManager.soundManager.play(SoundIds.EXPLOSION);
         GameCanvas.addScreenEffect(new int[]{0, 120 / GameCanvas.hitPointsMax, 20, 0});
      }

      // The shield and phase are reset on every call, not only at the end.
      GameCanvas.playerShip.setShield((short)200);
      this.phase = 0;
      if (this.ticks > 0 && this.isAnimDone()) {
         GameCanvas.pathMoverPoints += this.stats[11];
         GameCanvas.playerShip.points += this.stats[11];
         Player.reserve();
         GameCanvas.clearEffectsLow();
         // release the actors in the configured range around this one
         if (this.bonus[23] > 0 && this.bonus[24] > 0 && this.bonus[24] > this.bonus[23]) {
            for(int index = this.bonus[23]; index <= this.bonus[24]; ++index) {
               if (GameCanvas.actors[index] != null) {
                  Actor spawned = GameCanvas.createActor(GameCanvas.actors[index], (short)(this.x + DrawHelper.randomByte(200) - 100), (short)(this.y + DrawHelper.randomByte(150) - 75));
                  spawned.addFlags(FLAG_FROZEN);
                  spawned.addFlags(FLAG_HIT);
                  spawned.bonus[0] = 1;
                  spawned.bonus[4] = GameCanvas.actors[index].bonus[4];
                  spawned.setFrame(GameCanvas.actors[index].bonus[2]);
               }
            }

            this.bonus[23] = -1;
            this.bonus[24] = -1;
         }

         if (this.bonus[22] > 0) {
            GameCanvas.missionFlag = true;
            GameCanvas.missionCounter = 100;
            GameCanvas.initTiming();
         }

         this.updateFlags();
      }
   }
}

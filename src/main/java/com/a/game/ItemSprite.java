/*
 * Drives a group-109 pickup: loadFromArray copies six bonus shorts from data[15], and tryFinish
 * runs each tick to collect, home in or wander. After a collision the item shows its next frame
 * and is held on the player until the animation ends. Otherwise it homes on the player while
 * playerShip.active is set; when that is clear, kind 0 in bonus[0] follows its path then chases
 * with clamped steps, and kind 1 follows its path or bounces off screen edges.
 */
package com.a.game;

import com.game.sound.MusicManager;
import com.game.sound.SoundIds;

import javax.microedition.lcdui.Graphics;

public final class ItemSprite extends Actor {
   public static int speedX = 3;
   public static int speedY = 6;
   public static int speedYFall = 4;
   private int baseY;
   private int maxFrames = 5;

   @Override
   public final void drawAt(Graphics g, int drawX, int drawY) {
      super.drawAt(g, drawX, drawY);
   }

   @Override
   public final void loadFromArray(short[] data) {
      super.loadFromArray(data);
      switch(this.group) {
      case 109:
         this.bonus = new short[6];
         System.arraycopy(data, 15, this.bonus, 0, 6);
         // data[15] is also bonus[0], so the path starts from that value unless bonus[4] is not
         // -1.
         this.pathIndex = data[15];
         this.bonus[1] = 0;
         if (this.bonus[4] != -1) {
            this.pathIndex = this.bonus[4];
         }

         if (this.bonus[3] > 0) {
            this.maxFrames = this.bonus[3];
         }

         // bonus[3] now counts bounces made, its limit having moved to maxFrames.
         this.bonus[3] = 0;
         if (this.bonus[2] != -1) {
            this.setFrame(this.bonus[2]);
         }
         break;
      default:
         break;
      }

   }

   @Override
   public final boolean tryFinish() {
      switch(this.group) {
      case 109:
         // Collected: follow the player until the animation finishes, then clear the flag;
         // updateBounds is not reached in this case.
         if (this.hasFlag(FLAG_JUST_HIT)) {
            this.x = GameCanvas.playerShip.x;
            this.y = GameCanvas.playerShip.y;
            if (this.isAnimDone()) {
               this.removeFlags(FLAG_JUST_HIT);
               this.updateFlags();
            }
            break;
         }

         if (this.collidesWith(GameCanvas.playerShip)) {
            GameCanvas.score += this.bonus[1];
            if (this.bonus[0] == 0) {
               MusicManager.soundManager.play(SoundIds.PICKUP);
            } else if (this.bonus[0] == 1) {
               MusicManager.soundManager.play(SoundIds.PICKUP);
               GameCanvas.playerShip.onPickup(this.bonus[2]);
            }

            // Advancing the frame shows the collected animation; the flag set here sends later
            // ticks to the branch above.
            this.setFrame((short)(this.frame + 1));
            this.baseY = this.y - GameCanvas.scrollY;
            this.ticks = -1;
            this.addFlags(FLAG_JUST_HIT);
            break;
         }

         move: {
            if (GameCanvas.playerShip.active) {
               // drift towards the player
               int dx = GameCanvas.playerShip.x - this.x;
               int dy = GameCanvas.playerShip.y - this.y;
               // Within 2 pixels x snaps to the player; otherwise it moves a sixteenth of the gap
               // plus one: dx 40 gives 3, dx -40 gives -3 - 1 = -4.
               if (dx <= 2 && dx >= -2) {
                  this.x = GameCanvas.playerShip.x;
               } else {
                  this.x = (short)((dx > 0 ? (dx >> 4) + 1 : (dx >> 4) - 1) + this.x);
               }

               // The y step subtracts scrollSpeed going down and adds it going up: with
               // scrollSpeed 2, dy 40 gives 3 - 2 + 1 = 2 and dy -40 gives -2.
               if (dy <= 4 && dy >= -4) {
                  this.y = GameCanvas.playerShip.y;
               } else {
                  short currentY = this.y;
                  this.y = (short)((dy > 0 ? (dy + 15 >> 4) - GameCanvas.scrollSpeed + 1 : (dy >> 4) + GameCanvas.scrollSpeed - 1) + currentY);
               }
            } else {
               if (this.bonus[5] > 0) {
                  this.y += GameCanvas.scrollSpeed;
               }

               if (this.bonus[0] == 0) {
                  this.advancePath(false);
                  if (this.pathIndex >= 0) {
                     break move;
                  }

                  int dx = GameCanvas.playerShip.x - this.x;
                  int dy = GameCanvas.playerShip.y - this.y;
                  // Clamps the gap before stepping; an x gap over 60 becomes 20, not 60, so a far
                  // item steps 5 while one 50 away steps 13.
                  if (dx > 60) {
                     dx = 20;
                  }

                  if (dx < -60) {
                     dx = -20;
                  }

                  if (dy > 40) {
                     dy = 40;
                  }

                  if (dy < -40) {
                     dy = -40;
                  }

                  short currentX = this.x;
                  int stepX;
                  // Quarter step rounded away from zero: dx 20 gives 23 >> 2 = 5, dx -20 gives -23
                  // >> 2 = -6, and dx 0 takes the else branch and gives -1.
                  if (dx > 0) {
                     dx += 3;
                     stepX = dx >> 2;
                  } else {
                     dx -= 3;
                     stepX = dx >> 2;
                  }
                  this.x = (short)(stepX + currentX);
                  short currentY = this.y;
                  int stepY;
                  if (dy > 0) {
                     dy += 3;
                     stepY = dy >> 2;
                  } else {
                     dy -= 3;
                     stepY = dy >> 2;
                  }
                  this.y = (short)(stepY + currentY);
               }

               if (this.bonus[0] == 1) {
                  // Only a path index above 0 is followed; 0 or below starts the bounce.
                  if (this.pathIndex > 0) {
                     this.advancePath(false);
                  } else {
                     // pick a random diagonal direction once, then bounce off the screen edges
                     if (!this.enabled) {
                        this.counter = DrawHelper.randomShort(5, 8);
                        this.enabled = true;
                     }

                     // 5 moves up-right, 6 up-left, 7 down-right, 8 down-left; an edge turns it to
                     // the state reversing the blocked direction, and once bonus[3] reaches
                     // maxFrames it keeps its direction.
                     switch(this.counter) {
                     case 5:
                        this.x += speedX;
                        this.y -= speedY;
                        if (this.bonus[3] < this.maxFrames) {
                           if (this.x - GameCanvas.scrollX >= 528) {
                              this.counter = 6;
                              ++this.bonus[3];
                           }

                           // A corner hit applies both turns, the second overriding the first, and
                           // counts two bounces.
                           if (this.y - GameCanvas.scrollY <= 0) {
                              this.counter = 7;
                              ++this.bonus[3];
                           }
                        }
                        break;
                     case 6:
                        this.x -= speedX;
                        this.y -= speedY;
                        if (this.bonus[3] < this.maxFrames) {
                           if (this.x - GameCanvas.scrollX <= 12) {
                              this.counter = 5;
                              ++this.bonus[3];
                           }

                           // The upper edge for state 6 is screen y 60, not the 0 used by state 5.
                           if (this.y - GameCanvas.scrollY <= 60) {
                              this.counter = 8;
                              ++this.bonus[3];
                           }
                        }
                        break;
                     case 7:
                        this.x += speedX;
                        this.y += speedYFall;
                        if (this.bonus[3] < this.maxFrames) {
                           if (this.x - GameCanvas.scrollX >= 528) {
                              this.counter = 8;
                              ++this.bonus[3];
                           }

                           if (this.y - GameCanvas.scrollY >= 900) {
                              this.counter = 5;
                              ++this.bonus[3];
                           }
                        }
                        break;
                     case 8:
                        this.x -= speedX;
                        this.y += speedYFall;
                        if (this.bonus[3] < this.maxFrames) {
                           if (this.x - GameCanvas.scrollX <= 12) {
                              this.counter = 7;
                              ++this.bonus[3];
                           }

                           if (this.y - GameCanvas.scrollY >= 900) {
                              this.counter = 6;
                              ++this.bonus[3];
                           }
                        }
                        break;
                     default:
                        break;
                     }
                  }
               }
            }
         }

         this.updateBounds();
         break;
      default:
         break;
      }

      return true;
   }
}

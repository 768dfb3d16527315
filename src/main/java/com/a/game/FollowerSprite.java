package com.a.game;

import javax.microedition.lcdui.Graphics;

/**
 * Trails a target actor and spawns sprites from timed templates in spriteRects.
 */
public final class FollowerSprite extends Actor {
   public short cachedIndex = -1;
   private Actor target;
   public short[] timers;

   public FollowerSprite(Actor target) {
      this.stats = new short[12];
      this.animState = new byte[2];
      this.target = target;
      this.baseLevel = 0;
      this.spriteIndex = 8;
      // The timer count comes from the table row for the level and starting character type.
      this.timers = new short[AnimationLoader.spriteRects[this.baseLevel + 16 + GameCanvas.startCharType * 3].length];
   }

   @Override
   public final void draw(Graphics g) {
      MapData.chunks[this.spriteIndex].drawFrame(g, this.frame, this.animState[0], this.x - GameCanvas.scrollX, this.y - GameCanvas.scrollY, false);
   }

   @Override
   public final void drawAt(Graphics g, int drawX, int drawY) {
      MapData.chunks[this.spriteIndex].drawFrame(g, this.frame, this.animState[0], drawX, drawY, false);
   }

   /**
    * Clears cachedIndex so the next update reloads the template row for the new frame.
    */
   public final void setPetFrame(short frame) {
      this.frame = frame;
      this.cachedIndex = -1;
   }

   /**
    * Stores the level only and clears the cached row.
    */
   public final void setLevel(short level) {
      this.baseLevel = level;
      this.cachedIndex = -1;
   }

   public final void updateFollow() {
      // close a quarter of the distance to the target each step
      int dx = this.target.x - this.x;
      int dy = this.target.y - this.y;
      // Rounds away from zero so the follower keeps moving until it reaches the target; dx 5 gives
      // 2, dx -5 gives -2, dx 0 gives 0.
      this.x += (short)(dx > 0 ? dx + 3 >> 2 : dx >> 2);
      this.y += (short)(dy > 0 ? dy + 3 >> 2 : dy >> 2);
      MapData.chunks[this.spriteIndex].advanceFrame(this.frame, this.animState);

      for(int index = 0; index < this.timers.length; ++index) {
         if (this.timers[index] < 0) {
            // On the first expired timer after a reset the row is reselected from the frame and pet level;
            // timers is reallocated; the loop then runs against the new length, and stops if this
            // index is past it.
            if (this.cachedIndex < 0) {
               this.cachedIndex = (short)(this.frame * 3 + 16 + this.baseLevel);
               this.timers = new short[AnimationLoader.spriteRects[this.cachedIndex].length];
               if (index >= this.timers.length) {
                  break;
               }
            }

            Sprite.spawnFromTemplate(this, AnimationLoader.spriteRects[this.cachedIndex][index][0], true);
            // The timer restarts from the template's delay, so each template spawns about once per
            // delay plus one steps.
            this.timers[index] = AnimationLoader.spriteRects[this.cachedIndex][index][1];
         } else {
            this.timers[index]--;
         }
      }

      // The frame's flag is queried only when animState[1] is zero.
      if (this.animState[1] == 0) {
         MapData.chunks[this.spriteIndex].isFlagSet(this.frame, this.animState[0]);
      }

   }
}

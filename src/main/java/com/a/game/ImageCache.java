/*
 * Keeps 40 inactive ImageCache entries created once in sprites and a shared four-slot images
 * array; resetImages swaps in a new empty array, and releaseImages clears the slots and leaves
 * images null until reset.
 */
package com.a.game;

import javax.microedition.lcdui.Image;

public final class ImageCache {
   public static ImageCache[] sprites;
   public boolean active;
   public static Image[] images;

   static {
      sprites = new ImageCache[40];

      for(int index = 0; index < 40; ++index) {
         sprites[index] = new ImageCache();
         sprites[index].active = false;
      }

      images = new Image[4];
   }

   public static void resetImages() {
      images = new Image[4];
   }

   public static void releaseImages() {
      if (images != null) {
         for(int index = 0; index < 4; ++index) {
            images[index] = null;
         }
      }

      images = null;
   }
}

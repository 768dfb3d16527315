/*
 * Loads a layout of named entries and groups of 18-short element records, then draws animations of
 * the shared Animation in MapData.chunks[1] centered on element bounds. load must run before any
 * draw call, since it fills names, partIndices and frames, sets drawer and allocates imageIndices.
 * Most draw methods read an animation id, a frame and a validity slot from a record, skip the
 * element when that slot is negative, and call drawAndAdvance for frame -1 or drawFrame otherwise.
 */
package com.a.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationRenderer {
   // Element records hold 18 shorts; [9..12] are the bounds x, y, width and height.
   public static short[][][] frames;
   public static String[] names;
   /**
    * Parallel to names: entry i holds the part list read just before name i.
    */
   public static short[][] partIndices;
   public static Animation drawer;
   public static final int[] OFFSETS = new int[]{20, 6, 36, 17, 3, 65, 33, 24, 10, 40};
   /**
    * One two-byte animation state per animation id, passed to drawAndAdvance for frame -1;
    * allocated on the first load only and reused by later loads.
    */
   private static byte[][] imageIndices;

   /**
    * The stream is sequential, so each entry is read as its part count, that many shorts, then a
    * UTF name.
    */
   private static void loadNames(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      names = new String[count];
      partIndices = new short[count][];

      for(int i = 0; i < count; ++i) {
         short partCount = stream.readShort();
         partIndices[i] = new short[partCount];

         for(int j = 0; j < partCount; ++j) {
            partIndices[i][j] = stream.readShort();
         }

         String name = stream.readUTF();
         names[i] = name;
      }

   }

   /**
    * Exceptions are printed and swallowed, so a failed read leaves whatever fields were assigned
    * before it.
    */
   public static final void load(String path) {
      try {
         DataInputStream stream = new DataInputStream(DrawHelper.openResource(path));
         // Names come before frame groups in the resource, so these two reads must stay in this
         // order.
         loadNames(stream);
         loadFrames(stream);
         MapData.loadChunk((short)1);
         drawer = MapData.chunks[1];
         if (imageIndices == null) {
            // Array.newInstance with dimensions {boxCount, 2} builds byte[boxCount][2], giving
            // every animation id a zeroed state pair.
            int[] dimensions = new int[]{drawer.boxCount, 2};
            imageIndices = (byte[][])((byte[][])Array.newInstance(Byte.TYPE, dimensions));
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Draws every element of group 18 through drawPartById, leaving out element 4 while
    * GameScreen.sceneMode is 1.
    */
   public static void drawAll(Graphics g) {
      for(short index = 0; index < frames[18].length; ++index) {
         if (GameScreen.sceneMode != 1 || index != 4) {
            drawPartById(g, (short)18, index);
         }
      }

   }

   /**
    * Draws element index of group 20 at its bounds' center shifted right by GameScreen.slideX; x
    * 150, width 40 and slideX 10 give drawX 180.
    */
   public static void drawFrame(Graphics g, int index) {
      short animId = frames[20][index][16];
      short frame = frames[20][index][4];
      if (frames[20][index][15] >= 0) {
         int drawX = getBounds(20, index)[0] + (getBounds(20, index)[2] >> 1) + GameScreen.slideX;
         int drawY = getBounds(20, index)[1] + (getBounds(20, index)[3] >> 1);
         // a frame of -1 means the animation runs on its own per-element state
         if (frame == -1) {
            drawer.drawAndAdvance(g, animId, imageIndices[animId], drawX, drawY, false);
         } else {
            drawer.drawFrame(g, animId, frame, drawX, drawY, false);
         }

      }
   }

   /**
    * Draws the animation named by element 1 of group 11 at that element's center moved by the
    * offsets; a negative slot 15 only prints a message.
    */
   public static void drawEffect(Graphics g, int offsetX, int offsetY) {
      short animCheck = frames[11][1][15];
      short animId = frames[11][1][16];
      short frame = frames[11][1][4];
      if (animCheck < 0) {
         System.out.println("动画ID不存在");
      } else {
         offsetX += getBounds(11, 1)[0];
         int drawX = offsetX + getBounds(11, 1)[2] / 2;
         int drawY = offsetY + getBounds(11, 1)[1] + getBounds(11, 1)[3] / 2;
         if (frame == -1) {
            drawer.drawAndAdvance(g, animId, imageIndices[animId], drawX, drawY, false);
         } else {
            drawer.drawFrame(g, animId, frame, drawX, drawY, false);
         }
      }

   }

   public static void drawImageAt(Graphics g, Image image, short[] bounds) {
      g.drawImage(image, bounds[0], bounds[1], 0);
   }

   /**
    * Uses drawPartById, so elements are tested on slot 2 and take their animation from slot 3.
    */
   public static void drawGroup(Graphics g, short group) {
      for(short index = 0; index < frames[group].length; ++index) {
         drawPartById(g, group, index);
      }

   }

   public static void drawPart(Graphics g, short group, int index) {
      short animId = frames[group][index][16];
      short frame = frames[group][index][4];
      if (frames[group][index][15] >= 0) {
         int drawX = getBounds(group, index)[0] + (getBounds(group, index)[2] >> 1);
         int drawY = getBounds(group, index)[1] + (getBounds(group, index)[3] >> 1);
         if (frame == -1) {
            drawer.drawAndAdvance(g, animId, imageIndices[animId], drawX, drawY, false);
         } else {
            drawer.drawFrame(g, animId, frame, drawX, drawY, false);
         }

      }
   }

   /**
    * The animation comes from the caller, while the frame and position come from element 2 of
    * group 11; a negative animId only prints a message.
    */
   public static void drawEffectAt(Graphics g, short animId, int offsetX, int offsetY) {
      short frame = frames[11][2][4];
      if (animId < 0) {
         System.out.println("动画ID不存在");
      } else {
         int drawX = getBounds(11, 2)[0] + getBounds(11, 2)[2] / 2 + offsetX;
         int drawY = getBounds(11, 2)[1] + getBounds(11, 2)[3] / 2 + offsetY;
         if (frame == -1) {
            drawer.drawAndAdvance(g, animId, imageIndices[animId], drawX, drawY, false);
         } else {
            drawer.drawFrame(g, animId, frame, drawX, drawY, false);
         }
      }

   }

   public static void drawEffectById(Graphics g, short group, int index, short animId) {
      short frame = frames[group][index][4];
      if (animId < 0) {
         System.out.println("动画ID不存在");
      } else {
         int drawX = getBounds(group, index)[0] + getBounds(group, index)[2] / 2;
         int drawY = getBounds(group, index)[1] + getBounds(group, index)[3] / 2;
         if (frame == -1) {
            drawer.drawAndAdvance(g, animId, imageIndices[animId], drawX, drawY, false);
         } else {
            drawer.drawFrame(g, animId, frame, drawX, drawY, false);
         }
      }

   }

   /**
    * Animation, frame and validity come from the source element and the position from the target
    * element; the caller's state array replaces imageIndices, so the caller owns a frame -1
    * animation's progress.
    */
   public static void drawPartWithImages(Graphics g, short group, int index, short sourceGroup, int sourceIndex, byte[] state) {
      short animId = frames[sourceGroup][sourceIndex][16];
      short frame = frames[sourceGroup][sourceIndex][4];
      if (frames[sourceGroup][sourceIndex][15] >= 0) {
         int drawX = getBounds(group, index)[0] + (getBounds(group, index)[2] >> 1);
         int drawY = getBounds(group, index)[1] + (getBounds(group, index)[3] >> 1);
         if (frame == -1) {
            drawer.drawAndAdvance(g, animId, state, drawX, drawY, false);
         } else {
            drawer.drawFrame(g, animId, frame, drawX, drawY, false);
         }

      }
   }

   /**
    * As drawPart, but a frame -1 animation advances the caller's state array rather than the
    * shared imageIndices entry.
    */
   public static void drawPartWithImage(Graphics g, short group, int index, byte[] state) {
      short animId = frames[group][index][16];
      short frame = frames[group][index][4];
      if (frames[group][index][15] >= 0) {
         int drawX = getBounds(group, index)[0] + (getBounds(group, index)[2] >> 1);
         int drawY = getBounds(group, index)[1] + (getBounds(group, index)[3] >> 1);
         if (frame == -1) {
            drawer.drawAndAdvance(g, animId, state, drawX, drawY, false);
         } else {
            drawer.drawFrame(g, animId, frame, drawX, drawY, false);
         }

      }
   }

   public static void drawPartById(Graphics g, short group, short index) {
      // An index of -1 prints a message and draws nothing.
      if (index == -1) {
         System.out.println("ui数据已经被逻辑删除");
      } else {
         // Here slot 2 decides visibility and slot 3 names the animation, unlike drawPart's slots
         // 15 and 16.
         if (frames[group][index][2] >= 0) {
            short animId = frames[group][index][3];
            short frame = frames[group][index][4];
            if (frames[group][index][2] >= 0) {
               int drawX = getBounds(group, index)[0] + (getBounds(group, index)[2] >> 1);
               int drawY = getBounds(group, index)[1] + (getBounds(group, index)[3] >> 1);
               if (frame == -1) {
                  drawer.drawAndAdvance(g, animId, imageIndices[animId], drawX, drawY, false);
               } else {
                  drawer.drawFrame(g, animId, frame, drawX, drawY, false);
               }
            }
         }

      }
   }

   /**
    * Returns a new copy of slots 9 to 12 as x, y, width, height; an index at or past the group's
    * end returns null.
    */
   public static short[] getBounds(int group, int index) {
      short[] bounds = new short[4];
      if (index >= frames[group].length) {
         bounds = null;
      } else {
         System.arraycopy(frames[group][index], 9, bounds, 0, 4);
      }

      return bounds;
   }

   /**
    * Left edge plus half the width, truncated to short; x 170 with width 41 gives 170 + 20 = 190.
    */
   public static short getCenterX(int group, int index) {
      return (short)(frames[group][index][9] + (frames[group][index][11] >> 1));
   }

   private static void loadFrames(DataInputStream stream) throws IOException {
      short groupCount = stream.readShort();
      frames = new short[groupCount][][];

      for(int i = 0; i < groupCount; ++i) {
         short elementCount = stream.readShort();
         frames[i] = new short[elementCount][];

         for(int j = 0; j < elementCount; ++j) {
            frames[i][j] = new short[18];

            for(int k = 0; k < 18; ++k) {
               frames[i][j][k] = stream.readShort();
            }

            // Every stored position is moved 150 across and 320 down once here and no draw method
            // adds it again; a record at 0, 0 has its top-left at (150, 320).
            frames[i][j][9] += 150;
            frames[i][j][10] += 320;
         }
      }

   }

   /**
    * Like drawGroup for group 20, but each center is shifted right by GameScreen.slideX.
    */
   public static void drawEffects(Graphics g) {
      for(short index = 0; index < frames[20].length; ++index) {
         if (index == -1) {
            System.out.println("ui数据已经被逻辑删除");
         } else {
            if (frames[20][index][2] >= 0) {
               short animId = frames[20][index][3];
               short frame = frames[20][index][4];
               if (frames[20][index][2] >= 0) {
                  int drawX = getBounds(20, index)[0] + (getBounds(20, index)[2] >> 1) + GameScreen.slideX;
                  int drawY = getBounds(20, index)[1] + (getBounds(20, index)[3] >> 1);
                  if (frame == -1) {
                     drawer.drawAndAdvance(g, animId, imageIndices[animId], drawX, drawY, false);
                  } else {
                     drawer.drawFrame(g, animId, frame, drawX, drawY, false);
                  }
               }
            }

         }
      }

   }

   public static void drawImageCentered(Graphics g, Image image, short[] bounds) {
      short left = bounds[0];
      short top = bounds[1];
      g.drawImage(image, (short)(left + (bounds[2] >> 1)), (short)(top + (bounds[3] >> 1)), Graphics.HCENTER | Graphics.VCENTER);
   }

   public static short getCenterY(int group, int index) {
      return (short)(frames[group][index][10] + (frames[group][index][12] >> 1));
   }

   /**
    * Same as drawImageCentered but drawn 6 pixels above the center.
    */
   public static void drawImageCenteredLow(Graphics g, Image image, short[] bounds) {
      short left = bounds[0];
      short top = bounds[1];
      g.drawImage(image, (short)(left + (bounds[2] >> 1)) + 0, (short)(top + (bounds[3] >> 1)) - 6, Graphics.HCENTER | Graphics.VCENTER);
   }

   public static short getType(int group, int index) {
      return frames[group][index][14];
   }
}

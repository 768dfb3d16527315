/*
 * Static drawing and math helpers for a 540x960 canvas. They draw markup and wrapped text through
 * TextRenderer, digit strips cut from bitmaps, a cached generated shade image that is tiled or
 * mirrored into panels, and framed panels that grow open over several frames. They also provide
 * table-based fixed-point trigonometry, rectangle tests, and stream and random helpers.
 * loadDigitImages must run before drawDigits, and frameImages must be set before animatePanel.
 * shadeImage, shadeType and shadeAlpha form one cache that createShadeImage fills and that
 * fillTiledShade and drawShadePanel read. Methods that set a clip restore the full 540x960 clip
 * before returning.
 */
package com.a.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import yc.resource.GRAS;

public final class DrawHelper {
	
	/**
	 * One shared generator drives randomByte and randomShort.
	 */
	public static final Random random = new Random();

	private static Image pendingImage = null;

	private static int frameCounter = 0;

	private static byte defaultGap = 32;

	// tangent of 0..45 degrees, scaled by 4096
	private static final short[] arcTable = { 0, 71, 143, 215, 286, 358, 431,
			503, 576, 649, 722, 796, 871, 946, 1021, 1098, 1175, 1252, 1331,
			1410, 1491, 1572, 1655, 1739, 1824, 1910, 1998, 2087, 2178, 2270,
			2365, 2461, 2559, 2660, 2763, 2868, 2976, 3087, 3200, 3317, 3437,
			3561, 3688, 3820, 3955, 4096 };
	// sine of 0..90 degrees, scaled by 4096
	private static final short[] sinTable = { 0, 71, 143, 214, 286, 357, 428,
			499, 570, 641, 711, 782, 852, 921, 991, 1060, 1129, 1198, 1266,
			1334, 1401, 1468, 1534, 1600, 1666, 1731, 1796, 1860, 1923, 1986,
			2048, 2110, 2171, 2231, 2290, 2349, 2408, 2465, 2522, 2578, 2633,
			2687, 2741, 2793, 2845, 2896, 2946, 2996, 3044, 3091, 3138, 3183,
			3228, 3271, 3314, 3355, 3396, 3435, 3474, 3511, 3547, 3582, 3617,
			3650, 3681, 3712, 3742, 3770, 3798, 3824, 3849, 3873, 3896, 3917,
			3937, 3956, 3974, 3991, 4006, 4021, 4034, 4046, 4056, 4065, 4074,
			4080, 4086, 4090, 4094, 4095, 4096 };

	/**
	 * Returns the absolute random int modulo bound, then cast to byte. A bound of zero throws
	 * ArithmeticException.
	 */
	public static final byte randomByte(int bound)
			{
		return (byte) (Math.abs(random.nextInt())%bound);
	}

	// Draws text with inline tags: [C=n] colour, [T=n] tab, [N=n] new lines,
	// [I=n] icon; '&' starts a new line.
	public static final int drawMarkupText(Graphics g, String text, short ox,
			short w[]) {
		// w holds {x, y, width, height}. ox is a vertical scroll offset added only when drawing,
		// so layout and the returned height do not depend on it.
		g.setColor(0xffffff);
		short x = w[0];
		short y = w[1];
		int line = lineSpacing;
		short i = 0;
		short ls = 0;
		int eqPos = 0;
		int slashPos = 0;
		char tagType = 0;
		int tagArg = -1;
		g.setClip(w[0], w[1], w[2], w[3]);
		for (i = 0; i < text.length(); i++) {
			switch (text.charAt(i)) {
			case '&':
				y += TextRenderer.fontHeight + line;
				x = w[0];
				break;
			case '[':
				tagType = 0;
				tagArg = -1;
				ls = i;
				// Scans to the closing bracket and records where '/' and '=' sit. A tag with no
				// ']' runs off the end and throws StringIndexOutOfBoundsException.
				for (; text.charAt(++ls) != ']';) {
					if (text.charAt(ls) == '/') {
						slashPos = ls;
					} else if (text.charAt(ls) == '=') {
						eqPos = ls;
					}
				}
				// slashPos and eqPos keep values from earlier tags, so only positions after this
				// tag's '[' count. In "[/C]", 'C' comes without an argument and resets the colour
				// to white.
				if (slashPos > i) {
					tagType = text.charAt(slashPos + 1);
				}
				// The tag letter is the character just before '='. For example, "[C=2]" gives 'C'
				// with argument 2, which selects palette[2], 0xff0000.
				if (eqPos > i) {
					tagType = text.charAt(eqPos - 1);
					String arg=text.substring(eqPos + 1, ls);
					tagArg = Short.parseShort(arg);
				}
				switch (tagType) {
				case 'C':
					if (tagArg != -1) {
						g.setColor(palette[tagArg]);
					} else {
						g.setColor(0xffffff);
					}
					break;
				case 'T':
					if (tagArg != -1) {
						x += tagArg * TextRenderer.cjkWidth;
					} else {
						x += TextRenderer.cjkWidth;
					}
					break;
				case 'N':
					if (tagArg != -1) {
						for (short li = (short) tagArg; li > 0; li--) {
							y += TextRenderer.fontHeight + line;
						}
					} else {
						y += TextRenderer.fontHeight + line;
					}
					x = w[0];
					break;
				case 'I':
					if (tagArg != -1) {
						// An icon takes a 16-pixel cell, and the line wraps first if the cell
						// would pass the right edge. The icon is drawn centred at x+8 and at half
						// the font height.
						if (x + 16 > w[0] + w[2]) {
							x = w[0];
							y += TextRenderer.fontHeight + line;
						}
						GameCanvas.drawPublicIcon( g, (short) tagArg, (short)(x+8),
								(short)(y + ox + TextRenderer.halfFontHeight));
						x += 16;
					}
					break;
				}
				// Moves the scan past the ']' so the tag itself is never drawn.
				i = ls;
				break;
			default:
				// Glyphs outside the visible band are skipped, but the pen still advances, so the
				// measured height covers the whole text.
				if (y + ox > w[1] - TextRenderer.fontHeight
						&& y + ox < w[1] + w[3]) {
					TextRenderer.drawText(g, String.valueOf(text.charAt(i)), x,
							y + ox, Graphics.TOP | Graphics.LEFT, g.getColor());
				}
				// Characters below 0x7f advance by half a CJK cell, and all others advance by a
				// full cell.
				x += text.charAt(i) < 0x7f ? TextRenderer.halfCjkWidth
						: TextRenderer.cjkWidth;
				// Wraps once less than one full CJK cell of room is left, so the next glyph never
				// starts past the right edge.
				if (x > w[0] + w[2] - TextRenderer.cjkWidth) {
					x = w[0];
					y += TextRenderer.fontHeight + line;
				}
				break;
			}
		}
		g.setClip(0, 0, 540, 960);
		// Returns the content height, including the last line and its spacing, measured from the
		// top of w.
		return y + TextRenderer.fontHeight + line - w[1];
	}


	/**
	 * Reads bytes in big-endian order, so data[offset] is the most significant byte. For example,
	 * {0x01, 0x02} with bytes 2 gives 0x0102, or 258.
	 */
	public static final int bytesToInt(byte[] data, int offset, int bytes)
			{
		int number = 0;
		int shift = 0;
		for (int i = bytes - 1; i >= 0; i--) {
			shift = ((bytes - i - 1) << 3);
			// The mask strips the sign bits that a negative byte picks up when it is promoted to
			// int.
			number |= (((data[offset + i] << shift) & (0xFF << shift)));
		}

		// One- and two-byte values are sign-extended, so {0xFF} gives -1. Three-byte values are
		// not sign-extended.
		switch (bytes) {
		case 1:
			number = (byte) number;
			break;
		case 2:
			number = (short) number;
			break;
		}
		return number;
	}


	public static InputStream openResource(String filename)
			 {
		return GRAS.getResourceAsStream(filename);
	}

	/**
	 * Both bounds are inclusive. For lbound 3 and ubound 5, the modulo 3 gives 0..2, and adding 3
	 * gives 3..5.
	 */
	public static short randomShort(int lbound, int ubound)
			{
		return (short) (Math.abs(random.nextInt())%(ubound - lbound + 1) + lbound);
	}

	public static byte[][] digitMetrics = null;

	public static Image[] digitImages;

	/**
	 * Each strip is split into equal cells: ten for strips 0 to 4 and eleven for strip 5.
	 * loadPngImage returns null on failure, so a missing strip throws NullPointerException here.
	 */
	public static final void loadDigitImages() {
		int number = 6;
		digitImages = new Image[number];
		digitMetrics = new byte[number][2];
		digitImages[0] = loadPngImage("num_1");
		digitMetrics[0][0] = (byte) (digitImages[0].getWidth() / 10);
		digitMetrics[0][1] = (byte) digitImages[0].getHeight();
		digitImages[1] = loadPngImage("num_2");
		digitMetrics[1][0] = (byte) (digitImages[1].getWidth() / 10);
		digitMetrics[1][1] = (byte) digitImages[1].getHeight();
		digitImages[2] = loadPngImage("num_3");
		digitMetrics[2][0] = (byte) (digitImages[2].getWidth() / 10);
		digitMetrics[2][1] = (byte) digitImages[2].getHeight();
		digitImages[3] = loadPngImage("num_4");
		digitMetrics[3][0] = (byte) (digitImages[3].getWidth() / 10);
		digitMetrics[3][1] = (byte) digitImages[3].getHeight();
		digitImages[4] = loadPngImage("num_5");
		digitMetrics[4][0] = (byte) (digitImages[4].getWidth() / 10);
		digitMetrics[4][1] = (byte) digitImages[4].getHeight();
		digitImages[5] = loadPngImage("num_6");
		// Strip 5 has one extra cell, and drawDigits shifts digit characters up by one for it,
		// which leaves cell 0 for '-' and space.
		digitMetrics[5][0] = (byte) (digitImages[5].getWidth() / 11);
		digitMetrics[5][1] = (byte) digitImages[5].getHeight();
	}

	public static Image shadeImage = null;

	public static byte shadeType = -1;

	public static int shadeAlpha = -1;

	/**
	 * Builds a 270x270 ARGB shade only when the category or alpha has changed since the last call.
	 * Category 1 is a flat fill using alpha as the whole ARGB pixel. Category 2 is a radial ramp
	 * from clear at the corner to alpha (0 to 255) at distance 270. Category 3 is a
	 * ramp over the pixel index. Any other category leaves shadeImage null.
	 */
	public static final void createShadeImage(byte category, int alpha) {
		// Repeated calls with the same arguments reuse the existing image. An unknown category
		// also caches its null result.
		if (category == shadeType && alpha == shadeAlpha) {
			return;
		}
		shadeImage = null;
		switch (category) {
		case 1:
			int[] shadeColor=new int[270*270];
			for(int i=shadeColor.length-1;i>=0;i--)
			{
				shadeColor[i]=alpha;
			}
			shadeImage = Image.createRGBImage(shadeColor, 270, 270, true);
			break;
		case 2:
			int[] icon = new int[270*270];
			for (short si = 269; si >= 0; si--) {
				for (short sii = 269; sii >= 0; sii--) {
					int i = (si > sii ? si : sii);
					// Finds the smallest integer i, starting at the larger coordinate, with i*i at
					// least si*si+sii*sii. That is the rounded-up distance from pixel (0,0). For
					// example, si=3 and sii=4 give i=5.
					for (; i * i < si * si + sii * sii; ++i) {
					}
					// Pixels farther than 270 from the clear corner fill the outer corner of the
					// quadrant with opaque black.
					if (i > 270) {
						icon[si * 270 + sii] = 0xff000000;
					} else {
						// For example, alpha 200 at distance 135 gives 200*135/270 = 100 as the
						// alpha byte.
						icon[si * 270 + sii] = (alpha * i / 270) << 24;
					}
				}
			}
			shadeImage = Image.createRGBImage(icon, 270, 270, true);
			break;
		case 3:
			int[] im = new int[270*270];
			for (int i = im.length - 1; i >= 0; i--) {
				// i runs over the flat pixel index. With alpha 255, j reaches 255 at i=270, so
				// only the first row ramps and every later pixel is opaque.
				int j = (alpha * i) / 270;
				if (j < 255) {
					im[i] = j << 24;
				} else {
					im[i] = 0xff000000;
				}
			}
			shadeImage = Image.createRGBImage(im, 270, 270, true);
			break;
		}
		shadeType = category;
		shadeAlpha = alpha;
	}


	public static final Image loadPngImage(String imageFile) {
		Image img = null;
		try {
			// Resources are looked up under /bin/ with the extension added. Any failure gives null
			// instead of an exception.
			img = Image.createImage("/bin/" + imageFile + ".png");
		} catch (Exception err) {
		}
		return img;
	}

	public static final Image loadJpgImage(String imageFile) {
		Image img = null;
		try {
			img = Image.createImage("/bin/" + imageFile + ".jpg");
		} catch (Exception err) {
		}
		return img;
	}

	public static final void noOp() {
	}


	/**
	 * Writes a short length prefix and then each element, the layout readShortArray reads back.
	 * The length must stay below 32768 to survive the short.
	 */
	public static final void writeShortArray(DataOutputStream dataOutputStream,
			short[] array) throws Exception {
		dataOutputStream.writeShort(array.length);
		for (short i = 0; i < array.length; i++) {
			dataOutputStream.writeShort(array[i]);
		}
	}

	public static final void drawShadePanel(Graphics g) {
		// Places four rotated copies of one 270x270 quadrant so that each copy's (0,0) corner
		// meets at the screen centre (270,480). With a category 2 shade, this makes a clear spot
		// fading to dark. Anchor 0 is TOP|LEFT.
		g.drawImage(shadeImage, 270, 480, 0);
		g.drawRegion(shadeImage, 0, 0, 270, 270, Sprite.TRANS_ROT90, 0, 480,
				0);
		g.drawRegion(shadeImage, 0, 0, 270, 270, Sprite.TRANS_ROT180, 0, 210,
				0);
		g.drawRegion(shadeImage, 0, 0, 270, 270, Sprite.TRANS_ROT270, 270, 210,
				0);
		// Blacks out the 210-pixel bands above and below the 540x540 square.
		g.setColor(0x000000);
		g.fillRect(0, 0, 540, 210);
		g.fillRect(0, 750, 540, 210);
	}


	public static final void fillTiledShade(Graphics g, int rx, int ry, int rw,
			int rh, int alpha) {
		// Uses a category 1 shade, so alpha is a whole ARGB pixel such as 0xc0ffefbd. This
		// replaces any other shade cached for drawShadePanel.
		createShadeImage((byte) 1, alpha);
		Image shade = shadeImage;
		int sw = shade.getWidth();
		int sh = shade.getHeight();
		short y = 0;
		short x = 0;
		// The clip trims the last row and column of 270-pixel tiles to the rectangle.
		g.setClip(rx, ry, rw, rh);
		for (; y < rh; y += sh) {
			for (x = 0; x < rw; x += sw) {
				g.drawImage(shade, rx + x, ry + y, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(0, 0, 540, 960);
	}


	public static final void drawDigits(Graphics g, String text, short offset,
			short yPos, int align, byte mode) {
		int digit = 0;
		int length = text.length();
		// Every cell uses the same anchor, so the run is shifted left by cell counts. With
		// 10-pixel cells and "123", RIGHT gives -20 and puts the last digit at offset, while
		// HCENTER gives -10 and centres the middle digit.
		int currentOffset = ((align & Graphics.RIGHT) != 0) ? -(digitMetrics[mode][0])
				* (length - 1)
				: ((align & Graphics.HCENTER) != 0) ? (-(digitMetrics[mode][0]
						* (length - 1) >> 1)) : 0;
		for (int posn = 0; posn != length; posn++) {
			switch (text.charAt(posn)) {
			// '-' and space fall through to cell 0, and '/' and '.' share cell 10.
			case '-':
				
			case ' ':
				digit = 0;
				break;
			case '/':
				
			case '.':
				digit = 10;
				break;
			default:
				digit = text.charAt(posn) - '0';
				if (mode == 5) {
					++digit;
				}
				break;
			}
			g.drawRegion(digitImages[mode],
					digitMetrics[mode][0] * digit,
					0,
					digitMetrics[mode][0],
					digitMetrics[mode][1],
					Sprite.TRANS_NONE,
					digitMetrics[mode][0] * posn + offset + currentOffset,
					yPos, align);
		}
	}



	public static final void drawTextInRect(Graphics g, String text,
			short stringXOffset, short[] bounds, int align) {
		// bounds is {x, y, width, height}. The align flags pick which edge or centre of it becomes
		// the text anchor, and the text is drawn white, clipped to bounds.
		short xPos = bounds[0];
		short yPos = bounds[1];
		g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
		if ((align & Graphics.RIGHT) != 0) {
			xPos += bounds[2];
		} else if ((align & Graphics.HCENTER) != 0) {
			xPos += bounds[2] >> 1;
		}
		if ((align & Graphics.BOTTOM) != 0) {
			yPos += bounds[3];
		} else if ((align & Graphics.VCENTER) != 0) {
			yPos += bounds[3] >> 1;
		}
		TextRenderer.drawText(g, text, xPos + stringXOffset, yPos, align, 16777215);
		g.setClip(0, 0, 540, 960);
	}


	public static final void drawTextAligned(Graphics g, String text,
			short[] bounds, int align) {
		// Same anchor choice as drawTextInRect, but with no clip and no horizontal offset.
		short xPos = bounds[0];
		short yPos = bounds[1];
		if ((align & Graphics.RIGHT) != 0) {
			xPos += bounds[2];
		} else if ((align & Graphics.HCENTER) != 0) {
			xPos += bounds[2] >> 1;
		}
		if ((align & Graphics.BOTTOM) != 0) {
			yPos += bounds[3];
		} else if ((align & Graphics.VCENTER) != 0) {
			yPos += bounds[3] >> 1;
		}
		TextRenderer.drawText(g, text, xPos, yPos, align, 0xffffff);
	}


	public static final void drawDigitsInRect(Graphics g, String text,
			short[] bounds, int align, byte mode) {
		// Turns bounds and align into an anchor point, then hands it with the same align to
		// drawDigits.
		short xPos = bounds[0];
		short yPos = bounds[1];
		if ((align & Graphics.RIGHT) != 0) {
			xPos += bounds[2];
		} else if ((align & Graphics.HCENTER) != 0) {
			xPos += bounds[2] >> 1;
		}
		if ((align & Graphics.BOTTOM) != 0) {
			yPos += bounds[3];
		} else if ((align & Graphics.VCENTER) != 0) {
			yPos += bounds[3] >> 1;
		}
		drawDigits(g, text, xPos, yPos, align, mode);
	}


	public static final void fillRectTiled(Graphics g, short[] r, int alpha) {
		fillTiledShade(g, r[0], r[1], r[2], r[3], alpha);
	}

	private static void drawFramePanel(Graphics g, short[] r, Image[] corners) {
		// Fills the inside, inset by 3 pixels, with a translucent tile. Then it draws three
		// 1-pixel border lines per edge in dark, light and mid colours. The lines stop 12 pixels
		// short of each corner, where the corner images are drawn last.
		DrawHelper.fillTiledShade(g, r[0] + 3, r[1] + 3, r[2] - 6, r[3] - 6,
				0xc0ffefbd);
		g.setColor(0x62272f);
		g.drawLine(r[0] + 12, r[1], r[0] + r[2] - 12, r[1]);
		g.drawLine(r[0], r[1] + 12, r[0], r[1] + r[3] - 12);
		g.drawLine(r[0] + 12, r[1] + r[3] - 1, r[0] + r[2] - 12, r[1] + r[3]
				- 1);
		g.drawLine(r[0] + r[2] - 1, r[1] + 12, r[0] + r[2] - 1, r[1] + r[3]
				- 12);
		g.setColor(0xffc790);
		g.drawLine(r[0] + 12, r[1] + 1, r[0] + r[2] - 12, r[1] + 1);
		g.drawLine(r[0] + 1, r[1] + 12, r[0] + 1, r[1] + r[3] - 12);
		g.drawLine(r[0] + 12, r[1] + r[3] - 2, r[0] + r[2] - 12, r[1] + r[3]
				- 2);
		g.drawLine(r[0] + r[2] - 2, r[1] + 12, r[0] + r[2] - 2, r[1] + r[3]
				- 12);
		g.setColor(0xe78268);
		g.drawLine(r[0] + 12, r[1] + 2, r[0] + r[2] - 12, r[1] + 2);
		g.drawLine(r[0] + 2, r[1] + 12, r[0] + 2, r[1] + r[3] - 12);
		g.drawLine(r[0] + 12, r[1] + r[3] - 3, r[0] + r[2] - 12, r[1] + r[3]
				- 3);
		g.drawLine(r[0] + r[2] - 3, r[1] + 12, r[0] + r[2] - 3, r[1] + r[3]
				- 12);
		g.drawImage(corners[0], r[0], r[1], Graphics.TOP | Graphics.LEFT);
		g.drawImage(corners[1], r[0] + r[2] - 16, r[1] - 8, Graphics.TOP
				| Graphics.LEFT);
		g.drawImage(corners[2], r[0] + r[2] - 12, r[1] + r[3] - 12,
				Graphics.TOP | Graphics.LEFT);
		g.drawImage(corners[3], r[0], r[1] + r[3] - 12, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * rect holds two corner points {x1, y1, x2, y2}, not a width and height. Either order is
	 * accepted and the edges are inclusive, so {10, 0, 5, 0} covers x from 5 to 10.
	 */
	public static final boolean pointInRect(int px, int py, short[] rect) {
		if (rect[0] > rect[2]) {
			if (px > rect[0] || px < rect[2]) {
				return false;
			}
		} else if (px < rect[0] || px > rect[2]) {
			return false;
		}
		if (rect[1] > rect[3]) {
			if (py > rect[1] || py < rect[3]) {
				return false;
			}
		} else if (py < rect[1] || py > rect[3]) {
			return false;
		}
		return true;
	}

	/**
	 * Counts growth frames for animatePanel. The method never resets it, so callers set it back to
	 * 1 to replay the opening.
	 */
	public static int panelStep = 1;

	/**
	 * Draws one frame per call: a frame centred on the target that is expanded by 6 pixels per
	 * side. Each half-size is rr/8 times the step and at least 12. A width of 100 becomes 112 and
	 * grows through 28, 56 and 84 to 112. The method returns true from the fourth call on.
	 */
	public static boolean animatePanel(Graphics g, short[] r) {
		boolean complete = false;
		short[] rr = { (short) (r[0] - 6), (short) (r[1] - 6),
				(short) (r[2] + 12), (short) (r[3] + 12) };
		if (panelStep < 4) {
			int offx = (rr[2] >> 3) * panelStep;
			int offy = (rr[3] >> 3) * panelStep;
			if (offx < 12) {
				offx = 12;
			}
			if (offy < 12) {
				offy = 12;
			}
			r = new short[] { (short) (rr[0] + (rr[2] >> 1) - offx),
					(short) (rr[1] + (rr[3] >> 1) - offy),
					(short) (offx << 1), (short) (offy << 1) };
			drawFramePanel(g, r, frameImages);
			++panelStep;
		} else {
			drawFramePanel(g, rr, frameImages);
			complete = true;
		}
		return complete;
	}

	public static Image[] frameImages;

	public static final boolean intersectsIntRect(short rect1[], int rect2[]) {
		if (rect1 == null || rect2 == null) {
			return false;
		}
		// Both rectangles use corner form {x1, y1, x2, y2} with x1<=x2 and y1<=y2. Edges are
		// inclusive, so rectangles that only touch count as intersecting.
		if (rect1[0] > rect2[2] || rect2[0] > rect1[2] || rect1[1] > rect2[3]
				|| rect2[1] > rect1[3]) {
			return false;
		}
		return true;
	}

	public static final boolean intersectsShortRect(short rect1[], short rect2[]) {
		if (rect1 == null || rect2 == null) {
			return false;
		}
		if (rect1[0] > rect2[2] || rect2[0] > rect1[2] || rect1[1] > rect2[3]
				|| rect2[1] > rect1[3]) {
			return false;
		}
		return true;
	}


	/**
	 * Reads the short length prefix written by writeShortArray, then that many shorts.
	 */
	public static final short[] readShortArray(DataInputStream dataInputStream)
			throws Exception {
		short[] array = new short[dataInputStream.readShort()];
		for (short i = 0; i < array.length; i++) {
			array[i] = dataInputStream.readShort();
		}
		return array;
	}

	// binary search for the angle whose tangent is closest to v
	private static final int arcIndex(int v) {
		// v is a tangent scaled by 4096, so 0..4096. The search narrows low and high until they
		// are adjacent, then returns the nearer entry, with ties going to low. v=2048 falls
		// between 26 (1998) and 27 (2087) and picks 27.
		int low = 0;
		int medium = 22;
		int high = 45;
		for (; high - low > 1; medium = (low + high) >> 1) {
			if (arcTable[medium] > v) {
				high = medium;
			} else {
				low = medium;
			}
		}
		return ((arcTable[high] - v < v - arcTable[low]) ? high : low);
	}

	/**
	 * Returns whole degrees from +x turning toward +y. Both zero gives 270, because y is not
	 * positive.
	 */
	public static final int computeAngle(int x, int y) {
		if (x == 0) {
			if (y > 0) {
				return 90;
			}
			return 270;
		}
		int ax = (x < 0 ? -x : x);
		if (y == 0) {
			if (x > 0) {
				return 0;
			}
			return 180;
		}
		int ay = (y < 0 ? -y : y);
		int v = 0;
		// Folds into the first octant so the ratio stays at or below 1. For x=3 and y=-4,
		// (3<<12)/4 is 3072, which maps to 37. That gives 90-37=53, and the quadrant step then
		// gives 307.
		if (ax >= ay) {
			v = arcIndex((ay << 12) / ax);
		} else {
			v = 90 - arcIndex((ax << 12) / ay);
		}
		if (x >= 0) {
			if (y < 0) {
				v = 360 - v;
			}
		} else if (y >= 0) {
			v = 180 - v;
		} else {
			v = 180 + v;
		}
		return v;
	}

	/**
	 * Returns r*sin(a) with a in 0..360 degrees and the table value scaled down by 4096. For r=100
	 * and a=210, sinTable[30]=2048 gives 50, so the result is -50. Angles outside 0..360 index out
	 * of the table.
	 */
	public static final int sinScaled(int r, int a) {
		if (a <= 90) {
			return (sinTable[a] * r) >> 12;
		}
		if (a <= 180) {
			return (sinTable[180 - a] * r) >> 12;
		}
		if (a <= 270) {
			return -((sinTable[a - 180] * r) >> 12);
		}
		return -((sinTable[360 - a] * r) >> 12);
	}

	public static final int cosScaled(int r, int a) {
		// Uses cos(a)=sin(a+90), subtracting 270 past 270 to keep the index within 360. For
		// example, a=300 gives sin(30).
		return sinScaled(r, (a > 270) ? a - 270 : a + 90);
	}


	/**
	 * Breaks lines at '&' or '|', or once the accumulated width passes bounds[2]. Only horizontal
	 * alignment moves lines, and stringXOffset shifts them vertically. Each line advances
	 * fontHeight+1, and the method returns the height used from the top of bounds.
	 */
	public static final int drawWrappedText(Graphics g, String text,
			short stringXOffset, short[] bounds, int align) {
		short xPos = bounds[0];
		short yPos = bounds[1];
		short lineHeight = 0;
		g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
		String renderedLine = null;
		int renderedLength = 0;
		int index = 0;
		for (int i = 0; i < text.length(); ++i) {
			renderedLength += text.charAt(i) < 0x7f ? TextRenderer.halfCjkWidth
					: TextRenderer.cjkWidth;
			// The separator itself is left out of both lines.
			if (text.charAt(i) == '&' || text.charAt(i) == '|') {
				renderedLine = text.substring(index, i);
				renderedLength = 0;
				index = i+1;
			} else if (renderedLength > bounds[2]) {
				// the overflowing character starts the next line
				i--;
				renderedLine = text.substring(index, i + 1);
				renderedLength = 0;
				index = i+1;
			} else {
				// Flushes the remaining text when the last character is reached without a break.
				if (i == text.length() - 1) {
					renderedLine = text.substring(index, i+1);
					renderedLength = 0;
				}
			}
			if (renderedLine != null) {
				short[] ref = { bounds[0], bounds[1] };
				if ((align & Graphics.BOTTOM) != 0) {
					ref[1] += bounds[3];
				}
				if ((align & Graphics.HCENTER) != 0) {
					ref[0] += bounds[2] >> 1;
				} else if ((align & Graphics.RIGHT) != 0) {
					ref[0] += bounds[2];
				}
				xPos = ref[0];
				// Skips lines outside the clip band but still counts their height.
				if (yPos + stringXOffset > bounds[1]
						- TextRenderer.fontHeight
						&& yPos + stringXOffset < bounds[1] + bounds[3]) {
					TextRenderer
							.drawText(g, renderedLine, xPos, yPos
									+ stringXOffset, align, 0xffffff);
				}
				renderedLine = null;
				yPos += TextRenderer.fontHeight + 1;
				lineHeight = yPos;
			}
		}
		g.setClip(0, 0, 540, 960);
		return lineHeight - bounds[1];
	}

	public static short[] overlayRect = null;
	public static byte mode = 0;

	/**
	 * Colours chosen by the [C=n] tag. An index above 10 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] palette = {0x000000,0xffffff, 0xff0000, 0x0012ff, 0x00aeff, 0x00ffc0,
			0x00ff1e, 0x9000ff, 0xf600ff, 0xffe400, 0xffa200 };
	/**
	 * Extra pixels added between lines by drawMarkupText.
	 */
	public static int lineSpacing = 3;

	static int tick = 0;

	static String label = "";

	/**
	 * Computed once when the class loads, from the font height at that moment.
	 */
	public static final byte textBaseline = (byte) (TextRenderer.fontHeight + 3);

}

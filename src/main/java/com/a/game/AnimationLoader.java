/*
 * Loads five sprite tables from GamePaths.flyerFile into static arrays, in a fixed order that must
 * match the file. Each reader reads a short set count, then for each set a short record count and
 * records of fixed width. Any exception is printed and loading stops, so only the tables assigned
 * before the failure are replaced and the rest keep their earlier values, which are null before
 * the first successful load.
 */
package com.a.game;

import java.io.DataInputStream;

import com.game.core.GamePaths;

public final class AnimationLoader {
    /**
     * Record widths: spriteRects 4 shorts, spriteParams 14 shorts, spriteLinks 5 shorts,
     * spriteOffsets 3 shorts; each spriteBytes entry is a byte array of even length.
     */
    public static short[][][] spriteRects, spriteParams, spriteLinks, spriteOffsets;
    public static byte[][] spriteBytes;

    public static void loadAll() {
        // try-with-resources closes the stream on both success and failure.
        try (DataInputStream stream = new DataInputStream(
                DrawHelper.openResource(GamePaths.flyerFile))) {
            spriteRects = readRects(stream);
            spriteParams = readParams(stream);
            spriteLinks = readLinks(stream);
            spriteBytes = readBytes(stream);
            spriteOffsets = readOffsets(stream);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static short[][][] readRects(DataInputStream stream) throws Exception {
        short rectSets = stream.readShort();
        short[][][] rects = new short[rectSets][][];

        for (int i = 0; i < rectSets; i++) {
            short rectCount = stream.readShort();
            short[][] rectGroup = new short[rectCount][];

            for (int j = 0; j < rectCount; j++) {
                rectGroup[j] = new short[] {
                        stream.readShort(),
                        stream.readShort(),
                        stream.readShort(),
                        stream.readShort()
                };
            }
            rects[i] = rectGroup;
        }
        return rects;
    }

    private static short[][][] readParams(DataInputStream stream) throws Exception {
        short paramSets = stream.readShort();
        short[][][] params = new short[paramSets][][];

        for (int i = 0; i < paramSets; i++) {
            short itemCount = stream.readShort();
            short[][] items = new short[itemCount][];

            for (int j = 0; j < itemCount; j++) {
                short[] data = new short[14];
                data[0] = stream.readShort();
                data[1] = stream.readShort();
                data[2] = stream.readShort();
                data[3] = stream.readShort();
                data[4] = stream.readShort();
                // Normalizes the fifth value: non-positive values are negated and positive ones
                // become 360 minus the value, so -30 gives 30, 90 gives 270 and 0 stays 0.
                data[4] = (short) (data[4] <= 0 ? -data[4] : 360 - data[4]);
                data[5] = stream.readShort();
                data[6] = stream.readShort();
                data[7] = stream.readShort();
                data[8] = stream.readShort();
                data[9] = stream.readShort();
                data[10] = stream.readShort();
                data[11] = stream.readShort();
                data[12] = stream.readShort();
                data[13] = stream.readShort();
                items[j] = data;
            }
            params[i] = items;
        }
        return params;
    }

    private static short[][][] readLinks(DataInputStream stream) throws Exception {
        short linkSets = stream.readShort();
        short[][][] links = new short[linkSets][][];

        for (int i = 0; i < linkSets; i++) {
            short linkCount = stream.readShort();
            short[][] linkGroup = new short[linkCount][];

            for (int j = 0; j < linkCount; j++) {
                linkGroup[j] = new short[] {
                        stream.readShort(),
                        stream.readShort(),
                        stream.readShort(),
                        stream.readShort(),
                        stream.readShort()
                };
            }
            links[i] = linkGroup;
        }
        return links;
    }

    private static byte[][] readBytes(DataInputStream stream) throws Exception {
        short byteSets = stream.readShort();
        byte[][] bytes = new byte[byteSets][];

        for (int i = 0; i < byteSets; i++) {
            // The stored count is in pairs of bytes: a stored 5 reads 10 bytes.
            int byteCount = (stream.readShort() << 1);
            byte[] data = new byte[byteCount];

            for (int j = 0; j < byteCount; j++) {
                data[j] = stream.readByte();
            }
            bytes[i] = data;
        }
        return bytes;
    }

    private static short[][][] readOffsets(DataInputStream stream) throws Exception {
        short offsetSets = stream.readShort();
        short[][][] offsets = new short[offsetSets][][];

        for (int i = 0; i < offsetSets; i++) {
            short offsetCount = stream.readShort();
            short[][] offsetGroup = new short[offsetCount][];

            for (int j = 0; j < offsetCount; j++) {
                offsetGroup[j] = new short[] {
                        stream.readShort(),
                        stream.readShort(),
                        stream.readShort()
                };
            }
            offsets[i] = offsetGroup;
        }
        return offsets;
    }
}

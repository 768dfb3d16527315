/*
 * Loads the game's static data tables from one binary resource into public static arrays that the
 * rest of the program reads. loadGameData opens the stream, reads a header of block sizes, then
 * calls the section readers in a fixed order. Each reader consumes exactly its own section, so the
 * next one starts at the right byte, and that order has to match the file layout. Each reader also
 * sets the count fields its section defines, and readFrameTables relies on tableCount set earlier.
 * Any exception is printed and stops loading, so tables after the failing section keep whatever
 * they held before.
 */
package com.a.game;

import com.game.core.GamePaths;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameDataLoader {
    public static String[] tableNames;
    public static String[] tableAlt;
    public static String[] tableExtra;
    public static String[] tableIds;
    public static String[][] frameNames;
    public static short[][] frameCoords;
    public static short[][] frameExtras;
    public static short[][][] frameRects;
    public static short[][] frameData;
    public static short[][] frameInfo;
    public static short[][] frameSequences;
    public static short[][] frameCoordPairs;
    public static short[][] tableBoxes;
    public static String[][] objNames;
    public static short[][] objData;
    public static short[][] objSeqA;
    public static short[][] objSeqB;
    public static short[][] objSeqC;
    public static short[][] objChains;
    public static String[][] shapeNames;
    public static short[][] shapeData;
    public static short[][] shapeSeqA;
    public static short[][] shapeSeqB;
    public static String[][] partNames;
    public static short[][] partData;
    public static short[][] partSeqA;
    public static short[][] partSeqB;
    public static String[][] itemNames;
    public static short[][] itemInfo;
    public static short[][] itemListA;
    public static short[][] itemListB;
    public static short[][] itemListC;
    public static String[][] extraNames;
    public static String[][] skillNames;
    public static short[][] skillData;
    public static short[][] skillSeqA;
    public static short[][] skillSeqB;
    public static int frameKindCount;
    public static int extraCount;
    public static int shapeCount;
    public static int partCount;
    /**
     * Set by readHeaderTables and used by readFrameTables as the second dimension of frameRects,
     * so the header has to be read first.
     */
    public static int tableCount;
    public static int version;

    public static void loadGameData() {
        // Free heap taken before loading, so the difference afterwards, divided by 1024, gives the
        // kilobytes the tables took.
        long freeMemoryBefore = Runtime.getRuntime().freeMemory();

        // try-with-resources closes the stream on success and on failure alike.
        try (DataInputStream input = new DataInputStream(DrawHelper.openResource(GamePaths.gameDataFile))) {
            // The first byte holds the block count minus one, so a stored 0 means one block.
            int blockCount = input.readByte() + 1;
            int[] blockSizes = new int[blockCount];

            // The sizes are read only to move the stream past the header to the first table.
            for (int i = 0; i < blockSizes.length; i++) {
                blockSizes[i] = input.readInt();
            }

            // Order matters: readHeaderTables fixes tableCount before readFrameTables sizes
            // frameRects with it.
            readHeaderTables(input);
            readObjTables(input);
            readShapeTables(input);
            readPartTables(input);
            readExtraTables(input);
            readFrameTables(input);
            readItemTables(input);
            readSkillTables(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String memoryDelta = new StringBuffer().append("GameData Mem :")
                .append((freeMemoryBefore - Runtime.getRuntime().freeMemory()) / 1024L)
                .append("k").toString();
    }

    /**
     * Reads a signed byte count followed by that many shorts, so a list holds at most 127 values.
     * For example, the bytes 03 then three shorts give a 3-element array.
     */
    private static short[] readShortArray(DataInputStream input) throws IOException {
        byte count = input.readByte();
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = input.readShort();
        }
        return values;
    }

    /**
     * Each counted unit is two shorts: a stored count of 4 reads 8 shorts.
     */
    private static short[] readDoubledShortArray(DataInputStream input) throws IOException {
        int count = input.readByte() * 2;
        short[] values = new short[count];
        for (int i = 0; i < values.length; i++) {
            values[i] = input.readShort();
        }
        return values;
    }

    /**
     * Same layout as readShortArray: a signed byte count and then that many shorts.
     */
    private static short[] readCountedShortArray(DataInputStream input) throws IOException {
        int count = input.readByte();
        short[] values = new short[count];
        for (int i = 0; i < values.length; i++) {
            values[i] = input.readShort();
        }
        return values;
    }

    private static void readHeaderTables(DataInputStream input) throws IOException {
        // All four header counts are signed bytes, so each header table holds 0 to 127 entries.
        version = input.readByte();
        tableCount = input.readByte();
        tableNames = new String[tableCount];
        for (int i = 0; i < tableCount; i++) {
            tableNames[i] = input.readUTF();
        }
        tableAlt = new String[input.readByte()];
        for (int i = 0; i < tableAlt.length; i++) {
            tableAlt[i] = input.readUTF();
        }
        extraCount = input.readByte();
        tableExtra = new String[extraCount];
        for (int i = 0; i < extraCount; i++) {
            tableExtra[i] = input.readUTF();
        }
        // Each id comes with a box of four shorts, which are read straight after the id.
        frameKindCount = input.readByte();
        tableIds = new String[frameKindCount];
        tableBoxes = new short[frameKindCount][4];
        for (int i = 0; i < frameKindCount; i++) {
            tableIds[i] = input.readUTF();
            tableBoxes[i][0] = input.readShort();
            tableBoxes[i][1] = input.readShort();
            tableBoxes[i][2] = input.readShort();
            tableBoxes[i][3] = input.readShort();
        }
    }

    private static void readObjTables(DataInputStream input) throws IOException {
        int count = input.readByte();
        // A negative byte count is taken as its unsigned value (128..255).
        int tableSize = count < 0 ? (count & 0xFF) : count;
        // Every row has three name strings and twelve shorts, followed by three variable-length
        // lists.
        objNames = new String[tableSize][3];
        objData = new short[tableSize][12];
        objSeqA = new short[tableSize][];
        objSeqB = new short[tableSize][];
        objSeqC = new short[tableSize][];

        Vector skillIds = new Vector();
        for (int i = 0; i < tableSize; i++) {
            skillIds.addElement(String.valueOf(i));
            objNames[i][0] = input.readUTF();
            objNames[i][1] = input.readUTF();
            objNames[i][2] = input.readUTF();
            objData[i][0] = input.readShort();
            objData[i][1] = input.readShort();
            objData[i][2] = input.readShort();
            objData[i][3] = input.readShort();
            objData[i][4] = input.readShort();
            objData[i][5] = input.readShort();
            objData[i][6] = input.readShort();
            objData[i][7] = input.readShort();
            objData[i][8] = input.readShort();
            objData[i][9] = input.readShort();
            objData[i][10] = input.readShort();
            objData[i][11] = input.readShort();
            objSeqA[i] = readCountedShortArray(input);
            // The three lists are stored in the order A, C, B, so the read order here follows the
            // file and not the field names.
            objSeqC[i] = readShortArray(input);
            objSeqB[i] = readDoubledShortArray(input);
        }

        // Entries that are no other entry's upgrade start a chain.
        boolean[] hasUpgradeChain = new boolean[tableSize];
        for (int i = 0; i < tableSize; i++) {
            hasUpgradeChain[i] = true;
        }

        // chainCount goes down by one only when a flag turns from true to false, so it always
        // equals the number of true flags, and objChains gets exactly one row per start.
        int chainCount = tableSize;
        int startNodeCount = 0;
        for (int i = 0; i < tableSize; i++) {
            int nextUpgrade = objData[i][2];
            if (nextUpgrade != -1 && hasUpgradeChain[nextUpgrade]) {
                // An entry that is another's successor starts no chain; it is counted off once,
                // however many entries point at it.
                chainCount--;
                hasUpgradeChain[nextUpgrade] = false;
            }
        }

        // Entries that lie only on a closed loop have no start flag, so they end up in no chain.
        objChains = new short[chainCount][];
        for (int owner = 0; owner < tableSize; owner++) {
            if (hasUpgradeChain[owner]) {
                Vector chain = new Vector();
                chain.addElement(String.valueOf(owner));
                // The walk follows the successor links from each start and collects the indices as
                // strings in a Vector.
                int current = objData[owner][2];
                while (current != -1) {
                    // Revisiting an index means the links loop back. A message is printed and the
                    // walk stops, so the chain ends before the repeat.
                    if (chain.contains(String.valueOf(current))) {
                        System.out.println(">>Error! 技能数据编辑错误，升级数据间非单一关联!请修正");
                        break;
                    }
                    chain.addElement(String.valueOf(current));
                    current = objData[current][2];
                }
                // Continuing the example, the starts 0 and 2 give objChains = {{0,1},{2}}. A
                // successor shared by two starts appears in both chains.
                objChains[startNodeCount] = new short[chain.size()];
                for (int i = 0; i < chain.size(); i++) {
                    objChains[startNodeCount][i] = Short.parseShort((String) chain.elementAt(i));
                }
                startNodeCount++;
            }
        }

        // Every entry in a chain shares the names of the chain's first entry.
        for (int chain = 0; chain < objChains.length; chain++) {
            for (int i = 1; i < objChains[chain].length; i++) {
                // Only name slots 0 and 1 are copied from the chain's head. Slot 2 keeps each
                // entry's own text.
                objNames[objChains[chain][i]][0] = objNames[objChains[chain][0]][0];
                objNames[objChains[chain][i]][1] = objNames[objChains[chain][0]][1];
            }
        }
    }

    private static void readShapeTables(DataInputStream input) throws IOException {
        // Shape rows have nine shorts, then a counted list and a second counted list.
        shapeCount = input.readByte();
        shapeNames = new String[shapeCount][3];
        shapeData = new short[shapeCount][9];
        shapeSeqA = new short[shapeCount][];
        shapeSeqB = new short[shapeCount][];
        for (int i = 0; i < shapeCount; i++) {
            shapeNames[i][0] = input.readUTF();
            shapeNames[i][1] = input.readUTF();
            shapeNames[i][2] = input.readUTF();
            shapeData[i][0] = input.readShort();
            shapeData[i][1] = input.readShort();
            shapeData[i][2] = input.readShort();
            shapeData[i][3] = input.readShort();
            shapeData[i][4] = input.readShort();
            shapeData[i][5] = input.readShort();
            shapeData[i][6] = input.readShort();
            shapeData[i][7] = input.readShort();
            shapeData[i][8] = input.readShort();
            shapeSeqA[i] = readCountedShortArray(input);
            shapeSeqB[i] = readShortArray(input);
        }
    }

    private static void readPartTables(DataInputStream input) throws IOException {
        // Part rows have eight shorts, then a counted list and a paired list whose byte count is
        // doubled.
        partCount = input.readByte();
        partNames = new String[partCount][3];
        partData = new short[partCount][8];
        partSeqA = new short[partCount][];
        partSeqB = new short[partCount][];
        for (int i = 0; i < partCount; i++) {
            partNames[i][0] = input.readUTF();
            partNames[i][1] = input.readUTF();
            partNames[i][2] = input.readUTF();
            partData[i][0] = input.readShort();
            partData[i][1] = input.readShort();
            partData[i][2] = input.readShort();
            partData[i][3] = input.readShort();
            partData[i][4] = input.readShort();
            partData[i][5] = input.readShort();
            partData[i][6] = input.readShort();
            partData[i][7] = input.readShort();
            partSeqA[i] = readShortArray(input);
            partSeqB[i] = readDoubledShortArray(input);
        }
    }

    private static void readExtraTables(DataInputStream input) throws IOException {
        // Each row's coordinate list and pair list use short counts, not byte counts, so they can
        // be longer than 127.
        int count = input.readByte();

        extraNames = new String[count][2];
        frameCoords = new short[count][8];
        frameCoordPairs = new short[count][];

        for (int i = 0; i < count; i++) {
            extraNames[i][0] = input.readUTF();
            int coordCount = input.readShort();
            // This replaces the eight-wide row allocated above with one of the stored length.
            frameCoords[i] = new short[coordCount];

            for (int j = 0; j < coordCount; j++) {
                frameCoords[i][j] = input.readShort();
            }

            // The stored pair count is doubled: 5 means 10 shorts.
            coordCount = input.readShort() << 1;
            frameCoordPairs[i] = new short[coordCount];

            for (int j = 0; j < coordCount; j++) {
                frameCoordPairs[i][j] = input.readShort();
            }
        }
    }

    private static void readFrameTables(DataInputStream input) throws IOException {
        int count = input.readByte();
        frameNames = new String[count][2];
        frameData = new short[count][15];
        // Each frame has room for tableCount rectangles of four shorts. Unused rows stay zero, and
        // a stored rectCount above tableCount throws.
        frameRects = new short[count][tableCount][4];
        frameInfo = new short[count][5];
        frameExtras = new short[count][];
        frameSequences = new short[count][];

        for (int i = 0; i < count; i++) {
            frameNames[i][0] = input.readUTF();
            frameNames[i][1] = input.readUTF();
            frameData[i][0] = input.readShort();
            frameData[i][1] = input.readShort();
            frameData[i][2] = input.readShort();
            frameData[i][3] = input.readShort();
            frameData[i][4] = input.readShort();
            frameData[i][5] = input.readShort();
            frameData[i][6] = input.readShort();
            frameData[i][7] = input.readShort();
            frameData[i][8] = input.readShort();
            frameData[i][9] = input.readShort();
            frameData[i][10] = input.readShort();
            frameData[i][11] = input.readShort();
            frameData[i][12] = input.readShort();
            frameData[i][13] = input.readShort();
            frameData[i][14] = input.readShort();

            int rectCount = input.readShort();
            for (int j = 0; j < rectCount; j++) {
                frameRects[i][j][0] = input.readShort();
                frameRects[i][j][1] = input.readShort();
                frameRects[i][j][2] = input.readShort();
                frameRects[i][j][3] = input.readShort();
            }

            frameInfo[i][0] = input.readShort();
            frameInfo[i][1] = input.readShort();
            frameInfo[i][2] = input.readShort();
            frameInfo[i][3] = input.readShort();
            frameInfo[i][4] = input.readShort();

            // Doubled as in readExtraTables: a stored 3 reads 6 shorts.
            rectCount = input.readShort() << 1;
            frameExtras[i] = new short[rectCount];

            for (int j = 0; j < rectCount; j++) {
                frameExtras[i][j] = input.readShort();
            }

            // The sequence list comes last in each frame record, after the paired extras.
            frameSequences[i] = readCountedShortArray(input);
        }
    }

    private static void readItemTables(DataInputStream input) throws IOException {
        int count = input.readByte();
        itemNames = new String[count][2];
        itemInfo = new short[count][2];
        itemListA = new short[count][];
        itemListB = new short[count][];
        itemListC = new short[count][];

        for (int i = 0; i < count; i++) {
            itemNames[i][0] = input.readUTF();
            itemNames[i][1] = input.readUTF();
            itemInfo[i][0] = input.readShort();
            itemInfo[i][1] = input.readShort();

            // Each of the three item lists has a short length prefix, followed by that many
            // shorts, read in the order A, B, C.
            int len = input.readShort();
            itemListA[i] = new short[len];
            for (int j = 0; j < len; j++) {
                itemListA[i][j] = input.readShort();
            }

            len = input.readShort();
            itemListB[i] = new short[len];
            for (int j = 0; j < len; j++) {
                itemListB[i][j] = input.readShort();
            }

            len = input.readShort();
            itemListC[i] = new short[len];
            for (int j = 0; j < len; j++) {
                itemListC[i][j] = input.readShort();
            }
        }
    }

    private static void readSkillTables(DataInputStream input) throws IOException {
        // Skill rows have sixteen shorts, then a counted list and a second counted list, the same
        // layout as shape rows but wider.
        int count = input.readByte();
        skillNames = new String[count][2];
        skillData = new short[count][16];
        skillSeqA = new short[count][];
        skillSeqB = new short[count][];

        for (int i = 0; i < count; i++) {
            skillNames[i][0] = input.readUTF();
            skillNames[i][1] = input.readUTF();
            skillData[i][0] = input.readShort();
            skillData[i][1] = input.readShort();
            skillData[i][2] = input.readShort();
            skillData[i][3] = input.readShort();
            skillData[i][4] = input.readShort();
            skillData[i][5] = input.readShort();
            skillData[i][6] = input.readShort();
            skillData[i][7] = input.readShort();
            skillData[i][8] = input.readShort();
            skillData[i][9] = input.readShort();
            skillData[i][10] = input.readShort();
            skillData[i][11] = input.readShort();
            skillData[i][12] = input.readShort();
            skillData[i][13] = input.readShort();
            skillData[i][14] = input.readShort();
            skillData[i][15] = input.readShort();
            skillSeqA[i] = readCountedShortArray(input);
            skillSeqB[i] = readShortArray(input);
        }
    }
}

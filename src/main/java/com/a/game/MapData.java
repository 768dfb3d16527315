/*
 * Keeps the map as static tables. load reads the header stream (layer offsets, spawn and exit
 * points, counts that size the chunk, prop and mesh arrays, per-layer index lists and a cell
 * table) and then calls AnimationLoader.loadAll. loadChunk fills chunk and mesh slots on demand
 * from split resource files, so those slots stay null until first asked for, and load must run
 * first to size the arrays. hasFlag tests the cell flag bytes.
 */
package com.a.game;

import java.io.DataInputStream;

import com.game.core.GamePaths;

public final class MapData {
    public static Animation[] chunks;
    public static Mesh[] meshes;
    public static Animation[] altChunks;
    public static Mesh[] altMeshes;
    public static Mesh[] props;
    public static byte layerCount;
    public static int[] layerOffsets;
    public static short[][] layerIndices;
    public static short chunkCount;
    public static short propCount;
    public static short meshCount;
    public static short cellCount;
    public static short[] cellX;
    public static short[] cellY;
    public static byte[] cellType;
    public static byte[] cellFlags;
    public static byte[] cellExtra;
    public static short spawnX = -1;
    public static short spawnY = -1;
    public static short exitX = -1;
    public static short exitY = -1;

    public static final DataInputStream openStream(String resName) throws Exception {
        return new DataInputStream(DrawHelper.openResource(resName));
    }

    // Reads the map header, the layer index tables and the cell table, then loads the animations.
    public static void load() {
        try (DataInputStream in = openStream(GamePaths.mapFile)) {
            // The offset table gets one more entry than there are layers, e.g. 3 layers give 4
            // offsets; SceneLayer.load uses an entry as a byte count to skip in the scenes file.
            layerOffsets = new int[(layerCount = in.readByte()) + 1];
            for (int i = 0; i < layerOffsets.length; i++) {
                layerOffsets[i] = in.readInt();
            }
            spawnX = in.readShort();
            spawnY = in.readShort();
            exitX = in.readShort();
            exitY = in.readShort();
            chunks = new Animation[chunkCount = in.readShort()];
            altChunks = new Animation[chunkCount];
            props = new Mesh[propCount = in.readShort()];
            meshes = new Mesh[meshCount = in.readShort()];
            altMeshes = new Mesh[meshCount];
            layerIndices = new short[layerCount][];
            for (int i = 0; i < layerCount; i++) {
                layerIndices[i] = new short[in.readShort()];
                for (int j = 0; j < layerIndices[i].length; j++) {
                    layerIndices[i][j] = in.readShort();
                }
            }
            // Unlike the short counts above, the cell count is stored as a single byte.
            cellX = new short[cellCount = in.readByte()];
            cellY = new short[cellCount];
            cellType = new byte[cellCount];
            cellFlags = new byte[cellCount];
            cellExtra = new byte[cellCount];
            for (int i = 0; i < cellCount; i++) {
                cellX[i] = in.readShort();
                cellY[i] = in.readShort();
                cellType[i] = in.readByte();
                cellFlags[i] = in.readByte();
                cellExtra[i] = in.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the read above failed, since the catch only prints the error.
        AnimationLoader.loadAll();
    }

    public static void loadChunk(short index) {
        // A negative index or an already loaded chunk makes the call do nothing, so repeated calls
        // are cheap.
        if (index >= 0 && chunks[index] == null && chunks[index] == null) {
            try {
                DataInputStream in = openStream("/bin/split/" + (int) index + ".a");
                chunks[index] = Animation.load(in);
                in.close();
                short[] ids = chunks[index].groupIds;
                // Each group id names a mesh slot; a mesh already loaded for another chunk is
                // reused, not read again.
                for (byte i = 0; i < ids.length; i++) {
                    if (meshes[ids[i]] == null) {
                        short idx = ids[i];
                        if (meshes[idx] == null) {
                            try {
                                DataInputStream meshIn = openStream("/bin/split/" + (int) idx + ".am");
                                meshes[idx] = Mesh.load(meshIn);
                                meshIn.close();
                            } catch (Exception e) {
                                // A failed mesh read leaves that slot null and the loop goes on
                                // with the next id.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Requests a collection after each newly loaded chunk.
            System.gc();
        }
    }

    public static final boolean hasFlag(int cell, int flag) {
        // True only when every bit of flag is set, e.g. flags 6 with flag 2 gives true, with flag
        // 10 gives false.
        return (cellFlags[cell] & flag) == flag;
    }
}

/*
 * Reads a packed animation set from a data stream into parallel arrays, then draws and times its
 * frames. load fills every table in a fixed stream order. Each frame entry in frameData is two
 * shorts found at frameOffsets[groupId] + frameId * 2: the first holds a sprite index in bits 0-9
 * and a tick duration in bits 10-14, and the second holds flags. drawFrame follows the sprite
 * index through partCounts and partOffsets to packed partInfo words, then through moduleInfo to a
 * Mesh in MapData.meshes. Callers keep a two-byte {frame, tick} state that drawAndAdvance and
 * advanceFrame step forward.
 */
package com.a.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import yc.resource.GRAS;

public final class Animation {
    /**
     * groupCount is the length of groupIds and moduleIndices; drawFrame searches groupIds for the
     * mesh group id packed in moduleInfo.
     */
    public short groupCount;
    public short[] groupIds;

    /**
     * When true, drawAndAdvance stops stepping once the last tick of the group is reached, so
     * playback holds there instead of wrapping to frame 0.
     */
    public boolean looping;

    /**
     * Parallel to groupIds; the value at a matching group position is the index drawFrame uses
     * into MapData.meshes.
     */
    private short[] moduleIndices;

    private short[] initialIds;

    /**
     * Sections are read in a fixed order, and each count is read just before its array, so the
     * stream layout must match this order exactly. A count that is wrong shifts every later read.
     */
    public static final Animation load(DataInputStream is) throws Exception {
        Animation anim = new Animation();
        anim.groupCount = is.readShort();
        anim.groupIds = new short[anim.groupCount];
        anim.moduleIndices = new short[anim.groupCount];
        int i;
        int j;
        for (i = 0; i < anim.groupCount; i += 1) {
            anim.groupIds[i] = is.readShort();
            // moduleIndices starts as a copy of groupIds; drawFrame uses it as the index into
            // MapData.meshes for the matching group.
            anim.moduleIndices[i] = anim.groupIds[i];
        }
        // Per group: a short count, then that many shorts.
        anim.childGroupIds = new short[anim.groupCount][];
        for (i = 0; i < anim.groupCount; i += 1) {
            short temp = is.readShort();
            anim.childGroupIds[i] = new short[temp];
            for (j = 0; j < anim.childGroupIds[i].length; j += 1)
                anim.childGroupIds[i][j] = is.readShort();
        }
        anim.linkedIds = new short[anim.groupCount][]; // 关联的编号（和本组合一起使用的）
        for (i = 0; i < anim.groupCount; i += 1) {
            // This count is a single signed byte, unlike the short counts elsewhere, so a stored
            // value above 127 reads as negative and the allocation throws.
            byte temp = is.readByte();
            anim.linkedIds[i] = new short[temp];
            for (j = 0; j < anim.linkedIds[i].length; j += 1)
                anim.linkedIds[i][j] = is.readShort();
        }
        anim.moduleInfoCount = is.readShort();
        anim.moduleInfo = new int[anim.moduleInfoCount];
        for (i = 0; i < anim.moduleInfoCount; i += 1) {
            anim.moduleInfo[i] = is.readInt();
        }
        anim.spriteCount = is.readShort();
        // Two bytes per sprite: saveBoxesInfo takes the first as a box index into boxDataA and the
        // second as one into boxDataB.
        anim.spriteData = new byte[anim.spriteCount << 1];
        GRAS.read(is, anim.spriteData);
        anim.partCounts = new byte[anim.spriteCount];
        GRAS.read(is, anim.partCounts);
        // spriteCount + 1 offsets are read; drawFrame reads parts partOffsets[s] to partOffsets[s]
        // + partCounts[s] - 1 for sprite s.
        anim.partOffsets = new short[anim.spriteCount + 1];
        for (i = 0; i < anim.partOffsets.length; i += 1)
            anim.partOffsets[i] = is.readShort();
        anim.partInfoCount = is.readShort();
        anim.partInfo = new int[anim.partInfoCount];
        for (i = 0; i < anim.partInfoCount; i += 1) {
            anim.partInfo[i] = is.readInt();
        }
        anim.boxCount = is.readShort();
        // getOriginX and getOriginY use boxBytes[0] to choose a frameInfo record.
        anim.boxBytes = new byte[anim.boxCount];
        GRAS.read(is, anim.boxBytes);
        // One frame count per animation group; it bounds frame numbers in advanceFrame and the
        // duration sums in drawAndAdvance.
        anim.frameCounts = new byte[anim.boxCount];
        GRAS.read(is, anim.frameCounts);
        anim.frameOffsets = new short[anim.boxCount + 1];
        for (i = 0; i < anim.frameOffsets.length; i += 1)
            anim.frameOffsets[i] = is.readShort();
        anim.frameDataCount = is.readShort();
        // Two shorts per frame entry, which is why every accessor indexes with frameId << 1.
        anim.frameData = new short[anim.frameDataCount << 1];
        for (i = 0; i < anim.frameData.length; i += 1) {
            anim.frameData[i] = is.readShort();
        }
        anim.countA = is.readShort();
        anim.countB = is.readShort();
        // Four shorts per box; saveBoxesInfo copies one four-short slice from each table.
        anim.boxDataA = new short[anim.countA << 2];
        anim.boxDataB = new short[anim.countB << 2];
        for (i = 0; i < anim.boxDataA.length; i += 1) {
            anim.boxDataA[i] = is.readShort();
        }
        for (i = 0; i < anim.boxDataB.length; i += 1) {
            anim.boxDataB[i] = is.readShort();
        }
        anim.frameInfoCount = is.readShort();
        // Five bytes per record; getOriginX and getOriginY read bytes 0 and 1 of a record.
        anim.frameInfo = new byte[anim.frameInfoCount * 5];
        GRAS.read(is, anim.frameInfo);
        // initialIds is not read from the stream, so at this point it is a zero-filled array of
        // groupCount entries.
        if (anim.initialIds == null)
            anim.initialIds = new short[anim.groupCount];
        short[] idsCopy = new short[anim.groupCount];
        System.arraycopy(anim.initialIds, 0, idsCopy, 0, anim.groupCount);

        return anim;
    }

    public final int getFrameCount(int groupId) {
        // frameCounts is a byte array, so the result is a signed value from -128 to 127.
        return this.frameCounts[groupId];
    }

    /**
     * Only the bulk tables are dropped; groupIds, linkedIds, partOffsets and frameOffsets stay, so
     * markUsedIds still works afterwards. Drawing and timing read frameData, spriteData or
     * partInfo and need to be called before this.
     */
    public final void release() {
        this.moduleInfo = null;
        this.spriteData = null;
        this.partCounts = null;
        this.partInfo = null;
        this.boxBytes = null;
        this.frameCounts = null;
        this.frameData = null;
        this.boxDataA = null;
        this.boxDataB = null;
        this.frameInfo = null;
    }

    private short[][] childGroupIds; // 组合动画的ID

    private short[][] linkedIds; // 关联的编号（和本组合一起使用的）

    // MODULE INFO
    private short moduleInfoCount;
    private int[] moduleInfo;

    // SPRITE DATA
    private short spriteCount;
    private byte[] spriteData;
    private byte[] partCounts; // partCounts, 帧图集合中帧段的个数
    private short[] partOffsets;

    // PART INFO
    private short partInfoCount;
    private int[] partInfo;

    // BOX DATA
    public short boxCount;
    private byte[] boxBytes;

    public short[] frameData;
    private short frameDataCount;
    private short countA;
    private short countB;
    public short[] frameOffsets;

    // BOXES DATA
    private short[] boxDataA;
    private short[] boxDataB;
    public byte[] frameCounts;// 每个动画拥有的帧数量;
    private short frameInfoCount;

    // FRAME INFO
    private byte[] frameInfo;

    public final void saveBoxesInfo(byte boxType, int groupId, int frameId,
                                    short boxesInfoArray[])
    {
        // Low 10 bits of the frame's first short give the sprite index.
        int i = (this.frameData[this.frameOffsets[groupId] + (frameId << 1)] & 0x3ff);
        switch (boxType) {
            case 1:
                // Example: sprite 3 reads spriteData[6]; if it holds 2, the offset is 8 and
                // boxDataA[8..11] is copied.
                int m = (this.spriteData[i << 1] & 0xff) << 2;
                System.arraycopy(this.boxDataA, m, boxesInfoArray, 0, 4);
                break;
            case 2:
                int n = (this.spriteData[(i << 1) + 1] & 0xff) << 2;
                System.arraycopy(this.boxDataB, n, boxesInfoArray, 0, 4);
                break;
            default:
                // Any other boxType only prints a message and leaves boxesInfoArray unchanged.
                System.out.println("Animation.saveBoxesInfo() error:错误的boxType");
        }
    }

    /***
     * 绘制动画组中的一帧
     * @param mirrorMirror false - 不需要使用镜像
     */
    public final void drawFrame(Graphics g, int groupId, int frameId,
                                 int drawPointX, int drawPointY, boolean mirrorMirror)
    {
        int modelSpriteIndex = (this.frameData[this.frameOffsets[groupId]
                + (frameId << 1)] & 0x3ff);
        // 元素的个数
        for (int i = 0; i < this.partCounts[modelSpriteIndex]; i++) {
            int partId = this.partOffsets[modelSpriteIndex] + i;
            // partInfo layout: bits 28-30 mirror mode, 18-27 moduleInfo index, 9-17 signed x
            // offset, 0-8 signed y offset.
            int partIndex = this.partInfo[partId] >> 18 & 0x3ff;
            int partDrawPointX = this.partInfo[partId] >> 9 & 0x1ff;
            int partDrawPointY = this.partInfo[partId] & 0x1ff;
            int mirrorMode = this.partInfo[partId] >> 28 & 0x7;

            // Sign-extends the 9-bit offsets: 0x1F0 (496) has bit 8 set, and OR-ing the high bits
            // turns it into -16.
            if ((partDrawPointX & 0x100) != 0) {
                partDrawPointX |= 0xfffffe00;
            }
            if ((partDrawPointY & 0x100) != 0) {
                partDrawPointY |= 0xfffffe00;
            }

            // moduleInfo holds the mesh group id in its high 16 bits and the module id inside that
            // mesh in its low 16.
            int mlgId = this.moduleInfo[partIndex] >> 16 & 0xffff;
            int moduleId = this.moduleInfo[partIndex] & 0xffff;

            // Linear search by group id; if mlgId is not in groupIds the index ends at groupCount
            // and the moduleIndices lookup throws.
            int moduleIndex = 0;
            for (; moduleIndex < this.groupCount; moduleIndex++) {
                if (this.groupIds[moduleIndex] == mlgId)
                    break;
            }
            Mesh mlg = MapData.meshes[moduleIndices[moduleIndex]];
            if (mlg == null) {
                Log.error("drawFrame(), mlg = null, MLGID = " + mlgId + ", moudleID = " + partIndex);
            } else {
                // For a mirrored draw, modes 0-4 are remapped through BOX_TYPE_MAP (for example 0
                // to 4, 1 to 6) and modes 5-7 stay as they are. The x offset is reflected around
                // the draw point: x = 10 with width 30 becomes -40, so the part spans -40..-10
                // instead of 10..40. Modes 6 and 7 subtract the module height instead of its
                // width.
                if (mirrorMirror) {
                    if (mirrorMode < 5)
                        mirrorMode = BOX_TYPE_MAP[mirrorMode];

                    if ((mirrorMode == 6) || (mirrorMode == 7)) {
                        partDrawPointX = -partDrawPointX
                                - mlg.getModuleHeight(moduleId);
                    } else {
                        partDrawPointX = -partDrawPointX
                                - mlg.getModuleWidth(moduleId);
                    }
                }
                mlg.drawModule(g, moduleId, drawPointX
                        + partDrawPointX, drawPointY
                        + partDrawPointY, mirrorMode);
            }
        }
    }

    /**
     * drawFrame only reads indices 0-4, so the last entry is never reached from there.
     */
    private static final byte[] BOX_TYPE_MAP = {4, 6, 5, 7, 0, 2};

    /**
     * @param groupFrameId 0: 动画组里面具体某一帧(起始为0), 1: 自上一次调用现在过去了多久(初次为0)
     */
    public final void drawAndAdvance(Graphics g, short groupId,
                                     byte[] groupFrameId, int xywhStartPoint, int xywhEndPoint,
                                     boolean isMirror)
    {
        // The current frame is drawn before the state is stepped, so the first call shows frame 0
        // tick 0. The two int arguments are passed straight through as the draw point.
        drawFrame(g, groupId, groupFrameId[0], xywhStartPoint, xywhEndPoint, isMirror);

        // looping 为 true 时，播放到最后一刻后不再前进
        boolean do_draw = true;
        // Example: durations 3 and 2 give a total of 5. At frame 1 tick 1, the elapsed value is 3
        // + 1 = 4, which equals 5 - 1, so the state is not advanced and playback holds on that
        // last tick.
        if (this.looping) {
            int totalDuration = 0;
            for (int i = 0; i < this.frameCounts[groupId]; i += 1) {
                totalDuration += (this.frameData[this.frameOffsets[groupId]
                        + (i << 1)] >> 10 & 0x1f);
            }

            int curDuration = 0;
            for (int i = 0; i < groupFrameId[0]; i += 1) {
                curDuration += (this.frameData[this.frameOffsets[groupId]
                        + (i << 1)] >> 10 & 0x1f);
            }

            do_draw = (curDuration + groupFrameId[1]) != (--totalDuration);
        }

        if (do_draw) advanceFrame(groupId, groupFrameId);
    }

    /**
     * Adds one tick. When the tick count reaches the frame's duration, it resets to 0 and moves to
     * the next frame, wrapping to 0 after the last one. With duration 3, ticks run 0, 1, 2 and the
     * next call moves on. A frame of duration 0 or 1 lasts one call.
     */
    public final void advanceFrame(short groupId, byte[] groupFrameId) {
        groupFrameId[1] = (byte) (groupFrameId[1] + 1);
        if (groupFrameId[1] >= (this.frameData[this.frameOffsets[groupId]
                + (groupFrameId[0] << 1)] >> 10 & 0x1f)) {
            groupFrameId[1] = 0;
            groupFrameId[0] = (byte) (groupFrameId[0] + 1);
            if (groupFrameId[0] >= this.frameCounts[groupId]) {
                groupFrameId[0] = 0;
            }
        }
    }

    /**
     * 在 idMap 中标记本动画用到的全部编号
     * @param idMap 每个 long 标识 64 个编号
     */
    public final void markUsedIds(long[] idMap) {
        // Sets bit id % 64 of word id / 64 for each group id and its linked ids; for example, id
        // 70 sets bit 6 of idMap[1]. idMap must be long enough for the largest id.
        for (int i = 0; i < this.groupIds.length; i += 1) {
            idMap[this.groupIds[i] / 64] |= (1l << this.groupIds[i] % 64);
            for (int j = 0; j < this.linkedIds[i].length; j += 1) {
                idMap[this.linkedIds[i][j] / 64] |= (1l << this.linkedIds[i][j] % 64);
            }
        }
    }

    /**
     * Flags低4位
     */
    public final int getFlagBits(int groupId, int groupFrameId) {
        // Low 4 bits of the frame's second short.
        return this.frameData[this.frameOffsets[groupId]
                + ((groupFrameId << 1) + 1)] & 0x0f;
    }

    public final int getFlagWord(int groupId, int groupFrameId) {
        return this.frameData[this.frameOffsets[groupId]
                + ((groupFrameId << 1) + 1)];
    }

    public final short getOriginX() {
        // frameInfo is bytes, so the value is sign-extended and ranges from -128 to 127.
        return this.frameInfo[this.boxBytes[0] * 5 + 0];
    }

    public final short getOriginY() {
        return this.frameInfo[this.boxBytes[0] * 5 + 1];
    }

    public final int getFrameDuration(int groupId, int groupFrameId) {
        // Five bits, so a duration is 0-31 ticks.
        return this.frameData[this.frameOffsets[groupId]
                + (groupFrameId << 1)] >> 10 & 0x1f;
    }

    public final int getFlagHighBits(int groupId, int groupFrameId) {
        // Masking with 0xf000 after widening drops the sign extension, so the result is 0-15 even
        // when the short is negative.
        return (this.frameData[this.frameOffsets[groupId]
                + ((groupFrameId << 1) + 1)] & 0xf000) >> 12;
    }

    public final boolean isFlagSet(int groupId, int groupFrameId) {
        // True when any bit of the frame's second short is set.
        return this.frameData[this.frameOffsets[groupId]
                + ((groupFrameId << 1) + 1)] != 0;
    }
}

/*
 * Reads item definitions from a binary stream into a static table indexed by item id. Each record
 * is an id byte, a category byte, four UTF strings, then four optional attribute groups. Each
 * group follows a flag byte, and only a flag of 1 means the group's shorts are present. Absent
 * groups keep the -32768 markers set by the constructor, and category stays -1 until load sets it.
 */
package com.a.game;

import java.io.DataInputStream;

public final class ItemDef {
    /**
     * The raw id byte is the index, so ids must fall in 0 to 126, and a later record with the same
     * id replaces the earlier one.
     */
    public static ItemDef[] table = new ItemDef[127];
    public short itemId;
    public String nameText;
    public byte category;
    public String descText;
    public String iconPath;
    public String soundPath;
    public short attr1Value;
    public byte attr1Type;
    public short attr1Param;
    public short attr2Value;
    public byte attr2Type;
    public short attr2Param;
    public short attr3Min;
    public short attr3Max;
    public short attr4Min;
    public short attr4Max;

    public ItemDef() {
        this.category = -1;
        this.attr1Value = -32768;
        this.attr2Value = -32768;
        this.attr3Min = -32768;
        this.attr4Min = -32768;
    }

    public static void load(DataInputStream in) throws Exception {
        short count = in.readShort();
        int i = 0;
        while (i < count) {
            byte id = in.readByte();
            byte category = in.readByte();
            ItemDef item = new ItemDef();
            item.category = category;
            // The item is stored before its fields are read, so if a read throws partway, a partly
            // filled entry remains in the table.
            ItemDef.table[id] = item;
            item.nameText = in.readUTF();
            item.descText = in.readUTF();
            item.iconPath = in.readUTF();
            item.soundPath = in.readUTF();
            // Any flag byte other than 1 means no bytes follow for that group.
            if (in.readByte() == 1) {
                item.attr1Value = in.readShort();
                item.attr1Type = in.readByte();
                item.attr1Param = in.readShort();
            }
            if (in.readByte() == 1) {
                item.attr2Value = in.readShort();
                item.attr2Type = in.readByte();
                item.attr2Param = in.readShort();
            }
            if (in.readByte() == 1) {
                item.attr3Min = in.readShort();
                item.attr3Max = in.readShort();
            }
            if (in.readByte() == 1) {
                item.attr4Min = in.readShort();
                item.attr4Max = in.readShort();
            }
            i++;
        }
    }
}

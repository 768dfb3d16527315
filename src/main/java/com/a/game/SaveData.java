/*
 * Saves and restores game state in RMS stores, one store per name, with the state in record 1.
 * save turns one group of statics into bytes with writeState and stores them through writeRecord;
 * load fetches record 1 with readRecord and replays it with readState, which must read fields in
 * exactly the order writeState writes them. Three names are handled: a run record (player, level,
 * path values), a progress record (unlocks, stars, upgrades, flags, counters) and a config record
 * (map id). loaded tells whether a run save exists, and clearSave deletes the run store.
 */
package com.a.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import yc.game.WildernessSurvivalTrip.Billing;

public final class SaveData {
    public static boolean loaded = false;

    public static void clearSave() {
        try {
            try {
                // Opening with create false throws when the store does not exist; that exception
                // is swallowed, so clearing an absent save still resets loaded.
                RecordStore shipStore = RecordStore.openRecordStore("mrwj_ROL", false);
                if (shipStore != null) {
                    // The store is closed first because deleteRecordStore fails on a store that is
                    // still open.
                    shipStore.closeRecordStore();
                    RecordStore.deleteRecordStore("mrwj_ROL");
                }
            } catch (Exception e) {
            }
            loaded = false;
        } catch (Exception e2) {
        }
    }

    public static boolean save(String name) {
        boolean result = true;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            // A store that cannot be written (or an unknown name, which yields null data) makes
            // writeRecord fail inside its own catch; save then returns false and leaves loaded.
            result = writeRecord(name, writeState(name, baos, out));
            baos.close();
            // Any successful save sets loaded, whichever name it was for, and nothing in save
            // clears it.
            loaded |= result;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private static boolean readState(String name, DataInputStream in) throws Exception {
        int i;
        if (name.equals("mrwj_ROL")) {
            GameCanvas.playerShip = Player.read(in);
            GameCanvas.levelId = in.readByte();
            // The count comes from the stream, so a saved array longer than PathData.values makes
            // the loop throw and load report false, with player and level already assigned.
            int count = in.readInt();
            for (int i2 = 0; i2 < count; i2++) {
                PathData.values[i2] = in.readShort();
            }
        } else if (name.equals("mrwj_SCORE")) {
            // Loop sizes come from the live arrays, not the record, so the arrays must have the
            // same shapes as when the record was written.
            for (i = 0; i < SpawnTable.unlocked.length; i++) {
                for (int j = 0; j < SpawnTable.unlocked[i].length; j++) {
                    SpawnTable.unlocked[i][j] = in.readBoolean();
                }
            }
            for (i = 0; i < SpawnTable.stars.length; i++) {
                for (int j2 = 0; j2 < SpawnTable.stars[i].length; j2++) {
                    SpawnTable.stars[i][j2] = in.readInt();
                }
            }
            for (i = 0; i < GameScreen.upgradeLevels.length; i++) {
                for (int j3 = 0; j3 < GameScreen.upgradeLevels[i].length; j3++) {
                    GameScreen.upgradeLevels[i][j3] = in.readInt();
                }
            }
            GameScreen.skipAllowed = in.readBoolean();
            Billing.isbuyDemo = in.readBoolean();
            GameCanvas.score = in.readInt();
            GameCanvas.skillCountA = in.readInt();
            GameCanvas.skillCountB = in.readInt();
            GameCanvas.helpSeen1 = in.readBoolean();
            GameCanvas.helpSeen2 = in.readBoolean();
            GameCanvas.helpSeen3 = in.readBoolean();
            GameCanvas.helpSeen4 = in.readBoolean();
        } else if (name.equals("mrwj_CFG")) {
            byte mapId = in.readByte();
            // The stored id is ORed into the current one rather than replacing it, e.g. current 1
            // and stored 2 give 3.
            GameConfig.mapId |= mapId;
        }
        return true;
    }

    private static boolean writeRecord(String name, byte[] data) {
        boolean result = false;
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs != null) {
                try {
                    // A new store has no records; a one-byte placeholder is added so record 1
                    // exists for setRecord to overwrite.
                    while (rs.getNumRecords() <= 0) {
                        rs.addRecord(new byte[1], 0, 1);
                    }
                    rs.setRecord(1, data, 0, data.length);
                } finally {
                    // The store is closed even when setRecord throws; result then stays false.
                    rs.closeRecordStore();
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] writeState(String name, ByteArrayOutputStream baos, DataOutputStream out) throws Exception {
        int i;
        if (name.equals("mrwj_ROL")) {
            Player.write(GameCanvas.playerShip, out);
            out.writeByte(GameCanvas.levelId);
            // The length goes first so readState knows how many shorts follow.
            out.writeInt(PathData.values.length);
            for (i = 0; i < PathData.values.length; i++) {
                out.writeShort(PathData.values[i]);
            }
            return baos.toByteArray();
        } else if (name.equals("mrwj_SCORE")) {
            for (i = 0; i < SpawnTable.unlocked.length; i++) {
                for (int j = 0; j < SpawnTable.unlocked[i].length; j++) {
                    out.writeBoolean(SpawnTable.unlocked[i][j]);
                }
            }
            for (i = 0; i < SpawnTable.stars.length; i++) {
                for (int j2 = 0; j2 < SpawnTable.stars[i].length; j2++) {
                    out.writeInt(SpawnTable.stars[i][j2]);
                }
            }
            for (i = 0; i < GameScreen.upgradeLevels.length; i++) {
                for (int j3 = 0; j3 < GameScreen.upgradeLevels[i].length; j3++) {
                    out.writeInt(GameScreen.upgradeLevels[i][j3]);
                }
            }
            out.writeBoolean(GameScreen.skipAllowed);
            out.writeBoolean(Billing.isbuyDemo);
            out.writeInt(GameCanvas.score);
            out.writeInt(GameCanvas.skillCountA);
            out.writeInt(GameCanvas.skillCountB);
            out.writeBoolean(GameCanvas.helpSeen1);
            out.writeBoolean(GameCanvas.helpSeen2);
            out.writeBoolean(GameCanvas.helpSeen3);
            out.writeBoolean(GameCanvas.helpSeen4);
            return baos.toByteArray();
        } else if (!name.equals("mrwj_CFG")) {
            return null;
        } else {
            out.writeByte(GameConfig.mapId);
            return baos.toByteArray();
        }
    }

    public static final void loadRol() {
        loaded = load("mrwj_ROL");
    }

    public static boolean load(String name) {
        boolean result = true;
        try {
            byte[] data = readRecord(name);
            // A missing store, an empty store or a record of one byte or less counts as no save;
            // one byte is the size of the placeholder writeRecord adds.
            if (data == null || data.length <= 1) {
                result = false;
            } else {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                readState(name, in);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private static byte[] readRecord(String name) {
        byte[] result;
        try {
            // Create is true here, so reading an absent name leaves behind a new empty store and
            // returns null.
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs == null || rs.getNumRecords() <= 0) {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                result = null;
            } else {
                byte[] record = rs.getRecord(1);
                rs.closeRecordStore();
                result = record;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

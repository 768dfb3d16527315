/*
 * Checks that the game's data files match both what its loaders read and what its code indexes.
 * The @Before step runs the full loading sequence on a fresh activity before each test. The size
 * checks rebuild each file's expected byte length from the arrays the loaders filled and compare
 * it with the bytes actually in the asset, so a loader that stops early or reads too far shows as
 * a mismatch. The other tests feed hand-built bytes to one loader, round-trip a player save, make
 * a store unwritable, and confirm the images the code names exist at the sizes it relies on.
 */
package com.a.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.game.core.GamePaths;
import com.yc.framework.core.JoyYiCaiLibActivity;
import com.yc.framework.plugin.midp.lcdui.GraphicsContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import yc.game.WildernessSurvivalTrip.MidpTestRunner;

/**
 * The generated data (tools/GenerateData.java) read by the game's own loaders in GameCanvas's
 * loading order: each file is read to its last byte, and every index the code uses with a fixed
 * number is in range. A missing or short file fails here.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataFilesTest {
    /**
     * Paired by position with MIN_ANIMS, with 24 entries in each. For example, chunk 1 must have
     * at least 209 animations and chunk 55 at least 2.
     */
    private static final short[] FIXED_CHUNKS = {1, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 55};
    /** Animations each of those chunks needs, from the numbers the code draws. */
    private static final int[] MIN_ANIMS = {209, 37, 21, 1, 3, 13, 4, 4, 6, 4, 6, 4, 4, 6, 4, 4, 4, 4, 4, 4, 4, 4, 1, 2};

    @Before
    public void load() throws Exception {
        // A game loop left running by another test class would paint on the one shared canvas too.
        GameCanvas.running = false;
        // Three ticks give the loop thread time to see running == false and stop before this test
        // touches shared state.
        Thread.sleep(3 * GameCanvas.TICK_MS);
        // Gives every media source a 1000 ms duration and no preparation delay, so the sound
        // loading steps can prepare players under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // GRAS opens assets through this activity, so the field must be set before any loading
        // step reads a file.
        JoyYiCaiLibActivity.hostActivity = Robolectric.buildActivity(Activity.class).create().get();
        GameCanvas.loadStep = 0;
        // Each loadNextStep advances loadStep; the loop ends once it reaches 100, the value the
        // game treats as fully loaded.
        while (GameCanvas.loadStep < 100) {
            GameCanvas.loadNextStep();
        }
    }

    private static int size(String path) throws Exception {
        // A null stream means the file is absent, and the assertion names its path.
        InputStream in = DrawHelper.openResource(path);
        assertNotNull(path, in);
        int n = 0;
        while (in.read() >= 0) {
            n++;
        }
        return n;
    }

    /**
     * Matches the byte count DataOutputStream.writeUTF produces (a 2-byte length followed by the
     * UTF-8 bytes) for text without NUL or characters outside the basic plane. For example, "ab"
     * counts 4, and a single three-byte character counts 5.
     */
    private static int utf(String... strings) {
        int n = 0;
        for (String s : strings) {
            n += 2 + s.getBytes(StandardCharsets.UTF_8).length;
        }
        return n;
    }

    @Test
    public void everyFileLoadsToItsLastByte() throws Exception {
        // The map's fixed fields plus 4 bytes per layer offset and 7 per cell. Each layer's index
        // list is then a 2-byte count and 2 bytes per short.
        int map = 1 + 4 * MapData.layerOffsets.length + 8 + 6 + 7 * MapData.cellCount + 1;
        for (short[] indices : MapData.layerIndices) {
            map += 2 + 2 * indices.length;
        }
        assertEquals(size(GamePaths.mapFile), map);

        int flyer = 2;
        for (short[][][] section : new short[][][][]{AnimationLoader.spriteRects, AnimationLoader.spriteParams,
                AnimationLoader.spriteLinks, AnimationLoader.spriteOffsets}) {
            flyer += 2;
            for (short[][] set : section) {
                // Sets are counted as rectangular, rows times the first row's length in shorts. An
                // empty set costs only its 2-byte count.
                flyer += 2 + (set.length == 0 ? 0 : 2 * set.length * set[0].length);
            }
        }
        for (byte[] set : AnimationLoader.spriteBytes) {
            flyer += 2 + set.length;
        }
        assertEquals(size(GamePaths.flyerFile), flyer);

        // The object, shape, part, extra, frame, item and skill sections each add their names as
        // writeUTF strings, a fixed block of bytes, and 2 bytes per short in their variable lists.
        int data = 5 + 5 + utf(GameDataLoader.tableNames) + utf(GameDataLoader.tableAlt) + utf(GameDataLoader.tableExtra)
                + utf(GameDataLoader.tableIds) + 8 * GameDataLoader.tableIds.length + 7;
        for (int i = 0; i < GameDataLoader.objData.length; i++) {
            data += utf(GameDataLoader.objNames[i]) + 24 + 3 + 2 * (GameDataLoader.objSeqA[i].length
                    + GameDataLoader.objSeqC[i].length + GameDataLoader.objSeqB[i].length);
        }
        for (int i = 0; i < GameDataLoader.shapeCount; i++) {
            data += utf(GameDataLoader.shapeNames[i]) + 18 + 2 + 2 * (GameDataLoader.shapeSeqA[i].length + GameDataLoader.shapeSeqB[i].length);
        }
        for (int i = 0; i < GameDataLoader.partCount; i++) {
            data += utf(GameDataLoader.partNames[i]) + 16 + 2 + 2 * (GameDataLoader.partSeqA[i].length + GameDataLoader.partSeqB[i].length);
        }
        for (int i = 0; i < GameDataLoader.extraNames.length; i++) {
            data += utf(GameDataLoader.extraNames[i][0]) + 4 + 2 * (GameDataLoader.frameCoords[i].length + GameDataLoader.frameCoordPairs[i].length);
        }
        for (int i = 0; i < GameDataLoader.frameData.length; i++) {
            data += utf(GameDataLoader.frameNames[i]) + 30 + 2 + 8 * GameDataLoader.tableCount + 10 + 2
                    + 2 * GameDataLoader.frameExtras[i].length + 1 + 2 * GameDataLoader.frameSequences[i].length;
        }
        for (int i = 0; i < GameDataLoader.itemNames.length; i++) {
            data += utf(GameDataLoader.itemNames[i]) + 10 + 2 * (GameDataLoader.itemListA[i].length
                    + GameDataLoader.itemListB[i].length + GameDataLoader.itemListC[i].length);
        }
        for (int i = 0; i < GameDataLoader.skillNames.length; i++) {
            data += utf(GameDataLoader.skillNames[i]) + 34 + 2 * (GameDataLoader.skillSeqA[i].length + GameDataLoader.skillSeqB[i].length);
        }
        assertEquals(size(GamePaths.gameDataFile), data);

        int ui = 4 + utf(AnimationRenderer.names);
        for (short[] parts : AnimationRenderer.partIndices) {
            ui += 2 + 2 * parts.length;
        }
        for (short[][] group : AnimationRenderer.frames) {
            ui += 2 + 36 * group.length;
        }
        assertEquals(size(GamePaths.uiFormFile), ui);

        int layers = MapData.layerCount;
        // The last entry of layerOffsets is the end of the final layer, so it must equal the file
        // size.
        assertEquals(size(GamePaths.scenesFile), MapData.layerOffsets[layers]);
        for (int i = 0; i < layers; i++) {
            SceneLayer layer = SceneLayer.load((byte) i);
            // Each layer is 12 header bytes and 4 bytes per frame plus one more, followed by 2
            // bytes per short of each frame row. That sum must equal the gap between its offset
            // and the next one.
            int bytes = 12 + 4 * (layer.frameCount + 1);
            for (short[] row : layer.frames) {
                bytes += 2 * row.length;
            }
            assertEquals(MapData.layerOffsets[i + 1] - MapData.layerOffsets[i], bytes);
        }

        for (short c = 0; c < MapData.chunkCount; c++) {
            InputStream a = DrawHelper.openResource("/bin/split/" + c + ".a");
            // Chunk files that do not exist are skipped. Those that exist must be read exactly to
            // their end.
            if (a == null) {
                continue;
            }
            DataInputStream in = new DataInputStream(a);
            Animation anim = Animation.load(in);
            // read() returning -1 proves Animation.load consumed the last byte. The same check is
            // then applied to each mesh the animation's groups name.
            assertEquals("chunk " + c, -1, in.read());
            for (short id : anim.groupIds) {
                DataInputStream mesh = MapData.openStream("/bin/split/" + id + ".am");
                Mesh.load(mesh);
                assertEquals("mesh " + id, -1, mesh.read());
            }
        }
    }

    @Test
    public void theIndicesTheCodeUsesAreInRange() {
        // An offscreen 540x960 canvas, so every frame can be drawn at the screen centre (270, 480)
        // without a display.
        Graphics g = new GraphicsContext(new android.graphics.Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)));
        // Reused for every saveBoxesInfo call, because only the absence of an exception matters
        // here.
        short[] box = new short[4];
        for (int k = 0; k < FIXED_CHUNKS.length; k++) {
            assertTrue("chunk " + FIXED_CHUNKS[k], MapData.chunks[FIXED_CHUNKS[k]].boxCount >= MIN_ANIMS[k]);
        }
        // every shot, weapon, wingman and level actor names a chunk that loads; all frames draw
        for (short[][] row : AnimationLoader.spriteRects) {
            // The first short of each rect row must index a spriteParams template. row[0][3] names
            // the chunk, which is loaded here.
            assertTrue(row[0][0] < AnimationLoader.spriteParams.length);
            MapData.loadChunk(row[0][3]);
        }
        assertTrue(AnimationLoader.spriteRects.length >= 28);
        for (short[][] template : AnimationLoader.spriteParams) {
            for (short[] p : template) {
                MapData.loadChunk(p[1]);
                // loadChunk runs first because boxCount is read straight after. p[2] and p[6] must
                // both be animations of chunk p[1].
                assertTrue(p[2] < MapData.chunks[p[1]].boxCount && p[6] < MapData.chunks[p[1]].boxCount);
            }
        }
        for (short[][] path : AnimationLoader.spriteOffsets) {
            for (short[] segment : path) {
                // segment[0] of every path segment must index spriteBytes.
                assertTrue(segment[0] < AnimationLoader.spriteBytes.length);
            }
        }
        for (int i = 0; i < MapData.layerCount; i++) {
            boolean scroll = false, player = false, boss = false;
            for (short[] r : SceneLayer.load((byte) i).frames) {
                // Each level needs at least one row of each kind: a scroll row with flag 2 and 21
                // or more shorts, a row with a y of 0 and bit 2 set in r[2], and a row of cell
                // type 2 that is 43 or more long with r[15 + 22] above 0.
                scroll |= MapData.hasFlag(r[0], 2) && r.length >= 21;
                player |= MapData.cellY[r[0]] == 0 && (r[2] & 2) == 2;
                boss |= MapData.cellType[r[0]] == 2 && r.length >= 43 && r[15 + 22] > 0;
                // Only rows of 15 or more shorts without flag 2 are checked. r[6] is the chunk,
                // r[7] its animation, and r[4] a frameRects index. r[15 + 6] is checked only for
                // rows of 35 or more shorts.
                if (r.length >= 15 && !MapData.hasFlag(r[0], 2)) {
                    MapData.loadChunk(r[6]);
                    assertTrue(r[7] < MapData.chunks[r[6]].boxCount);
                    assertTrue(r.length < 35 || r[15 + 6] < AnimationLoader.spriteOffsets.length);
                    assertTrue(r[4] < GameDataLoader.frameRects.length);
                }
            }
            assertTrue("level " + i, scroll && player && boss);
        }
        assertTrue(MapData.layerCount >= 60);
        for (Animation chunk : MapData.chunks) {
            // Only loaded chunks are drawn, and every frame of every animation is drawn, so a bad
            // frame throws here rather than in play.
            for (int a = 0; chunk != null && a < chunk.boxCount; a++) {
                for (int f = 0; f < chunk.getFrameCount(a); f++) {
                    chunk.drawFrame(g, a, f, 270, 480, false);
                    chunk.saveBoxesInfo((byte) 1, a, f, box);
                    chunk.saveBoxesInfo((byte) 2, a, f, box);
                }
            }
        }
        // stats: twelve per row, the ship's row with equipment, every element's look in chunk 1
        assertTrue(GameDataLoader.tableCount >= 12 && GameDataLoader.objSeqC[GameDataLoader.frameData[0][3]].length >= 5);
        // Minimum element counts for UI groups 0 to 26. A group with a minimum of 0 still has
        // every element's drawer indices checked below.
        int[] minElements = {0, 12, 40, 0, 0, 8, 0, 4, 0, 26, 5, 4, 23, 0, 0, 35, 0, 32, 13, 0, 7, 19, 6, 7, 0, 0, 3};
        for (int group = 0; group < minElements.length; group++) {
            assertTrue("group " + group, AnimationRenderer.frames[group].length >= minElements[group]);
            for (short[] e : AnimationRenderer.frames[group]) {
                // A negative e[2] or e[15] skips the matching animation check.
                assertTrue(e[2] < 0 || e[3] < AnimationRenderer.drawer.boxCount);
                assertTrue(e[15] < 0 || e[16] < AnimationRenderer.drawer.boxCount);
            }
        }
    }

    @Test
    public void twoEntriesUpgradingToTheSameEntryEachStartAChain() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Three entries in the layout the size count above uses: three writeUTF strings, 12 shorts
        // (24 bytes) and 3 bytes each.
        out.writeByte(3);
        for (int i = 0; i < 3; i++) {
            out.writeUTF("obj" + i);
            out.writeUTF("");
            out.writeUTF("");
            for (int j = 0; j < 12; j++) {
                out.writeShort(j != 2 ? 0 : i < 2 ? 2 : -1);   // [2]: entries 0 and 1 both upgrade to 2
            }
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
        }
        // The loader method is private, so it is reached by reflection.
        Method readObjTables = GameDataLoader.class.getDeclaredMethod("readObjTables", DataInputStream.class);
        readObjTables.setAccessible(true);
        try {
            readObjTables.invoke(null, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            // Entries 0 and 1 both point to 2, and entry 2 points to -1, so two chains come out,
            // each ending at the shared entry.
            assertEquals(2, GameDataLoader.objChains.length);
            assertArrayEquals(new short[]{0, 2}, GameDataLoader.objChains[0]);
            assertArrayEquals(new short[]{1, 2}, GameDataLoader.objChains[1]);
        } finally {
            // readObjTables replaced the static tables with the three test entries, so the real
            // game data is read again for the other tests.
            GameDataLoader.loadGameData();
        }
    }

    @Test
    public void anEmptyEquipmentSlotStaysEmptyThroughLevelStartHitAndSave() throws Exception {
        byte levelId = GameCanvas.levelId;
        GameDataLoader.frameData[0][3] = -1;               // the ship's first slot empty, the other two obj 0
        try {
            Player ship = new Player();
            ship.initFrom(new short[15]);
            ship.pet = new FollowerSprite(ship);
            assertNull(ship.equipment[0]);
            assertNotNull(ship.equipment[1]);
            assertNotNull(ship.equipment[2]);
            GameCanvas.levelId = 1;
            // On level 1, after a hit of 1, stats[0] is expected to read 999.
            ship.adjustHp(-1);
            assertEquals(999, ship.stats[0]);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The write and read round trip must keep the empty first slot as null and the second
            // slot's value as 0.
            Player.write(ship, new DataOutputStream(bytes));
            Player saved = Player.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            assertNull(saved.equipment[0]);
            assertEquals(0, saved.equipment[1].value);
        } finally {
            // The slot and the level are put back even when an assertion fails, because both are
            // static and shared with the other tests.
            GameDataLoader.frameData[0][3] = 0;
            GameCanvas.levelId = levelId;
        }
    }

    @Test
    public void aSaveThatCannotBeWrittenReportsFailure() {
        Activity activity = JoyYiCaiLibActivity.hostActivity;
        // Sets the store folder, because the store's file() refuses every name until it is set.
        RecordStore.initRecordStore(activity);
        File store = new File(activity.getFilesDir(), "rms/mrwj_SCORE");
        store.delete();
        // A folder at the store's path makes the FileOutputStream in write() fail, so save must
        // return false and leave loaded false.
        assertTrue(store.mkdir());                         // a folder where the store's file belongs
        SaveData.loaded = false;
        try {
            assertFalse(SaveData.save("mrwj_SCORE"));
            assertFalse(SaveData.loaded);
        } finally {
            // delete() removes the now-empty folder, so the following save has to succeed.
            store.delete();
        }
        assertTrue(SaveData.save("mrwj_SCORE"));
    }

    @Test
    public void everyImageTheCodeNamesLoadsInTheSizeItAssumes() {
        for (int m = 0; m < 6; m++) {
            Image digits = DrawHelper.digitImages[m];
            // The first five digit strips must split evenly into 10 glyphs and the sixth into 11;
            // any leftover width would throw the per-digit offsets out.
            assertEquals(0, digits.getWidth() % (m < 5 ? 10 : 11));
        }
        for (int id = 1; id <= 5; id++) {
            Image ground = DrawHelper.loadJpgImage("sence" + id + "1"), sky = DrawHelper.loadJpgImage("sence" + id + "2");
            // Ground and sky for each scene stack to 960, the full screen height.
            assertEquals(960, ground.getHeight() + sky.getHeight());
            assertTrue(DrawHelper.loadPngImage("1" + id).getHeight() <= sky.getHeight());
        }
        int tiles = 0;
        for (int i = 1; i <= 3; i++) {
            tiles += DrawHelper.loadJpgImage("tupian/ground" + i).getHeight();
        }
        // The three ground tiles also stack to 960.
        assertEquals(960, tiles);
        Image firefly = DrawHelper.loadPngImage("firefly");
        assertTrue(firefly.getWidth() >= 24 && firefly.getHeight() >= 13);
        String[] png = {"cloud", "wkq", "num_dian", "helpback", "tupian/touming2", "tupian/touming3", "tupian/shangc01",
                "tupian/shangc02", "tupian/shangc03", "tupian/shangc04", "tupian/shangc05", "tupian/shangcmax",
                "tupian/shangcy", "tupian/shop_k", "tupian/xing1", "tupian/xing2", "tupian/gold1", "tupian/gold2",
                "tupian/gqground", "tupian/xgdian", "tupian/gqxz", "tupian/lock"};
        for (String name : png) {
            assertNotNull(name, DrawHelper.loadPngImage(name));
        }
        assertNotNull(DrawHelper.loadJpgImage("help"));
        for (int i = 0; i <= 5; i++) {
            assertNotNull(DrawHelper.loadPngImage("lv" + i));
            assertNotNull(DrawHelper.loadPngImage("s" + i));
            // Math.min caps the index at 4, so i = 5 checks bitImages[4] again.
            assertNotNull(GameScreen.bitImages[Math.min(i, 4)]);
        }
        for (int i = 1; i <= 7; i++) {
            assertNotNull(DrawHelper.loadJpgImage("sc" + i));
            assertNotNull(DrawHelper.loadJpgImage("nsc" + i));
        }
        for (int i = 1; i <= 5; i++) {
            assertNotNull(DrawHelper.loadPngImage("tupian/gq" + i));
            assertNotNull(DrawHelper.loadPngImage("tupian/00" + (i - 1)));
            assertNotNull(DrawHelper.loadPngImage("tupian/01" + (i - 1)));
            for (int tab = 1; tab <= 3; tab++) {
                // Tab 1 exists for all five scenes, tab 2 for scenes 1 to 4, and tab 3 for scenes
                // 1 to 3. For example, i = 5 checks only "tupian/151" and "tupian/152".
                if (tab == 1 || i <= (tab == 2 ? 4 : 3)) {
                    assertNotNull(DrawHelper.loadPngImage("tupian/" + tab + i + "1"));
                    assertNotNull(DrawHelper.loadPngImage("tupian/" + tab + i + "2"));
                }
            }
        }
        for (int i = 1; i <= 3; i++) {
            for (String name : new String[]{"tupian/xingk", "tupian/xingg", "ljs", "ljsn"}) {
                assertNotNull(name + i, DrawHelper.loadPngImage(name + i));
            }
        }
        assertNotNull(GameScreen.hpImage);
        assertNotNull(GameScreen.fedImage);
        assertNotNull(GameScreen.pcImage);
    }
}

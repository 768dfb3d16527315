import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Writes the game's data files and plain placeholder art into an assets directory (run by the
 * build as {@code java tools/GenerateData.java target/assets}). Each file is laid out as the reader
 * in src/main/java reads it (big-endian DataInputStream): map.bin then flyer.bin (MapData.load,
 * AnimationLoader.loadAll), gameData.bin (GameDataLoader), uiform.bin (AnimationRenderer.load),
 * scenes.bin (SceneLayer.load), reName (GamePaths.skipHtmlLines), split/n.a (Animation.load),
 * split/n.am (Mesh.load: UTF image name, short module count, x y w h per module) and every image
 * the code loads by name. Art is one solid shape per picture: colours tell things and states
 * apart, and a word names what has no picture.
 */
public class GenerateData {
    static File root;

    // Colours: what the player owns is blue, foes red, bosses purple, coins gold, power-ups green;
    // a button is blue with white words, its pressed or chosen state amber with black words.
    static final int PLAYER = 0x2979FF, PET = 0x00B8D4, FOE = 0xE53935, BOSS = 0x8E24AA, COIN = 0xFFD600,
            POWER = 0x00C853, SHOT = 0xFFFFFF, FOE_SHOT = 0xFF4081, FX = 0xFFF59D, HIT = 0xFF8F00, DEAD = 0x757575,
            BUTTON = 0x1565C0, PRESSED = 0xFFB300, BACK = 0x546E7A, PANEL = 0x263238, TITLE = 0x37474F,
            MARK = 0xFFD600, OWNED = 0x43A047, FAIL = 0xC62828;

    public static void main(String[] args) throws IOException {
        // Set before any AWT class is used, so images and fonts are made without a display.
        System.setProperty("java.awt.headless", "true");
        root = new File(args.length > 0 ? args[0] : "target/assets");
        Ui ui = new Ui();
        // The layout must come before writeChunks: it registers the looks that become chunk 1's
        // animations.
        layoutUi(ui);
        writeChunks(ui);
        writeMap();
        writeGameData();
        ui.write();
        writeScenes();
        // Two lines only, an opening and a closing html tag with nothing between.
        write("bin/ani/reName", "<html>\n</html>\n".getBytes("UTF-8"));
        writeImages();
    }

    // ================================================================ chunks (bin/split/n.a)

    /** One animation: frames of one picture, each with its duration in ticks and flag word. */
    static final class Anim {
        final Look look;
        final int[] durations, flags;

        Anim(Look look, int[] durations, int[] flags) {
            this.look = look;
            this.durations = durations;
            this.flags = flags;
        }
    }

    /** A picture: its size (also its bounds and hit box, centred on the actor), colour and word; null colour draws nothing. */
    record Look(int w, int h, Integer colour, String word) {
    }

    static Anim still(int w, int h, Integer colour, String word) {
        return new Anim(new Look(w, h, colour, word), new int[]{1}, new int[]{0});
    }

    /** A one-shot animation: n frames of d ticks, the first carrying flag word f. */
    static Anim timed(int w, int h, Integer colour, String word, int n, int d, int f) {
        int[] durations = new int[n], flags = new int[n];
        java.util.Arrays.fill(durations, d);
        flags[0] = f;
        return new Anim(new Look(w, h, colour, word), durations, flags);
    }

    /** Holds for `wait` ticks (frames of at most 31), then one tick whose flag word fires an action (Actor.performAction). */
    static Anim firing(int w, int h, int colour, String word, int wait, int action) {
        // n is wait / 31 rounded up, plus the firing frame; 31 is the largest duration whose
        // duration << 10 stays a positive short. Wait 5 gives 5, 1 (six ticks); 47 gives 31, 16, 1
        // (48); 63 gives 31, 31, 1, 1 (64); 0 gives the firing frame alone.
        int n = (wait + 30) / 31 + 1;
        int[] durations = new int[n], flags = new int[n];
        for (int f = 0; f < n - 1; f++) {
            durations[f] = Math.min(31, wait - 31 * f);
        }
        durations[n - 1] = 1;
        flags[n - 1] = action;
        return new Anim(new Look(w, h, colour, word), durations, flags);
    }

    /**
     * No colour means no part, but the look still gets its atlas cell and boxes.
     */
    static final Anim NONE = still(2, 2, null, null);

    static Anim[] anims(int count) {
        Anim[] a = new Anim[count];
        // Every unset slot shares this one NONE, so writeChunk folds them all into a single look.
        java.util.Arrays.fill(a, NONE);
        return a;
    }

    static void writeChunks(Ui ui) throws IOException {
        writeChunk(1, ui.anims());
        Anim[] fx5 = anims(37);
        // Thirty-seven slots so that index 36 exists; the others draw nothing.
        fx5[36] = timed(90, 90, FX, "HIT", 3, 2, 0);          // Player.drawAt: a power-up's flash
        writeChunk(5, fx5);
        Anim[] fx6 = anims(21);
        fx6[1] = still(90, 100, 0x80DEEA, "SHIELD");           // Player.drawAt: shield up
        fx6[19] = timed(90, 90, POWER, "HEAL", 4, 2, 0);
        fx6[20] = timed(90, 90, 0xFFFFFF, "HIT", 3, 2, 0);
        writeChunk(6, fx6);
        // The ship fires its shot template (stats[3]) on the tick after every five (action type 9).
        writeChunk(7, new Anim[]{firing(60, 70, PLAYER, "YOU", 5, 0x9000)});
        writeChunk(8, new Anim[]{still(40, 40, PET, "W1"), still(40, 40, 0x26A69A, "W2"), still(40, 40, 0x9CCC65, "W3")});
        Anim[] c9 = anims(13);
        c9[0] = still(60, 70, PLAYER, "YOU");                   // the store's preview ship
        c9[6] = timed(70, 70, HIT, "X", 4, 2, 0);               // Enemy.draw: death
        for (int lv = 0; lv <= 5; lv++) {                       // RouteGuide: the guide's hit box per level
            // r runs from 40 to 70, so the box grows from 80 x 80 at level 0 to 140 x 140 at level
            // 5.
            int r = 40 + lv * 6;
            c9[7 + lv] = still(2 * r, 2 * r, null, null);
        }
        writeChunk(9, c9);
        // Level actors: a monster fires spriteRects row 3 every 64 ticks, the boss row 4 every 48.
        writeChunk(10, new Anim[]{firing(56, 56, FOE, "FOE", 63, 0x0003)});
        Anim[] boss = anims(7);
        for (int i = 0; i < 6; i++) {
            boss[i] = firing(160, 120, BOSS, "BOSS", 47, 0x0004);
        }
        boss[6] = timed(180, 140, HIT, "BOOM", 6, 3, 0x3000);  // PathMover state 1: death, explosion sound
        writeChunk(11, boss);
        // Words follow list order, so chunk 24 gets E6 and chunk 18 gets E7; this loop writes no
        // chunk 17.
        int[] kinds = {12, 13, 14, 15, 16, 24, 18, 19, 20, 21, 22, 23, 25, 26, 27};
        for (int k = 0; k < kinds.length; k++) {               // Enemy.FRAME_IDS: states 0..5 by colour
            String word = "E" + (k + 1);
            writeChunk(kinds[k], new Anim[]{still(60, 60, FOE, word), still(60, 60, FOE, word),
                    timed(60, 60, HIT, word, 2, 3, 0), timed(60, 60, DEAD, word, 4, 2, 0),
                    timed(60, 60, 0xAB47BC, word, 3, 3, 0), timed(60, 60, 0xF06292, word, 3, 3, 0)});
        }
        writeChunk(28, new Anim[]{timed(200, 280, 0x81D4FA, "BOLT", 10, 3, 0), timed(70, 70, FX, "*", 2, 2, 0),
                timed(70, 70, 0xFFFFFF, "*", 3, 2, 0), timed(50, 50, POWER, "+", 4, 2, 0)});
        // Coins and pickups: frame = pickup id (ItemSprite), the next frame its pick-up flash.
        Anim[] items = anims(26);
        items[0] = timed(28, 28, COIN, "$", 2, 3, 0);
        items[1] = timed(34, 34, 0xFFFFFF, "$", 3, 2, 0);
        items[2] = timed(40, 40, COIN, "$$", 2, 3, 0);
        items[3] = timed(46, 46, 0xFFFFFF, "$$", 3, 2, 0);
        String[] pickups = {"VOID", "POW", "BOLT", "GUN", "HEAL", "PET1", "PET2", "PET3", "BON1", "BON2", "BON3"};
        // Pickup i sits at frame 4 + 2i and its flash at 5 + 2i, so the eleven fill frames 4 to
        // 25: POW is 6, GUN 10, HEAL 12.
        for (int i = 0; i < pickups.length; i++) {
            items[4 + 2 * i] = still(50, 50, POWER, pickups[i]);
            items[5 + 2 * i] = timed(60, 60, 0xFFFFFF, pickups[i], 3, 2, 0);
        }
        writeChunk(29, items);
        // Shots: 0 the ship's, 1 its impact, 2 a foe's, 3 its impact, 4 a wingman's.
        writeChunk(30, new Anim[]{still(12, 28, SHOT, null), timed(30, 30, FX, null, 3, 2, 0),
                still(18, 18, FOE_SHOT, null), timed(30, 30, HIT, null, 3, 2, 0), still(10, 24, PET, null)});
        writeChunk(55, new Anim[]{still(36, 60, PRESSED, "<"), still(36, 60, PRESSED, ">")});
    }

    /**
     * Animation.load's layout. The chunk uses one mesh (its own number, so meshCount must exceed
     * every chunk number used) whose modules are this chunk's distinct looks; each look is one
     * sprite of one part centred on the actor, with its rectangle as both boxes.
     */
    static void writeChunk(int id, Anim[] anims) throws IOException {
        // Looks compare by their four fields, so equal looks in one chunk share a module, sprite
        // and atlas cell; a look's index in this list is its module and sprite number.
        List<Look> looks = new ArrayList<>();
        for (Anim a : anims) {
            if (!looks.contains(a.look)) {
                looks.add(a.look);
            }
        }
        Out o = new Out();
        o.s(1).s(id);                                 // groupCount, groupIds: this chunk's mesh
        o.s(0);                                       // childGroupIds[0]
        o.b(0);                                       // linkedIds[0] (byte count)
        o.s(looks.size());                            // moduleInfo: mesh id << 16 | module
        for (int m = 0; m < looks.size(); m++) {
            // Chunk 9's third module, for example, is 9 << 16 | 2 = 589826.
            o.i(id << 16 | m);
        }
        o.s(looks.size());                            // spriteCount
        for (int k = 0; k < looks.size(); k++) {
            o.b(k).b(k);                              // boxDataA / boxDataB index
        }
        for (Look l : looks) {
            o.b(l.colour == null ? 0 : 1);           // partCounts
        }
        int parts = 0;
        for (Look l : looks) {                        // partOffsets (spriteCount + 1)
            o.s(parts);
            parts += l.colour == null ? 0 : 1;
        }
        // The closing offset is the part total: looks coloured, uncoloured, coloured give 0, 1, 1,
        // then 2.
        o.s(parts);
        o.s(parts);                                   // partInfo: module << 18 | x (9 bits) << 9 | y (9 bits)
        for (int k = 0; k < looks.size(); k++) {
            Look l = looks.get(k);
            if (l.colour != null) {
                // Only the low 9 bits of each offset are kept: a 60-wide look stores -30 as 482.
                o.i(k << 18 | (-l.w / 2 & 0x1ff) << 9 | (-l.h / 2 & 0x1ff));
            }
        }
        o.s(anims.length);                            // boxCount: number of animations
        for (Anim a : anims) {
            o.b(0);                                   // boxBytes (frameInfo record 0)
        }
        for (Anim a : anims) {
            o.b(a.durations.length);                  // frameCounts
        }
        int frames = 0;
        for (Anim a : anims) {                        // frameOffsets, in shorts
            // Each frame takes two shorts, so animations of 1 and 3 frames give offsets 0, 2 and a
            // closing 8.
            o.s(frames * 2);
            frames += a.durations.length;
        }
        o.s(frames * 2);
        o.s(frames);                                  // frameData: duration << 10 | sprite, flag word
        for (Anim a : anims) {
            for (int f = 0; f < a.durations.length; f++) {
                // Durations of at most 31 keep the word below the sign bit; the sprite index must
                // stay below 1024 to leave the duration bits alone.
                o.s(a.durations[f] << 10 | looks.indexOf(a.look)).s(a.flags[f]);
            }
        }
        o.s(looks.size()).s(looks.size());            // countA, countB: one box of each per look
        // Both box sets are written alike, each box being the look's rectangle centred on the
        // actor.
        for (int pass = 0; pass < 2; pass++) {
            for (Look l : looks) {
                o.s(-l.w / 2).s(-l.h / 2).s(l.w / 2).s(l.h / 2);
            }
        }
        o.s(1).b(0).b(0).b(0).b(0).b(0);              // frameInfo: one record, origin 0, 0
        write("bin/split/" + id + ".a", o.bytes());
        writeMesh(id, looks);
    }

    /** Mesh.load's layout over one atlas image "split/id" holding the looks in rows. */
    static void writeMesh(int id, List<Look> looks) throws IOException {
        int atlasW = 1024, x = 0, y = 0, rowH = 0;
        int[][] rects = new int[looks.size()][];
        List<Integer> tallestFirst = new ArrayList<>();
        for (int k = 0; k < looks.size(); k++) {
            tallestFirst.add(k);
        }
        // Tallest first makes each row as high as its first look; a look wider than what is left
        // of the 1024 starts a new row below.
        tallestFirst.sort((a, b) -> looks.get(b).h - looks.get(a).h);
        for (int k : tallestFirst) {
            Look l = looks.get(k);
            if (x + l.w > atlasW) {
                x = 0;
                y += rowH;
                rowH = 0;
            }
            rects[k] = new int[]{x, y, l.w, l.h};
            x += l.w;
            rowH = Math.max(rowH, l.h);
        }
        Out o = new Out();
        // The mesh names its atlas "split/id", the picture that png writes as bin/split/id.png.
        o.utf("split/" + id).s(looks.size());
        // Every chunk written has at least one look; with none the height would be 0, which
        // BufferedImage rejects.
        BufferedImage atlas = new BufferedImage(atlasW, y + rowH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        for (int k = 0; k < looks.size(); k++) {
            int[] r = rects[k];
            o.s(r[0]).s(r[1]).s(r[2]).s(r[3]);
            Look l = looks.get(k);
            if (l.colour != null) {
                // Uncoloured looks keep their cell but leave it transparent.
                shape(g, r[0], r[1], r[2], r[3], l.colour, l.word, false);
            }
        }
        write("bin/split/" + id + ".am", o.bytes());
        png("split/" + id, atlas);
    }

    // ================================================================ map.bin and flyer.bin

    /** Actor classes by record [0] (MapData cell): 0 the player, 1 scroll settings, 3 a monster, 4 a boss (cell type 2), 109 an item. */
    static final int PLAYER_CELL = 0, SCROLL_CELL = 1, MONSTER_CELL = 3, BOSS_CELL = 4, ITEM_CELL = 109;
    /**
     * Sixty layers, indexed as chapter * 12 + level: layer 25 is chapter 2, level 1.
     */
    static final int LEVELS = 5 * 12;                // GameCanvas.startStage: layer = chapter * 12 + level
    /**
     * writeChunk uses the chunk's own number as its mesh id, so MESHES must exceed 55 as well.
     */
    static final int CHUNKS = 56, MESHES = 56;        // chunks[55] is the highest number the code names

    static void writeMap() throws IOException {
        // Offsets come from building every scene here and again in writeScenes; scene must give
        // the same bytes both times or these offsets miss scenes.bin.
        int[] layerOffsets = new int[LEVELS + 1];
        int offset = 0;
        for (int i = 0; i < LEVELS; i++) {
            layerOffsets[i] = offset;
            offset += scene(i / 12, i % 12).length;
        }
        layerOffsets[LEVELS] = offset;
        Out o = new Out();
        // Only the low 8 bits of the layer count are written.
        o.b(LEVELS);
        for (int v : layerOffsets) {
            o.i(v);
        }
        o.s(0).s(0).s(0).s(0);                        // spawn and exit (data only)
        o.s(CHUNKS).s(0).s(MESHES);                    // chunkCount, propCount, meshCount
        for (int i = 0; i < LEVELS; i++) {
            o.s(0);                                   // layerIndices (data only)
        }
        // 110 cells so that ITEM_CELL, 109, is the last.
        o.b(110);                                     // cells 0..109: cellX, cellY (0 = player), type, flags, extra
        for (int c = 0; c < 110; c++) {
            int flags = c == SCROLL_CELL ? 2 : c == MONSTER_CELL || c == BOSS_CELL ? 1 : 0; // 1: shots hit it
            // cellY is 0 only for the player cell, and only the boss cell has type 2.
            o.s(0).s(c == PLAYER_CELL ? 0 : 1).b(c == BOSS_CELL ? 2 : 0).b(flags).b(0);
        }
        write("bin/ani/map.bin", o.bytes());
        write("bin/ani/flyer.bin", flyer());
    }

    /** Spawn templates (spriteParams), by number. */
    static final int T_NONE = 0, T_SHIP = 1, T_FOE = 2, T_BOSS = 3, T_PET = 4;
    /** Paths (spriteOffsets), by number: 0 a drop's float, 1 a monster's dive, 2 the boss coming in, 3 its sweep. */
    static final int P_DROP = 0, P_DIVE = 1, P_ENTER = 2, P_SWEEP = 3;

    static byte[] flyer() throws IOException {
        Out o = new Out();
        // spriteRects {template, reload ticks, 0, chunk}: 0..2 the ship's weapon levels, 3 and 4
        // the monster's and boss's action ids, 16..24 wingman type * 3 + level, 25..27 bonus weapons.
        o.s(28);
        for (int row = 0; row < 28; row++) {
            // Rows 0..2 and 25..27 use the ship's template, 3 the monster's, 4 the boss's, 16..24
            // the wingman's; 5..15 get template 0, whose set is empty.
            int template = row <= 2 || row >= 25 ? T_SHIP : row == 3 ? T_FOE : row == 4 ? T_BOSS : row >= 16 ? T_PET : T_NONE;
            // Wingman rows reload in 14, 12 or 10 ticks by (row - 16) % 3, so row 20 gets 12;
            // every other row reloads in 6.
            o.s(1).s(template).s(row >= 16 && row <= 24 ? 14 - (row - 16) % 3 * 2 : 6).s(0).s(30);
        }
        // spriteParams: kind, chunk, anim, damage, angle (file value), speed, impact anim, accel x, y,
        // offset x, y, flags (16: kept until it leaves the view), delay, child template.
        short[][][] params = {
                {},
                {{5, 30, 0, 20, 90, 12, 1, 0, 0, -14, -30, 16, 0, 0}, {5, 30, 0, 20, 90, 12, 1, 0, 0, 14, -30, 16, 0, 0}},
                {{1, 30, 2, 10, 0, 4, 3, 0, 0, 0, 24, 16, 0, 0}},
                {{0, 30, 2, 10, -70, 6, 3, 0, 0, 0, 50, 16, 0, 0}, {0, 30, 2, 10, -90, 6, 3, 0, 0, 0, 50, 16, 0, 0},
                        {0, 30, 2, 10, -110, 6, 3, 0, 0, 0, 50, 16, 0, 0}},
                {{5, 30, 4, 10, 90, 12, 1, 0, 0, 0, -20, 16, 0, 0}}};
        // Sets go by template number: set 0 is T_NONE and empty, the ship fires two shots 14 left
        // and right of its centre, the boss three at -70, -90 and -110.
        o.s(params.length);
        for (short[][] set : params) {
            o.s(set.length);
            for (short[] p : set) {
                for (short v : p) {
                    o.s(v);
                }
            }
        }
        o.s(0);                                       // spriteLinks (never read)
        // spriteBytes: dx, dy pairs; pair 0 is never applied as a step.
        List<int[]> steps = new ArrayList<>();
        steps.add(new int[]{0, 0, 0, 1});             // 0: down 1
        steps.add(new int[]{0, 0, 0, 2});             // 1: down 2
        steps.add(new int[]{0, 0, 0, 3});             // 2: down 3
        // Pair 0, then 240 steps of dx 2 or -2 with dy 0: steps 0..59 go right 120, 60..179 left
        // 240, 180..239 right 120, ending where they began.
        int[] sweep = new int[2 + 240 * 2];           // 3: right 120, left 240, right 120
        for (int i = 0; i < 240; i++) {
            sweep[2 + 2 * i] = i < 60 || i >= 180 ? 2 : -2;
        }
        steps.add(sweep);
        o.s(steps.size());
        for (int[] pairs : steps) {
            o.s(pairs.length / 2);
            for (int v : pairs) {
                // Each coordinate goes out as one byte, so a step must lie within -128 to 127.
                o.b(v);
            }
        }
        // spriteOffsets: per path, segments {spriteBytes set, repeats, flags}.
        int[][] paths = {{0, 30, 0}, {2, 800, 0}, {2, 270, 0}, {3, 200, 0}};
        o.s(paths.length);
        for (int[] seg : paths) {
            o.s(1).s(seg[0]).s(seg[1]).s(seg[2]);
        }
        return o.bytes();
    }

    // ================================================================ gameData.bin

    /**
     * Stat rows by actor level (Actor.computeStats): 0 the ship, 1 a monster, 2 the boss. Twelve
     * stats each, as {cubic, square, linear, constant} x 100 in (base level - 1): 1 max hp,
     * 2 weapon row, 3 shot template, 4 damage bonus, 11 score on death.
     */
    static final int[][][] STATS = {
            {{}, {0, 0, 0, 10000}, {}, {0, 0, 0, T_SHIP * 100}},
            {{}, {0, 0, 500, 4000}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {0, 0, 0, 1000}},
            {{}, {0, 0, 2000, 20000}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {0, 0, 0, 10000}}};
    /**
     * Worked from STATS: a monster of base level 3 has 40 + 5 x 2 = 50 max hp; the boss of chapter
     * 0, level 0 (base level 2) has 200 + 20 = 220.
     */
    static final String[] STAT_NAMES = {"hp", "max hp", "weapon", "shot", "damage", "s5", "s6", "s7", "s8", "s9", "s10", "score"};

    static void writeGameData() throws IOException {
        Out o = new Out();
        o.b(0).i(0);                                  // one block size (skipped)
        o.b(0).b(STAT_NAMES.length);                  // version, tableCount, tableNames
        for (String n : STAT_NAMES) {
            o.utf(n);
        }
        o.b(0).b(0).b(0);                             // tableAlt, tableExtra, frame kinds
        o.b(1).utf("armour").utf("").utf("");         // obj 0: the ship's equipment, no bonus
        for (int i = 0; i < 12; i++) {
            // Twelve shorts; only [2], the next upgrade, is not 0.
            o.s(i == 2 ? -1 : 0);                     // objData ([2] next upgrade: none)
        }
        // The 5 counts the five zero bonuses that follow it.
        o.b(0).b(5).s(0).s(0).s(0).s(0).s(0).b(0);    // objSeqA, objSeqC (bonus to stats 1..4), objSeqB
        o.b(0).b(0).b(0);                             // shapes, parts, extras
        o.b(STATS.length);                            // frame rows
        String[] rowNames = {"ship", "monster", "boss"};
        for (int r = 0; r < STATS.length; r++) {
            o.utf(rowNames[r]).utf("");
            for (int i = 0; i < 15; i++) {
                o.s(0);                               // frameData: [3], [5], [7] equipment obj 0
            }
            o.s(STAT_NAMES.length);
            for (int i = 0; i < STAT_NAMES.length; i++) {
                // Rows shorter than twelve and the empty {} entries come out as four zeros.
                int[] c = i < STATS[r].length && STATS[r][i].length == 4 ? STATS[r][i] : new int[4];
                o.s(c[0]).s(c[1]).s(c[2]).s(c[3]);
            }
            o.s(0).s(0).s(0).s(0).s(0).s(0).b(0);     // frameInfo, frameExtras, frameSequences
        }
        o.b(0).b(0);                                  // items, skills
        write("bin/ani/gameData.bin", o.bytes());
    }

    // ================================================================ scenes.bin

    static void writeScenes() throws IOException {
        Out o = new Out();
        for (int i = 0; i < LEVELS; i++) {
            o.bytes(scene(i / 12, i % 12));
        }
        write("bin/ani/scenes.bin", o.bytes());
    }

    /**
     * One level (SceneLayer.load): the scroll row, the ship, the drop template, monsters coming
     * down from above one after another, power-ups, and the boss whose death clears the level.
     * Everything moves with the view (monster and boss [3] 0, item [5] 1), so positions are on screen.
     */
    static byte[] scene(int chapter, int level) throws IOException {
        List<short[]> rows = new ArrayList<>();
        // Twenty-one shorts: [0] the cell and [16] the speed; the rest stay 0.
        short[] scroll = new short[21];
        scroll[0] = SCROLL_CELL;
        scroll[16] = 2;                               // GameCanvas.scrollSpeed
        rows.add(scroll);
        // The ship starts at x 270, the middle of the 540-wide screen, at y 800, with no subclass
        // shorts.
        rows.add(actor(PLAYER_CELL, 2, 7, 0, 270, 800, 0));
        // The first item record is the template drops are copied from; not created itself.
        // bonus: 0 money (also its path, P_DROP), 1 coins, 2 frame (none), 4 path override (none),
        // 5 moves with the view
        rows.add(actor(ITEM_CELL, 0, 29, 0, 270, -2000, 6, P_DROP, 5, -1, 0, -1, 1));
        // Three monsters at chapter 0, level 0, up to 3 + 3 + 4 = 10 at chapter 4, level 11; xs
        // has seven entries, so the eighth monster reuses 120.
        int monsters = 3 + level / 3 + chapter;
        int[] xs = {120, 420, 270, 180, 360, 90, 450};
        // Each monster starts 200 above the last, from y -80, so the tenth is at -1880; only the
        // third drops pickup 12, HEAL.
        for (int k = 0; k < monsters; k++) {
            // bonus: 2 part (-1), 3 stays with the view, 4 pickup dropped, 5 coin frame dropped,
            // 6..8 path legs, 9 repeats, 10 base level, 11 stat row, 12..13 drift, 18 immune index
            rows.add(actor(MONSTER_CELL, 2, 10, 0, xs[k % xs.length], -80 - 200 * k, 20,
                    0, 0, -1, 0, k == 2 ? 12 : -1, 0, P_DIVE, -1, -1, 0, 1 + chapter, 1));
        }
        // power-ups: bonus 0 a power-up, 2 its pickup id (Player.onPickup, also its frame), 3 bounces,
        // 4 path 0 (bounce about the screen), 5 moves with the view
        rows.add(actor(ITEM_CELL, 2, 29, 10, 200, -200, 6, 1, 0, 10, 3, 0, 1));  // weapon up
        // Pickup 6 is POW in chunk 29, just as pickup 10 above is GUN.
        rows.add(actor(ITEM_CELL, 2, 29, 6, 340, -600, 6, 1, 0, 6, 3, 0, 1));    // power-up
        // bonus: 4 base level, 5 stat row, 6 first path, 7 path count, 8 next path, 9 threshold,
        // 18 switch anim, 22 boss (its death clears the level), 23..27 none
        short[] boss = actor(BOSS_CELL, 2, 11, 0, 270, -560, 28,
                0, 0, -1, 0, 1 + level + chapter * 4, 2, P_ENTER, 1, P_SWEEP, 50);
        // Bonus 22 is short 15 + 22 = 37, within the 43 shorts that extra 28 gives.
        boss[15 + 22] = 1;
        rows.add(boss);
        Out o = new Out();
        o.s(0).s(0).i(1).s(0).s(rows.size());         // typeId, dataId, flags (active), rowCount, frameCount
        int at = 0;
        for (short[] r : rows) {                      // idx: byte offsets, only differences count
            o.i(at);
            // A row of n shorts takes 2n bytes: the scroll row of 21 ends at 42, the ship's 15 at
            // 72.
            at += r.length * 2;
        }
        o.i(at);
        for (short[] r : rows) {
            for (short v : r) {
                o.s(v);
            }
        }
        return o.bytes();
    }

    /**
     * An actor record (Actor.loadFromArray): [0] cell, [2] flags (2 = create), [4] stat row,
     * [5] target (-1), [6] chunk, [7] animation, [8..9] x, y, [10..13] its rectangle, then
     * `extra` subclass shorts from [15] starting with `bonus`.
     */
    static short[] actor(int cell, int create, int chunk, int anim, int x, int y, int extra, int... bonus) {
        // extra must be at least the number of bonus values, or the copy below throws
        // ArrayIndexOutOfBoundsException.
        short[] r = new short[15 + extra];
        r[0] = (short) cell;
        r[2] = (short) create;
        r[4] = 1;
        r[5] = -1;
        r[6] = (short) chunk;
        r[7] = (short) anim;
        r[8] = (short) x;
        r[9] = (short) y;
        // The rectangle is always 60 x 60 around x, y, whatever the chunk draws.
        r[10] = (short) (x - 30);
        r[11] = (short) (y - 30);
        r[12] = (short) (x + 30);
        r[13] = (short) (y + 30);
        if (cell == PLAYER_CELL) {
            r[4] = 0;
        }
        for (int i = 0; i < bonus.length; i++) {
            r[15 + i] = (short) bonus[i];
        }
        return r;
    }

    // ================================================================ uiform.bin

    /**
     * The UI layout (AnimationRenderer.load): groups of 18-short elements, [2]/[3] the look drawn
     * by drawGroup and drawPartById, [15]/[16] the look drawn by drawPart (a pressed or chosen
     * state), [4] frame 0, [9..12] x, y, w, h in screen pixels (stored less 150 and 320),
     * [14] text mode (1 wraps). Looks become the animations of chunk 1.
     */
    static final class Ui {
        final List<List<short[]>> groups = new ArrayList<>();
        final Map<Look, Integer> lookIds = new LinkedHashMap<>();
        final Map<Integer, Look> fixed = new LinkedHashMap<>();
        int next = 0;

        Ui() {
            // Twenty-seven groups, since 26 is the highest group the layout uses.
            for (int i = 0; i < 27; i++) {
                groups.add(new ArrayList<>());
            }
        }

        short[] at(int g, int i, int x, int y, int w, int h) {
            List<short[]> list = groups.get(g);
            // Gaps are filled with blank elements ([2] and [15] -1, text mode 2), so elements can
            // be placed in any order and a gap draws nothing.
            while (list.size() <= i) {
                short[] e = new short[18];
                e[2] = -1;
                e[15] = -1;
                e[14] = 2;
                list.add(e);
            }
            short[] e = list.get(i);
            // Each call overwrites the rectangle, so the last call for an element sets its bounds.
            e[9] = (short) x;
            e[10] = (short) y;
            e[11] = (short) w;
            e[12] = (short) h;
            return e;
        }

        /** Tap area only, drawn by nothing (or by another element). */
        void tap(int g, int i, int x, int y, int w, int h) {
            at(g, i, x, y, w, h);
        }

        /** Drawn with its group. */
        void panel(int g, int i, int x, int y, int w, int h, int colour, String word) {
            short[] e = at(g, i, x, y, w, h);
            e[2] = 0;
            e[3] = id(new Look(w, h, colour, word));
        }

        /** Drawn with its group, and in amber when pressed or chosen. */
        void button(int g, int i, int x, int y, int w, int h, String word) {
            panel(g, i, x, y, w, h, word.equals("Back") ? BACK : BUTTON, word);
            mark(g, i, x, y, w, h, PRESSED, word);
        }

        /** Drawn only when its screen asks for it (drawPart). */
        void mark(int g, int i, int x, int y, int w, int h, int colour, String word) {
            short[] e = at(g, i, x, y, w, h);
            e[15] = 0;
            e[16] = id(new Look(w, h, colour, word));
        }

        /** A text box; mode 1 wraps the text inside it. */
        void text(int g, int i, int x, int y, int w, int h) {
            at(g, i, x, y, w, h)[14] = 1;
        }

        short id(Look l) {
            // New ids skip the numbers held in fixed, so fixed must be filled before the first id
            // call, as layoutUi does; an equal look gets its earlier id again.
            return (short) (int) lookIds.computeIfAbsent(l, k -> {
                while (fixed.containsKey(next)) {
                    next++;
                }
                return next++;
            });
        }

        Anim[] anims() {
            // At least 209 animations, so that 203..208 exist even when no layout look goes that
            // high.
            int count = 209;
            for (int v : lookIds.values()) {
                count = Math.max(count, v + 1);
            }
            Anim[] a = GenerateData.anims(count);
            lookIds.forEach((l, n) -> a[n] = still(l.w, l.h, l.colour, l.word));
            fixed.forEach((n, l) -> a[n] = still(l.w, l.h, l.colour, l.word));
            return a;
        }

        void write() throws IOException {
            Out o = new Out();
            o.s(0);                                   // names (never used)
            o.s(groups.size());
            for (List<short[]> group : groups) {
                o.s(group.size());
                for (short[] e : group) {
                    for (int k = 0; k < 18; k++) {
                        // For example, x 20 and y 880 are stored as -130 and 560.
                        o.s(k == 9 ? e[k] - 150 : k == 10 ? e[k] - 320 : e[k]);
                    }
                }
            }
            GenerateData.write("bin/ani/uiform.bin", o.bytes());
        }
    }

    static void layoutUi(Ui u) {
        // Animations the code names by number in chunk 1: the story cards' level badges
        // (97 + 2 * page, + 1) and the six skill icons of the tutorial panel (203 + skill).
        for (int n = 0; n < 8; n++) {
            // Eight badges at 97..104; page p uses 97 + 2p and the one after it.
            u.fixed.put(97 + n, new Look(100, 36, MARK, "Level " + (n + 1)));
        }
        String[] skills = {"Plasma", "Ion", "Void", "Bolt", "Shield", "Heal"};
        for (int n = 0; n < 6; n++) {
            // The six skill icons take 203..208.
            u.fixed.put(203 + n, new Look(80, 80, POWER, skills[n]));
        }
        // Scene 1, story levels (group 15): two cards a page, pages, the wingman store, back (1, 11).
        u.panel(15, 0, 20, 20, 500, 60, TITLE, "Story");
        u.panel(15, 12, 20, 90, 270, 40, PANEL, "Coins");
        u.tap(15, 13, 300, 90, 220, 40);
        for (int side = 0; side < 2; side++) {
            int x = side == 0 ? 15 : 275, base = side * 12;
            u.tap(15, 6 + base, x, 150, 250, 180);                       // preview image
            u.panel(15, 7 + base, x, 335, 250, 60, BUTTON, "Play");
            u.mark(15, 8 + base, x, 150, 250, 245, PRESSED, "Play");     // tap: start this level
            u.panel(15, 10 + base, x, 400, 250, 230, PANEL, null);
            u.text(15, 9 + base, x + 5, 405, 240, 220);
            u.tap(15, 15 + side * 10, x + 5, 155, 100, 36);              // level badge
        }
        int[][] icons = {{16, 33, 34}, {26, 27, 28}};                    // mission icons 0, 2, 3
        String[] missions = {"M1", "M3", "M4"};
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < 3; k++) {
                u.panel(15, icons[side][k], (side == 0 ? 20 : 280) + k * 60, 640, 50, 50, OWNED, missions[k]);
            }
        }
        u.button(15, 30, 20, 720, 130, 60, "Prev");
        u.button(15, 29, 390, 720, 130, 60, "Next");
        u.button(15, 32, 170, 800, 200, 60, "Wingmen");
        u.button(15, 31, 20, 880, 150, 60, "Back");
        u.tap(1, 11, 20, 880, 150, 60);
        // Dialogs (group 10, over any scene) and the revive question (group 26, above them).
        u.panel(10, 0, 40, 280, 460, 340, PANEL, null);
        u.text(10, 4, 60, 300, 420, 300);
        u.button(10, 2, 60, 640, 190, 70, "Yes");
        u.button(10, 3, 290, 640, 190, 70, "No");
        u.panel(26, 0, 40, 140, 460, 120, PANEL, null);
        u.text(26, 2, 60, 160, 420, 80);
        // Scene 12, wingman store: eight items, five previews, the preview's panels, back.
        u.panel(12, 0, 20, 20, 500, 60, TITLE, "Wingmen");
        u.panel(12, 12, 20, 90, 270, 40, PANEL, "Coins");
        u.tap(12, 13, 300, 90, 220, 40);
        int[] itemIds = {6, 7, 5, 8, 9, 10, 21, 22};
        String[] itemWords = {"Lightning", "Void", "Gift pack", "Wing 1", "Wing 2", "Wing 3", "Bombs", "All wings"};
        for (int i = 0; i < 8; i++) {
            u.panel(12, itemIds[i], 20 + i % 2 * 260, 150 + i / 2 * 110, 240, 100, BUTTON, itemWords[i]);
        }
        for (int i = 0; i < 5; i++) {
            u.panel(12, 14 + i, 20 + i * 102, 600, 95, 60, BUTTON, "Try " + (i + 1));
        }
        u.mark(12, 19, 20, 680, 500, 180, PRESSED, "Preview");
        u.mark(12, 20, 20, 200, 500, 500, PANEL, "Preview: tap top to close");
        u.button(12, 11, 20, 880, 150, 60, "Back");
        // Scene 2, armour: five armours, three level marks each, owned and chosen marks.
        u.panel(2, 0, 20, 20, 500, 60, TITLE, "Armour");
        u.panel(2, 1, 20, 90, 270, 100, PANEL, "Armour");
        u.tap(2, 12, 300, 120, 220, 40);
        for (int i = 0; i < 5; i++) {
            int y = 210 + i * 110;
            u.button(2, 3 + i, 20, y, 300, 90, "Armour " + (i + 1));
            for (int j = 0; j < 3; j++) {
                u.mark(2, 13 + i * 3 + j, 340 + j * 50, y + 25, 40, 40, MARK, "*");
            }
            u.mark(2, 30 + i * 2, 490, y + 30, 30, 30, OWNED, null);
            u.mark(2, 31 + i * 2, 322, y, 14, 90, PRESSED, null);
        }
        u.button(2, 8, 190, 790, 160, 60, "Upgrade");
        u.button(2, 9, 20, 880, 150, 60, "Back");
        u.tap(2, 28, 370, 880, 150, 60);
        // Scene 5, options: the sound panel (group 23) is what it shows; group 5 and 7 are its other panels.
        u.panel(23, 0, 120, 250, 300, 60, TITLE, "Sound");
        u.button(23, 5, 120, 350, 300, 70, "Music on");
        u.button(23, 6, 120, 440, 300, 70, "Music off");
        u.button(23, 3, 120, 560, 300, 70, "Back");
        String[] options = {"Resume", "Armour", "Sound", "Vibrate", "Main menu"};
        for (int i = 0; i < 5; i++) {
            u.button(5, 3 + i, 120, 250 + i * 90, 300, 70, options[i]);
        }
        u.tap(7, 2, 120, 560, 300, 70);
        u.panel(7, 3, 120, 560, 300, 70, PRESSED, "OK");
        // Scene 17, chapters: panel A on screen, B and C one step left and right; twelve levels in A.
        u.panel(17, 0, 20, 20, 500, 60, TITLE, "Chapters");
        u.tap(17, 4, 20, 200, 500, 540);
        // One step is 540, the screen width: B at -520 and C at 560 sit just off either side.
        u.tap(17, 5, -520, 200, 500, 540);
        u.tap(17, 6, 560, 200, 500, 540);
        for (int i = 0; i < 12; i++) {
            u.tap(17, 15 + i, 40 + i % 3 * 160, 220 + i / 3 * 130, 140, 120);
        }
        for (int c = 0; c < 5; c++) {
            u.panel(17, 27 + c, 170 + c * 45, 770, 30, 30, BACK, String.valueOf(c + 1));
        }
        u.button(17, 13, 20, 880, 150, 60, "Back");
        u.button(17, 14, 370, 880, 150, 60, "Start");
        // Scene 18, shop: tabs and coins in the header, the list viewport, back and start in the footer.
        u.panel(18, 0, 20, 30, 260, 60, TITLE, "Shop");
        u.tap(18, 11, 300, 40, 220, 50);
        String[] tabs = {"Items", "Upgrades", "Supplies"};
        for (int i = 0; i < 3; i++) {
            u.button(18, 8 + i, 20 + i * 170, 110, 160, 60, tabs[i]);
        }
        u.tap(18, 12, 20, 180, 500, 600);
        u.button(18, 3, 20, 880, 150, 60, "Back");
        u.button(18, 4, 370, 880, 150, 60, "Start");
        // Scene 20, the stage banner: drawn slid in by GameScreen.slideX (234 at rest).
        u.panel(20, 0, 70 - 234, 420, 400, 100, PANEL, null);
        u.panel(20, 1, 80 - 234, 445, 140, 50, TITLE, "Stage");
        u.tap(20, 6, 225 - 234, 440, 150, 60);
        // Scene 21, level clear, and 22, level failed.
        u.panel(21, 0, 20, 100, 500, 70, OWNED, "Level clear");
        u.panel(21, 1, 20, 30, 260, 50, PANEL, "Coins");
        for (int i = 0; i < 3; i++) {
            u.tap(21, 5 + i, 100 + i * 120, 190, 100, 100);
        }
        int[] labels = {8, 9, 10, 2};
        String[] rowWords = {"Bonus", "Kills", "Combo", "Total"};
        for (int k = 0; k < 4; k++) {
            u.panel(21, labels[k], 40, 320 + k * 70, 240, 50, PANEL, rowWords[k]);
            u.tap(21, 15 + k, 300, 320 + k * 70, 200, 50);
        }
        u.button(21, 11, 20, 650, 240, 70, "Shop");
        u.button(21, 12, 280, 650, 240, 70, "Stages");
        u.button(21, 13, 20, 740, 240, 70, "Replay");
        u.button(21, 14, 280, 740, 240, 70, "Next");
        u.panel(22, 0, 20, 100, 500, 70, FAIL, "Level failed");
        u.panel(22, 1, 20, 30, 260, 50, PANEL, "Coins");
        u.button(22, 3, 20, 650, 240, 70, "Shop");
        u.button(22, 4, 280, 650, 240, 70, "Stages");
        u.button(22, 5, 150, 740, 240, 70, "Retry");
        // State 4, mission results (group 9), drawn part by part over the stopped level.
        u.mark(9, 1, 20, 100, 500, 80, TITLE, "Mission report");
        u.mark(9, 2, 20, 190, 500, 500, PANEL, null);
        u.mark(9, 3, 40, 220, 250, 50, PRESSED, null);
        String[] statWords = {"Kill rate", "Coins", "Score"};
        int[][] statRows = {{4, 7}, {5, 8}, {19, 20}};
        for (int k = 0; k < 3; k++) {
            u.mark(9, statRows[k][0], 40, 220 + k * 70, 250, 50, TITLE, statWords[k]);
            u.tap(9, statRows[k][1], 300, 220 + k * 70, 200, 50);
        }
        String[] badges = {"Clear", "No loss", "All kills", "No hit"};
        for (int k = 0; k < 4; k++) {
            u.mark(9, 9 + k, 40 + k * 115, 450, 100, 80, PRESSED, null);
            u.mark(9, 13 + k, 40 + k * 115, 450, 100, 80, OWNED, badges[k]);
        }
        u.mark(9, 17, 20, 560, 500, 80, OWNED, "Success");
        u.mark(9, 18, 20, 560, 500, 80, FAIL, "Failed");
        u.mark(9, 21, 20, 700, 500, 50, TITLE, "Tap to continue");
        u.mark(9, 25, 245, 760, 50, 30, PRESSED, null);
        u.mark(9, 22, 400, 120, 100, 40, BUTTON, "Skip");
        u.mark(9, 23, 20, 800, 500, 50, OWNED, "Well done");
        u.mark(9, 24, 20, 800, 500, 50, FAIL, "Try again");
        // The tutorial panel (group 11): the panel, its skill icon, its text.
        u.mark(11, 1, 40, 380, 460, 160, PANEL, null);
        u.tap(11, 2, 50, 420, 80, 80);
        u.text(11, 3, 140, 390, 350, 140);
    }

    // ================================================================ images

    static void writeImages() throws IOException {
        String[] digitNames = {"num_1", "num_2", "num_3", "num_4", "num_5"};
        int[][] digitSizes = {{24, 32}, {20, 28}, {22, 30}, {16, 24}, {20, 28}};
        int[] digitColours = {0xFFFFFF, 0xFFF59D, COIN, 0xB9F6CA, 0x80DEEA};
        // Each strip is ten cells wide: num_1 is 240 x 32.
        for (int m = 0; m < 5; m++) {                 // ten cells, digits 0..9
            png(digitNames[m], digits("0123456789", digitSizes[m][0], digitSizes[m][1], digitColours[m]));
        }
        // Eleven cells of 28 make it 308 wide.
        png("num_6", digits("-0123456789", 28, 40, 0xFFFFFF));  // eleven cells, '-' first
        png("num_dian", solid(8, 8, COIN, null));
        for (int id = 1; id <= 5; id++) {             // SpawnTable.sceneIds: chapter + 1
            int hue = new int[]{0x1B5E20, 0x0D47A1, 0x4E342E, 0x311B92, 0x263238}[id - 1];
            jpg("sence" + id + "1", solid(540, 480, hue, "Ground " + id));   // ground + sky heights = 960
            jpg("sence" + id + "2", solid(540, 480, darker(hue), "Sky " + id));
            png("1" + id, solid(540, 100, 0x607D8B, "Stage " + id));          // overlay, lower than both
        }
        png("firefly", solid(24, 13, 0xC6FF00, null));                      // two 12 x 13 frames
        png("cloud", solid(120, 60, 0xECEFF1, null));
        for (int lv = 0; lv <= 5; lv++) {
            png("lv" + lv, solid(80, 80, 0x00E5FF, "Lv" + lv));                 // the guide's rotor
            png("s" + lv, solid(60, 60, 0x006064, null));                       // the guide's body
        }
        png("tupian/touming2", solid(64, 64, 0x81D4FA, null));
        png("tupian/touming3", solid(64, 64, 0x4FC3F7, null));
        png("hp", solid(200, 20, FAIL, null));                                  // HP bar, clipped to hp
        png("fed", solid(200, 20, 0x424242, null));                             // its frame
        png("pc", solid(24, 24, PLAYER, null));                                 // a life
        png("bit0", solid(60, 60, BACK, "II"));
        png("bit1", solid(80, 80, BUTTON, "Void"));
        png("bit2", solid(80, 80, BUTTON, "Bolt"));
        png("bit3", solid(60, 40, PET, "Wing"));
        png("bit4", solid(60, 40, 0x81D4FA, "Bolt!"));
        for (int i = 1; i <= 7; i++) {
            jpg("sc" + i, solid(250, 180, 0x1976D2, "Level " + i));
            jpg("nsc" + i, solid(250, 180, DEAD, "Level " + i));
        }
        png("wkq", solid(80, 80, 0x212121, "Locked"));
        jpg("tupian/ground1", solid(540, 180, 0x102027, null));                 // heights add up to 960
        jpg("tupian/ground2", solid(540, 600, 0x1C313A, null));
        jpg("tupian/ground3", solid(540, 180, 0x102027, null));
        for (int i = 1; i <= 3; i++) {
            png("tupian/xingk" + i, solid(100, 100, MARK, "Star"));
            png("tupian/xingg" + i, solid(100, 100, 0x424242, null));
            png("ljs" + i, solid(60, 60, PET, "W" + i));
            png("ljsn" + i, solid(60, 60, DEAD, "W" + i));
        }
        jpg("help", solid(540, 933, PANEL, "Help"));
        png("helpback", solid(540, 27, BACK, "Tap to return"));
        // Shop: a card a row (205 apart), its buy box and pressed box, stars, coin, MAX, item art.
        png("tupian/shangc01", solid(500, 190, TITLE, null));
        png("tupian/shangc02", solid(100, 60, BUTTON, null));      // the price is centred, its coin at +78
        png("tupian/shangc03", solid(100, 60, PRESSED, null));
        png("tupian/shangc04", solid(100, 60, 0x2E7D32, null));
        png("tupian/shangc05", solid(100, 60, PRESSED, null));
        png("tupian/shangcmax", solid(72, 40, OWNED, "MAX"));
        png("tupian/shangcy", solid(24, 24, COIN, "$"));
        png("tupian/shop_k", solid(233, 300, 0x1C313A, null));
        png("tupian/xing1", solid(20, 20, MARK, null));
        png("tupian/xing2", solid(20, 20, 0x616161, null));
        String[][] shopWords = {{"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"},
                {"Lives", "Guide", "Path", "Spacing"}, {"Refill", "Void x10", "Bolt x10"}};
        for (int tab = 0; tab < 3; tab++) {
            for (int i = 0; i < shopWords[tab].length; i++) {
                String n = "tupian/" + (tab + 1) + (i + 1);
                png(n + "1", solid(100, 100, POWER, null));
                png(n + "2", solid(170, 50, PANEL, shopWords[tab][i]));
            }
        }
        String[] packs = {"Pack 1", "Pack 2", "Pack 3", "Pack 4", "Pack 5"};
        for (int i = 0; i < 5; i++) {
            png("tupian/00" + i, solid(100, 100, COIN, null));
            png("tupian/01" + i, solid(170, 50, PANEL, packs[i]));
        }
        png("tupian/gold1", solid(100, 100, COIN, "Gold"));
        png("tupian/gold2", solid(100, 100, 0xFFAB00, "Gold"));
        // Chapter map: the level panel, the chapter cursor, the chosen-level frame, a lock, stage types.
        png("tupian/gqground", solid(500, 540, 0x37474F, null));
        png("tupian/xgdian", solid(30, 30, PRESSED, null));
        BufferedImage frame = new BufferedImage(140, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(new Color(PRESSED));
        g.setStroke(new BasicStroke(6));
        g.drawRect(3, 3, 134, 114);
        png("tupian/gqxz", frame);
        png("tupian/lock", solid(40, 40, 0x212121, "Lock"));
        int[] stageColours = {0x1976D2, 0x00897B, 0x6D4C41, 0x5E35B1, 0xAD1457};
        for (int t = 1; t <= 5; t++) {
            png("tupian/gq" + t, solid(130, 110, stageColours[t - 1], "Stage"));
        }
    }

    static int darker(int rgb) {
        // Color.darker scales each channel by 0.7 and truncates, and the mask drops the alpha:
        // 0x1B5E20 becomes 0x124116.
        return new Color(rgb).darker().getRGB() & 0xFFFFFF;
    }

    static BufferedImage solid(int w, int h, int colour, String word) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        shape(image.createGraphics(), 0, 0, w, h, colour, word, false);
        return image;
    }

    /** A strip of equal cells, one glyph centred in each (DrawHelper.loadDigitImages). */
    static BufferedImage digits(String glyphs, int cw, int ch, int colour) {
        BufferedImage image = new BufferedImage(cw * glyphs.length(), ch, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < glyphs.length(); i++) {
            shape(g, i * cw, 0, cw, ch, colour, glyphs.substring(i, i + 1), true);
        }
        return image;
    }

    /** A filled rectangle with its word centred in black or white, whichever reads better; `textOnly` draws the word alone. */
    static void shape(Graphics2D g, int x, int y, int w, int h, int colour, String word, boolean textOnly) {
        Color c = new Color(colour);
        if (!textOnly) {
            g.setColor(c);
            g.fillRect(x, y, w, h);
        }
        if (word == null) {
            return;
        }
        // Weights 3, 6 and 1 out of a top of 2550: amber PRESSED scores 1839 and gets black, blue
        // BUTTON 861 and gets white.
        boolean light = c.getRed() * 3 + c.getGreen() * 6 + c.getBlue() > 1280;
        g.setColor(textOnly ? c : light ? Color.BLACK : Color.WHITE);
        try {
            // The font starts at 3/4 of the height, kept between 8 and 22, then shrinks a point at
            // a time until the word fits in w - 2 or the size reaches 8.
            int size = Math.max(8, Math.min(h * 3 / 4, 22));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            FontMetrics fm = g.getFontMetrics();
            while (fm.stringWidth(word) > w - 2 && size > 8) {
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, --size));
                fm = g.getFontMetrics();
            }
            // The clip keeps a word that still does not fit inside its own atlas cell; clearing it
            // afterwards leaves the shared Graphics unclipped for the next shape.
            g.setClip(x, y, w, h);
            g.drawString(word, x + (w - fm.stringWidth(word)) / 2, y + (h + fm.getAscent() - fm.getDescent()) / 2);
            g.setClip(null);
        } catch (RuntimeException | Error noFonts) {
            // a machine without fonts gets the shapes without words
        }
    }

    static void png(String name, BufferedImage image) throws IOException {
        ImageIO.write(image, "png", file("bin/" + name + ".png"));
    }

    static void jpg(String name, BufferedImage image) throws IOException {
        // The JPEG writer takes no alpha, so the picture is drawn onto an opaque copy first.
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(image, 0, 0, null);
        ImageIO.write(rgb, "jpg", file("bin/" + name + ".jpg"));
    }

    // ================================================================ output

    static File file(String path) {
        File f = new File(root, path);
        // Creating the parent folders lets names like tupian/gq1 be written straight away.
        f.getParentFile().mkdirs();
        return f;
    }

    static void write(String path, byte[] data) throws IOException {
        Files.write(file(path).toPath(), data);
    }

    /** Big-endian writer in the readers' terms. */
    static final class Out {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(buffer);

        Out b(int v) throws IOException {
            // Only the low 8 bits go out, so counts and values sent through b must fit in a byte.
            out.writeByte(v);
            return this;
        }

        Out s(int v) throws IOException {
            // Only the low 16 bits go out here.
            out.writeShort(v);
            return this;
        }

        Out i(int v) throws IOException {
            out.writeInt(v);
            return this;
        }

        Out utf(String v) throws IOException {
            // A two-byte length, then modified UTF-8, as DataInputStream.readUTF expects.
            out.writeUTF(v);
            return this;
        }

        Out bytes(byte[] v) throws IOException {
            out.write(v);
            return this;
        }

        byte[] bytes() {
            return buffer.toByteArray();
        }
    }
}

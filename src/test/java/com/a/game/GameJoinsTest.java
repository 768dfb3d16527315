/*
 * Checks how the game's separately loaded tables meet in play: monster stats and motion from an
 * animation chunk built in memory, progress written and read back through the record store, sound
 * ids against the loaded pool, pet template timers, the radial shade, fireflies without assets,
 * scroll triggers and the route guide. The tests share static state in MapData, AnimationLoader,
 * GameDataLoader, SpawnTable, MusicManager and GameCanvas, so each test first sets the statics it
 * relies on. Tests that build a monster or pet call loadChunk0 before doing so.
 */
package com.a.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;

import com.game.sound.MusicManager;
import com.game.sound.SoundIds;
import com.game.sound.SoundManager;
import com.yc.framework.core.JoyYiCaiLibActivity;
import com.yc.framework.plugin.midp.lcdui.GraphicsContext;
import com.yc.framework.plugin.midp.lcdui.ImmutableImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import yc.game.WildernessSurvivalTrip.MidpTestRunner;
import yc.game.WildernessSurvivalTrip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The joins of the game model: stats rows, path legs, saved progress and loaded sounds. */
@RunWith(MidpTestRunner.class)
@Config(application = Application.class)
public class GameJoinsTest {

    /** A scene record of a monster: sprite 0, start (100, 200), monster block from index 15. */
    private static short[] monsterRecord() {
        // Index 8 holds x and index 9 holds y. The monster block starts at 15, and every entry
        // left unset stays zero.
        short[] r = new short[35];
        r[8] = 100;
        r[9] = 200;
        r[15 + 6] = 0;  // path of the first leg
        r[15 + 7] = -1; // no further legs
        r[15 + 8] = -1;
        r[15 + 10] = 2; // base level
        r[15 + 11] = 1; // stats row
        r[15 + 12] = 3; // drift x
        r[15 + 13] = -4; // drift y
        return r;
    }

    /** Chunk 0 as Animation.load reads it: two one-frame animations; the origin record is (6, 9). */
    private static void loadChunk0() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0); // groups
        out.writeShort(0); // module infos
        out.writeShort(0); // sprites
        out.writeShort(0); // part offsets[1]
        out.writeShort(0); // part infos
        out.writeShort(2); // animations
        // Each of the two animations has one box byte and one frame count, so the frame counts of
        // 1 and 1 give one frame each.
        out.write(new byte[] {0, 0, 1, 1}); // boxBytes, frameCounts
        out.writeShort(0);
        out.writeShort(2);
        out.writeShort(4);
        out.writeShort(2); // frames
        out.write(new byte[8]);
        out.writeShort(0); // boxes A
        out.writeShort(0); // boxes B
        out.writeShort(1); // frame infos
        // The first two bytes of this single frame info, 6 and 9, are the origin record that
        // monsters later read.
        out.write(new byte[] {6, 9, 0, 0, 0});
        // Only a one-entry chunk table is installed, alongside one-cell map arrays, so a test
        // needing another chunk index has to rebuild MapData.chunks, as the pet test does.
        MapData.chunks = new Animation[] {Animation.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())))};
        MapData.cellY = new short[1];
        MapData.cellFlags = new byte[1];
    }

    @Test
    public void monsterStatsComeFromTheGameDataRowOfItsLevel() throws Exception {
        loadChunk0();
        // Row [1][1] matches the stats row 1 set in monsterRecord. Every other row stays zeroed.
        GameDataLoader.frameRects = new short[2][12][4];
        GameDataLoader.frameRects[1][1] = new short[] {0, 0, 1000, 5000}; // max hp 50 + 10 per level
        Monster monster = new Monster();
        monster.initFrom(monsterRecord());
        // With base level 2 and the row {0, 0, 1000, 5000}, both current and max hp are expected
        // to be 60. Current hp starts full.
        assertEquals(60, monster.stats[1]);
        assertEquals(60, monster.stats[0]);
        // Ammo 6 and weight 9 are the origin record (6, 9) written by loadChunk0, not values from
        // the stats row.
        assertEquals(6, monster.ammo);
        assertEquals(9, monster.weight);
    }

    @Test
    public void monsterStepsAlongItsPathWithItsDrift() throws Exception {
        loadChunk0();
        AnimationLoader.spriteOffsets = new short[][][] {{{0, 1, 0}}};
        // Sprite 0 has one part whose bytes give a first step of (5, 7) and then a step of (1, 1).
        AnimationLoader.spriteBytes = new byte[][] {{0, 0, 5, 7, 1, 1}};
        Monster monster = new Monster();
        monster.loadFromArray(monsterRecord());
        // loadFromArray leaves stats unset here, so a zeroed array is supplied before the path is
        // advanced.
        monster.stats = new short[12];
        assertFalse(monster.advancePath(true));
        // The first step adds the leg offset and the drift: 100 + 5 + 3 = 108 and 200 + 7 - 4 =
        // 203.
        assertEquals(100 + 5 + 3, monster.x);
        assertEquals(200 + 7 - 4, monster.y);
        assertFalse(monster.advancePath(true));
        // The second step adds 1 + 3, giving 112. The third call returns true because legs 7 and 8
        // are -1 and nothing is left to walk.
        assertEquals(100 + 5 + 3 + 1 + 3, monster.x);
        assertTrue(monster.advancePath(true));
    }

    @Test
    public void progressIsSavedAndLoadedFromTheTablesTheGamePlaysWith() {
        // The record store needs a host activity before save or load can open "mrwj_SCORE".
        RecordStore.initRecordStore(Robolectric.setupActivity(Activity.class));
        SpawnTable.unlocked[2][5] = true;
        SpawnTable.stars[2][5] = 3;
        assertTrue(SaveData.save("mrwj_SCORE"));
        // Clearing the cell between save and load proves that the restored values come from
        // storage.
        SpawnTable.unlocked[2][5] = false;
        SpawnTable.stars[2][5] = 0;
        assertTrue(SaveData.load("mrwj_SCORE"));
        assertTrue(SpawnTable.unlocked[2][5]);
        assertEquals(3, SpawnTable.stars[2][5]);
        // Cell (0, 0) was never set in this test, yet it is expected to be unlocked after loading.
        assertTrue(SpawnTable.unlocked[0][0]);
    }

    @Test
    public void everySoundTheGamePlaysIsLoaded() {
        JoyYiCaiLibActivity.hostActivity = Robolectric.setupActivity(Activity.class);
        MusicManager.loadSounds();
        int[] played = {SoundIds.SOUND_00, SoundIds.SOUND_04, SoundIds.SOUND_06, SoundIds.SOUND_07,
                SoundIds.SOUND_08, SoundIds.SOUND_10, SoundIds.SOUND_11, SoundIds.SOUND_12,
                SoundIds.SOUND_14, SoundIds.SOUND_15, SoundIds.SOUND_16, SoundIds.SOUND_17,
                SoundIds.SOUND_18, SoundIds.SOUND_19, SoundIds.SOUND_35, SoundIds.SOUND_36,
                SoundIds.SOUND_37, SoundIds.SOUND_46, SoundIds.PICKUP, SoundIds.POWER_UP,
                SoundIds.ENEMY_DEATH, SoundIds.EXPLOSION};
        // There are no assertions. The test passes only if play accepts every id without throwing.
        for (int id : played) {
            MusicManager.soundManager.play(id);
        }
        // Parameters 1 to 14 map to ids SOUND_21 through SOUND_21 + 13.
        for (int param = 1; param <= 14; param++) {
            MusicManager.soundManager.play(param + SoundIds.SOUND_21 - 1);
        }
    }

    @Test
    public void petRestsOnItsTargetAndSurvivesAFrameWithFewerTemplates() throws Exception {
        loadChunk0();
        // The pet reads chunk index 8, so the single loaded chunk is moved to that slot.
        MapData.chunks = new Animation[] {null, null, null, null, null, null, null, null, MapData.chunks[0]};
        GameCanvas.startCharType = 0;
        AnimationLoader.spriteRects = new short[20][][];
        // Frame 0 uses sprite rect entry 16 with three templates, and frame 1 uses entry 19 with
        // one, so switching frames shrinks the template count.
        AnimationLoader.spriteRects[16] = new short[3][2]; // frame 0: three templates
        AnimationLoader.spriteRects[19] = new short[1][2]; // frame 1: one template
        Monster target = new Monster();
        target.x = 100;
        target.y = 200;
        FollowerSprite pet = new FollowerSprite(target);
        pet.x = 100;
        pet.y = 200;
        pet.updateFollow();
        // The pet starts on its target's position, so updateFollow is expected to leave it there.
        assertEquals(100, pet.x);
        assertEquals(200, pet.y);
        pet.setPetFrame((short) 1);
        // Three timers now remain for a frame that has one template. The update must cope with the
        // mismatch and leave one timer.
        pet.timers = new short[] {0, 0, -1}; // only the third template's timer has run out
        pet.updateFollow();
        assertEquals(1, pet.timers.length);
    }

    @Test
    public void radialShadeRampsFromClearAtTheCentreToTheGivenAlpha() {
        // Shade type -1 is set before the call so that createShadeImage runs with type 2 from a
        // known starting value.
        DrawHelper.shadeType = -1;
        DrawHelper.createShadeImage((byte) 2, 255);
        Bitmap shade = ((ImmutableImage) DrawHelper.shadeImage).getBitmap();
        assertEquals(0, Color.alpha(shade.getPixel(0, 0)));
        // The alphas fit a ramp reaching 255 at 270 pixels from the centre: 255 × 135 / 270 rounds
        // down to 127, and 255 × 269 / 270 to 254.
        assertEquals(127, Color.alpha(shade.getPixel(135, 0)));
        assertEquals(254, Color.alpha(shade.getPixel(0, 269)));
    }

    @Test
    public void firefliesWhoseImageFailsToLoadTurnThemselvesOff() {
        Activity host = JoyYiCaiLibActivity.hostActivity;
        // The previous host is saved here and restored in finally, so later tests still find their
        // assets.
        JoyYiCaiLibActivity.hostActivity = null; // no assets, so every image load fails
        try {
            // The flags and the image state are reset first, so the loaded state left by an
            // earlier test cannot hide the failure.
            AmbientEffects.disable((byte) 0);
            AmbientEffects.fireflyImage = null;
            AmbientEffects.fireflyLoaded = false;
            AmbientEffects.enable((byte) 1);
            GraphicsContext g = new GraphicsContext(new android.graphics.Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)));
            // Two renders are made. Once they are done, effect 1 is expected to be switched off,
            // with no image marked loaded.
            AmbientEffects.render(g);
            AmbientEffects.render(g);
            assertEquals(0, AmbientEffects.enabledFlags[1]);
            assertFalse(AmbientEffects.fireflyLoaded);
        } finally {
            JoyYiCaiLibActivity.hostActivity = host;
        }
    }

    @Test
    public void scrollTriggerStopsAtItsTargetSpeedAndCompletes() {
        Trigger trigger = new Trigger();
        trigger.group = 104;
        // The speed climbs from 0 to 2 to 4, and the third call clamps it at 5 instead of going to
        // 6.
        trigger.bonus = new short[] {5, 2, 0, 0}; // speed 5 in steps of 2
        trigger.targetId = -1;
        GameCanvas.scrollSpeed = 0;
        trigger.tryFinish();
        trigger.tryFinish();
        trigger.tryFinish();
        assertEquals(5, GameCanvas.scrollSpeed);
        // A fourth call must not push past 5, and by this point the trigger reports itself
        // finished.
        trigger.tryFinish();
        assertEquals(5, GameCanvas.scrollSpeed);
        assertTrue(trigger.hasFlag(Actor.FLAG_TRIGGERED));
        // scrollSpeed is static, so it is reset to keep other tests from starting at speed 5.
        GameCanvas.scrollSpeed = 0;
    }

    @Test
    public void guideArrivingAtUpgradeLevelZeroPlaysTheFirstSound() throws Exception {
        JoyYiCaiLibActivity.hostActivity = Robolectric.setupActivity(Activity.class);
        MusicManager.loadSounds();
        // Upgrade level 0 in slot [1][1] is the case in which arrival should play sound_10.
        GameScreen.upgradeLevels[1][1] = 0;
        RouteGuide guide = new RouteGuide();
        RouteGuide.active = true;
        // The guide is marked active and finished at (270, 850), so a single update reaches its
        // arrival branch.
        RouteGuide.finished = true;
        RouteGuide.targetX = 270;
        RouteGuide.targetY = 850;
        guide.update();
        // soundPool is private, so it is read through reflection to let Robolectric's shadow
        // confirm which resource played.
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(MusicManager.soundManager)).wasResourcePlayed(R.raw.sound_10));
        assertFalse(RouteGuide.active);
    }
}

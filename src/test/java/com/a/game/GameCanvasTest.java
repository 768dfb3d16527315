/*
 * Plays the real game in-process. The first test launches the activity and waits for loading, then
 * every test stops the loop thread and advances the game itself. frames() runs update and paint
 * and then drains the main looper. tap() sends a press and release at screen coordinates, usually
 * the centre of a UI element's bounds. Because game state is static, each @Before returns to the
 * menu and clears fades, dialogs and payment. The @After starts a fresh loop thread, so another
 * class finds the game as it was.
 */
package com.a.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;
import com.game.sound.MusicManager;
import com.yc.framework.core.JoyYiCaiLibActivity;
import com.yc.framework.plugin.midp.lcdui.GraphicsContext;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import yc.game.WildernessSurvivalTrip.MidpTestRunner;

/**
 * The game as GameCanvas runs it: launched through the activity, then driven tick by tick (the
 * loop thread is stopped) with taps at the places the layout gives.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp-port-mdpi")
public class GameCanvasTest {
    /**
     * The exact text the game is expected to show after a locked level is tapped; it is compared
     * as it stands.
     */
    private static final String NOT_OPEN = "\u5c1a\u672a\u5f00\u542f\uff0c\u8bf7\u6311\u6218\u4e0a\u4e00\u5173\u5361!";
    /**
     * The exact text expected when a purchase is tapped with too few coins.
     */
    private static final String NO_GOLD = "\u91d1\u5e01\u4e0d\u8db3\uff0c\u8bf7\u8d2d\u4e70\u91d1\u5e01";
    /**
     * Static, so it stays set across the test instances JUnit creates, and the launch happens only
     * once in a run.
     */
    private static boolean launched;
    private Canvas canvas;
    private Graphics g;

    @Before
    public void launch() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each test starts unpaid, so any billing step fails unless the test turns payment on.
        GameInterface.setTestPaid(false);
        if (!launched) {
            boolean earlier = GameCanvas.loadStep == 100;
            Robolectric.buildActivity(JoyYiCaiLibActivity.class).setup();
            // Polls every 5 ms, up to 2000 times (about ten seconds), draining the main looper so
            // the activity's posted work runs until loading reaches 100 with the menu showing.
            for (int i = 0; i < 2000 && !(GameCanvas.loadStep == 100 && GameCanvas.gameState == 1); i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            GameCanvas.running = false;
            // Gives the loop thread three ticks to see the flag and stop, so only this test
            // advances the game.
            Thread.sleep(3 * GameCanvas.TICK_MS);
            // If loading had already finished before this launch, all data is reloaded to undo
            // what other classes changed.
            if (earlier) {
                // Another test class started the game in this process: load it again over what
                // that class may have changed.
                GameCanvas.loadStep = 0;
                while (GameCanvas.loadStep < 100) {
                    GameCanvas.loadNextStep();
                }
            }
            launched = true;
            assertEquals(1, GameCanvas.gameState);
        }
        GameCanvas.running = false;
        Thread.sleep(3 * GameCanvas.TICK_MS);
        // CMIDlet lives in the default package, which cannot be imported from a named package, so
        // its static display field is read by reflection.
        canvas = (Canvas) Class.forName("CMIDlet").getField("display").get(null);
        // A fresh 540x960 offscreen surface for each test, the screen size the layout assumes.
        g = new GraphicsContext(new android.graphics.Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)));
        GameScreen.fadeActive = false;
        GameScreen.skipAllowed = false;
        GameCanvas.dialogMessage = null;
        // Every test starts from state 1, the menu.
        GameCanvas.changeState((byte) 1);
    }

    /** Leaves the game on its menu with its loop running, as other test classes find it. */
    @After
    public void restartLoop() {
        GameInterface.setTestPaid(false);
        GameScreen.fadeActive = false;
        GameCanvas.changeState((byte) 1);
        GameCanvas.running = true;
        // The canvas itself is the loop's Runnable. A daemon thread does not keep the JVM alive
        // once the tests end.
        Thread loop = new Thread((Runnable) canvas);
        loop.setDaemon(true);
        loop.start();
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            // One tick is one update and one paint. Idling the looper afterwards runs anything the
            // tick posted.
            GameCanvas.update();
            canvas.callPaint(g);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void until(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            frames(1);
        }
        // Fails if done is still false after max frames.
        assertTrue(done.getAsBoolean());
    }

    private void tap(int x, int y) {
        // Pointer code 0 is a press and 1 a release; the swipe test also uses 2 for a drag between
        // them.
        canvas.callPointer(0, x, y);
        canvas.callPointer(1, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(short[] r) {
        // Taps the centre of an x, y, width, height rect. For example, {250, 0, 70, 50} is tapped
        // at (285, 25).
        tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    private void tapUi(int group, int index) {
        tap(AnimationRenderer.getBounds(group, index));
    }

    private static Bitmap bitmap(javax.microedition.lcdui.Image image) {
        // Only immutable images can be compared as bitmaps here; a mutable one would fail this
        // cast.
        return ((com.yc.framework.plugin.midp.lcdui.ImmutableImage) image).getBitmap();
    }

    /** A level of the chapter list's first chapter, picked with two taps, then the shop's Start. */
    private void startFromTheChapterList(int level) {
        // The level is unlocked first, so the list opens the shop rather than refusing.
        SpawnTable.unlocked[0][level] = true;
        GameCanvas.changeState((byte) 11);
        GameScreen.setScene(17);
        // The same list element is tapped twice to reach the shop scene.
        tapUi(17, 15 + level);
        tapUi(17, 15 + level);
        until(() -> GameScreen.currentScene == 18, 30);
        settle();
        tapUi(18, 4);
        // The state leaves 11 either for play or for the activation gate in state 15, so callers
        // check which one it reached.
        until(() -> GameCanvas.gameState != 11, 30);
    }

    private void settle() {
        // Waits up to 30 frames for the scene fade to finish before the next tap.
        until(() -> !GameScreen.fadeActive, 30);
    }

    /** Main menu start, then the first level of scene 1. */
    private void startFirstLevel() {
        // Locks level 1 of chapter 0, so element 8 of page 0 starts level 0.
        SpawnTable.unlocked[0][1] = false;
        tap(GameCanvas.MENU_BUTTONS[0]);
        // Page 0 is forced and one frame is drawn before tapping, so the tap lands on that page's
        // layout.
        GameScreen.pageIndex = 0;
        frames(1);
        tapUi(15, 8);
        until(() -> GameCanvas.gameState == 3, 30);
        settle();
    }

    private PathMover boss() {
        for (Actor a : GameCanvas.actors) {
            // The boss is the first PathMover whose bonus[22] is above 0; a level without one
            // fails the test.
            if (a instanceof PathMover && a.bonus[22] > 0) {
                return (PathMover) a;
            }
        }
        throw new AssertionError("no boss in the level");
    }

    private void killBoss() {
        PathMover boss = boss();
        // The damage is well over four times stats[1]. For example, with stats[1] at 100 the call
        // passes -404.
        boss.adjustHp(-4 * boss.stats[1] - 4);
        until(() -> GameCanvas.missionFlag, 100);
    }

    private void waitResults() {
        // The results screen can take many frames to count up, so up to 1500 are allowed before
        // the centre tap dismisses it.
        until(() -> GameCanvas.waitingInput, 1500);
        tap(270, 480);
    }

    // ---------------------------------------------------------------- issue 6: menus

    @Test
    public void launchEndsOnTheMainMenuAndStartOpensTheLevelList() {
        assertEquals(100, GameCanvas.loadStep);
        assertNotNull(MapData.chunks[9]);
        assertNotNull(MapData.chunks[55]);
        assertEquals(500, GameCanvas.particles.length);
        assertTrue(MainScreen.buttonEnabled[0]);
        frames(2);
        tap(GameCanvas.MENU_BUTTONS[0]);
        assertEquals(11, GameCanvas.gameState);
        assertEquals(1, GameScreen.currentScene);
    }

    @Test
    public void loadingRestoresSavedProgressAndThenOpensTheMenu() {
        SpawnTable.stars[0][0] = 2;
        assertTrue(SaveData.save("mrwj_SCORE"));
        SpawnTable.stars[0][0] = 0;
        GameCanvas.changeState((byte) 0);
        // Step 85 is the step that restores the save, so one call brings the stars back while the
        // state is still 0, and the next call finishes loading and opens the menu.
        GameCanvas.loadStep = 85;
        GameCanvas.loadNextStep();
        assertEquals(2, SpawnTable.stars[0][0]);
        assertEquals(0, GameCanvas.gameState);
        GameCanvas.loadNextStep();
        assertEquals(100, GameCanvas.loadStep);
        assertEquals(1, GameCanvas.gameState);
    }

    @Test
    public void storyLevelListPagesRefusesALockedLevelAndStartsAnOpenOne() {
        SpawnTable.unlocked[0][1] = false;
        tap(GameCanvas.MENU_BUTTONS[0]);
        GameScreen.pageIndex = 0;
        frames(1);
        // Element 29 moves forward a page and element 30 moves back.
        tapUi(15, 29);
        assertEquals(1, GameScreen.pageIndex);
        GameScreen.setScene(1);
        // The right preview is the open picture when level 3 is unlocked and the locked one
        // otherwise.
        assertTrue(bitmap(GameScreen.rightPreview).sameAs(bitmap(DrawHelper.loadJpgImage((GameScreen.levelUnlocked[3] ? "sc4" : "nsc4")))));
        tapUi(15, 30);
        assertEquals(0, GameScreen.pageIndex);
        // Level 1 is locked, so its element only sets the message and starts nothing.
        tapUi(15, 20);
        assertEquals(NOT_OPEN, GameCanvas.dialogMessage);
        tapUi(15, 8);
        until(() -> GameCanvas.gameState == 3, 30);
        assertEquals(0, GameCanvas.levelId);
        assertNotNull(GameCanvas.currentStage);
    }

    @Test
    public void chapterListSwipesAndOpensTheShopForAPickedLevel() {
        SpawnTable.unlocked[0][1] = false;
        GameCanvas.changeState((byte) 11);
        GameScreen.setScene(17);
        assertEquals(0, GameScreen.chapterIndex);
        short[] a = AnimationRenderer.getBounds(17, 4);
        short[] c = AnimationRenderer.getBounds(17, 6);
        int y = a[1] + a[3] / 2;
        // The drag distance comes from the gap between elements 4 and 6, less 180 plus 20. For
        // example, if a[0] is 40 and c[0] is 400, the swipe is 200 px.
        int swipe = c[0] - a[0] - 180 + 20;
        canvas.callPointer(0, 520, y);
        canvas.callPointer(2, 520 - swipe, y);
        canvas.callPointer(1, 520 - swipe, y);
        assertEquals(1, GameScreen.chapterIndex);
        // Forty frames let the chapter move finish before the swipe back.
        frames(40);
        canvas.callPointer(0, 20, y);
        canvas.callPointer(2, 20 + swipe, y);
        canvas.callPointer(1, 20 + swipe, y);
        assertEquals(0, GameScreen.chapterIndex);
        frames(40);
        tapUi(17, 15);
        tapUi(17, 15);
        until(() -> GameScreen.currentScene == 18, 30);
        assertEquals(0, GameScreen.levelIndex);
    }

    @Test
    public void shopSellsForCoinsAndSaysWhenThereAreTooFew() {
        GameCanvas.changeState((byte) 11);
        GameScreen.sceneMode = 0;
        GameScreen.setScene(18);
        tapUi(18, 9);
        GameScreen.upgradeLevels[1][1] = 0;
        short[] area = AnimationRenderer.getBounds(18, 12);
        javax.microedition.lcdui.Image card = DrawHelper.loadPngImage("tupian/shangc02");
        // The card sits 300 px right of the area and 285 px down, so adding half its size aims at
        // its centre.
        int x = area[0] + 300 + card.getWidth() / 2;
        int y = area[1] + 80 + 205 + card.getHeight() / 2;
        GameCanvas.score = 0;
        tap(x, y);
        assertEquals(NO_GOLD, GameCanvas.dialogMessage);
        GameCanvas.score = 1000;
        tap(x, y);
        // The upgrade costs 200: 1000 coins drop to 800 and its level goes from 0 to 1.
        assertEquals(800, GameCanvas.score);
        assertEquals(1, GameScreen.upgradeLevels[1][1]);
        tapUi(18, 3);
        until(() -> GameScreen.currentScene == 17, 40);
    }

    @Test
    public void wingmanStoreDescribesAnItemAndRunsItsPreviewBattle() {
        tap(GameCanvas.MENU_BUTTONS[0]);
        tapUi(15, 32);
        until(() -> GameScreen.currentScene == 12, 30);
        settle();
        tapUi(12, 6);
        tapUi(12, 6);
        assertTrue(GameScreen.showingDialog);
        tapUi(10, 3);
        until(() -> !GameScreen.showingDialog, 10);
        tapUi(12, 14);
        // The preview battle can take up to 200 frames to reach dialog state 2.
        until(() -> GameScreen.dialogState == 2, 200);
        frames(5);
        tap(285, 25);
        assertEquals(0, GameScreen.dialogState);
        tapUi(12, 11);
        until(() -> GameScreen.currentScene == 1, 30);
    }

    @Test
    public void aDescriptionTallerThanItsBoxScrollsFrameAfterFrame() {
        String text = GameScreen.upgradeDescriptions[0];
        tap(GameCanvas.MENU_BUTTONS[0]);
        tapUi(15, 32);
        until(() -> GameScreen.currentScene == 12, 30);
        settle();
        // Six copies make the text taller than its box. The finally restores it even if a tap
        // fails.
        GameScreen.upgradeDescriptions[0] = text + text + text + text + text + text;
        try {
            tapUi(12, 6);
            tapUi(12, 6);
            frames(15);
        } finally {
            GameScreen.upgradeDescriptions[0] = text;
        }
        assertTrue(GameScreen.showingDialog);
        tapUi(10, 3);
        until(() -> !GameScreen.showingDialog, 10);
    }

    @Test
    public void armourIsUpgradedFromThePauseMenuAndLeftAgain() {
        startFirstLevel();
        tap(GameCanvas.PAUSE_BUTTON);
        settle();
        tapUi(5, 4);
        tapUi(5, 4);
        until(() -> GameScreen.currentScene == 2, 30);
        settle();
        // The armour level is set to 0 before buying, so the purchase must raise it to exactly 1.
        GameScreen.armorLevels[0] = 0;
        GameScreen.selectedArmor = 0;
        tapUi(2, 3);
        tapUi(10, 2);
        frames(8);
        assertEquals(1, GameScreen.armorLevels[0]);
        tapUi(2, 9);
        // Element 9 leaves the armour screen for the pause scene 5 it was opened from.
        until(() -> GameScreen.currentScene == 5, 30);
    }

    @Test
    public void soundIsSwitchedFromTheMenuAndFromTheOptionsAndHelpIsShown() {
        boolean on = MusicManager.musicEnabled;
        // Menu button 2 toggles music, so two taps restore the starting value.
        tap(GameCanvas.MENU_BUTTONS[2]);
        assertEquals(!on, MusicManager.musicEnabled);
        tap(GameCanvas.MENU_BUTTONS[2]);
        assertEquals(on, MusicManager.musicEnabled);
        tap(GameCanvas.MENU_BUTTONS[1]);
        until(() -> GameCanvas.menuMode == 1, 30);
        settle();
        frames(2);
        // A tap anywhere on the help page returns to menu mode 0.
        tap(270, 480);
        until(() -> GameCanvas.menuMode == 0, 30);
        settle();

        // Music is switched on first, so the options tap must turn it off.
        MusicManager.musicEnabled = true;
        startFirstLevel();
        tap(GameCanvas.PAUSE_BUTTON);
        settle();
        tapUi(5, 5);
        tapUi(5, 5);
        settle();
        tapUi(23, 6);
        tapUi(23, 6);
        assertFalse(MusicManager.musicEnabled);
        until(() -> GameCanvas.gameState == 3, 30);
        MusicManager.musicEnabled = true;
    }

    @Test
    public void changeStateRunsTheEntryActions() {
        startFirstLevel();
        GameCanvas.missionFailed = false;
        GameCanvas.changeState((byte) 4);
        // Entering 4 from play records 3 as the previous state, and with missionFailed false it
        // marks mission 0 done.
        assertEquals(3, GameCanvas.prevState);
        assertEquals(1, GameScreen.endingPhase);
        assertTrue(GameCanvas.missionDone[0]);
        GameCanvas.changeState((byte) 1);
        assertNull(GameCanvas.currentStage);
        assertEquals(0, GameCanvas.menuMode);
    }

    @Test
    public void inRectTakesXYWidthHeight() {
        short[] r = {250, 0, 70, 50};
        assertTrue(GameCanvas.inRect(250, 0, r));
        // Edges run from x to x+width-1 and y to y+height-1: 319 and 49 are inside, while 320 and
        // a y of 50 are outside. A null rect never contains a point.
        assertTrue(GameCanvas.inRect(319, 49, r));
        assertFalse(GameCanvas.inRect(320, 10, r));
        assertFalse(GameCanvas.inRect(260, 50, r));
        assertFalse(GameCanvas.inRect(260, 10, null));
    }

    @Test
    public void showDialogStaysForItsTicks() {
        GameCanvas.showDialog("x");
        // The message survives DIALOG_TICKS-1 frames and is cleared on the next one.
        frames(GameCanvas.DIALOG_TICKS - 1);
        assertEquals("x", GameCanvas.dialogMessage);
        frames(1);
        assertNull(GameCanvas.dialogMessage);
    }

    // ---------------------------------------------------------------- issue 4: revive and activation

    @Test
    public void activationGateStaysShutUnpaidAndOpensWhenPaid() {
        tap(GameCanvas.MENU_BUTTONS[0]);
        GameScreen.pageIndex = 1;
        frames(1);
        // Unpaid, the gate opens as state 15, then returns to the list in state 11 within two
        // frames without allowing the skip.
        tapUi(15, 8);
        assertEquals(15, GameCanvas.gameState);
        frames(2);
        assertEquals(11, GameCanvas.gameState);
        assertFalse(GameScreen.skipAllowed);
        tapUi(15, 8);
        assertEquals(15, GameCanvas.gameState);
        frames(2);
        assertFalse(GameScreen.skipAllowed);
        startFromTheChapterList(2);
        assertEquals(15, GameCanvas.gameState);
        frames(2);
        assertEquals(11, GameCanvas.gameState);
        assertEquals(18, GameScreen.currentScene);
        // won level 1: its gated Next starts nothing, then Replay starts level 1 again
        GameScreen.pageIndex = 0;
        GameScreen.setScene(1);
        GameScreen.levelUnlocked[1] = true;
        tapUi(15, 20);
        until(() -> GameCanvas.gameState == 3, 30);
        killBoss();
        until(() -> GameCanvas.gameState == 4, 400);
        waitResults();
        // Element 14 is Next, which runs into the gate and stays there. Element 13 replays level
        // 1.
        tapUi(21, 14);
        until(() -> GameCanvas.gameState == 15, 30);
        frames(2);
        tapUi(21, 13);
        until(() -> GameCanvas.gameState == 3, 30);
        assertEquals(1, GameCanvas.levelId);

        // With payment on, the same gate sets skipAllowed. The next tap and the chapter list then
        // start level 2 directly.
        GameInterface.setTestPaid(true);
        GameCanvas.changeState((byte) 11);
        GameScreen.pageIndex = 1;
        GameScreen.setScene(1);
        frames(1);
        tapUi(15, 8);
        frames(2);
        assertTrue(GameScreen.skipAllowed);
        GameScreen.levelUnlocked[2] = true;
        tapUi(15, 8);
        until(() -> GameCanvas.gameState == 3, 30);
        assertEquals(2, GameCanvas.levelId);
        startFromTheChapterList(2);
        assertEquals(3, GameCanvas.gameState);
        assertEquals(2, GameCanvas.levelId);
    }

    @Test
    public void reviveUnpaidEndsTheRunAndPaidGivesTheLivesBack() {
        startFirstLevel();
        Player.lives = 0;
        // With no lives left, the revive scene 16 must appear within 5 frames.
        until(() -> GameScreen.currentScene == 16, 5);
        // Unpaid, accepting the revive ends the run as failed. Paid, it restores maxLives and
        // clears gameOver.
        tapUi(10, 2);
        until(() -> GameCanvas.gameState == 4, 20);
        assertTrue(GameCanvas.missionFailed);

        GameCanvas.changeState((byte) 1);
        startFirstLevel();
        Player.lives = 0;
        until(() -> GameScreen.currentScene == 16, 5);
        GameInterface.setTestPaid(true);
        tapUi(10, 2);
        until(() -> GameCanvas.gameState == 3, 20);
        assertEquals(Player.maxLives, Player.lives);
        assertFalse(Player.gameOver);
    }

    // ---------------------------------------------------------------- issue 7: level play

    @Test
    public void aLevelStartsWithItsStageShipGuideAndBanner() {
        startFirstLevel();
        assertNotNull(GameCanvas.currentStage);
        assertSame(GameCanvas.playerShip, GameCanvas.hero);
        assertTrue(java.util.Arrays.asList(GameCanvas.actors).contains(GameCanvas.playerShip));
        assertNotNull(GameCanvas.guide);
        assertEquals(GameCanvas.GOAL_Y, Enemy.goalX);
        assertEquals(20, GameScreen.currentScene);
        assertTrue(GameCanvas.currentStage.owner instanceof ItemSprite);
    }

    @Test
    public void aDrawnPathDestroysAnEnemyWhichPaysACoin() {
        startFirstLevel();
        Enemy e = new Enemy(1, 3);
        e.y = 300;
        GameCanvas.gameObjects[0] = e;
        canvas.callPointer(0, 270, 750);
        // Drags up in 50 px steps from 700 to 100, drawing a path across the enemy at y 300.
        for (int y = 700; y >= 100; y -= 50) {
            canvas.callPointer(2, 270, y);
        }
        canvas.callPointer(1, 270, 100);
        until(() -> GameCanvas.killCount > 0, 150);
        until(() -> GameScreen.coinGain > 0, 150);
    }

    @Test
    public void aWonLevelEndsOnTheStarsScreenWithTheNextLevelSaved() {
        startFirstLevel();
        killBoss();
        until(() -> GameCanvas.gameState == 4, 400);
        waitResults();
        assertEquals(21, GameScreen.currentScene);
        assertNull(GameCanvas.currentStage);
        assertTrue(SpawnTable.unlocked[0][1]);
        SpawnTable.unlocked[0][1] = false;
        // The unlock is cleared in memory, so only the saved store can bring it back.
        assertTrue(SaveData.load("mrwj_SCORE"));
        assertTrue(SpawnTable.unlocked[0][1]);
    }

    @Test
    public void nextAfterAChaptersLastLevelStartsTheNextChaptersFirst() {
        // Allowing the skip means the gate does not stop level 11 or its Next.
        GameScreen.skipAllowed = true;
        startFromTheChapterList(11);
        assertEquals(3, GameCanvas.gameState);
        assertEquals(11, GameCanvas.levelId);
        settle();
        killBoss();
        until(() -> GameCanvas.gameState == 4, 400);
        waitResults();
        tapUi(21, 14);
        until(() -> GameCanvas.gameState == 3, 30);
        assertEquals(12, GameCanvas.levelId);
    }

    @Test
    public void aLostLevelEndsOnTheFailedScreen() {
        startFirstLevel();
        Player.lives = 1;
        Enemy e = new Enemy(1, 3);
        e.y = (short) GameCanvas.GOAL_Y;
        GameCanvas.gameObjects[0] = e;
        until(() -> GameScreen.currentScene == 16, 5);
        // Element 3 declines the revive, so the run ends failed.
        tapUi(10, 3);
        until(() -> GameCanvas.gameState == 4, 20);
        waitResults();
        assertEquals(22, GameScreen.currentScene);
    }

    @Test
    public void theShopOpenedFromTheResultsGoesBackWithoutPayingTheRewardAgain() {
        startFirstLevel();
        killBoss();
        until(() -> GameCanvas.gameState == 4, 400);
        waitResults();
        assertEquals(21, GameScreen.currentScene);
        int score = GameCanvas.score;
        tapUi(21, 11);
        until(() -> GameScreen.currentScene == 18, 30);
        settle();
        tapUi(18, 3);
        until(() -> GameScreen.currentScene == 21, 30);
        settle();
        // Going back from the shop must not pay the level's reward a second time, so the score
        // stays unchanged.
        assertEquals(score, GameCanvas.score);

        GameCanvas.changeState((byte) 1);
        startFirstLevel();
        // Coins earned during the lost run must also not be paid again on return.
        GameScreen.coinGain = 40;
        Player.lives = 0;
        until(() -> GameScreen.currentScene == 16, 5);
        tapUi(10, 3);
        until(() -> GameCanvas.gameState == 4, 20);
        waitResults();
        assertEquals(22, GameScreen.currentScene);
        score = GameCanvas.score;
        tapUi(22, 3);
        until(() -> GameScreen.currentScene == 18, 30);
        settle();
        tapUi(18, 3);
        until(() -> GameScreen.currentScene == 22, 30);
        assertEquals(score, GameCanvas.score);
    }

    @Test
    public void theShopOpensFromALevelSellsItsRefillAndGoesBackToTheLevel() {
        startFirstLevel();
        Player.lives = 1;
        GameCanvas.score = 1500;
        tap(GameCanvas.SHOP_BUTTON);
        assertEquals(18, GameScreen.currentScene);
        assertEquals(1, GameScreen.sceneMode);
        tapUi(18, 10);
        short[] area = AnimationRenderer.getBounds(18, 12);
        // Taps the refill card. It costs 1000 and restores maxLives, so 1500 coins become 500.
        tap(area[0] + 350, area[1] + 110);
        assertEquals(Player.maxLives, Player.lives);
        assertEquals(500, GameCanvas.score);
        tapUi(18, 3);
        until(() -> GameCanvas.gameState == 3, 40);
        assertFalse(GameCanvas.pauseMenuOpen);
    }

    @Test
    public void pauseOpensTheOptionsAndResumeGoesBackToTheLevel() {
        startFirstLevel();
        tap(GameCanvas.PAUSE_BUTTON);
        assertTrue(GameCanvas.pauseMenuOpen);
        assertEquals(5, GameScreen.currentScene);
        settle();
        int y = GameCanvas.scrollY;
        tapUi(5, 3);
        tapUi(5, 3);
        until(() -> GameCanvas.gameState == 3, 30);
        assertFalse(GameCanvas.pauseMenuOpen);
        // Resuming must keep the scroll where the pause left it.
        assertEquals(y, GameCanvas.scrollY);
    }

    @Test
    public void levelZeroShowsTheTutorialTextAndHoldsTheScroll() {
        startFirstLevel();
        GameScreen.unlockedSkills[0] = false;
        GameCanvas.scrollSpeed = 2;
        // Picking up 10 on level 0 with the first skill locked starts the tutorial, which holds
        // scrollY even at speed 2.
        GameCanvas.playerShip.onPickup(10);
        frames(1);
        assertTrue(GameCanvas.tutorialActive);
        int y = GameCanvas.scrollY;
        frames(3);
        assertEquals(y, GameCanvas.scrollY);
        // The tutorial ends one frame after its animation stops.
        until(() -> !GameScreen.animActive, 100);
        frames(1);
        assertFalse(GameCanvas.tutorialActive);
    }

    @Test
    public void aPickedUpItemLeavesTheLevelAfterItsFlashAndPaysOnce() {
        startFirstLevel();
        Player ship = GameCanvas.playerShip;
        Actor item = GameCanvas.createActor(GameCanvas.currentStage.owner, ship.x, ship.y);
        // bonus[1] is the coin value paid on pickup. The extra 20 frames show it is paid only
        // once.
        item.bonus[1] = 7;
        int score = GameCanvas.score;
        until(() -> !java.util.Arrays.asList(GameCanvas.actors).contains(item), 100);
        frames(20);
        assertEquals(score + 7, GameCanvas.score);
    }

    @Test
    public void anEnemyPastTheGoalLineCostsALife() {
        startFirstLevel();
        int lives = Player.lives;
        Enemy e = new Enemy(1, 3);
        e.y = (short) GameCanvas.GOAL_Y;
        GameCanvas.gameObjects[0] = e;
        // An enemy at the goal line costs one life on the next frame.
        frames(1);
        assertEquals(lives - 1, Player.lives);
    }

    @Test
    public void aBossKillStopsTheEnemiesAndTheShipLeavesAfterTheCount() {
        startFirstLevel();
        killBoss();
        int spawned = GameCanvas.enemiesSpawned;
        // an enemy that reaches the base after the clear costs no life: the run still ends won
        Player.lives = 1;
        Enemy e = new Enemy(1, 3);
        e.y = (short) GameCanvas.GOAL_Y;
        GameCanvas.gameObjects[0] = e;
        assertFalse(GameCanvas.inputLocked);
        until(() -> GameCanvas.inputLocked, 110);
        // No enemies spawn after the clear.
        assertEquals(spawned, GameCanvas.enemiesSpawned);
        assertEquals(1, Player.lives);
        until(() -> GameCanvas.gameState == 4, 400);
        waitResults();
        assertEquals(21, GameScreen.currentScene);
    }

    @Test
    public void createActorGivesNullWhenNoSlotIsFree() {
        startFirstLevel();
        Actor[] saved = GameCanvas.actors.clone();
        // Fills every slot from createdCount onwards. The finally-free restore puts the original
        // array back.
        for (int i = GameCanvas.createdCount; i < GameCanvas.actors.length; i++) {
            GameCanvas.actors[i] = GameCanvas.playerShip;
        }
        assertNull(GameCanvas.createActor(GameCanvas.playerShip, (short) 0, (short) 0));
        GameCanvas.actors = saved;
    }

    @Test
    public void scrollAndViewBoundsMoveTogether() {
        startFirstLevel();
        GameCanvas.scrollSpeed = -3;
        int y = GameCanvas.scrollY;
        frames(1);
        // A speed of -3 moves scrollY by -3 each frame. For example, 1000 becomes 997, which gives
        // view bounds of 997 to 1957 and a wide top of 517.
        assertEquals(y - 3, GameCanvas.scrollY);
        assertEquals(GameCanvas.scrollY, GameCanvas.viewBounds[1]);
        assertEquals(GameCanvas.scrollY + 960, GameCanvas.viewBounds[3]);
        assertEquals(GameCanvas.scrollY - 480, GameCanvas.viewBoundsWide[1]);
    }
}

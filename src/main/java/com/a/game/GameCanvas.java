package com.a.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import android.app.Activity;

import com.game.core.GamePaths;
import com.game.sound.MusicManager;
import com.yc.framework.core.JoyYiCaiLibActivity;
import yc.game.WildernessSurvivalTrip.Billing;

/**
 * The game's canvas: loading, the game loop, the states and their screens. States: 0 loading,
 * 1 main menu, 3 playing a level, 4 mission results, 11 the GameScreen scenes, 15 the
 * activation purchase (MainScreen). Tick, paint and input run under one lock.
 */
public class GameCanvas extends Canvas implements Runnable {
    /** Milliseconds per tick: 25 ticks a second. */
    public static final int TICK_MS = 40;
    /** Ticks a showDialog message stays on screen. */
    public static final int DIALOG_TICKS = 40;
    static final Object lock = new Object();
    /**
     * Volatile so the loop thread sees the value set on another thread.
     */
    public static volatile boolean running;

    // loading and the loader
    public static int loadStep = 0;
    public static TargetLoader loader;

    // game state machine
    public static byte gameState = 0;
    public static byte prevState = 0;
    public static byte menuMode = 0;
    public static boolean sortDone = false;
    public static boolean waitingInput = false;
    public static int sceneTick = 0;
    public static boolean missionFlag = false;
    public static int missionCounter = 0;
    public static boolean inputLocked = false;
    public static boolean pauseMenuOpen = false;
    public static boolean tutorialActive = false;

    // scoring, statistics and saved progress
    public static int score = 0;
    public static int killCount = 0;
    public static int maxKillsPerFrame = 0;
    public static int resultKills, resultCoins, statC, statD, resultPoints, resultEnemies = 1, actorDeaths, monsterPoints, pathMoverPoints;
    public static int damageTaken = 0;
    public static boolean[] missionDone;
    public static boolean missionFailed = false;
    public static byte levelId = -1;
    public static int skillCountA = 0;
    public static int skillCountB = 0;
    public static boolean helpSeen1, helpSeen2, helpSeen3, helpSeen4;
    /** The coin count joined into GameScreen's purchase messages. */
    public static int spawnInterval = 0;
    public static boolean[][] cardDone;
    public static boolean[][] cardReady;
    public static int cardPageCount = 0;
    public static boolean smsSent = false;
    public static final Counter reviveCounter = new Counter();

    // scrolling and the view
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int scrollSpeed = 0;
    public static int[] viewBounds;
    public static int[] viewBoundsWide;
    public static int lastAnimTick = 0;

    // actors
    public static Actor[] actors;
    public static int createdCount = 0;
    public static int[] sortedIds = new int[0];
    public static int sortedCount = 0;
    public static Player playerShip;
    public static Player hero;
    public static SceneLayer currentStage;
    public static Actor[] gameObjects;
    public static Actor[] skillUnits;
    public static boolean wingmenActive = false;
    /** Sprite chunk of each ship type, loaded with the game. */
    public static short[] preloadIds = new short[]{7, 7, 7};
    public static int startCharType = 0;
    public static boolean bigSkillActive = false;
    public static TransparentOverlay skillEffect;

    // effects
    public static Sprite[] particles;
    /** Divides the strength of a boss explosion's shake. */
    public static int hitPointsMax = 10;
    public static boolean unusedFlag = false;
    public static int flashTimer = 0;
    private static final int[][] screenEffects = new int[4][];

    // UI helpers
    public static Image lockImage;
    public static byte menuSel = 0;
    static String dialogMessage;
    private static int dialogTimer = 0;

    /** Counts revives; next returns the count before this call. */
    public static final class Counter {
        private int count;

        public int next() {
            // The first call returns 0.
            return count++;
        }
    }

    public GameCanvas(MIDlet midlet) {
        // Set before either thread starts, as both loop on it.
        running = true;
        new UpdateThread().start();
        Thread loop = new Thread(this);
        // A daemon thread does not keep the VM alive on exit.
        loop.setDaemon(true);
        loop.start();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            try {
                // Only the tick runs under the lock. serviceRepaints waits for paint, and paint
                // takes the same lock, so holding it across these calls could block both threads.
                synchronized (lock) {
                    update();
                }
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The rest of the 40 ms tick; a tick that took 15 ms sleeps 25 ms. An overrun still
            // sleeps 1 ms, so the loop never spins without a pause.
            long left = TICK_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 1 ? left : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop.
                return;
            }
        }
    }

    /**
     * One loading step, called by UpdateThread until loadStep reaches 100. The order follows what
     * each loader needs: chunks need map.bin, actors need gameData.bin, the UI needs chunk 1.
     */
    static void loadNextStep() {
        switch (loadStep) {
            case 0:
                GamePaths.skipHtmlLines();
                TextRenderer.reset();
                ImageCache.resetImages();
                Actor.warmUp();
                loadStep = 5;
                break;
            case 5:
                MusicManager.loadSounds();
                loadStep = 15;
                break;
            case 15:
                MapData.load();
                loadStep = 30;
                break;
            case 30:
                GameDataLoader.loadGameData();
                loadStep = 45;
                break;
            case 45:
                GameScreen.loadResources();
                loadStep = 60;
                break;
            case 60:
                DrawHelper.loadDigitImages();
                loadStep = 65;
                break;
            case 65:
                // The chunks drawn by fixed number that nothing else loads.
                short[] fixedChunks = {5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 55};
                for (int i = 0; i < fixedChunks.length; i++) {
                    MapData.loadChunk(fixedChunks[i]);
                }
                for (int i = 0; i < preloadIds.length; i++) {
                    MapData.loadChunk(preloadIds[i]);
                }
                loadStep = 85;
                break;
            case 85:
                SaveData.load("mrwj_SCORE");
                SaveData.load("mrwj_CFG");
                loadStep = 95;
                break;
            default:
                // Under the lock because the loop thread's tick and paint read these fields.
                synchronized (lock) {
                    particles = new Sprite[500];
                    gameObjects = new Actor[40];
                    skillUnits = new Actor[0];
                    // The screen is 540 by 960; the wide bounds extend half a screen, 270 and 480,
                    // past each side.
                    viewBounds = new int[]{0, 0, 540, 960};
                    viewBoundsWide = new int[]{-270, -480, 810, 1440};
                    missionDone = new boolean[4];
                    cardDone = new boolean[7][4];
                    cardReady = new boolean[7][4];
                    // Seven story levels, two to a page: pages 0 to 2 have a right-hand card.
                    cardPageCount = 3;
                    MainScreen.buttonEnabled = new boolean[9];
                    // Entry 0 is the full-version activation, which the level gate offers.
                    MainScreen.buttonEnabled[0] = true;
                    loader = new TargetLoader();
                    LayerData.markReady();
                    loadStep = 100;
                    changeState((byte) 1);
                }
                break;
        }
    }

    /** Keeps the previous state and runs the entry action of the new one. */
    public static void changeState(byte s) {
        prevState = gameState;
        gameState = s;
        switch (s) {
            case 1:
                // A level still open is left before the menu shows.
                if (currentStage != null) {
                    leaveStage();
                }
                menuMode = 0;
                KeyState.reset();
                MusicManager.playMain();
                break;
            case 3:
                // Music resumes only when the level comes back from its pause menu or a scene over
                // it.
                if (pauseMenuOpen) {
                    pauseMenuOpen = false;
                    MusicManager.resumeMusic();
                }
                break;
            case 4:
                startResults();
                break;
            case 15:
                // The activation purchase; smsSent stays set until its answer comes.
                smsSent = true;
                Billing.sendSMS(Billing.billing_ACTIVE);
                break;
            default:
                break;
        }
    }

    /** MainScreen.reset's path when its entry was already checked: the purchase screen. */
    public static void startDialogCountdown() {
        changeState((byte) 15);
    }

    /** One tick of the current state. */
    static void update() {
        KeyState.update();
        // Cleared when the countdown reaches 0; 40 ticks show a message for 1.6 seconds.
        if (dialogTimer > 0 && --dialogTimer == 0) {
            dialogMessage = null;
        }
        switch (gameState) {
            case 3:
                // The level stands still while a fade runs.
                if (!GameScreen.fadeActive) {
                    updateLevel();
                }
                break;
            case 4:
                updateResults();
                break;
            case 11:
                ++sceneTick;
                GameScreen.tick();
                GameScreen.checkScene();
                GameScreen.refresh();
                if (GameScreen.currentScene == 1) {
                    // The trial covers the first page of levels; later pages need the full version.
                    GameScreen.levelLockedFlag = GameScreen.pageIndex > 0;
                } else if (GameScreen.currentScene == 16) {
                    updateRevivePrompt();
                }
                break;
            case 15:
                MainScreen.handleInput();
                // The purchase's answer leads back; a paid one has opened the gate (gainGoods).
                if (gameState == 15 && Billing.curBillingID == Billing.billing_ACTIVE) {
                    byte result = Billing.getResult();
                    if (result == Billing.SUCCEED || result == Billing.FAIL) {
                        smsSent = false;
                        Billing.sms_value = Billing.INITIAL;
                        // The argument is read before changeState overwrites prevState with 15, so
                        // this returns to the state the purchase was opened from.
                        changeState(prevState);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void paint(Graphics g) {
        synchronized (lock) {
            // Each frame's scrolling text boxes take the scroll slots from the first on.
            GameScreen.scrollIndex = 0;
            switch (gameState) {
                case 0:
                    fillScreen(g, 0);
                    g.setColor(0xFFFFFF);
                    g.drawRoundRect(70, 880, 400, 20, 0, 0);
                    // Multiplied before dividing so the bar grows smoothly: loadStep 45 gives 180
                    // of 400 px.
                    g.fillRect(70, 880, 400 * loadStep / 100, 20);
                    break;
                case 1:
                    paintMenu(g);
                    break;
                case 3:
                    paintLevel(g);
                    break;
                case 4:
                    GameScreen.drawEndingScreen(g);
                    break;
                case 11:
                    // The stopped level is drawn only when one exists.
                    if (GameScreen.currentScene == 16 && currentStage != null) {
                        // The revive prompt is drawn over the stopped level.
                        paintLevel(g);
                        GameScreen.drawReviveDialog(g);
                    }
                    GameScreen.drawCurrentScene(g);
                    break;
                case 15:
                    MainScreen.render(g);
                    break;
                default:
                    break;
            }
            // The fade covers every state, and the message box is drawn over the fade.
            if (GameScreen.fadeActive) {
                GameScreen.drawFadeOverlay(g);
            }
            if (dialogMessage != null) {
                short[] box = {40, 420, 460, 120};
                g.setColor(0x202040);
                g.fillRect(box[0], box[1], box[2], box[3]);
                g.setColor(0xFFFFFF);
                g.drawRoundRect(box[0], box[1], box[2], box[3], 0, 0);
                DrawHelper.drawTextAligned(g, dialogMessage, box, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    @Override
    protected void pointerPressed(int x, int y) {
        synchronized (lock) {
            // Taps are ignored during a fade.
            if (GameScreen.fadeActive) {
                return;
            }
            switch (gameState) {
                case 1:
                    menuTap(x, y);
                    break;
                case 3:
                    levelPress(x, y);
                    break;
                case 4:
                    if (waitingInput) {
                        finishResults();
                    }
                    break;
                case 11:
                    GameScreen.handleTap(x, y);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void pointerDragged(int x, int y) {
        synchronized (lock) {
            if (gameState == 11) {
                GameScreen.handleDrag(x, y);
            } else if (gameState == 3) {
                levelDrag(x, y);
            }
        }
    }

    @Override
    protected void pointerReleased(int x, int y) {
        synchronized (lock) {
            if (gameState == 11) {
                GameScreen.handleRelease(x, y);
            } else if (gameState == 3) {
                levelRelease();
            }
        }
    }

    @Override
    protected void keyPressed(int keyCode) {
        synchronized (lock) {
            KeyState.press(KeyState.keyToMask(keyCode));
            if (gameState == 4 && waitingInput) {
                finishResults();
            }
        }
    }

    @Override
    protected void keyReleased(int keyCode) {
        synchronized (lock) {
            // The key's bit is cleared, and the keys still held are queued.
            KeyState.pendingKeys &= ~KeyState.keyToMask(keyCode);
            KeyState.enqueue(KeyState.pendingKeys);
        }
    }

    @Override
    protected void showNotify() {
        MusicManager.resumeMusic();
    }

    @Override
    protected void hideNotify() {
        // Under the lock because it can change state while the loop ticks.
        synchronized (lock) {
            // A level does not go on while the app is away: it waits in its pause menu.
            if (gameState == 3) {
                openPause();
            }
            MusicManager.pauseAll();
        }
    }

    // ---------------------------------------------------------------- UI helpers

    /** Hit test against a layout rectangle {x, y, width, height}; false for none. */
    public static boolean inRect(int x, int y, short[] r) {
        // Right and bottom edges are excluded: {170, 420, 200, 70} covers x 170 to 369.
        return r != null && x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
    }

    public static void fillScreen(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, 540, 960);
    }

    /** Shows a short message over the screen for DIALOG_TICKS ticks. */
    public static void showDialog(String msg) {
        dialogMessage = msg;
        dialogTimer = DIALOG_TICKS;
    }

    /** The inline icon of a [I=n] tag: animation n of the UI chunk, centred at (cx, cy). */
    public static void drawPublicIcon(Graphics g, short id, short cx, short cy) {
        AnimationRenderer.drawer.drawFrame(g, id, 0, cx, cy, false);
    }

    // ---------------------------------------------------------------- main menu (state 1)

    /** Start, help, sound and exit, top to bottom. */
    static final short[][] MENU_BUTTONS = {{170, 420, 200, 70}, {170, 510, 200, 70}, {170, 600, 200, 70}, {170, 690, 200, 70}};
    private static final String[] MENU_LABELS = {"\u5f00\u59cb\u6e38\u620f", "\u5e2e\u52a9", "\u97f3\u4e50", "\u9000\u51fa"};

    private static void paintMenu(Graphics g) {
        if (menuMode == 1) {
            GameScreen.drawHelpScreen(g);
            return;
        }
        fillScreen(g, 0);
        for (int i = 0; i < MENU_BUTTONS.length; i++) {
            short[] r = MENU_BUTTONS[i];
            g.setColor(0x3050A0);
            g.fillRect(r[0], r[1], r[2], r[3]);
            g.setColor(0xFFFFFF);
            g.drawRoundRect(r[0], r[1], r[2], r[3], 0, 0);
            String label = MENU_LABELS[i];
            if (i == 2) {
                label += MusicManager.musicEnabled ? " \u5f00" : " \u5173";
            }
            DrawHelper.drawTextAligned(g, label, r, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private static void menuTap(int x, int y) {
        if (menuMode == 1) {
            // Any tap leaves the help page.
            GameScreen.startTransition(0, 5);
            return;
        }
        if (inRect(x, y, MENU_BUTTONS[0])) {
            // Scene 1 lists the first seven levels of chapter 0.
            for (int i = 0; i < GameScreen.levelUnlocked.length; i++) {
                GameScreen.levelUnlocked[i] = SpawnTable.unlocked[0][i];
            }
            GameScreen.openMenu();
        } else if (inRect(x, y, MENU_BUTTONS[1])) {
            helpSeen1 = true;
            GameScreen.startTransition(1, 5);
        } else if (inRect(x, y, MENU_BUTTONS[2])) {
            MusicManager.musicEnabled = !MusicManager.musicEnabled;
            if (MusicManager.musicEnabled) {
                MusicManager.resumeMusic();
            } else {
                MusicManager.pauseAll();
            }
        } else if (inRect(x, y, MENU_BUTTONS[3])) {
            final Activity host = JoyYiCaiLibActivity.hostActivity;
            // Also false when no host is set; the exit dialog is shown on the Android UI thread.
            if (host instanceof JoyYiCaiLibActivity) {
                host.runOnUiThread(new Runnable() {
                    public void run() {
                        ((JoyYiCaiLibActivity) host).showExit();
                    }
                });
            }
        }
    }

    // ---------------------------------------------------------------- mission results (state 4)

    private static int resultsWait = 0;

    private static void startResults() {
        waitingInput = false;
        resultsWait = 0;
        MusicManager.stopIntro();
        MusicManager.stopSub();
        resultKills = killCount;
        // Kept at least 1.
        resultEnemies = enemiesSpawned > 0 ? enemiesSpawned : 1;
        resultCoins = GameScreen.coinGain;
        resultPoints = monsterPoints + pathMoverPoints;
        missionDone[0] = !missionFailed;
        missionDone[1] = !missionFailed && Player.lives == Player.maxLives;
        // With no enemy spawned this mission counts as done.
        missionDone[2] = !missionFailed && resultKills >= enemiesSpawned;
        missionDone[3] = !missionFailed && damageTaken == 0;
        GameScreen.startEnding();
    }

    private static void updateResults() {
        // Phases 4, 6 and 8 only show their numbers; each is held for a short while.
        int phase = GameScreen.endingPhase;
        // Each of these phases waits 16 ticks, 640 ms, before the next.
        if ((phase == 4 || phase == 6 || phase == 8) && ++resultsWait > 15) {
            resultsWait = 0;
            GameScreen.endingPhase = phase + 1;
        }
    }

    /** A tap or key once the results are all shown: scene 21 after a win, 22 after a loss. */
    static void finishResults() {
        GameScreen.stopEnding();
        waitingInput = false;
        // Only the seven story levels 0 to 6 have cards; a failed run marks none.
        if (!missionFailed && levelId >= 0 && levelId < cardDone.length) {
            for (int i = 0; i < missionDone.length; i++) {
                // Or-ed in, so a later run never clears a mission already done.
                cardDone[levelId][i] |= missionDone[i];
            }
        }
        leaveStage();
        // The scene is set after entering state 11.
        changeState((byte) 11);
        GameScreen.setScene(missionFailed ? 22 : 21);
    }

    // ================================================================ level play (state 3)

    /** The y at which an enemy costs a life. */
    public static final int GOAL_Y = 760;
    /** Ticks between two enemies. */
    public static final int SPAWN_TICKS = 50;
    /** Coins an enemy leaves. */
    public static final int ENEMY_COINS = 10;
    static final short[] PAUSE_BUTTON = {470, 10, 60, 60};
    static final short[] SHOP_BUTTON = {470, 80, 60, 60};
    static final short[] BOMB_A_BUTTON = {10, 870, 80, 80};
    static final short[] BOMB_B_BUTTON = {450, 870, 80, 80};
    private static final short[] BOMB_A_COUNT = {60, 872, 28, 24};
    private static final short[] BOMB_B_COUNT = {500, 872, 28, 24};

    static RouteGuide guide;
    static int enemiesSpawned = 0;
    private static int spawnTimer = 0;
    private static int bannerTimer = 0;
    private static int strokeLength = -1;
    private static boolean strokeDone = false;

    /**
     * Starts a level. Scene 1 lists the first seven levels of chapter 0 by slot; the other
     * screens set chapterIndex and levelIndex themselves and pass 0. The level's scene layer
     * is number chapter * 12 + level, the same as levelId.
     */
    public static void startStage(byte slot) {
        if (GameScreen.currentScene == 1) {
            GameScreen.chapterIndex = 0;
            GameScreen.levelIndex = slot;
        }
        // Chapter 1 level 3 gives 15. The byte cast holds while the id stays below 128.
        byte id = (byte) (GameScreen.chapterIndex * 12 + GameScreen.levelIndex);
        // The trial covers the first page of levels; every later level needs the full version.
        if (id > 1 && !GameScreen.skipAllowed) {
            // Refused from the level complete screen, its Replay and stars stay on the level played.
            if (GameScreen.currentScene == 21) {
                // The reverse of the id: levelId 15 gives chapter 1, level 3.
                GameScreen.chapterIndex = levelId / 12;
                GameScreen.levelIndex = levelId % 12;
            }
            MainScreen.reset();
            return;
        }
        if (currentStage != null) {
            leaveStage();
        }
        levelId = id;
        GameScreen.coinGain = 0;
        killCount = 0;
        maxKillsPerFrame = 0;
        resultKills = resultCoins = resultPoints = actorDeaths = monsterPoints = pathMoverPoints = 0;
        damageTaken = 0;
        enemiesSpawned = 0;
        spawnTimer = 0;
        missionFlag = false;
        missionCounter = 0;
        missionFailed = false;
        inputLocked = false;
        pauseMenuOpen = false;
        waitingInput = false;
        bigSkillActive = false;
        skillEffect = null;
        strokeLength = -1;
        strokeDone = false;
        Enemy.paused = false;
        Enemy.fireHeld = false;
        Enemy.hitPlayer = false;
        Player.powerUp = false;
        // Ends any power-up carried over from the last level.
        Player.cooldowns[6] = 0;
        for (int i = 0; i < gameObjects.length; i++) {
            gameObjects[i] = null;
        }
        clearEffects(0, 499);
        for (int i = 0; i < screenEffects.length; i++) {
            screenEffects[i] = null;
        }
        scrollX = 0;
        scrollY = 0;
        scrollSpeed = 0;
        // The view must match scroll 0 before the stage is loaded.
        updateView();

        // The ship must exist before SceneLayer.init, which places it from the player row.
        playerShip = null;
        Player ship = new Player();
        short[] data = new short[15];
        // Field 6 names the ship's sprite chunk, loaded during loading step 65.
        data[6] = preloadIds[startCharType];
        ship.initFrom(data);
        ship.pet = new FollowerSprite(ship);
        playerShip = ship;
        hero = ship;

        currentStage = SceneLayer.load(levelId);
        currentStage.index = (byte) (GameScreen.chapterIndex % 2);
        currentStage.body = new LayerData();
        short[][] records = currentStage.frames;
        currentStage.init();
        createLevelActors(records);
        loader.reset(records);
        // The pet starts where init placed the ship.
        ship.pet.x = ship.x;
        ship.pet.y = ship.y;

        // An owned wingman flies with the ship; its hits count against the enemies.
        for (int i = 0; i < 3; i++) {
            if (GameScreen.ownedUpgrades[i]) {
                GameScreen.setHeroPet(i);
                break;
            }
        }
        skillUnits = new Actor[]{ship.pet};
        wingmenActive = ship.hasPet;

        guide = new RouteGuide();
        Enemy.goalX = GOAL_Y;
        updateView();
        MusicManager.playLevelMusic(GameScreen.chapterIndex + 1);
        GameScreen.setScene(20);
        bannerTimer = 40;
        // Entered last: pauseMenuOpen is already false, so no music is resumed on entry.
        changeState((byte) 3);
    }

    /**
     * Loads the chunks of the level's records and creates the actors whose record has the create
     * flag; the others wait for the loader. The first item record (group 109) is kept as the
     * template for drops.
     */
    private static void createLevelActors(short[][] records) {
        for (int i = 0; i < records.length; i++) {
            short[] r = records[i];
            // Record i owns actor slot i, so actors must be at least as long as the level's
            // records. Short records, filled slots and groups with flag 2 or 8 are skipped.
            if (r.length < 15 || actors[i] != null || MapData.hasFlag(r[0], 2) || MapData.hasFlag(r[0], 8)) {
                continue;
            }
            // every sprite the level's records name, the ones the loader brings in later too
            MapData.loadChunk(r[6]);
            // Only the first group 109 record becomes the template, whether or not its actor is
            // created now.
            if (r[0] == 109 && currentStage.owner == null) {
                Actor template = createActorByType(r[0]);
                template.initFrom(r);
                currentStage.owner = template;
            }
            // Bit 2 of field 2 is the create flag.
            if ((r[2] & 2) == 2) {
                Actor a = createActorByType(r[0]);
                a.initFrom(r);
                actors[i] = a;
            }
        }
    }

    /** Leaves the level so that the next one starts clean. */
    static void leaveStage() {
        if (currentStage != null) {
            currentStage.release();
            currentStage = null;
        }
        MusicManager.stopIntro();
        MusicManager.stopSub();
        AmbientEffects.disable((byte) 0);
        AmbientEffects.disable((byte) 1);
        clearEffects(0, 499);
        for (int i = 0; i < gameObjects.length; i++) {
            gameObjects[i] = null;
        }
        skillEffect = null;
        bigSkillActive = false;
        RouteGuide.active = false;
        RouteGuide.hitBox = null;
        guide = null;
        Enemy.paused = false;
        pauseMenuOpen = false;
        tutorialActive = false;
    }

    /** The view follows the scroll: {left, top, right, bottom} in world coordinates. */
    static void updateView() {
        viewBounds[0] = scrollX;
        viewBounds[1] = scrollY;
        viewBounds[2] = scrollX + 540;
        viewBounds[3] = scrollY + 960;
        viewBoundsWide[0] = scrollX - 270;
        viewBoundsWide[1] = scrollY - 480;
        viewBoundsWide[2] = scrollX + 810;
        viewBoundsWide[3] = scrollY + 1440;
    }

    private static void updateLevel() {
        if (bannerTimer > 0) {
            --bannerTimer;
        }
        tutorialActive = GameScreen.animActive;
        if (strokeDone) {
            strokeDone = false;
            RouteGuide.lastPointIndex = strokeLength;
            RouteGuide.active = true;
            RouteGuide.pointIndex = -1;
            RouteGuide.finished = false;
            RouteGuide.showPath = false;
            strokeLength = -1;
        }
        if (!tutorialActive) {
            scrollY += scrollSpeed;
        }
        updateView();
        loader.update();

        // the scrolling stage's actors
        int count = 0;
        // Grown to the length of actors and never shrunk; only the first sortedCount entries are
        // valid.
        if (sortedIds.length < actors.length) {
            sortedIds = new int[actors.length];
        }
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            // The player's ship shares the actors array but is updated on its own below.
            if (a == null || a == playerShip) {
                continue;
            }
            a.tryFinish();
            if (a.animState != null) {
                a.advanceAnim();
            }
            a.tickCooldown();
            // An actor is dropped once it has played out: a death, or an item's pick-up (which
            // would otherwise be picked up again on the next tick).
            if (a.hasFlag(Actor.FLAG_TRIGGERED)) {
                actors[i] = null;
                continue;
            }
            // kept in y order, for drawing and for the shots' hit tests
            int j = count++;
            // An insertion sort into sortedIds by y. The strict > keeps actors of equal y in slot
            // order, so their draw order does not flicker.
            while (j > 0 && actors[sortedIds[j - 1]].y > a.y) {
                sortedIds[j] = sortedIds[j - 1];
                --j;
            }
            sortedIds[j] = i;
        }
        sortedCount = count;

        // the player's ship
        Player ship = playerShip;
        ship.tryFinish();
        if (ship.state == 1) {
            ship.tickAction();
        } else {
            ship.performAction();
        }
        ship.move();
        ship.advanceAnim();
        ship.tickCooldown();
        if (ship.hasPet) {
            ship.pet.updateFollow();
        }
        if (ship.shield > 0) {
            --ship.shield;
        }
        // cooldowns[6] times the power-up; it ends when the count reaches 0.
        if (Player.cooldowns[6] > 0 && --Player.cooldowns[6] == 0) {
            Player.powerUp = false;
        }
        // When its timer runs out, the bonus item is released and the ship's weapon taken away.
        if (Player.bonusTimer > 0 && --Player.bonusTimer == 0 && Player.bonusItem != null) {
            Player.bonusItem.release();
            Player.bonusItem = null;
            ship.hasWeapon = false;
        }
        wingmenActive = ship.hasPet;

        // shots and effects
        for (int i = 0; i < particles.length; i++) {
            Sprite p = particles[i];
            if (p == null) {
                continue;
            }
            if (!p.hasFlag(16) && p.isReady()) {
                p.release();
            } else {
                p.update();
            }
        }

        // the five-column enemies, their coins and hit marks
        if (!missionFlag && ++spawnTimer >= SPAWN_TICKS) {
            spawnTimer = 0;
            int free = freeObjectSlot();
            if (free >= 0) {
                // The range of types widens by one per level and is capped at 15.
                int type = DrawHelper.randomShort(1, Math.min(15, 1 + levelId));
                gameObjects[free] = new Enemy(type, DrawHelper.randomShort(1, 5));
                ++enemiesSpawned;
            }
        }
        int kills = 0;
        for (int i = 0; i < gameObjects.length; i++) {
            Actor a = gameObjects[i];
            if (a == null) {
                continue;
            }
            a.tryFinish();
            a.advanceAnim();
            if (a instanceof Enemy) {
                Enemy e = (Enemy) a;
                // A dead enemy is dropped; a destroyed one is replaced in its own slot by a coin,
                // so a kill never needs a free slot.
                if (e.dead) {
                    gameObjects[i] = null;
                } else if (!e.visible) {
                    // destroyed: it leaves a coin that flies to the base
                    ++kills;
                    ++killCount;
                    gameObjects[i] = new Projectile(e.x, e.y, ENEMY_COINS, 1);
                }
            } else if (!a.visible) {
                gameObjects[i] = null;
            }
        }
        if (kills > maxKillsPerFrame) {
            maxKillsPerFrame = kills;
        }
        if (skillEffect != null) {
            TransparentOverlay overlay = skillEffect;
            overlay.tryFinish();
            overlay.advanceAnim();
        }
        guide.update();
        guide.saveState();

        for (int i = 0; i < screenEffects.length; i++) {
            // Field 2 counts the ticks left; the effect ends when it reaches 0.
            if (screenEffects[i] != null && --screenEffects[i][2] <= 0) {
                screenEffects[i] = null;
            }
        }

        // won: the ship leaves once the clear has been counted down
        if (missionFlag && missionCounter > 0 && --missionCounter == 0) {
            inputLocked = true;
        }
        // lost: the revive prompt; a cleared level is not lost
        if (Player.gameOver && gameState == 3 && !missionFlag) {
            // A stale purchase answer is cleared so the prompt starts from a fresh one.
            Billing.sms_value = Billing.INITIAL;
            changeState((byte) 11);
            GameScreen.setScene(16);
        }
    }

    /**
     * The first empty of the 40 slots, or -1 when all are in use.
     */
    private static int freeObjectSlot() {
        for (int i = 0; i < gameObjects.length; i++) {
            if (gameObjects[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Scene 16: the revive purchase goes on with the level when paid, else the run is lost. */
    private static void updateRevivePrompt() {
        // Only the revive purchase's answer is read here.
        if (Billing.curBillingID != Billing.billing_DIE) {
            return;
        }
        byte result = Billing.getResult();
        // gainGoods clears gameOver after the answer is set, on the UI thread
        if (result == Billing.SUCCEED && !Player.gameOver) {
            Billing.sms_value = Billing.INITIAL;
            changeState((byte) 3);
        } else if (result == Billing.FAIL) {
            Billing.sms_value = Billing.INITIAL;
            missionFailed = true;
            changeState((byte) 4);
        }
    }

    /** The ship's death animation has finished: the run is lost. */
    public static void stopGame() {
        missionFailed = true;
        changeState((byte) 4);
    }

    /**
     * A boss has died: the level is cleared. missionFlag stops the spawner, and the level tick
     * counts missionCounter down to the ship leaving; the enemies still falling cost no life.
     */
    public static void initTiming() {
        // No enemy ever reaches this y. startStage sets goalX back to GOAL_Y, so the next level
        // counts lives again.
        Enemy.goalX = Integer.MAX_VALUE;
    }

    private static void paintLevel(Graphics g) {
        int sx = scrollX;
        int sy = scrollY;
        // shakes move the actors and shots by a random offset
        for (int i = 0; i < screenEffects.length; i++) {
            int[] fx = screenEffects[i];
            if (fx != null && fx[0] != 1 && fx[1] > 0) {
                // Shakes shift scrollX and scrollY for the stage, actors and shots only; the real
                // values saved in sx and sy are put back below. Several shakes add up, and a white
                // flash (type 1) never shakes.
                scrollX += DrawHelper.randomShort(-fx[1], fx[1]);
                scrollY += DrawHelper.randomShort(-fx[1], fx[1]);
            }
        }
        currentStage.draw(g);
        AmbientEffects.render(g);
        for (int i = 0; i < sortedCount; i++) {
            Actor a = actors[sortedIds[i]];
            if (a != null && a.animState != null) {
                a.drawAt(g, a.x - scrollX, a.y - scrollY);
            }
        }
        playerShip.drawAt(g, playerShip.x - scrollX, playerShip.y - scrollY);
        for (int i = 0; i < particles.length; i++) {
            if (particles[i] != null) {
                particles[i].paint(g);
            }
        }
        // Restored before the coins, HUD and overlays are drawn, so those stay still, and before
        // the next tick reads the scroll. paint holds the lock, so update never sees the shaken
        // values.
        scrollX = sx;
        scrollY = sy;
        for (int i = 0; i < gameObjects.length; i++) {
            if (gameObjects[i] != null) {
                gameObjects[i].draw(g);
            }
        }
        if (skillEffect != null) {
            skillEffect.drawAt(g, 270, 150);
        }
        guide.draw(g);
        Player.drawHud(g);

        // the HUD: hp bar in its frame, a ship per life, pause and the two bombs
        GameScreen.drawOverlayPanel(g);
        g.drawImage(GameScreen.fedImage, 10, 10, 0);
        g.setClip(10, 10, GameScreen.hpBarWidth, GameScreen.hpIconHeight);
        g.drawImage(GameScreen.hpImage, 10, 10, 0);
        g.setClip(0, 0, 540, 960);
        for (int i = 0; i < Player.lives; i++) {
            g.drawImage(GameScreen.pcImage, 10 + i * (GameScreen.pcIconWidth + 4), 20 + GameScreen.hpIconHeight, 0);
        }
        AnimationRenderer.drawImageAt(g, GameScreen.bitImages[0], PAUSE_BUTTON);
        g.setColor(0x3050A0);
        g.fillRect(SHOP_BUTTON[0], SHOP_BUTTON[1], SHOP_BUTTON[2], SHOP_BUTTON[3]);
        g.setColor(0xFFFFFF);
        DrawHelper.drawTextAligned(g, "\u5546\u5e97", SHOP_BUTTON, Graphics.HCENTER | Graphics.VCENTER);
        AnimationRenderer.drawImageAt(g, GameScreen.bitImages[1], BOMB_A_BUTTON);
        AnimationRenderer.drawImageAt(g, GameScreen.bitImages[2], BOMB_B_BUTTON);
        DrawHelper.drawDigitsInRect(g, String.valueOf(skillCountA), BOMB_A_COUNT, 3, (byte) 0);
        DrawHelper.drawDigitsInRect(g, String.valueOf(skillCountB), BOMB_B_COUNT, 3, (byte) 0);
        if (wingmenActive) {
            g.drawImage(GameScreen.bitImages[3], 100, 890, 0);
        }
        if (bigSkillActive) {
            g.drawImage(GameScreen.bitImages[4], 370, 890, 0);
        }
        if (GameScreen.animActive) {
            GameScreen.drawIntroText(g);
        }
        if (bannerTimer > 0) {
            GameScreen.drawStageLabel(g);
        }
        for (int i = 0; i < screenEffects.length; i++) {
            int[] fx = screenEffects[i];
            if (fx != null && (fx[0] == 1 || fx[0] == 6)) {
                // The flash fades as its ticks count down: 8 ticks left gives alpha 192; 11 or
                // more give the full 255.
                int alpha = Math.min(255, fx[2] * 24);
                DrawHelper.fillTiledShade(g, 0, 0, 540, 960, alpha << 24 | (fx[0] == 1 ? 0xFFFFFF : 0xFF0000));
            }
        }
    }

    private static void levelPress(int x, int y) {
        // No taps while the ship leaves after a clear or once the run is lost.
        if (inputLocked || Player.gameOver) {
            return;
        }
        if (inRect(x, y, PAUSE_BUTTON)) {
            openPause();
        } else if (inRect(x, y, SHOP_BUTTON)) {
            // The shop in its in-level mode 1, whose Back returns to the level.
            GameScreen.sceneMode = 1;
            waitInScene(18);
        } else if (inRect(x, y, BOMB_A_BUTTON)) {
            // Void Break: every enemy in a straight line ahead of the ship is destroyed.
            if (skillCountA > 0) {
                --skillCountA;
                // gameObjects hold screen coordinates, so the ship's x is turned into one before
                // the comparison. A distance under 60 marks a band just under 120 px wide.
                int lineX = playerShip.x - scrollX;
                for (int i = 0; i < gameObjects.length; i++) {
                    Actor e = gameObjects[i];
                    if (e instanceof Enemy && e.visible && Math.abs(e.x - lineX) < 60) {
                        // Hidden but still in its slot: the next level tick counts it as a kill
                        // and turns it into a coin.
                        e.visible = false;
                        // The mark needs its own slot and is skipped when none is free.
                        int free = freeObjectSlot();
                        if (free >= 0) {
                            // the hit mark where it was
                            Pickup mark = new Pickup();
                            mark.setPosition(e.x, e.y);
                            gameObjects[free] = mark;
                        }
                    }
                }
                // An 8-tick white flash with no shake.
                addScreenEffect(new int[]{1, 0, 8, 0});
            }
        } else if (inRect(x, y, BOMB_B_BUTTON)) {
            // Tearing Lightning: the full-screen overlay, which stops every enemy when it ends.
            if (skillCountB > 0 && skillEffect == null) {
                --skillCountB;
                skillEffect = new TransparentOverlay();
                bigSkillActive = true;
            }
        } else if (!RouteGuide.active && !strokeDone) {
            // a new stroke for the guide
            strokeLength = 0;
            RouteGuide.points[0][0] = x;
            RouteGuide.points[0][1] = y;
            RouteGuide.lastPointIndex = 0;
            RouteGuide.showPath = true;
        }
    }

    /** The pause menu: scene 5 with its entries (resume, armour, sound, panel 7, main menu). */
    private static void openPause() {
        waitInScene(5);
        // Scene 5 opens on its sound panel; this closes it so that the entries answer.
        GameScreen.startTransition(3, 6);
    }

    /** The level waits, as in the pause menu, while the scene is open over it. */
    private static void waitInScene(int scene) {
        // Set so that changeState(3) resumes the music on return.
        pauseMenuOpen = true;
        MusicManager.pauseAll();
        changeState((byte) 11);
        GameScreen.setScene(scene);
    }

    private static void levelDrag(int x, int y) {
        // Points beyond the end of RouteGuide.points are dropped; the stroke keeps its first ones.
        if (strokeLength >= 0 && strokeLength < RouteGuide.points.length - 1) {
            ++strokeLength;
            RouteGuide.points[strokeLength][0] = x;
            RouteGuide.points[strokeLength][1] = y;
            RouteGuide.lastPointIndex = strokeLength;
        }
    }

    /** The stroke is handed to the guide on the next tick. */
    private static void levelRelease() {
        // A stroke of only its starting point is thrown away.
        if (strokeLength > 0) {
            strokeDone = true;
        } else {
            strokeLength = -1;
            RouteGuide.showPath = false;
        }
    }

    /** Builds the Actor class for a level record's group: cell type 2 is a path-moving boss part. */
    public static Actor createActorByType(short group) {
        switch (group) {
            case 100:
            case 104:
                return new Trigger();
            case 109:
                return new ItemSprite();
            default:
                // Every other group takes its class from its cell type.
                return MapData.cellType[group] == 2 ? new PathMover() : new Monster();
        }
    }

    /** A copy of the template in the first spare actor slot, or null when none is free. */
    public static Actor createActor(Actor template, short x, short y) {
        // Slots below createdCount are never handed out here.
        for (int i = createdCount; i < actors.length; i++) {
            if (actors[i] == null) {
                Actor a = Actor.spawnAt(template, x, y);
                actors[i] = a;
                return a;
            }
        }
        return null;
    }

    /**
     * Registers a shot or effect: shots hitting enemies (limit 499) take slots 300 to 499, the
     * others 0 to 299. Returns the slot, or -1 when they are full.
     */
    public static int addEffect(Sprite s, int limit) {
        // Limit 499 searches 300 to 499, limit 299 searches 0 to 299; a lower limit narrows the
        // search from 0. The limit itself is included.
        for (int i = limit > 299 ? 300 : 0; i <= limit; i++) {
            if (particles[i] == null) {
                particles[i] = s;
                return i;
            }
        }
        return -1;
    }

    public static void removeEffect(short slot) {
        // A failed addEffect returns -1; that slot is ignored.
        if (slot >= 0) {
            particles[slot] = null;
        }
    }

    /** Clears the shots that hit the player (a boss has died). */
    public static void clearEffectsLow() {
        clearEffects(0, 299);
    }

    /** Clears the shots that hit enemies (before the store's preview battle). */
    public static void clearEffectsHigh() {
        clearEffects(300, 499);
    }

    private static void clearEffects(int from, int to) {
        for (int i = from; i <= to; i++) {
            if (particles[i] != null) {
                particles[i].release();
                particles[i] = null;
            }
        }
    }

    /**
     * Queues a screen effect {type, strength, ticks}: 1 a white flash, 6 a red flash with a
     * shake (the player is hit), 0 and 2 a shake (boss explosion, heavy action).
     */
    public static void addScreenEffect(int[] fx) {
        // Missing strength becomes 0, and missing or non-positive ticks become 1, so an effect
        // lasts at least one tick. Only the first three values are copied, so {1, 0, 8, 0} is
        // stored as {1, 0, 8}, and the caller's array is not kept.
        int[] copy = new int[]{fx[0], fx.length > 1 ? fx[1] : 0, fx.length > 2 && fx[2] > 0 ? fx[2] : 1};
        for (int i = 0; i < screenEffects.length; i++) {
            if (screenEffects[i] == null) {
                screenEffects[i] = copy;
                return;
            }
        }
        // With all four slots in use, the newest effect replaces slot 0.
        screenEffects[0] = copy;
    }
}

/*
 * Runs the menu-style screens around the battles: the level-card pages, the options menu with its
 * sound and vibration panels, the armour screen, the upgrade-preview screen, the revive prompt,
 * the chapter and level picker, the shop, the stage banner and the two result screens. Input
 * arrives through handleTap, handleDrag and handleRelease. These only change shared static fields
 * or queue a button action. drawCurrentScene then paints the current scene every frame and, five
 * frames after a press, runs the queued action. Scene changes go through startTransition and
 * drawFadeOverlay, which call setScene when the screen is fully dark. setScene first frees the
 * images of the scene being left and then loads those of the scene being entered, so the draw
 * branch of a scene may only run after setScene has entered that scene. Coins, levels, stars and
 * unlock flags are kept in fields of GameCanvas, SpawnTable and Player that the battle code also
 * uses.
 */
package com.a.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.core.GamePaths;
import com.game.sound.MusicManager;
import com.game.sound.SoundIds;
import yc.game.WildernessSurvivalTrip.Billing;

/**
 * Every member is static, so all screens share one set of state for the whole run. currentScene
 * picks the branch taken in setScene, handleTap and drawCurrentScene, and not every scene id has a
 * branch in all three methods.
 */
public final class GameScreen {
    private static short[] tmpRect = new short[4];
    private static int frameCounter;
    /**
     * Two-byte scratch buffers that clearTapBuffers zeroes together.
     */
    private static byte[] tapBufferA = new byte[2];
    private static byte[] tapBufferB = new byte[2];
    /**
     * hpImage, fedImage, bitImages and pcImage are filled lazily by loadResources. The matching
     * width and height fields cache their sizes for the HUD.
     */
    public static Image hpImage = null;
    public static Image fedImage = null;
    public static Image fallbackImage = null;
    public static Image[] bitImages = null;
    public static Image pcImage = null;
    private static short headerX;
    private static short headerY;
    public static byte stateByte;
    public static byte difficultyByte = 0;
    public static byte inputState = 0;
    /**
     * Scene id read by every dispatching method. It is changed only through setScene, which also
     * records the old value in previousScene.
     */
    public static int currentScene = 0;
    public static int unusedInt = 0;
    /**
     * Scene that was current before the last setScene call. Entering scenes 21 and 22 compares it
     * with the shop's id 18, so that a return from the shop does not pay the level reward twice.
     */
    public static int previousScene = 0;
    /**
     * A button press is not acted on at once. The press sets actionPending, the action number and
     * the group and part of the pressed button, and drawCurrentScene draws that part for five
     * frames before it runs the action. Only one action can wait at a time, so most buttons check
     * actionPending before queueing.
     */
    private static boolean actionPending = false;
    private static int pendingActionId = -1;
    private static int actionDelay = 0;
    public static short actionSpriteId = 0;
    public static short actionFrameId = 0;
    public static int tickCount = 0;
    public static int quotaLimit = 500;
    public static int rewardCount = 0;
    /**
     * True between a press inside a scrollable band (chapter strip or shop list) and the next
     * release or tap. handleDrag ignores movement while it is false.
     */
    public static boolean dragging;
    /**
     * Start point of the current drag. dragDeltaX is the horizontal distance moved from it, and
     * drawCurrentScene adds that distance to the x of every chapter panel in scene 17.
     */
    private static int dragStartX;
    private static int dragStartY;
    private static int dragDeltaX;
    /**
     * Set on release in scene 17. Each frame then moves dragDeltaX 10 px back towards 0 until the
     * strip rests.
     */
    private static boolean snapping;
    /**
     * In scene 17 these hold the bounds of group 17's parts 4, 5 and 6: the centre chapter panel
     * and its two neighbours. The shop reuses stageRectA for the bounds of its scrolling list
     * (group 18, part 12), so each scene sets it again when entered.
     */
    private static short[] stageRectA;
    private static short[] stageRectB;
    private static short[] stageRectC;
    /**
     * Column of the unlocked level tile under the finger at press time, highlighted while
     * dragging. A drag of more than 10 px sets it to -1 so no tile stays highlighted.
     */
    private static int hoverCol;
    private static Image stageBg;
    private static Image stageGroundTop;
    private static Image stageGroundMid;
    private static Image stageGroundBottom;
    private static Image stageCursor;
    private static Image[] stageImages;
    private static Image lockImage;
    private static Image selectImage;
    private static Image groundTop;
    private static Image groundMid;
    private static Image groundBottom;
    /**
     * The vertical scroll of the shop list stays between shopMinScroll and shopScrollMax (0). The
     * minimum is the list height minus the rows' total height. Example: a 600 px list with 5 rows
     * 205 px apart gives 600 - 1025 = -425.
     */
    private static int shopMinScroll = 0;
    private static int shopScrollY;
    private static int shopScrollMax;
    /**
     * Distance between shop rows. loadShopImages replaces the starting 200 with 205 before any row
     * is drawn or hit-tested.
     */
    private static int shopRowSpacing = 200;
    /**
     * Rows per shop tab. Tabs 0 and 1 must match the row lengths of upgradeLevels,
     * upgradeMaxLevels and shopPrices (5 and 4), and tab 2 must match itemPrices (8 entries).
     */
    private static int[] shopItemCounts = new int[]{5, 4, 8};
    /**
     * Shop row that was just tapped. The row shows its pressed card until blinkCounter passes 5,
     * then both fields go back to -1.
     */
    private static int shopSelectedCat;
    private static int shopSelectedItem;
    private static Image starFull;
    private static Image starEmpty;
    private static Image shopCardA;
    private static Image shopCardB;
    private static Image shopCardC;
    private static Image shopCardCSelected;
    private static Image shopMaxImage;
    private static Image shopCoinIcon;
    private static Image shopItemBgSmall;
    private static Image shopKnob;
    /**
     * Row artwork, indexed [0 or 1][row]: index 0 is drawn at the row's left edge, index 1 next to
     * it.
     */
    private static Image[][] shopItemArtB;
    private static Image[][] shopItemArtA;
    private static Image[][] shopItemArtC;
    private static Image[][] upgradeIcons;
    private static Image goldIconA;
    private static Image goldIconB;
    private static Image extraImage;
    private static Image shopCardBg;
    private static short[] shopRect;
    private static Image[] starsOnImages;
    private static Image[] starsOffImages;
    /**
     * Timing of the star reveal on the level-result screen. starShownCount starts at -1, and
     * animTick counts the frames since it last changed.
     */
    private static int animTick;
    private static int starShownCount;
    /**
     * Coins won in the last level. Entering scene 21 adds it to the score unchanged, while
     * entering scene 22 first multiplies it by the damage multiplier.
     */
    public static int coinGain;
    private static boolean introDone;
    /**
     * Says where the shop was opened from, which picks the action its back button queues: 0 leads
     * to the level picker, 1 back through game state 3, 2 to result scene 22 and 3 to result scene
     * 21. Mode 1 also enables the shop's refill item and hides its start button.
     */
    public static int sceneMode;
    /**
     * Figures of the level-result screen, computed once when scene 21 is entered and then only
     * drawn.
     */
    private static int starsEarned;
    private static int bonusScore;
    private static int totalBonus;
    /**
     * Bought level of each shop upgrade, one row for tab 0 and one for tab 1. A level also indexes
     * the price array of its item, so it must stay below the matching upgradeMaxLevels entry while
     * a price is looked up.
     */
    public static int[][] upgradeLevels = new int[][]{new int[5], new int[4]};
    private static int[] levelCounters = new int[5];
    /**
     * Pixel width of the HP bar, filled by updateHpBar.
     */
    public static short hpBarWidth;
    /**
     * Preview fighter shown on the upgrade screen. startBattle creates it once and later calls
     * only change its pet frame.
     */
    public static Player player;
    /**
     * Frame counter of the pressed-card highlight. One counter serves all shop tabs, because only
     * one row can be marked at a time.
     */
    private static int blinkCounter;
    /**
     * Chapter centred in the picker, from 0 to 4. Each chapter has 12 levels in the SpawnTable
     * arrays.
     */
    public static int chapterIndex;
    /**
     * Level chosen inside chapterIndex, from 0 to 11. -1 means none is chosen, which keeps the
     * picker's start button inactive.
     */
    public static int levelIndex;
    /**
     * x offset of the stage banner. It starts at 300 when scene 20 is entered and slides left 10
     * px a frame until it stops at 234.
     */
    public static int slideX;
    private static Image numDotImage;
    /**
     * Shop tab on show: 0 and 1 are the upgrade tabs, 2 is the item tab.
     */
    private static int shopTab;
    public static Image bgImage;
    /**
     * Highest level of each shop upgrade, with the same shape as upgradeLevels. It also sets how
     * many star slots a row draws.
     */
    public static final int[][] upgradeMaxLevels = new int[][]{new int[]{1, 5, 3, 3, 1}, new int[]{7, 5, 5, 5}};
    /**
     * Price of the next level, looked up as [tab][item][current level], so each innermost array
     * holds one price per level below the cap. Example: tab 1, item 0 at level 3 costs 1000.
     */
    private static final int[][][] shopPrices = new int[][][]{new int[][]{new int[]{8}, new int[]{6, 6, 6, 6, 6}, new int[]{500, 1000, 2000}, new int[]{500, 1000, 2000}, new int[]{10}}, new int[][]{new int[]{200, 400, 800, 1000, 2000, 3000, 4000}, new int[]{200, 400, 800, 1000, 2000}, new int[]{200, 400, 800, 1000, 2000}, new int[]{200, 400, 800, 1000, 2000}}};
    /**
     * Tab 2 item prices, each read as itemPrices[i][0]. Entry 3 holds 0, and the shop draws that
     * row's price from fixed digits instead of from this table.
     */
    private static final int[][] itemPrices = new int[][]{new int[]{1000}, new int[]{1000}, new int[]{1000}, new int[1], new int[]{2}, new int[]{12}, new int[]{15}, new int[]{20}};
    /**
     * Two-byte frame state for the small digit animations beside the result figures.
     * MapData.chunks[29].advanceFrame updates them each frame.
     */
    private static byte[] bonusScoreDigits = new byte[2];
    private static byte[] bonusKillDigits = new byte[2];
    private static byte[] bonusComboDigits = new byte[2];
    private static byte[] bonusTotalDigits = new byte[2];
    private static boolean paused;
    /**
     * Where the preview fighter is drawn on the upgrade screen: targetLow is its x and targetHigh
     * its y. cameraPos is the eased y of its pet.
     */
    public static short targetLow = 180;
    public static short targetHigh = 720;
    public static short cameraPos = 0;
    public static short cameraMin = 180;
    /**
     * y at which the preview fighter stops rising. drawBattleFrame takes 20 from targetHigh each
     * frame while it is above this value, so from 700 it ends at 440.
     */
    public static short cameraLimit = 450;
    public static int hpIconHeight;
    public static int hpIconWidth;
    /**
     * Scroll offsets of text that does not fit its box, one slot per box drawn in a frame.
     * scrollIndex picks the slot. It is only ever raised here, never lowered.
     */
    private static short[] scrollOffsets;
    static byte scrollIndex;
    /**
     * Set when the result screen of the last level of chapter 4 is entered. There is then no next
     * level, so the result screen's next button leaves instead.
     */
    private static boolean finalStageReached;
    public static int fedIconHeight;
    public static int fedIconWidth;
    public static int pcIconHeight;
    public static int pcIconWidth;
    /**
     * Level-card index handed to GameCanvas.startStage when a fade of type 2 reaches full dark.
     */
    public static byte selectedLevelSlot;
    /**
     * Unlock state of the seven level cards. Only card 0 is open at start.
     */
    public static boolean[] levelUnlocked;
    /**
     * Picture names of the level cards. A locked card loads the same name with an "n" in front,
     * for example "nsc3".
     */
    private static String[] levelSceneIds;
    public static Image leftPreview;
    public static Image rightPreview;
    /**
     * Page of level cards on show, two cards per page. The seven cards fill pages 0 to 3, and page
     * 3 has only a left card.
     */
    public static int pageIndex;
    /**
     * Page arrow to flash: 0 none, 1 next, 2 previous. It is drawn as part 28 + swipeDirection,
     * which is the arrow's own part, 29 or 30.
     */
    public static int swipeDirection;
    /**
     * Part id of the card just tapped (8 or 20), drawn pressed until GameCanvas.flashTimer runs
     * out. 0 means nothing to flash.
     */
    public static int tapFeedbackId;
    /**
     * Makes the scene-1 draw show part 32 pressed for exactly one frame, then it clears itself.
     */
    public static boolean needRedraw;
    public static boolean skipAllowed;
    public static boolean hintShown;
    /**
     * With skipAllowed false, levelLockedFlag makes a tap on the left level card call
     * MainScreen.reset instead of opening the card.
     */
    public static boolean levelLockedFlag;
    /**
     * One text per level card, drawn under its picture, so there must be as many as levelUnlocked
     * has entries.
     */
    public static String[] storyTexts;
    /**
     * Part ids of a card's badges, one per entry of GameCanvas.cardDone. Badge index 1 is never
     * drawn, so its id is never used.
     */
    public static short[] upgradeIconIdsLeft;
    public static short[] upgradeIconIdsRight;
    /**
     * Item chosen on the upgrade screen, as an index into stageUpgradeIds and upgradeDescriptions.
     * -1 means none.
     */
    public static int selectedItemIndex = -1;
    private static int dialogRepeatCount;
    /**
     * Set when scene 12 is opened from the level cards, so that its back button returns there
     * rather than to game state 3.
     */
    public static boolean confirmUnlock = false;
    /**
     * Progress of the part animation being played by drawPartWithImage. The callers take both
     * bytes being 0 as the end, and they zero them again before the next animation starts.
     */
    public static byte[] animResult = new byte[2];
    /**
     * Step of the upgrade screen: 0 browsing, 1 the preview panel animating in, 2 the live preview
     * running.
     */
    public static int dialogState = 0;
    /**
     * One flag per item 3 to 7 of the upgrade screen, indexed by item - 3. An owned item cannot be
     * picked again, and loadRankImages reads the first three flags.
     */
    public static boolean[] ownedUpgrades = new boolean[5];
    /**
     * Part ids in group 12 of the eight items on the upgrade screen, in the order that
     * selectedItemIndex counts them.
     */
    public static short[] stageUpgradeIds = new short[]{6, 7, 5, 8, 9, 10, 21, 22};
    /**
     * Dialog text for each upgrade-screen item, indexed like stageUpgradeIds.
     */
    public static String[] upgradeDescriptions = new String[]{"\u83b7\u5f973\u4e2a\u201c\u6495\u88c2\u95ea\u7535\u201d\u3002\u91ca\u653e\u6bc1\u706d\u6027\u7684\u95ea\u7535\u98ce\u66b4\uff0c\u6d88\u9664\u4e00\u5207\u654c\u65b9\u5f39\u5e55\u5e76\u7ed9\u4e0e\u5168\u5c4f\u654c\u4eba\u5de8\u5927\u7684\u6740\u4f24\u3002",
            "\u83b7\u5f973\u4e2a\u201c\u7834\u788e\u865a\u7a7a\u201d\u3002\u53ef\u4ee5\u7c89\u788e\u865a\u7a7a\u7684\u5de8\u5927\u653b\u51fb\u529b\u6b66\u5668\uff0c\u865a\u7a7a\u90fd\u4e0d\u590d\u5b58\u5728\uff0c\u654c\u4eba\u81ea\u7136\u4e5f\u90fd\u6d88\u5931\u4e86\u3002",
            "\u83b7\u5f975000\u9897\u80fd\u91cf\u5757\uff0c\u6495\u88c2\u95ea\u7535x5 \uff0c\u7834\u788e\u865a\u7a7ax5\uff0c\u968f\u673a\u50da\u673a\u4e00\u67b6\uff0c\u97006\u5143\u3002\u70b9\u51fb\u786e\u5b9a\u5c06\u4f1a\u53d1\u9001\u4e00\u67616\u5143\u77ed\u4fe1\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39",
            "\u83b7\u5f97\u7d2b\u7535\u98ce\u9525\u50da\u673a\uff0c\u97003\u5143\u3002\u70b9\u51fb\u786e\u5b9a\u5c06\u4f1a\u53d1\u9001\u4e00\u67613\u5143\u77ed\u4fe1\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39",
            "\u83b7\u5f97\u70c8\u7130\u5929\u621f\u50da\u673a\uff0c\u97002\u5143\u3002\u70b9\u51fb\u786e\u5b9a\u5c06\u4f1a\u53d1\u9001\u4e00\u67612\u5143\u77ed\u4fe1\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39",
            "\u83b7\u5f97\u865a\u7a7a\u4e91\u523a\u50da\u673a\uff0c\u97002\u5143\u3002\u70b9\u51fb\u786e\u5b9a\u5c06\u4f1a\u53d1\u9001\u4e00\u67612\u5143\u77ed\u4fe1\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39",
            "\u53ef\u4ee5\u4e00\u6b21\u6027\u83b7\u5f97\u6495\u88c2\u95ea\u7535x3 \u7834\u788e\u865a\u7a7ax3 \uff0c\u5728\u5f3a\u5927\u7684\u706b\u529b\u652f\u6301\u4e0b\uff0c\u4e00\u5207\u654c\u4eba\u90fd\u5c06\u5316\u4e3a\u7070\u70ec\uff0c\u97001\u5143\u3002\u70b9\u51fb\u786e\u5b9a\u5c06\u4f1a\u53d1\u9001\u4e00\u67611\u5143\u77ed\u4fe1\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39",
            "\u89e3\u9501\u6240\u6709\u50da\u673a\uff0c\u53ef\u5728\u6e38\u620f\u65f6\u4efb\u610f\u88c5\u5907\u201c\u7d2b\u7535\u98ce\u9525\u201d\u3001\u201c\u70c8\u7130\u5929\u621f\u201d\u548c\u201c\u865a\u7a7a\u4e91\u523a\u201d\u7ed9\u654c\u4eba\u5e26\u6765\u81f4\u547d\u6253\u51fb\uff01\u97004\u5143\u3002\u70b9\u51fb\u786e\u5b9a\u5c06\u4f1a\u53d1\u9001\u4e00\u67614\u5143\u77ed\u4fe1\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39"};
    /**
     * True while the item dialog of the upgrade screen is open. It then takes every tap on that
     * screen.
     */
    public static boolean showingDialog = false;
    /**
     * Pet frame of the preview fighter. The preview tiles map to it as tile index - 2, never below
     * 0, so tiles 0, 1 and 2 all show frame 0.
     */
    public static int helpPage = 0;
    private static String pendingText;
    /**
     * Text of the shared dialog of group 10. A null value draws the frame without text.
     */
    private static String dialogText;
    private static int textOffset;
    private static int cooldownA;
    public static boolean unusedFlag = false;
    /**
     * Indexed by the level of shop upgrade [0][1], which runs from 0 to 5, so there is one factor
     * per level. Both result screens scale their payout by it.
     */
    public static final double[] damageMultipliers = new double[]{1.0, 1.2, 1.5, 2.0, 2.5, 3.0};
    public static final double[] cooldownMultipliers = new double[]{1.0, 1.2, 1.5, 2.0};
    public static final double[] rateMultipliers = new double[]{1.0, 1.2, 1.5, 2.0};
    public static final double[] rangeMultipliers = new double[]{1.0, 1.2, 1.5, 2.0, 2.5, 3.0};
    public static final double[] spreadMultipliers = new double[]{1.0, 1.2, 1.5, 2.0, 2.5, 3.0};
    private static byte[] resultBuffer;
    /**
     * Text of the sliding hint panel, indexed by animIndex. The same index + 203 picks the effect
     * drawn with it.
     */
    public static String[] helpTexts;
    public static boolean[] eventFlags;
    public static boolean[] eventFlagsB;
    public static String[] purchaseMessages;
    /**
     * Step of the after-battle result sequence and of its mission-badge part. The two flags add
     * the overlay parts drawn on top of it.
     */
    public static int endingPhase;
    public static int endingSubPhase;
    public static boolean endingShowSkip;
    public static boolean endingShowExtra;
    /**
     * State of the sliding hint panel started by startIntroAnim and drawn by drawIntroText.
     */
    public static boolean animActive;
    public static int animFrame;
    public static int animIndex;
    public static int animPhase;
    public static int animX;
    public static int animY;
    public static int lastTapIndex;
    public static int tapCount;
    public static int coinCount;
    public static int hoveredIndex;
    public static int focusedIndex;
    public static boolean tapPressed;
    public static AnimFrames[] enemySprites;
    public static int coinLimit;
    private static int[][] tapZones;
    public static int selectedTab;
    public static byte[] saveSlots;
    /**
     * Three rank pictures, one per ownedUpgrades flag, loaded in an owned or not-owned version by
     * loadRankImages.
     */
    public static Image[] rankImages;
    public static Image helpImage;
    public static Image helpBackImage;
    public static Image menuBackground;
    public static int lastTapLevel;
    public static final String[] emptyStringList;
    /**
     * True while savedState holds the GameCanvas view values from before startBattle overwrote
     * them. The back button of the upgrade screen restores them and clears the flag.
     */
    private static boolean armorEquipped;
    /**
     * Armour slot picked on the armour screen, from 0 to 4.
     */
    public static int selectedArmor;
    public static byte[] armorCosts;
    /**
     * Level of each armour, from 0 to 3. Level 3 is the cap that stops further upgrades.
     */
    public static byte[] armorLevels;
    /**
     * True while the upgrade confirmation of the armour screen is open. It then takes every tap on
     * that screen.
     */
    private static boolean armorUpgradePending;
    private static String[] armorNames;
    private static String[] armorSuffixes;
    /**
     * Upgrade cost of each armour, indexed [armour][current level]. The three entries per armour
     * cover levels 0 to 2, the only levels that can still be upgraded.
     */
    private static int[][] armorCostTable;
    /**
     * Entry of the options menu that is highlighted. A second tap on it runs it.
     */
    private static int selectedMenuIndex;
    /**
     * On the options screen, true while the panel of group 23 is open. setScene(5) sets it, so
     * that screen opens with the panel showing, and fades of type 6 with targets 1 and 3 open and
     * close it.
     */
    private static boolean soundOn;
    /**
     * On the options screen, true while the panel of group 7 is open. Fades of type 6 with targets
     * 2 and 4 open and close it.
     */
    private static boolean vibrationOn;
    /**
     * True while the options screen shows its confirmation dialog. It then takes the taps on that
     * screen.
     */
    private static boolean confirmExit;
    /**
     * Saved GameCanvas.statC, statD and the four viewBounds values, in that order.
     */
    private static int[] savedState;
    public static boolean[] unlockedSkills;
    /**
     * State of the screen fade. The alpha moves by fadeStep each frame and is drawn as the alpha
     * byte of a full-screen shade. fadeTarget is a scene id, game state or panel number, depending
     * on fadeType.
     */
    public static int fadeStep;
    public static int fadeAlpha;
    public static int fadeType;
    public static boolean fadeIn;
    public static boolean fadeActive;
    public static int fadeTarget;

    static {
        // Only the first flag of each set starts true.
        boolean[] flags = new boolean[6];
        flags[0] = true;
        eventFlags = flags;
        boolean[] flagsB = new boolean[3];
        flagsB[0] = true;
        eventFlagsB = flagsB;
        // The coin count is joined into these texts once, when the class is initialised, so later
        // changes to GameCanvas.spawnInterval do not appear in them.
        purchaseMessages = new String[]{"\u5f00\u542f\u672c\u50da\u673a\u9700\u89815\u4e2a\u786c\u5e01\uff0c\u60a8\u5f53\u524d\u7684\u786c\u5e01\u6570\u4e3a"
                + GameCanvas.spawnInterval + "\uff0c\u662f\u5426\u5f00\u542f\uff1f",
                "\u5f00\u542f\u672c\u98de\u673a\u9700\u89815\u4e2a\u786c\u5e01\uff0c\u60a8\u5f53\u524d\u7684\u786c\u5e01\u6570\u4e3a"
                + GameCanvas.spawnInterval + "\uff0c\u662f\u5426\u5f00\u542f\uff1f", "\u8d2d\u4e70\u6210\u529f",
                "\u60a8\u76ee\u524d\u5269\u4f59" + GameCanvas.spawnInterval
                + "\uff0c\u4e2a\u786c\u5e01\uff0c\u65e0\u6cd5\u5f00\u542f\u6b64\u9879\u76ee\uff0c\u662f\u5426\u8d2d\u4e70\u786c\u5e01"};
        lastTapIndex = -1;
        tapCount = 0;
        coinCount = 0;
        hoveredIndex = -1;
        focusedIndex = -1;
        tapPressed = false;
        enemySprites = new AnimFrames[5];
        coinLimit = 3000;
        tapZones = new int[][]{{9, 608}, {8, 599}, {6, 591}, {6, 583}, {6, 576}, {375, 608}, {376, 599}, {378, 591}, {378, 583}, {378, 576}};
        selectedTab = 0;
        saveSlots = new byte[2];
        rankImages = new Image[3];
        menuBackground = null;
        lastTapLevel = -1;
        emptyStringList = new String[0];
        paused = false;
        scrollOffsets = new short[10];
        scrollIndex = 0;
        finalStageReached = false;
        selectedLevelSlot = 0;
        // Level card 0 starts unlocked so the first page always has a playable card.
        boolean[] unlocked = new boolean[7];
        unlocked[0] = true;
        levelUnlocked = unlocked;
        // Seven names, matching the seven entries of levelUnlocked and storyTexts.
        levelSceneIds = new String[]{"sc1", "sc2", "sc3", "sc4", "sc5", "sc6", "sc7"};
        leftPreview = null;
        rightPreview = null;
        pageIndex = 0;
        swipeDirection = 0;
        tapFeedbackId = 0;
        needRedraw = false;
        skipAllowed = false;
        hintShown = false;
        levelLockedFlag = false;
        pendingText = "";
        dialogRepeatCount = 0;
        storyTexts = new String[]{"201x\u5e74\uff0c\u6700\u65b0\u5efa\u9020\u7684\u8d85\u7ea7\u822a\u7a7a\u6bcd\u8230\u7ec8\u4e8e\u5f00\u59cb\u8d77\u822a\u4e86\uff0c\u53ef\u662f\u5f53\u5929\u5373\u906d\u5230\u4e0d\u660e\u654c\u4eba\u7684\u88ad\u51fb\u3002",
                "\u654c\u4eba\u88ad\u51fb\u5931\u8d25\u540e\uff0c\u5f00\u59cb\u75af\u72c2\u9003\u7a9c\uff0c\u822a\u6bcd\u6218\u673a\u7f16\u961f\u5949\u547d\u524d\u5f80\u8ffd\u51fb\u3002",
                "\u4e27\u5fc3\u75c5\u72c2\u7684\u654c\u4eba\u5728\u65e0\u5904\u9003\u9038\u4e4b\u540e\uff0c\u7adf\u7136\u9009\u62e9\u4e86\u524d\u5f80\u4eba\u53e3\u5bc6\u96c6\u7684\u57ce\u5e02\uff0c\u8bd5\u56fe\u9020\u6210\u66f4\u5927\u7a0b\u5ea6\u7684\u7834\u574f\u3002",
                "\u4e0e\u6b64\u540c\u65f6\u654c\u4eba\u7684\u63a5\u5e94\u961f\u4f0d\u5230\u8fbe\uff0c\u53cc\u65b9\u5f00\u59cb\u5bf9\u5cd9\uff0c\u4e00\u573a\u5927\u7684\u6218\u5f79\u5373\u5c06\u5f00\u59cb\u3002",
                "\u6fc0\u70c8\u7684\u6218\u6597\u5f00\u59cb\uff0c\u7531\u4e8e\u53cc\u65b9\u5175\u529b\u4e0d\u76f8\u4e0a\u4e0b\uff0c\u6700\u7ec8\u4e24\u8d25\u4ff1\u4f24\uff0c\u597d\u5728\u7531\u6b64\u638c\u63e1\u4e86\u654c\u4eba\u7684\u8be6\u7ec6\u60c5\u62a5\u3002",
                "\u7ea7\u822a\u7a7a\u6bcd\u8230\u88ab\u4fee\u590d\uff0c\u6240\u6709\u7684\u5175\u529b\u90fd\u5728\u6574\u88c5\u5f85\u547d\uff0c\u662f\u65f6\u5019\u5f00\u59cb\u53cd\u51fb\u4e86\u3002",
                "\u8d85\u7ea7\u822a\u7a7a\u6bcd\u8230\u5230\u5e95\u662f\u4fdd\u5bb6\u536b\u56fd\u7684\u5229\u5668\uff0c\u8fd8\u662f\u6218\u4e89\u7684\u5bfc\u706b\u7d22\uff1f"};
        // Part ids of the badges, for the left and right card of a page.
        upgradeIconIdsLeft = new short[]{16, 16, 33, 34};
        upgradeIconIdsRight = new short[]{26, 16, 27, 28};
        armorEquipped = false;
        selectedArmor = 0;
        byte[] costs = new byte[5];
        costs[0] = 3;
        costs[1] = 6;
        costs[3] = 9;
        costs[4] = 12;
        armorCosts = costs;
        armorLevels = new byte[5];
        armorUpgradePending = false;
        armorNames = new String[]{"\u4e00\u578b", "\u4e8c\u578b", "\u4e09\u578b", "\u56db\u578b", "\u4e94\u578b"};
        armorSuffixes = new String[]{"\u88c5\u7532", "\u88c5\u7532", "\u88c5\u7532", "\u88c5\u7532", "\u88c5\u7532"};
        // Every cost starts at 0.
        armorCostTable = new int[][]{new int[3], new int[3], new int[3], new int[3], new int[3]};
        selectedMenuIndex = 0;
        soundOn = false;
        vibrationOn = false;
        confirmExit = false;
        savedState = new int[6];
        helpTexts = new String[]{"\u9ad8\u80fd\u7535\u6d46\uff0c\u8986\u76d6\u653b\u51fb\uff0c\u8303\u56f4\u8f83\u5927\uff0c\u4f46\u5a01\u529b\u8f83\u5f31\u3002\u81ea\u52a8\u89e6\u53d1\u3002",
                "\u79bb\u5b50\u96c6\u675f\uff0c\u96c6\u675f\u653b\u51fb\uff0c\u8303\u56f4\u8f83\u5c0f\uff0c\u4f46\u5a01\u529b\u5de8\u5927\u3002\u81ea\u52a8\u89e6\u53d1\u3002",
                "\u7834\u788e\u865a\u7a7a\uff0c\u84b8\u53d1\u6218\u673a\u524d\u65b9\u4e00\u6761\u76f4\u7ebf\u4e0a\u7684\u654c\u4eba\uff0c\u5355\u4f53\u4f24\u5bb3\u5de8\u5927\u3002\u70b9\u51fb\u4e0b\u65b9\u5bf9\u5e94\u56fe\u6807\u89e6\u53d1\u3002",
                "\u6495\u88c2\u95ea\u7535\uff0c\u9020\u6210\u5168\u5c4f\u4f24\u5bb3\uff0c\u5355\u4f53\u4f24\u5bb3\u8f83\u5c0f\u3002\u70b9\u51fb\u4e0b\u65b9\u5bf9\u5e94\u56fe\u6807\u89e6\u53d1\u3002",
                "\u673a\u4f53\u91ca\u653e\u80fd\u91cf\u62a4\u7f69\uff0c\u6682\u65f6\u5904\u4e8e\u65e0\u654c\u72b6\u6001\u3002\u81ea\u52a8\u89e6\u53d1\u3002",
                "\u6062\u590d\u673a\u4f53100%\u7684\u8840\u91cf\u3002\u81ea\u52a8\u89e6\u53d1\u3002"};
        unlockedSkills = new boolean[6];
        animActive = false;
        animFrame = 0;
        animIndex = 0;
        animPhase = 0;
        animX = 0;
        animY = 0;
        helpImage = null;
        helpBackImage = null;
        textOffset = 0;
        cooldownA = 0;
        resultBuffer = new byte[2];
        endingPhase = 0;
        endingSubPhase = 0;
        endingShowSkip = false;
        endingShowExtra = false;
        dialogText = null;
        // At 48 a step, a fade reaches full dark in six frames: 48, 96, 144, 192, 240, then 288,
        // which is clamped to 255.
        fadeStep = 48;
        fadeAlpha = 0;
        fadeType = 0;
        fadeIn = false;
        fadeActive = false;
        fadeTarget = 0;
    }

    /**
     * Loads the UI form, then each icon only if its field is still null, so repeated calls reuse
     * what is loaded. A size is updated only when its image exists, so a failed load keeps the
     * older size.
     */
    public static void loadResources() {
        AnimationRenderer.load(GamePaths.uiFormFile);
        if (hpImage == null) {
            hpImage = DrawHelper.loadPngImage("hp");
        }
        if (hpImage != null) {
            hpIconHeight = hpImage.getHeight();
            hpIconWidth = hpImage.getWidth();
        }
        if (fedImage == null) {
            fedImage = DrawHelper.loadPngImage("fed");
        }
        if (fedImage != null) {
            fedIconHeight = fedImage.getHeight();
            fedIconWidth = fedImage.getWidth();
        }
        if (bitImages == null) {
            bitImages = new Image[5];
            for (int i = 0; i < bitImages.length; ++i) {
                bitImages[i] = DrawHelper.loadPngImage("bit" + i);
            }
        }
        if (pcImage == null) {
            pcImage = DrawHelper.loadPngImage("pc");
        }
        if (pcImage != null) {
            pcIconHeight = pcImage.getHeight();
            pcIconWidth = pcImage.getWidth();
        }
    }

    /**
     * Removes the pet of the hero (-1) or shows it with the given frame. A new FollowerSprite is
     * built only when the frame changes. In that case hero.pet must already exist, because its
     * frame is read before it is replaced.
     */
    public static void setHeroPet(int petType) {
        if (GameCanvas.hero != null) {
            if (petType == -1) {
                GameCanvas.hero.hasPet = false;
            } else {
                if (GameCanvas.hero.pet.frame != petType) {
                    GameCanvas.hero.pet = null;
                    GameCanvas.hero.pet = new FollowerSprite(GameCanvas.hero);
                    GameCanvas.hero.pet.setPetFrame((short) petType);
                }
                GameCanvas.hero.hasPet = true;
            }
        }
    }

    /**
     * Only the chapter picker reacts to a release. The strip starts snapping back, and a tap on an
     * unlocked tile (dragDeltaX at most 10) picks that level. Tapping the level already picked
     * queues action 1, which opens the shop in mode 0.
     */
    public static void handleRelease(int clickX, int clickY) {
        switch (currentScene) {
            case 17:
                snapping = true;
                dragging = false;
                for (int i = 0; i < 12; ++i) {
                    // Tiles are group 17's parts 15 to 26, one per level of the centred chapter.
                    // Locked tiles do nothing.
                    if (dragDeltaX <= 10 && GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(17, i + 15)) && SpawnTable.unlocked[chapterIndex][i]) {
                        if (levelIndex == i) {
                            if (!actionPending) {
                                MusicManager.soundManager.play(SoundIds.SOUND_36);
                                actionPending = true;
                                pendingActionId = 1;
                                actionSpriteId = 17;
                                actionFrameId = (short)(i + 15);
                                sceneMode = 0;
                            }
                        } else {
                            levelIndex = i;
                            MusicManager.soundManager.play(SoundIds.SOUND_36);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only bar type 0 changes hpBarWidth. Any other type leaves it as it was.
     */
    public static void updateHpBar(Player owner, byte barType) {
        switch (barType) {
            case 0:
                // Bar width is the HP fraction of the icon width, and stats[1] must be non-zero.
                // Example: 30 / 120 of a 100 px icon is 25.
                hpBarWidth = (short)(hpIconWidth * owner.stats[0] / owner.stats[1]);
                break;
            default:
                break;
        }
    }

    /**
     * The prompt text goes in part 2 of group 26, drawn over that group with alignment 3.
     */
    public static void drawReviveDialog(Graphics g) {
        AnimationRenderer.drawGroup(g, (short)26);
        drawTextBox(g, "\u662f\u5426\u590d\u6d3b\u82f1\u96c4\uff1f", 26, 2, 3);
    }

    /**
     * Draws the 12 level tiles of one chapter shifted offsetX px from the centre panel. A tile's
     * picture is stageImages[type - 1], so stage types must run from 1 to 5.
     */
    private static void drawStarRow(Graphics g, int chapter, int offsetX) {
        for (int i = 0; i < SpawnTable.stageTypes[chapter].length; ++i) {
            short[] rect = AnimationRenderer.getBounds(17, i + 15);
            g.drawImage(stageImages[SpawnTable.stageTypes[chapter][i] - 1], rect[0] + rect[2] / 2 + offsetX, rect[1] + rect[3] / 2, Graphics.HCENTER | Graphics.VCENTER);
            // While dragging, the highlight follows the tile pressed; otherwise it marks the
            // picked level. Only the centred chapter gets a highlight.
            if (dragging) {
                if (chapter == chapterIndex && i == hoverCol) {
                    g.drawImage(selectImage, rect[0] + rect[2] / 2 + offsetX, rect[1] + rect[3] / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if (chapter == chapterIndex && i == levelIndex) {
                g.drawImage(selectImage, rect[0] + rect[2] / 2 + offsetX, rect[1] + rect[3] / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (SpawnTable.unlocked[chapter][i]) {
                // A negative star count draws no star slots. Otherwise three slots 18 px apart are
                // drawn, full for each star won and empty for the rest. Example: 2 stars draws
                // full at +7 and +25 and empty at +43.
                if (SpawnTable.stars[chapter][i] >= 0) {
                    // the middle star sits a little lower than the outer two
                    for (int j = 0; j < 3; ++j) {
                        if (j < SpawnTable.stars[chapter][i]) {
                            if (j == 0) {
                                g.drawImage(starFull, rect[0] + offsetX + j * 18 + 7, rect[1] + 58, 0);
                            } else if (j == 1) {
                                g.drawImage(starFull, rect[0] + offsetX + j * 18 + 7, rect[1] + 61, 0);
                            } else if (j == 2) {
                                g.drawImage(starFull, rect[0] + offsetX + j * 18 + 7, rect[1] + 58, 0);
                            }
                        } else if (j == 0) {
                            g.drawImage(starEmpty, rect[0] + offsetX + j * 18 + 7, rect[1] + 58, 0);
                        } else if (j == 1) {
                            g.drawImage(starEmpty, rect[0] + offsetX + j * 18 + 7, rect[1] + 61, 0);
                        } else if (j == 2) {
                            g.drawImage(starEmpty, rect[0] + offsetX + j * 18 + 7, rect[1] + 58, 0);
                        }
                    }
                }
            } else {
                // A locked tile shows the lock instead of stars, 10 px right and 15 px below the
                // tile's corner.
                g.drawImage(lockImage, rect[0] + offsetX + 10, rect[1] + 15, 0);
            }
        }
    }

    /**
     * Same choice of renderer as drawTextBox, but for the hint panel's box (group 11, part 3)
     * moved by the panel's current offset, so the text slides with it.
     */
    private static void drawTextPanel(Graphics g, String s, int offsetX, int offsetY) {
        short[] box = AnimationRenderer.getBounds(11, 3);
        box[0] = (short)(box[0] + offsetX);
        box[1] = (short)(box[1] + offsetY);
        switch (AnimationRenderer.getType(11, 3)) {
            case 0: {
                GameScreen.drawTextWithAlign(g, s, box, 3);
                break;
            }
            case 1: {
                GameScreen.drawTypewriterText(g, s, box);
                break;
            }
            default: {
                DrawHelper.drawTextAligned(g, s, box, 3);
            }
        }
    }

    /**
     * The box's type decides how the text is drawn: 0 scrolls one line sideways when it is too
     * wide, 1 scrolls wrapped markup text upwards when it is too tall, and any other type draws it
     * still with the given alignment.
     */
    public static final void drawTextBox(Graphics g, String s, int group, int index, int align) {
        short[] box = AnimationRenderer.getBounds(group, index);
        switch (AnimationRenderer.getType(group, index)) {
            case 0: {
                GameScreen.drawTextWithAlign(g, s, box, align);
                break;
            }
            case 1: {
                GameScreen.drawTypewriterText(g, s, box);
                break;
            }
            default: {
                DrawHelper.drawTextAligned(g, s, box, align);
            }
        }
    }

    /**
     * Draws the markup at the slot's vertical offset. Text taller than the box moves up 1 px per
     * frame and starts again from the box's bottom. Example: a 100 px box with 150 px of text goes
     * 0, -1, ..., -150, then jumps to 100.
     */
    private static void drawTypewriterText(Graphics g, String s, short[] box) {
        int height = DrawHelper.drawMarkupText(g, s, scrollOffsets[scrollIndex], box);
        if (box[3] < height) {
            if (scrollOffsets[scrollIndex] > -height) {
                --scrollOffsets[scrollIndex];
            } else {
                scrollOffsets[scrollIndex] = box[3];
            }
            // Each overflowing box takes the next slot so that several scrolling boxes in one
            // frame keep separate offsets. The index stops at the last of the 10 slots.
            if (scrollIndex < 9) {
                ++scrollIndex;
            }
        } else {
            // Text that fits resets its slot to 0 and does not take a slot, so the next box reuses
            // it.
            scrollOffsets[scrollIndex] = 0;
        }
    }

    /**
     * Text wider than the box scrolls left 1 px per frame, drawn half a box width right of its
     * offset. When its offset reaches minus its width it starts again from the box's right edge.
     * Text that fits is drawn at offset 0.
     */
    private static void drawTextWithAlign(Graphics g, String s, short[] box, int align) {
        short width = TextRenderer.stringWidth(s);
        if (box[2] < width) {
            DrawHelper.drawTextInRect(g, s, (short)(scrollOffsets[scrollIndex] + (box[2] >> 1)), box, align);
            if (scrollOffsets[scrollIndex] > -width) {
                --scrollOffsets[scrollIndex];
            } else {
                scrollOffsets[scrollIndex] = box[2];
            }
            ++scrollIndex;
        } else {
            scrollOffsets[scrollIndex] = 0;
            DrawHelper.drawTextInRect(g, s, scrollOffsets[scrollIndex], box, align);
        }
    }

    /**
     * Draws one frame of the upgrade preview. The fighter and its pet are pinned to (x, y), and
     * its sprite and level are reset with recalcStats every frame, so nothing from a battle
     * carries over.
     */
    private static void drawBattleFrame(Graphics g, short x, short y) {
        player.pet.x = x;
        player.x = x;
        player.pet.y = y;
        player.y = y;
        player.spriteIndex = 9;
        player.level = 0;
        player.recalcStats();
        if (targetHigh > cameraLimit) {
            targetHigh -= 20;
        }
        // ease the follower's height towards targetHigh
        if (cameraPos < targetHigh) {
            // The pet closes a fifth of the gap plus 4 px per frame and snaps once it is within 5
            // px. Example: with the target at 680 and cameraPos 0, the first step is 680 / 5 + 4 =
            // 140. updateFollow runs only on a frame that starts already at the target.
            cameraPos += (targetHigh - cameraPos) / 5 + 4;
        } else if (cameraPos > targetHigh) {
            cameraPos -= (cameraPos - targetHigh) / 5 + 4;
        } else {
            cameraPos = targetHigh;
            player.pet.updateFollow();
        }
        if (Math.abs(cameraPos - targetHigh) < 5) {
            cameraPos = targetHigh;
        }
        player.pet.cachedIndex = -1;
        // The pet is drawn 16 px below its eased height plus a random jitter from
        // DrawHelper.randomByte(2). Resetting cachedIndex just before makes it pick its frame
        // again.
        player.pet.drawAt(g, x, cameraPos + (DrawHelper.randomByte(2) + 16));
        player.drawAt(g, x, y);
        player.advanceAnim();
        // Walks all 500 particle slots from the top down, so lower slots are painted on top. A
        // particle is released and its slot cleared when it is ready without flag 16 or when it
        // has left GameCanvas.viewBounds. Any other particle is animated, moved, painted and aged
        // one tick.
        for (int n = 499; n >= 0; --n) {
            if (GameCanvas.particles[n] != null) {
                if (!GameCanvas.particles[n].hasFlag(16) && GameCanvas.particles[n].isReady()) {
                    GameCanvas.particles[n].release();
                    GameCanvas.particles[n] = null;
                } else if (!DrawHelper.intersectsIntRect(GameCanvas.particles[n].bounds, GameCanvas.viewBounds)) {
                    GameCanvas.particles[n].release();
                    GameCanvas.particles[n] = null;
                } else {
                    GameCanvas.particles[n].updateAnim();
                    GameCanvas.particles[n].move();
                    GameCanvas.particles[n].paint(g);
                    GameCanvas.particles[n].aliveTicks++;
                }
            }
        }
    }

    /**
     * Enters game state 11 and shows the level cards with fresh key state. setScene runs directly,
     * without a fade.
     */
    public static final void openMenu() {
        GameCanvas.changeState((byte)11);
        frameCounter = 0;
        setScene(1);
        KeyState.reset();
    }

    /**
     * Frees the images of the scene being left, then loads those of the new one. The order matters
     * because the picker and the shop share stageRectA and the two star images: leaving the shop
     * nulls them and loadStageImages loads them again, and leaving the picker nulls them before
     * loadShopImages sets them. Calling it with the current scene frees and reloads that scene.
     */
    public static void setScene(int scene) {
        previousScene = currentScene;
        currentScene = scene;
        switch (previousScene) {
            case 1:
                dialogRepeatCount = 0;
                bgImage = null;
                leftPreview = null;
                rightPreview = null;
                needRedraw = false;
                GameCanvas.lockImage = null;
                break;
            case 5:
                groundTop = null;
                groundMid = null;
                groundBottom = null;
                break;
            case 17:
                stageBg = null;
                stageGroundTop = null;
                stageGroundMid = null;
                stageGroundBottom = null;
                stageRectA = null;
                stageRectB = null;
                stageRectC = null;
                stageImages = null;
                starFull = null;
                starEmpty = null;
                lockImage = null;
                selectImage = null;
                break;
            case 18:
                unloadShopImages();
                break;
            case 21:
                groundTop = null;
                groundMid = null;
                groundBottom = null;
                starsOnImages = null;
                starsOffImages = null;
                break;
            case 22:
                groundTop = null;
                groundMid = null;
                groundBottom = null;
                break;
            default:
                break;
        }
        switch (currentScene) {
            case 1:
                GameCanvas.sceneTick = 0;
                dialogRepeatCount = 0;
                // Card pictures are loaded for the page shown, in their unlocked or locked
                // version.
                if (levelUnlocked[pageIndex * 2]) {
                    leftPreview = DrawHelper.loadJpgImage(levelSceneIds[pageIndex * 2]);
                } else {
                    leftPreview = DrawHelper.loadJpgImage("n" + levelSceneIds[pageIndex * 2]);
                }
                // The last page has no right-hand level.
                if (pageIndex >= GameCanvas.cardPageCount) {
                    rightPreview = null;
                } else if (levelUnlocked[pageIndex * 2 + 1]) {
                    rightPreview = DrawHelper.loadJpgImage(levelSceneIds[pageIndex * 2 + 1]);
                } else {
                    rightPreview = DrawHelper.loadJpgImage("n" + levelSceneIds[pageIndex * 2 + 1]);
                }
                needRedraw = false;
                if (GameCanvas.lockImage == null) {
                    GameCanvas.lockImage = DrawHelper.loadPngImage("wkq");
                }
                break;
            case 2:
                startBattle();
                break;
            case 5:
                groundTop = DrawHelper.loadJpgImage("tupian/ground1");
                groundMid = DrawHelper.loadJpgImage("tupian/ground2");
                groundBottom = DrawHelper.loadJpgImage("tupian/ground3");
                // The options screen opens with the sound panel showing, and its selection shows
                // whether music is on (0) or off (1).
                soundOn = true;
                GameCanvas.menuSel = !MusicManager.musicEnabled ? (byte)1 : (byte)0;
                break;
            case 17:
                loadStageImages();
                break;
            case 18:
                loadShopImages();
                break;
            case 20:
                slideX = 300;
                break;
            case 21: {
                finalStageReached = false;
                // Back from the shop opened here (mode 3), the level's reward is already paid.
                if (previousScene != 18 || sceneMode != 3) {
                    GameCanvas.score += coinGain;
                    // The bonus is 100 minus 10 per life lost, plus kills and the best kills in
                    // one frame, then scaled by the damage multiplier. Example: 2 lives lost, 40
                    // kills and 6 at best gives 80 + 40 + 6 = 126, and at x1.2 the score grows by
                    // 151, truncated.
                    totalBonus = (bonusScore = 100 - (Player.maxLives - Player.lives) * 10) + GameCanvas.killCount + GameCanvas.maxKillsPerFrame;
                    GameCanvas.score = (int)(GameCanvas.score + totalBonus * damageMultipliers[upgradeLevels[0][1]]);
                }
                starsOnImages = new Image[3];
                starsOffImages = new Image[3];
                for (int i = 0; i < starsOnImages.length; ++i) {
                    starsOnImages[i] = DrawHelper.loadPngImage("tupian/xingk" + (i + 1));
                }
                for (int i = 0; i < starsOffImages.length; ++i) {
                    starsOffImages[i] = DrawHelper.loadPngImage("tupian/xingg" + (i + 1));
                }
                groundTop = DrawHelper.loadJpgImage("tupian/ground1");
                groundMid = DrawHelper.loadJpgImage("tupian/ground2");
                groundBottom = DrawHelper.loadJpgImage("tupian/ground3");
                sceneMode = 0;
                // Three stars minus one per life lost, never below 0. Only a better result
                // overwrites the stars kept in SpawnTable.
                if ((starsEarned = 3 - (Player.maxLives - Player.lives)) < 0) {
                    starsEarned = 0;
                }
                if (starsEarned > SpawnTable.stars[chapterIndex][levelIndex]) {
                    SpawnTable.stars[chapterIndex][levelIndex] = starsEarned;
                }
                // unlock the next level, or the first level of the next chapter
                if (chapterIndex < 4) {
                    if (levelIndex < 11) {
                        SpawnTable.unlocked[chapterIndex][levelIndex + 1] = true;
                    } else {
                        SpawnTable.unlocked[chapterIndex + 1][0] = true;
                    }
                } else if (levelIndex < 11) {
                    SpawnTable.unlocked[chapterIndex][levelIndex + 1] = true;
                } else {
                    // The last level of the last chapter has nothing after it to unlock.
                    finalStageReached = true;
                }
                introDone = false;
                animTick = 0;
                starShownCount = -1;
                // Stars, unlocks and score are saved under this key before the result screen is
                // shown.
                SaveData.save("mrwj_SCORE");
                MusicManager.playEnding();
                break;
            }
            case 22:
                // The coin reward is scaled in place, so coinGain holds the multiplied value
                // afterwards. Example: 40 at ×1.2 becomes 48. Back from the shop opened here
                // (mode 2), it is already paid.
                if (previousScene != 18 || sceneMode != 2) {
                    coinGain = (int)(coinGain * damageMultipliers[upgradeLevels[0][1]]);
                    GameCanvas.score += coinGain;
                }
                groundTop = DrawHelper.loadJpgImage("tupian/ground1");
                groundMid = DrawHelper.loadJpgImage("tupian/ground2");
                groundBottom = DrawHelper.loadJpgImage("tupian/ground3");
                sceneMode = 0;
                MusicManager.playEnding();
                break;
            default:
                break;
        }
    }

    /**
     * Drag handling for the chapter picker (sideways) and the shop list (vertical). Other scenes
     * ignore drags.
     */
    public static void handleDrag(int x, int y) {
        switch (currentScene) {
            case 17: {
                if (dragging) {
                    // Moving more than 10 px from the press point drops the tile highlight, so a
                    // drag never picks a level.
                    if (Math.abs(dragDeltaX = x - dragStartX) > 10) {
                        hoverCol = -1;
                    }
                    if (dragDeltaX > 0) {
                        // At the first chapter a drag to the right is held at 0, and at the last
                        // chapter a drag to the left, so no panel moves in from outside 0 to 4.
                        if (chapterIndex == 0) {
                            dragDeltaX = 0;
                        }
                        // The previous chapter takes the centre once its panel is within 180 px of
                        // the centre slot. Setting dragStartX to x + 180 and dragDeltaX to -180
                        // keeps that panel drawn where it was. Example: with panels 450 px apart
                        // the switch comes at a drag of 270 px, where the panel sits at -450 + 270
                        // = -180.
                        if (dragDeltaX > stageRectA[0] - stageRectB[0] - 180 && dragDeltaX > 0) {
                            MusicManager.soundManager.play(SoundIds.SOUND_35);
                            --chapterIndex;
                            levelIndex = -1;
                            dragStartX = x + 180;
                            dragStartY = y;
                            dragDeltaX = -180;
                        }
                        break;
                    }
                    if (dragDeltaX < 0) {
                        if (chapterIndex == 4) {
                            dragDeltaX = 0;
                        }
                        // Mirror of the rightward case: the next chapter becomes centred once it
                        // is within 180 px of the centre slot, and the drag is rebased to +180.
                        if (dragDeltaX < stageRectA[0] - stageRectC[0] + 180 && dragDeltaX < 0) {
                            MusicManager.soundManager.play(SoundIds.SOUND_35);
                            ++chapterIndex;
                            levelIndex = -1;
                            dragStartX = x - 180;
                            dragStartY = y;
                            dragDeltaX = 180;
                        }
                    }
                }
                break;
            }
            case 18: {
                if (dragging) {
                    // Each move adds only the step since the last call, because dragStartY is
                    // moved along. The value is clamped to the minimum first and to 0 second, so a
                    // list shorter than its box stays at 0. Example: a 1200 px box with 4 rows of
                    // 205 gives a minimum of 380, which the second clamp turns into 0.
                    if ((shopScrollY += y - dragStartY) <= shopMinScroll) {
                        shopScrollY = shopMinScroll;
                    }
                    if (shopScrollY >= shopScrollMax) {
                        shopScrollY = shopScrollMax;
                    }
                    dragStartY = y;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Slides the chapter-level banner in over a shaded screen. From 300 it moves 10 px a frame and
     * stops at 234 after seven frames. The label is 1-based, so chapter 0, level 4 reads "1-5".
     */
    public static void drawStageLabel(Graphics g) {
        if ((slideX -= 10) < 234) {
            slideX = 234;
        }
        DrawHelper.fillTiledShade(g, 0, 0, 540, 960, 1862270976);
        AnimationRenderer.drawEffects(g);
        short[] box = AnimationRenderer.getBounds(20, 6);
        short s = (short)(box[0] + slideX + 35);
        short s2 = (short)(box[1] + 16);
        DrawHelper.drawDigits(g, new StringBuilder(String.valueOf(chapterIndex + 1)).append("-").append(levelIndex + 1).toString(), s, s2, 20, (byte)5);
    }

    public static final void tick() {
    }

    /**
     * Starts the hint panel 360 px left of the screen. drawIntroText moves it in at 60 px a frame,
     * holds it and then moves it out to the right.
     */
    public static void startIntroAnim(int index) {
        animIndex = index;
        animActive = true;
        animFrame = 0;
        animPhase = 0;
        animX = -360;
        animY = 0;
    }

    /**
     * Clears the press and drag flags, then hit-tests the tap against the buttons of the current
     * scene. Most buttons only queue an action or start a fade, so the visible change comes in
     * later frames.
     */
    public static final void handleTap(int clickX, int clickY) {
        tapPressed = false;
        dragging = false;
        switch (currentScene) {
            case 1: {
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(15, 32))) {
                    confirmUnlock = true;
                    needRedraw = true;
                    // Part 32 is drawn pressed for one frame while the fade to the upgrade screen
                    // runs. confirmUnlock sends that screen's back button back here.
                    startTransition(12, 1);
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    break;
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(15, 8))) {
                    tapFeedbackId = 8;
                    GameCanvas.flashTimer = 5;
                    if (levelLockedFlag && !skipAllowed) {
                        // The full version's activation purchase; the gate stays shut until it is paid.
                        MainScreen.reset();
                        break;
                    }
                    // A fade of type 2 with no target scene starts the chosen card's stage at full
                    // dark. A locked card only shows a dialog.
                    if (levelUnlocked[pageIndex * 2]) {
                        selectedLevelSlot = (byte)(pageIndex * 2);
                        startTransition(-1, 2);
                    } else {
                        GameCanvas.showDialog("\u5c1a\u672a\u5f00\u542f\uff0c\u8bf7\u6311\u6218\u4e0a\u4e00\u5173\u5361!");
                    }
                    MusicManager.soundManager.play(SoundIds.SOUND_37);
                    break;
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(15, 20))) {
                    tapFeedbackId = 20;
                    GameCanvas.flashTimer = 5;
                    // Page 3 has no right card, since 3 * 2 + 1 = 7 is past the last card, so the
                    // tap only plays the sound.
                    if (pageIndex * 2 + 1 < 7) {
                        if (levelUnlocked[pageIndex * 2 + 1]) {
                            selectedLevelSlot = (byte)(pageIndex * 2 + 1);
                            startTransition(-1, 2);
                        } else {
                            GameCanvas.showDialog("\u5c1a\u672a\u5f00\u542f\uff0c\u8bf7\u6311\u6218\u4e0a\u4e00\u5173\u5361!");
                        }
                    }
                    MusicManager.soundManager.play(SoundIds.SOUND_37);
                    break;
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(15, 29))) {
                    // Pages run from 0 to 3. Clearing the pictures makes the scene-1 draw load the
                    // new page's pictures lazily, and the arrow flashes even when the page cannot
                    // change.
                    if (pageIndex < 3) {
                        leftPreview = null;
                        rightPreview = null;
                        ++pageIndex;
                    }
                    swipeDirection = 1;
                    GameCanvas.flashTimer = 5;
                    MusicManager.soundManager.play(SoundIds.SOUND_37);
                    break;
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(15, 30))) {
                    if (pageIndex > 0) {
                        --pageIndex;
                        leftPreview = null;
                        rightPreview = null;
                    }
                    swipeDirection = 2;
                    GameCanvas.flashTimer = 5;
                    MusicManager.soundManager.play(SoundIds.SOUND_37);
                    break;
                }
                // The back button queues action 2, which leaves through a game-state fade.
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(1, 11))) {
                    if (!actionPending) {
                        MusicManager.soundManager.play(SoundIds.SOUND_46);
                        actionPending = true;
                        pendingActionId = 2;
                        actionSpriteId = 15;
                        actionFrameId = 31;
                    }
                    MusicManager.soundManager.play(SoundIds.SOUND_46);
                }
                break;
            }
            case 2: {
                // While the armour upgrade confirmation is open, only its two buttons answer: part
                // 3 queues action 10, which closes it, and part 2 queues action 9, which tries to
                // buy the upgrade.
                if (armorUpgradePending) {
                    if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(10, 3))) {
                        MusicManager.soundManager.play(SoundIds.SOUND_46);
                        actionPending = true;
                        pendingActionId = 10;
                        actionSpriteId = 10;
                        actionFrameId = 3;
                        break;
                    }
                    if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(10, 2))) {
                        MusicManager.soundManager.play(SoundIds.SOUND_37);
                        actionPending = true;
                        pendingActionId = 9;
                        actionSpriteId = 10;
                        actionFrameId = 2;
                    }
                    break;
                }
                // The armour slots are group 2's parts 3 to 7. A first tap picks the slot, and a
                // second tap opens the confirmation if the armour is below level 3. The text uses
                // [C=n] ... [/C] spans to colour the current level, the next level and the cost.
                for (int i = 0; i < 5; ++i) {
                    if (!GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(2, i + 3))) continue;
                    MusicManager.soundManager.play(SoundIds.SOUND_37);
                    if (selectedArmor != i) {
                        selectedArmor = i;
                        return;
                    }
                    if (armorLevels[selectedArmor] < 3) {
                        armorUpgradePending = true;
                        dialogText = new StringBuilder(String.valueOf(armorNames[i])).append(armorSuffixes[i])
                                .append("\u7b49\u7ea7      [C=6]").append(armorLevels[i]).append("[/C]-->[C=2]")
                                .append(armorLevels[i] + 1).append("[/C]   \u6d88\u8017     [C=6]").append(armorCostTable[i][armorLevels[i]])
                                .append("[/C]   \u80fd\u91cf\u5757").toString();
                        return;
                    }
                    GameCanvas.showDialog("\u88c5\u7532\u5df2\u8fbe\u6700\u9ad8\u7ea7\uff01");
                    return;
                }
                // Part 8 only reports an armour already at the top level.
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(2, 8))) {
                    if (armorLevels[selectedArmor] >= 3) {
                        GameCanvas.showDialog("\u88c5\u7532\u5df2\u8fbe\u6700\u9ad8\u7ea7\uff01");
                    }
                    break;
                }
                // (2,9) leads back to the options menu the armour screen was opened from.
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(2, 9))) {
                    startTransition(5, 1);
                }
                break;
            }
            case 5: {
                // While the panel of group 23 is open, part 3 leaves the screen with sceneMode 1,
                // which action 2 turns into game state 3. Parts 5 and 6 work on the first tap only
                // to pick, and a second tap switches music on (0) or off (1) and also leaves.
                if (soundOn) {
                    if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(23, 3))) {
                        MusicManager.soundManager.play(SoundIds.SOUND_46);
                        actionPending = true;
                        pendingActionId = 2;
                        actionSpriteId = 23;
                        actionFrameId = 3;
                        sceneMode = 1;
                        break;
                    }
                    for (int i = 0; i < 2; ++i) {
                        if (!GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(23, i + 5))) continue;
                        MusicManager.soundManager.play(SoundIds.SOUND_37);
                        if (GameCanvas.menuSel == i) {
                            switch (GameCanvas.menuSel) {
                                case 0: {
                                    if (!MusicManager.musicEnabled) {
                                        MusicManager.musicEnabled = true;
                                        MusicManager.resumeMusic();
                                    }
                                    break;
                                }
                                case 1: {
                                    if (MusicManager.musicEnabled) {
                                        MusicManager.musicEnabled = false;
                                        MusicManager.pauseAll();
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            actionPending = true;
                            pendingActionId = 2;
                            actionSpriteId = 23;
                            actionFrameId = 3;
                            sceneMode = 1;
                        } else {
                            GameCanvas.menuSel = (byte)i;
                        }
                    }
                    break;
                }
                // While the panel of group 7 is open, its button queues action 5, a type-6 fade
                // with target 4 that closes the panel.
                if (vibrationOn) {
                    if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(7, 2))) {
                        actionPending = true;
                        pendingActionId = 5;
                        actionSpriteId = 7;
                        actionFrameId = 3;
                    }
                    break;
                }
                // The confirmation's part 3 only closes it (action 8). Part 2 queues action 7,
                // which fades to game state 1.
                if (confirmExit) {
                    if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(10, 3))) {
                        MusicManager.soundManager.play(SoundIds.SOUND_46);
                        actionPending = true;
                        pendingActionId = 8;
                        actionSpriteId = 10;
                        actionFrameId = 3;
                        break;
                    }
                    if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(10, 2))) {
                        MusicManager.soundManager.play(SoundIds.SOUND_37);
                        actionPending = true;
                        pendingActionId = 7;
                        actionSpriteId = 10;
                        actionFrameId = 2;
                    }
                    break;
                }
                // The menu entries are group 5's parts 3 to 7, and the first tap on an entry only
                // moves the highlight. Entry 1 saves the GameCanvas view values before the armour
                // screen's setScene runs startBattle, which overwrites them.
                for (int i = 0; i < 5; ++i) {
                    if (!GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(5, i + 3))) continue;
                    MusicManager.soundManager.play(SoundIds.SOUND_37);
                    if (selectedMenuIndex != i) {
                        selectedMenuIndex = i;
                        break;
                    }
                    switch (selectedMenuIndex) {
                        case 0: {
                            startTransition(3, 4);
                            break;
                        }
                        case 1: {
                            armorEquipped = true;
                            savedState[0] = GameCanvas.statC;
                            savedState[1] = GameCanvas.statD;
                            savedState[2] = GameCanvas.viewBounds[0];
                            savedState[3] = GameCanvas.viewBounds[1];
                            savedState[4] = GameCanvas.viewBounds[2];
                            savedState[5] = GameCanvas.viewBounds[3];
                            startTransition(2, 1);
                            break;
                        }
                        case 2: {
                            GameCanvas.menuSel = !MusicManager.musicEnabled ? (byte)1 : (byte)0;
                            startTransition(1, 6);
                            break;
                        }
                        case 3: {
                            startTransition(2, 6);
                            break;
                        }
                        case 4: {
                            dialogText = "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
                            confirmExit = true;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                break;
            }
            // Taps on the upgrade screen go to the open dialog first, then to the browsing buttons
            // while dialogState is 0. While the preview runs only a fixed corner box answers, and
            // during its entry animation (state 1) no tap is handled.
            case 12: {
                if (showingDialog) {
                    // Part 3 only closes the item dialog (action 16). Part 2 queues action 15,
                    // which shows a notice if the item is owned and then closes the dialog.
                    if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(10, 3))) {
                        MusicManager.soundManager.play(SoundIds.SOUND_46);
                        actionPending = true;
                        pendingActionId = 16;
                        actionSpriteId = 10;
                        actionFrameId = 3;
                        break;
                    }
                    if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(10, 2))) {
                        MusicManager.soundManager.play(SoundIds.SOUND_37);
                        actionPending = true;
                        pendingActionId = 15;
                        actionSpriteId = 10;
                        actionFrameId = 2;
                    }
                    break;
                }
                if (dialogState == 0) {
                    // Back returns to the level cards when the screen was opened from them,
                    // otherwise to game state 3. In both cases the view values saved before the
                    // preview are put back.
                    if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(12, 11))) {
                        MusicManager.soundManager.play(SoundIds.SOUND_46);
                        if (confirmUnlock) {
                            confirmUnlock = false;
                            startTransition(1, 1);
                        } else {
                            startTransition(3, 4);
                        }
                        if (armorEquipped) {
                            GameCanvas.statC = savedState[0];
                            GameCanvas.statD = savedState[1];
                            GameCanvas.viewBounds[0] = savedState[2];
                            GameCanvas.viewBounds[1] = savedState[3];
                            GameCanvas.viewBounds[2] = savedState[4];
                            GameCanvas.viewBounds[3] = savedState[5];
                            armorEquipped = false;
                        }
                        break;
                    }
                    // Items 3 to 7 are refused once owned. For the others the first tap picks the
                    // item and a second tap opens its description.
                    for (int i = 0; i < 8; ++i) {
                        if (!GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(12, stageUpgradeIds[i]))) continue;
                        if (i > 2 && i < 8 && ownedUpgrades[i - 3]) {
                            GameCanvas.showDialog("\u5df2\u7ecf\u5f00\u542f\uff0c\u4e0d\u53ef\u91cd\u590d\u8d2d\u4e70!");
                            return;
                        }
                        if (selectedItemIndex == i) {
                            showingDialog = true;
                            dialogText = upgradeDescriptions[selectedItemIndex];
                        } else {
                            selectedItemIndex = i;
                        }
                        MusicManager.soundManager.play(SoundIds.SOUND_37);
                        return;
                    }
                    // A preview tile starts the live preview. The view values are saved only once,
                    // and the dialogState check lets only the first tile hit start it.
                    for (int i = 0; i < 5; ++i) {
                        if (!GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(12, i + 14)) || dialogState != 0) continue;
                        dialogState = 1;
                        if (!armorEquipped) {
                            armorEquipped = true;
                            savedState[0] = GameCanvas.statC;
                            savedState[1] = GameCanvas.statD;
                            savedState[2] = GameCanvas.viewBounds[0];
                            savedState[3] = GameCanvas.viewBounds[1];
                            savedState[4] = GameCanvas.viewBounds[2];
                            savedState[5] = GameCanvas.viewBounds[3];
                        }
                        helpPage = 0;
                        if (i > 1) {
                            helpPage = i - 2;
                        }
                        startBattle();
                        MusicManager.soundManager.play(SoundIds.SOUND_37);
                    }
                    break;
                }
                // The close box is fixed at x 250, y 0, 70 by 50 px. It zeroes animResult so the
                // next panel animation starts from its beginning.
                if (dialogState == 2) {
                    short[] box = new short[4];
                    box[0] = 250;
                    box[2] = 70;
                    box[3] = 50;
                    if (GameCanvas.inRect(clickX, clickY, box)) {
                        animResult[0] = 0;
                        animResult[1] = 0;
                        dialogState = 0;
                        MusicManager.soundManager.play(SoundIds.SOUND_37);
                    }
                }
                break;
            }
            // Revive prompt: part 3 queues action 12 (give up and leave to game state 4), part 2
            // queues action 11.
            case 16: {
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(10, 3))) {
                    MusicManager.soundManager.play(SoundIds.SOUND_46);
                    actionPending = true;
                    pendingActionId = 12;
                    actionSpriteId = 10;
                    actionFrameId = 3;
                    break;
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(10, 2))) {
                    MusicManager.soundManager.play(SoundIds.SOUND_37);
                    actionPending = true;
                    pendingActionId = 11;
                    actionSpriteId = 10;
                    actionFrameId = 2;
                }
                break;
            }
            case 17: {
                // A press within the centre panel's height starts a drag from here, and it stops
                // any snap back in progress.
                if (clickY > stageRectA[1] && clickY < stageRectA[1] + stageRectA[3]) {
                    dragStartX = clickX;
                    dragStartY = clickY;
                    snapping = false;
                    dragging = true;
                }
                // Each unlocked tile under the press becomes hoverCol, and the last one matched
                // wins.
                for (int i = 0; i < 12; ++i) {
                    if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(17, i + 15)) && SpawnTable.unlocked[chapterIndex][i]) {
                        hoverCol = i;
                    }
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(17, 13)) && !actionPending) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    actionPending = true;
                    pendingActionId = 2;
                    actionSpriteId = 17;
                    actionFrameId = 13;
                }
                // The start button needs a picked level. Action 1 opens the shop in mode 0.
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(17, 14)) && levelIndex >= 0 && !actionPending) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    actionPending = true;
                    pendingActionId = 1;
                    actionSpriteId = 17;
                    actionFrameId = 14;
                    sceneMode = 0;
                }
                break;
            }
            case 18: {
                // A tab-0 or tab-1 row is hit-tested at the card rect of the first row, moved down
                // by the scroll and the row's place. Example: a scroll of -100 with 205 px rows
                // puts row 2 at the first row's y - 100 + 410. The loop tests every row, so
                // overlapping rows would each react.
                if (shopTab == 0 || shopTab == 1) {
                    short[] box = new short[4];
                    box[0] = shopRect[0];
                    box[2] = shopRect[2];
                    box[3] = shopRect[3];
                    for (int i = 0; i < shopItemCounts[shopTab]; ++i) {
                        box[1] = (short)(shopRect[1] + shopScrollY + shopRowSpacing * i);
                        if (!GameCanvas.inRect(clickX, clickY, box)) continue;
                        shopSelectedCat = shopTab;
                        shopSelectedItem = i;
                        blinkCounter = 0;
                        if (upgradeLevels[shopTab][i] < upgradeMaxLevels[shopTab][i]) {
                            // Tab 0's items 0, 1 and 4 are bought with Billing.sendSMS and a fixed
                            // code per item. Their level is not raised here.
                            if (shopTab == 0 && (i == 0 || i == 1 || i == 4)) {
                                if (i == 0) {
                                    MusicManager.soundManager.play(SoundIds.SOUND_06);
                                    Billing.sendSMS(2);
                                }
                                if (i == 1) {
                                    MusicManager.soundManager.play(SoundIds.SOUND_06);
                                    Billing.sendSMS(4);
                                }
                                if (i == 4) {
                                    MusicManager.soundManager.play(SoundIds.SOUND_06);
                                    Billing.sendSMS(3);
                                }
                            } else if (shopTab == 1 && i == 0) {
                                // Tab 1's item 0 can be bought with coins only while tab 0's item
                                // 4 is at level 0. Once that item is at its cap, loadShopImages
                                // sets this one to its cap too.
                                if (upgradeLevels[0][4] <= 0) {
                                    if (GameCanvas.score >= shopPrices[shopTab][i][upgradeLevels[shopTab][i]]) {
                                        MusicManager.soundManager.play(SoundIds.SOUND_17);
                                        GameCanvas.score -= shopPrices[shopTab][i][upgradeLevels[shopTab][i]];
                                        upgradeLevels[shopTab][i]++;
                                    } else {
                                        MusicManager.soundManager.play(SoundIds.SOUND_00);
                                        GameCanvas.showDialog("\u91d1\u5e01\u4e0d\u8db3\uff0c\u8bf7\u8d2d\u4e70\u91d1\u5e01");
                                    }
                                }
                            } else if (GameCanvas.score >= shopPrices[shopTab][i][upgradeLevels[shopTab][i]]) {
                                MusicManager.soundManager.play(SoundIds.SOUND_17);
                                GameCanvas.score -= shopPrices[shopTab][i][upgradeLevels[shopTab][i]];
                                upgradeLevels[shopTab][i]++;
                            } else {
                                MusicManager.soundManager.play(SoundIds.SOUND_00);
                                GameCanvas.showDialog("\u91d1\u5e01\u4e0d\u8db3\uff0c\u8bf7\u8d2d\u4e70\u91d1\u5e01");
                            }
                        } else {
                            MusicManager.soundManager.play(SoundIds.SOUND_00);
                            if (shopTab == 0 && (i == 0 || i == 4)) {
                                GameCanvas.showDialog("\u5df2\u5f00\u542f");
                            } else {
                                GameCanvas.showDialog("\u5df2\u662f\u6700\u9ad8\u7b49\u7ea7");
                            }
                        }
                    }
                }
                if (shopTab == 2) {
                    short[] box = new short[4];
                    box[0] = shopRect[0];
                    box[2] = shopRect[2];
                    box[3] = shopRect[3];
                    for (int i = 0; i < shopItemCounts[shopTab]; ++i) {
                        box[1] = (short)(shopRect[1] + shopScrollY + shopRowSpacing * i);
                        if (!GameCanvas.inRect(clickX, clickY, box)) continue;
                        shopSelectedCat = shopTab;
                        shopSelectedItem = i;
                        blinkCounter = 0;
                        // The refill costs itemPrices[0][0] and only works with the shop in mode
                        // 1. A full life count refuses it.
                        if (i == 0 && sceneMode == 1) {
                            if (Player.lives < Player.maxLives) {
                                if (GameCanvas.score >= itemPrices[i][0]) {
                                    MusicManager.soundManager.play(SoundIds.SOUND_06);
                                    GameCanvas.score -= itemPrices[i][0];
                                    Player.lives = Player.maxLives;
                                } else {
                                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                                    GameCanvas.showDialog("\u91d1\u5e01\u4e0d\u8db3\uff0c\u8bf7\u8d2d\u4e70\u91d1\u5e01");
                                }
                            } else {
                                MusicManager.soundManager.play(SoundIds.SOUND_00);
                                GameCanvas.showDialog("\u4e0d\u9700\u8981\u52a0\u8840");
                            }
                        }
                        // Items 1 and 2 each add 10 to one of the two GameCanvas skill counters
                        // for their price.
                        if (i == 1) {
                            if (GameCanvas.score >= itemPrices[i][0]) {
                                MusicManager.soundManager.play(SoundIds.SOUND_06);
                                GameCanvas.score -= itemPrices[i][0];
                                GameCanvas.skillCountA += 10;
                            } else {
                                MusicManager.soundManager.play(SoundIds.SOUND_00);
                                GameCanvas.showDialog("\u91d1\u5e01\u4e0d\u8db3\uff0c\u8bf7\u8d2d\u4e70\u91d1\u5e01");
                            }
                        }
                        if (i == 2) {
                            MusicManager.soundManager.play(SoundIds.SOUND_06);
                            if (GameCanvas.score >= itemPrices[i][0]) {
                                GameCanvas.score -= itemPrices[i][0];
                                GameCanvas.skillCountB += 10;
                            } else {
                                MusicManager.soundManager.play(SoundIds.SOUND_00);
                                GameCanvas.showDialog("\u91d1\u5e01\u4e0d\u8db3\uff0c\u8bf7\u8d2d\u4e70\u91d1\u5e01");
                            }
                        }
                        // Items 3 to 7 send Billing codes 5 to 9, that is i + 2. Example: item 3
                        // sends code 5.
                        if (i > 2) {
                            MusicManager.soundManager.play(SoundIds.SOUND_06);
                            Billing.sendSMS(i + 5 - 3);
                        }
                    }
                }
                // Switching tab puts the list back at the top and recomputes its lowest scroll for
                // the new row count. Example: a 700 px box with tab 2's 8 rows gives 700 - 1640 =
                // -940.
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(18, 8))) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    shopTab = 0;
                    shopMinScroll = stageRectA[3] - shopRowSpacing * shopItemCounts[shopTab];
                    shopScrollY = 0;
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(18, 9))) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    shopTab = 1;
                    shopMinScroll = stageRectA[3] - shopRowSpacing * shopItemCounts[shopTab];
                    shopScrollY = 0;
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(18, 10))) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    shopTab = 2;
                    shopMinScroll = stageRectA[3] - shopRowSpacing * shopItemCounts[shopTab];
                    shopScrollY = 0;
                }
                // The back button's action depends on sceneMode: mode 1 queues action 2, mode 0
                // action 3 (picker), mode 2 action 13 (scene 22) and mode 3 action 4 (scene 21).
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(18, 3))) {
                    if (sceneMode == 1) {
                        if (!actionPending) {
                            MusicManager.soundManager.play(SoundIds.SOUND_00);
                            actionPending = true;
                            pendingActionId = 2;
                            actionSpriteId = 18;
                            actionFrameId = 3;
                        }
                    } else if (sceneMode == 0) {
                        if (!actionPending) {
                            MusicManager.soundManager.play(SoundIds.SOUND_00);
                            actionPending = true;
                            pendingActionId = 3;
                            actionSpriteId = 18;
                            actionFrameId = 3;
                        }
                    } else if (sceneMode == 2) {
                        if (!actionPending) {
                            MusicManager.soundManager.play(SoundIds.SOUND_00);
                            actionPending = true;
                            pendingActionId = 13;
                            actionSpriteId = 18;
                            actionFrameId = 3;
                        }
                    } else if (sceneMode == 3 && !actionPending) {
                        MusicManager.soundManager.play(SoundIds.SOUND_00);
                        actionPending = true;
                        pendingActionId = 4;
                        actionSpriteId = 18;
                        actionFrameId = 3;
                    }
                }
                // Starts card 0's stage at full dark. This button does nothing in mode 1.
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(18, 4)) && sceneMode != 1) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    selectedLevelSlot = 0;
                    startTransition(-1, 2);
                }
                // Tested after the buttons, so a tap on a row both handles the row and starts a
                // list drag.
                if (clickY > stageRectA[1] && clickY < stageRectA[1] + stageRectA[3]) {
                    dragStartX = clickX;
                    dragStartY = clickY;
                    dragging = true;
                }
                break;
            }
            case 21: {
                // The shop is opened in mode 3, so its back button returns here without the reward
                // being paid again.
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(21, 11)) && !actionPending) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    sceneMode = 3;
                    actionPending = true;
                    pendingActionId = 1;
                    actionSpriteId = 21;
                    actionFrameId = 11;
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(21, 12)) && !actionPending) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    actionPending = true;
                    pendingActionId = 3;
                    actionSpriteId = 21;
                    actionFrameId = 12;
                }
                // Starts stage slot 0 at full dark.
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(21, 13)) && !actionPending) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    selectedLevelSlot = 0;
                    startTransition(-1, 2);
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(21, 14)) && !actionPending) {
                    // The fade runs over later frames, so the level advanced here is already in
                    // place when startStage runs at full dark. After level 11 the next chapter
                    // starts at level 0. After the final level the button queues action 2 instead.
                    if (!finalStageReached) {
                        MusicManager.soundManager.play(SoundIds.SOUND_00);
                        selectedLevelSlot = 0;
                        startTransition(-1, 2);
                        if (levelIndex < 11) {
                            ++levelIndex;
                            break;
                        }
                        ++chapterIndex;
                        levelIndex = 0;
                        break;
                    }
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    actionPending = true;
                    pendingActionId = 2;
                    actionSpriteId = 21;
                    actionFrameId = 14;
                }
                break;
            }
            case 22: {
                // The shop button opens the shop in mode 2 for this screen. Part 4 leads to the
                // picker and part 5 starts stage slot 0.
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(22, 3)) && !actionPending) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    sceneMode = 2;
                    actionPending = true;
                    pendingActionId = 1;
                    actionSpriteId = 22;
                    actionFrameId = 3;
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(22, 4)) && !actionPending) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    actionPending = true;
                    pendingActionId = 3;
                    actionSpriteId = 22;
                    actionFrameId = 4;
                }
                if (GameCanvas.inRect(clickX, clickY, AnimationRenderer.getBounds(22, 5)) && !actionPending) {
                    MusicManager.soundManager.play(SoundIds.SOUND_00);
                    selectedLevelSlot = 0;
                    startTransition(-1, 2);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Paints the current scene and, with it, the pressed button and action queued by a tap. Every
     * scene but 16 clears the screen to 0 first, so the revive prompt is drawn over whatever is
     * already there.
     */
    public static void drawCurrentScene(Graphics g) {
        if (16 != currentScene) {
            GameCanvas.fillScreen(g, 0);
        }
        switch (currentScene) {
            case 1: {
                AnimationRenderer.drawGroup(g, (short)15);
                // A missing picture is loaded on the frame that finds it null and drawn from the
                // next frame on. Locked cards get the lock centred low on the picture, and each
                // finished or ready badge is drawn except index 1.
                if (leftPreview != null) {
                    AnimationRenderer.drawImageAt(g, leftPreview, AnimationRenderer.getBounds(15, 6));
                    if (GameCanvas.lockImage == null) {
                        GameCanvas.lockImage = DrawHelper.loadPngImage("wkq");
                    }
                    if (!levelUnlocked[pageIndex * 2] && GameCanvas.lockImage != null) {
                        AnimationRenderer.drawImageCenteredLow(g, GameCanvas.lockImage, AnimationRenderer.getBounds(15, 6));
                    }
                    AnimationRenderer.drawEffectById(g, (short)15, 15, (short)(pageIndex * 2 + 97));
                    GameScreen.drawTextBox(g, storyTexts[pageIndex * 2], 15, 9, 6);
                    for (int i = 0; i < GameCanvas.cardDone[pageIndex * 2].length; ++i) {
                        if (i != 1 && (GameCanvas.cardDone[pageIndex * 2][i] || GameCanvas.cardReady[pageIndex * 2][i])) {
                            AnimationRenderer.drawPartById(g, (short)15, upgradeIconIdsLeft[i]);
                        }
                    }
                } else if (levelUnlocked[pageIndex * 2]) {
                    leftPreview = DrawHelper.loadJpgImage(levelSceneIds[pageIndex * 2]);
                } else {
                    leftPreview = DrawHelper.loadJpgImage("n" + levelSceneIds[pageIndex * 2]);
                }
                // The right card is drawn only while pageIndex is below GameCanvas.cardPageCount,
                // the same check setScene uses.
                if (rightPreview != null && pageIndex < GameCanvas.cardPageCount) {
                    AnimationRenderer.drawImageAt(g, rightPreview, AnimationRenderer.getBounds(15, 18));
                    if (GameCanvas.lockImage == null) {
                        GameCanvas.lockImage = DrawHelper.loadPngImage("wkq");
                    }
                    if (!levelUnlocked[pageIndex * 2 + 1] && GameCanvas.lockImage != null) {
                        AnimationRenderer.drawImageCenteredLow(g, GameCanvas.lockImage, AnimationRenderer.getBounds(15, 18));
                    }
                    AnimationRenderer.drawEffectById(g, (short)15, 25, (short)(pageIndex * 2 + 97 + 1));
                    GameScreen.drawTextBox(g, storyTexts[pageIndex * 2 + 1], 15, 21, 6);
                    for (int i = 0; i < GameCanvas.cardDone[pageIndex * 2 + 1].length; ++i) {
                        if (i != 1 && (GameCanvas.cardDone[pageIndex * 2 + 1][i] || GameCanvas.cardReady[pageIndex * 2 + 1][i])) {
                            AnimationRenderer.drawPartById(g, (short)15, upgradeIconIdsRight[i]);
                        }
                    }
                } else if (pageIndex < GameCanvas.cardPageCount) {
                    if (levelUnlocked[pageIndex * 2 + 1]) {
                        rightPreview = DrawHelper.loadJpgImage(levelSceneIds[pageIndex * 2 + 1]);
                    } else {
                        rightPreview = DrawHelper.loadJpgImage("n" + levelSceneIds[pageIndex * 2 + 1]);
                    }
                }
                // The arrow flash and the card flash both count down the one
                // GameCanvas.flashTimer, so when both are shown it runs out twice as fast.
                if (swipeDirection != 0) {
                    AnimationRenderer.drawPart(g, (short)15, swipeDirection + 29 - 1);
                    if (--GameCanvas.flashTimer <= 0) {
                        GameCanvas.flashTimer = 0;
                        swipeDirection = 0;
                    }
                }
                if (tapFeedbackId != 0) {
                    AnimationRenderer.drawPart(g, (short)15, tapFeedbackId);
                    if (--GameCanvas.flashTimer <= 0) {
                        GameCanvas.flashTimer = 0;
                        tapFeedbackId = 0;
                    }
                }
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.score), AnimationRenderer.getBounds(15, 13), 3, (byte)0);
                if (needRedraw) {
                    needRedraw = false;
                    AnimationRenderer.drawPart(g, (short)15, 32);
                }
                break;
            }
            case 2: {
                GameScreen.drawEquipmentScreen(g);
                break;
            }
            case 5: {
                g.drawImage(groundTop, 0, 0, 0);
                g.drawImage(groundMid, 0, groundTop.getHeight(), 0);
                g.drawImage(groundBottom, 0, groundTop.getHeight() + groundMid.getHeight(), 0);
                // The open panel is shown, else the option entries (the chosen one pressed) that
                // handleTap answers while no panel is open.
                if (soundOn) {
                    GameScreen.drawSoundToggle(g);
                } else if (vibrationOn) {
                    AnimationRenderer.drawGroup(g, (short)7);
                } else {
                    AnimationRenderer.drawGroup(g, (short)5);
                    AnimationRenderer.drawPart(g, (short)5, selectedMenuIndex + 3);
                    if (confirmExit) {
                        GameScreen.drawDialogText(g);
                    }
                }
                break;
            }
            case 12: {
                AnimationRenderer.drawGroup(g, (short)12);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.score), AnimationRenderer.getBounds(12, 13), 6, (byte)0);
                if (selectedItemIndex != -1) {
                    AnimationRenderer.drawPartById(g, (short)12, stageUpgradeIds[selectedItemIndex]);
                }
                // When the panel's entry animation ends, the preview starts with the fighter at y
                // 700 and its pet at 0, so both rise into place.
                if (dialogState == 1) {
                    AnimationRenderer.drawPartWithImage(g, (short)12, 19, animResult);
                    if (animResult[0] == 0 && animResult[1] == 0) {
                        dialogState = 2;
                        targetHigh = 700;
                        cameraPos = 0;
                    }
                }
                if (dialogState == 2) {
                    AnimationRenderer.drawPart(g, (short)12, 20);
                    short x = targetLow;
                    short y = targetHigh;
                    GameScreen.drawBattleFrame(g, x, y);
                }
                if (showingDialog) {
                    GameScreen.drawDialogText(g);
                }
                break;
            }
            case 16: {
                GameScreen.drawDialogText(g);
                break;
            }
            case 17: {
                // Snapping moves the strip back 10 px a frame and stops exactly at 0. Example: 35
                // becomes 25, 15, 5, then 0.
                if (snapping) {
                    if (dragDeltaX > 0 && (dragDeltaX -= 10) <= 0) {
                        dragDeltaX = 0;
                        snapping = false;
                    }
                    if (dragDeltaX < 0 && (dragDeltaX += 10) >= 0) {
                        dragDeltaX = 0;
                        snapping = false;
                    }
                }
                g.drawImage(stageGroundTop, 0, 0, 0);
                g.drawImage(stageGroundMid, 0, stageGroundTop.getHeight(), 0);
                g.drawImage(stageGroundBottom, 0, stageGroundTop.getHeight() + stageGroundMid.getHeight(), 0);
                AnimationRenderer.drawGroup(g, (short)17);
                // The first chapter has no left neighbour and the last no right one, so only two
                // panels are drawn there. Each neighbour's tiles are offset by the distance
                // between its panel and the centre panel.
                if (chapterIndex == 0) {
                    g.drawImage(stageBg, stageRectA[0] + dragDeltaX, stageRectA[1], 0);
                    g.drawImage(stageBg, stageRectC[0] + dragDeltaX, stageRectC[1], 0);
                    drawStarRow(g, chapterIndex, dragDeltaX);
                    drawStarRow(g, chapterIndex + 1, stageRectC[0] - stageRectA[0] + dragDeltaX);
                } else if (chapterIndex == 4) {
                    g.drawImage(stageBg, stageRectA[0] + dragDeltaX, stageRectA[1], 0);
                    g.drawImage(stageBg, stageRectB[0] + dragDeltaX, stageRectB[1], 0);
                    drawStarRow(g, chapterIndex, dragDeltaX);
                    drawStarRow(g, chapterIndex - 1, stageRectB[0] - stageRectA[0] + dragDeltaX);
                } else {
                    g.drawImage(stageBg, stageRectA[0] + dragDeltaX, stageRectA[1], 0);
                    g.drawImage(stageBg, stageRectB[0] + dragDeltaX, stageRectB[1], 0);
                    g.drawImage(stageBg, stageRectC[0] + dragDeltaX, stageRectC[1], 0);
                    drawStarRow(g, chapterIndex - 1, stageRectB[0] - stageRectA[0] + dragDeltaX);
                    drawStarRow(g, chapterIndex, dragDeltaX);
                    drawStarRow(g, chapterIndex + 1, stageRectC[0] - stageRectA[0] + dragDeltaX);
                }
                // The chapter marker is group 17's part 27 + chapterIndex.
                AnimationRenderer.drawImageAt(g, stageCursor, AnimationRenderer.getBounds(17, chapterIndex + 27));
                break;
            }
            case 18: {
                // The list is drawn first and the top and bottom frame images afterwards, so rows
                // scrolled past the list box are hidden under them. A row is drawn only when it
                // overlaps the box vertically.
                g.drawImage(groundMid, 0, groundTop.getHeight(), 0);
                g.drawImage(shopKnob, 37, groundTop.getHeight(), 0);
                g.drawImage(shopKnob, shopKnob.getWidth() + 37, groundTop.getHeight(), 0);
                g.drawImage(shopKnob, 37, groundTop.getHeight() + shopKnob.getHeight(), 0);
                g.drawImage(shopKnob, shopKnob.getWidth() + 37, groundTop.getHeight() + shopKnob.getHeight(), 0);
                short left = stageRectA[0];
                if (shopTab == 0) {
                    for (int i = 0; i < shopItemCounts[shopTab]; ++i) {
                        int top = stageRectA[1] + shopScrollY;
                        int rowY = shopRowSpacing * i + top;
                        if (rowY < stageRectA[1] + stageRectA[3] && shopCardBg.getHeight() + rowY > stageRectA[1]) {
                            g.drawImage(shopCardBg, left, rowY, 0);
                            g.drawImage(shopItemBgSmall, left + 300, rowY + 80, 0);
                            if (shopSelectedCat == shopTab && shopSelectedItem == i) {
                                g.drawImage(shopCardB, left + 300, rowY + 80, 0);
                                if (++blinkCounter > 5) {
                                    shopSelectedCat = -1;
                                    shopSelectedItem = -1;
                                    blinkCounter = 0;
                                }
                            }
                            g.drawImage(shopItemArtA[0][i], left + 10, rowY + 10, 0);
                            g.drawImage(shopItemArtA[1][i], left + 125, rowY + 17, 0);
                            short[] box = {(short)(left + 290), (short)(rowY + 80), (short)shopItemBgSmall.getWidth(), (short)shopItemBgSmall.getHeight()};
                            // A row below its cap shows its next price. In tab 0 rows 2 and 3 use
                            // another digit style without the coin icon, and a capped row shows
                            // the MAX image. One star slot is drawn per level of its cap, 24 px
                            // apart.
                            if (upgradeLevels[shopTab][i] < upgradeMaxLevels[shopTab][i]) {
                                if (i != 2 && i != 3) {
                                    box[0] += 8;
                                    DrawHelper.drawDigitsInRect(g, String.valueOf(shopPrices[shopTab][i][upgradeLevels[shopTab][i]]), box, 3, (byte)3);
                                    g.drawImage(shopCoinIcon, box[0] + 78, box[1] + 12, 0);
                                } else {
                                    DrawHelper.drawDigitsInRect(g, String.valueOf(shopPrices[shopTab][i][upgradeLevels[shopTab][i]]), box, 10, (byte)2);
                                }
                            } else {
                                g.drawImage(shopMaxImage, box[0] + 54, box[1] + 14, 0);
                            }
                            for (int j = 0; j < upgradeMaxLevels[shopTab][i]; ++j) {
                                if (j < upgradeLevels[shopTab][i]) {
                                    g.drawImage(starFull, left + 10 + j * 24, rowY + 115, 0);
                                } else {
                                    g.drawImage(starEmpty, left + 10 + j * 24, rowY + 115, 0);
                                }
                            }
                        }
                    }
                } else if (shopTab == 1) {
                    for (int i = 0; i < shopItemCounts[shopTab]; ++i) {
                        int top = stageRectA[1] + shopScrollY;
                        int rowY = shopRowSpacing * i + top;
                        if (rowY < stageRectA[1] + stageRectA[3] && shopCardBg.getHeight() + rowY > stageRectA[1]) {
                            g.drawImage(shopCardBg, left, rowY, 0);
                            g.drawImage(shopItemBgSmall, left + 300, rowY + 80, 0);
                            if (shopSelectedCat == shopTab && shopSelectedItem == i) {
                                g.drawImage(shopCardB, left + 300, rowY + 80, 0);
                                if (++blinkCounter > 5) {
                                    shopSelectedCat = -1;
                                    shopSelectedItem = -1;
                                    blinkCounter = 0;
                                }
                            }
                            g.drawImage(shopItemArtB[0][i], left + 10, rowY + 10, 0);
                            g.drawImage(shopItemArtB[1][i], left + 125, rowY + 17, 0);
                            short[] box = {(short)(left + 290), (short)(rowY + 80), (short)shopItemBgSmall.getWidth(), (short)shopItemBgSmall.getHeight()};
                            if (upgradeLevels[shopTab][i] < upgradeMaxLevels[shopTab][i]) {
                                DrawHelper.drawDigitsInRect(g, String.valueOf(shopPrices[shopTab][i][upgradeLevels[shopTab][i]]), box, 10, (byte)2);
                            } else {
                                g.drawImage(shopMaxImage, box[0] + 54, box[1] + 14, 0);
                            }
                            for (int j = 0; j < upgradeMaxLevels[shopTab][i]; ++j) {
                                if (j < upgradeLevels[shopTab][i]) {
                                    g.drawImage(starFull, left + 10 + j * 24, rowY + 115, 0);
                                } else {
                                    g.drawImage(starEmpty, left + 10 + j * 24, rowY + 115, 0);
                                }
                            }
                        }
                    }
                } else if (shopTab == 2) {
                    for (int i = 0; i < shopItemCounts[shopTab]; ++i) {
                        int rowY = stageRectA[1] + shopScrollY + shopRowSpacing * i;
                        if (rowY < stageRectA[1] + stageRectA[3] && shopCardBg.getHeight() + rowY > stageRectA[1]) {
                            g.drawImage(shopCardBg, left, rowY, 0);
                            short[] box = {(short)(left + 290), (short)(rowY + 80), (short)shopItemBgSmall.getWidth(), (short)shopItemBgSmall.getHeight()};
                            // Tab 2's rows 3 to 7 use the second card style. Row 3's price is
                            // drawn as a "0", the dot image and a "1" rather than from itemPrices,
                            // and upgradeIcons is indexed from row 3, so index 0 belongs to row 3.
                            if (i != 0 && i != 2 && i != 1) {
                                g.drawImage(shopCardC, left + 300, rowY + 80, 0);
                                if (shopSelectedCat == shopTab && shopSelectedItem == i) {
                                    g.drawImage(shopCardCSelected, left + 300, rowY + 80, 0);
                                    if (++blinkCounter > 5) {
                                        shopSelectedCat = -1;
                                        shopSelectedItem = -1;
                                        blinkCounter = 0;
                                    }
                                }
                                if (i <= 5) {
                                    g.drawImage(goldIconA, left + 10, rowY + 10, 0);
                                } else {
                                    g.drawImage(goldIconB, left + 10, rowY + 10, 0);
                                }
                                if (i == 3) {
                                    DrawHelper.drawDigitsInRect(g, "0", box, 3, (byte)3);
                                    g.drawImage(numDotImage, box[0] + 73, box[1] + 30, 0);
                                    box[0] += 25;
                                    DrawHelper.drawDigitsInRect(g, "1", box, 3, (byte)3);
                                    g.drawImage(shopCoinIcon, box[0] + 68, box[1] + 12, 0);
                                } else {
                                    DrawHelper.drawDigitsInRect(g, String.valueOf(itemPrices[i][0]), box, 3, (byte)3);
                                    g.drawImage(shopCoinIcon, box[0] + 85, box[1] + 12, 0);
                                }
                                if (i != 3) {
                                    g.drawImage(upgradeIcons[0][i - 3], left + 10, rowY + 10, 0);
                                }
                                g.drawImage(upgradeIcons[1][i - 3], left + 125, rowY + 17, 0);
                            } else {
                                g.drawImage(shopItemBgSmall, left + 300, rowY + 80, 0);
                                if (shopSelectedCat == shopTab && shopSelectedItem == i) {
                                    g.drawImage(shopCardB, left + 300, rowY + 80, 0);
                                    if (++blinkCounter > 5) {
                                        shopSelectedCat = -1;
                                        shopSelectedItem = -1;
                                        blinkCounter = 0;
                                    }
                                }
                                DrawHelper.drawDigitsInRect(g, String.valueOf(itemPrices[i][0]), box, 10, (byte)2);
                                g.drawImage(shopItemArtC[0][i], left + 10, rowY + 10, 0);
                                g.drawImage(shopItemArtC[1][i], left + 125, rowY + 17, 0);
                            }
                        }
                    }
                }
                g.drawImage(groundTop, 0, 0, 0);
                g.drawImage(groundBottom, 0, groundTop.getHeight() + groundMid.getHeight(), 0);
                AnimationRenderer.drawAll(g);
                AnimationRenderer.drawPart(g, (short)18, shopTab + 8);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.score), AnimationRenderer.getBounds(18, 11), 6, (byte)2);
                break;
            }
            case 20: {
                GameScreen.drawStageLabel(g);
                break;
            }
            case 21: {
                SceneLayer.isScrolling = false;
                g.drawImage(groundTop, 0, 0, 0);
                g.drawImage(groundMid, 0, groundTop.getHeight(), 0);
                g.drawImage(groundBottom, 0, groundTop.getHeight() + groundMid.getHeight(), 0);
                AnimationRenderer.drawGroup(g, (short)21);
                // The score box of the shop's layout, with all four values reduced by 10, so the
                // score sits a little up and left in a smaller box.
                short[] box = AnimationRenderer.getBounds(18, 11);
                box[0] -= 10;
                box[2] -= 10;
                box[1] -= 10;
                box[3] -= 10;
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.score), box, 6, (byte)2);
                DrawHelper.drawDigitsInRect(g, String.valueOf(bonusScore), AnimationRenderer.getBounds(21, 15), 6, (byte)2);
                short[] scoreBox = AnimationRenderer.getBounds(21, 15);
                MapData.chunks[29].drawFrame(g, 0, bonusScoreDigits[0], scoreBox[0] + 100, scoreBox[1] + 10, false);
                MapData.chunks[29].advanceFrame((short)0, bonusScoreDigits);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.killCount), AnimationRenderer.getBounds(21, 16), 6, (byte)2);
                short[] killBox = AnimationRenderer.getBounds(21, 16);
                MapData.chunks[29].drawFrame(g, 0, bonusKillDigits[0], killBox[0] + 100, killBox[1] + 10, false);
                MapData.chunks[29].advanceFrame((short)0, bonusKillDigits);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.maxKillsPerFrame), AnimationRenderer.getBounds(21, 17), 6, (byte)2);
                short[] comboBox = AnimationRenderer.getBounds(21, 17);
                MapData.chunks[29].drawFrame(g, 0, bonusComboDigits[0], comboBox[0] + 100, comboBox[1] + 10, false);
                MapData.chunks[29].advanceFrame((short)0, bonusComboDigits);
                DrawHelper.drawDigitsInRect(g, String.valueOf(totalBonus), AnimationRenderer.getBounds(21, 18), 6, (byte)2);
                short[] totalBox = AnimationRenderer.getBounds(21, 18);
                MapData.chunks[29].drawFrame(g, 0, bonusTotalDigits[0], totalBox[0] + 100, totalBox[1] + 10, false);
                MapData.chunks[29].advanceFrame((short)0, bonusTotalDigits);
                if (!introDone) {
                    // reveal the stars one at a time
                    for (int i = 0; i < 3; ++i) {
                        if (i < starShownCount) {
                            if (i < starsEarned) {
                                AnimationRenderer.drawImageAt(g, starsOnImages[i], AnimationRenderer.getBounds(21, i + 5));
                            } else {
                                AnimationRenderer.drawImageAt(g, starsOffImages[i], AnimationRenderer.getBounds(21, i + 5));
                            }
                        }
                    }
                    // The count goes from -1 to 0 after 11 frames and then rises one every 21
                    // frames, so stars appear one by one. At 3 the static branch below takes over.
                    if (++animTick > 20 || starShownCount == -1 && animTick > 10) {
                        ++starShownCount;
                        animTick = 0;
                    }
                    if (starShownCount >= 3) {
                        introDone = true;
                    }
                    break;
                }
                for (int i = 0; i < 3; ++i) {
                    if (i < starsEarned) {
                        AnimationRenderer.drawImageAt(g, starsOnImages[i], AnimationRenderer.getBounds(21, i + 5));
                    } else {
                        AnimationRenderer.drawImageAt(g, starsOffImages[i], AnimationRenderer.getBounds(21, i + 5));
                    }
                }
                break;
            }
            case 22: {
                SceneLayer.isScrolling = false;
                g.drawImage(groundTop, 0, 0, 0);
                g.drawImage(groundMid, 0, groundTop.getHeight(), 0);
                g.drawImage(groundBottom, 0, groundTop.getHeight() + groundMid.getHeight(), 0);
                AnimationRenderer.drawGroup(g, (short)22);
                short[] box = AnimationRenderer.getBounds(18, 11);
                box[0] -= 10;
                box[2] -= 10;
                box[1] -= 10;
                box[3] -= 10;
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.score), box, 6, (byte)2);
                break;
            }
            default:
                break;
        }
        // Frames 1 to 5 after a press draw the pressed part. The sixth runs the action and clears
        // the queue. Each number maps to a fade, a flag change or a purchase, as the cases show.
        if (actionPending) {
            // show the pressed button for a few frames, then run its action
            if (++actionDelay <= 5) {
                AnimationRenderer.drawPartById(g, actionSpriteId, actionFrameId);
            } else {
                switch (pendingActionId) {
                    case 1: {
                        GameScreen.startTransition(18, 1);
                        break;
                    }
                    case 2: {
                        // With sceneMode 1, action 2 fades to game state 3 and resets the mode to
                        // 0. Otherwise it fades to game state 1.
                        if (sceneMode == 1) {
                            GameScreen.startTransition(3, 4);
                            sceneMode = 0;
                            break;
                        }
                        GameScreen.startTransition(1, 4);
                        break;
                    }
                    case 3: {
                        GameScreen.startTransition(17, 1);
                        break;
                    }
                    case 4: {
                        GameScreen.startTransition(21, 1);
                        break;
                    }
                    case 5: {
                        GameScreen.startTransition(4, 6);
                        break;
                    }
                    case 6: {
                        GameScreen.startTransition(3, 6);
                        break;
                    }
                    case 7: {
                        GameScreen.startTransition(1, 4);
                        break;
                    }
                    case 8: {
                        confirmExit = false;
                        break;
                    }
                    case 9: {
                        if (armorLevels[selectedArmor] >= 3) {
                            GameCanvas.showDialog("\u88c5\u7532\u5df2\u8fbe\u6700\u9ad8\u7ea7\uff01");
                            return;
                        }
                        // The cost is read at the armour's current level. Only after payment does
                        // the level rise and the confirmation close.
                        if (GameCanvas.score >= armorCostTable[selectedArmor][armorLevels[selectedArmor]]) {
                            GameCanvas.score -= armorCostTable[selectedArmor][armorLevels[selectedArmor]];
                            armorLevels[selectedArmor]++;
                            armorUpgradePending = false;
                            break;
                        }
                        GameCanvas.showDialog("\u80fd\u91cf\u5757\u4e0d\u8db3\uff01");
                        return;
                    }
                    case 10: {
                        armorUpgradePending = false;
                        break;
                    }
                    case 11: {
                        // "yes" to the revive prompt: the revive is bought; GameCanvas waits for the answer.
                        Billing.sendSMS(Billing.billing_DIE);
                        break;
                    }
                    case 12: {
                        GameCanvas.missionFailed = true;
                        GameCanvas.changeState((byte)4);
                        break;
                    }
                    case 13: {
                        GameScreen.startTransition(22, 1);
                        break;
                    }
                    case 14: {
                        GameScreen.startTransition(4, 6);
                        break;
                    }
                    case 15: {
                        // The notice appears only for items 3 to 7 that are already owned. The
                        // dialog closes either way.
                        if (selectedItemIndex > 2 && selectedItemIndex < 8 && ownedUpgrades[selectedItemIndex - 3]) {
                            GameCanvas.showDialog("\u5df2\u7ecf\u5f00\u542f\uff0c\u4e0d\u53ef\u91cd\u590d\u8d2d\u4e70\uff01");
                        }
                        showingDialog = false;
                        break;
                    }
                    case 16: {
                        showingDialog = false;
                        break;
                    }
                    default:
                        break;
                }
                actionPending = false;
                actionDelay = 0;
            }
        }
    }

    public static final void resetFrameCounter() {
        frameCounter = 0;
    }

    /**
     * Sets up a fade that drawFadeOverlay advances each frame. Type 3 starts fully dark and only
     * fades out. A target of -1 with type 1 fades without changing scene, and type 2 ignores the
     * target and starts selectedLevelSlot instead.
     */
    public static void startTransition(int target, int type) {
        fadeType = type;
        fadeIn = true;
        fadeActive = true;
        fadeTarget = target;
        fadeAlpha = 0;
        if (fadeType == 3) {
            fadeAlpha = 255;
            fadeIn = false;
        }
    }

    public static void drawOverlayPanel(Graphics g) {
        AnimationRenderer.drawGroup(g, (short)19);
    }

    public static void checkScene() {
        int n = currentScene;
    }

    /**
     * The entry matching GameCanvas.menuSel (part 5 or 6) is drawn over the panel.
     */
    public static void drawSoundToggle(Graphics g) {
        AnimationRenderer.drawGroup(g, (short)23);
        AnimationRenderer.drawPart(g, (short)23, GameCanvas.menuSel + 5);
    }

    public static void refresh() {
    }

    /**
     * Slides the hint panel in, holds it and slides it out. Phase 0 draws it at -360 to -60 (six
     * frames), phase 1 holds it still for 21 frames, and phase 2 draws it at 0 to 300 (six
     * frames), then animActive goes false.
     */
    public static void drawIntroText(Graphics g) {
        switch (animPhase) {
            case 0: {
                AnimationRenderer.drawEffect(g, animX, animY);
                AnimationRenderer.drawEffectAt(g, (short)(animIndex + 203), animX, animY);
                GameScreen.drawTextPanel(g, helpTexts[animIndex], animX, animY);
                if ((animX += 60) >= 0) {
                    animX = 0;
                    animPhase = 1;
                }
                break;
            }
            case 1: {
                AnimationRenderer.drawPart(g, (short)11, 1);
                AnimationRenderer.drawEffectById(g, (short)11, 2, (short)(animIndex + 203));
                GameScreen.drawTextBox(g, helpTexts[animIndex], 11, 3, 3);
                if (animFrame < 20) {
                    ++animFrame;
                    break;
                }
                animFrame = 0;
                animPhase = 2;
                break;
            }
            case 2: {
                AnimationRenderer.drawEffect(g, animX, animY);
                AnimationRenderer.drawEffectAt(g, (short)(animIndex + 203), animX, animY);
                GameScreen.drawTextPanel(g, helpTexts[animIndex], animX, animY);
                if ((animX += 60) >= 360) {
                    animActive = false;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each of the three rank pictures is loaded as "ljs" or "ljsn" plus 1 to 3, depending on
     * whether its ownedUpgrades flag is set.
     */
    public static void loadRankImages() {
        for (int i = 0; i < rankImages.length; ++i) {
            if (ownedUpgrades[i]) {
                rankImages[i] = DrawHelper.loadPngImage("ljs" + (i + 1));
            } else {
                rankImages[i] = DrawHelper.loadPngImage("ljsn" + (i + 1));
            }
        }
    }

    public static void drawHelpScreen(Graphics g) {
        // The first call only loads the two images, so the background appears from the next call
        // on. The group-24 parts are drawn every time.
        if (helpImage == null) {
            helpImage = DrawHelper.loadJpgImage("help");
            helpBackImage = DrawHelper.loadPngImage("helpback");
        } else {
            g.drawImage(helpImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(helpBackImage, 0, 933, Graphics.TOP | Graphics.LEFT);
        }
        AnimationRenderer.drawGroup(g, (short)24);
    }

    public static final void clearTapBuffers() {
        tapBufferA[0] = 0;
        tapBufferA[1] = 0;
        tapBufferB[0] = 0;
        tapBufferB[1] = 0;
    }

    /**
     * Draws the after-battle results over the current stage. Phases 1, 2, 5, 7 and 9 play an
     * animation and move on by themselves when it ends. This method never leaves phases 4, 6, 8
     * and 10 itself.
     */
    public static void drawEndingScreen(Graphics g) {
        GameCanvas.currentStage.draw(g);
        switch (endingPhase) {
            case 1: {
                AnimationRenderer.drawPartWithImage(g, (short)9, 1, animResult);
                if (animResult[0] == 0 && animResult[1] == 0) {
                    endingPhase = 2;
                    animResult[0] = 0;
                    animResult[1] = 0;
                }
                break;
            }
            case 2: {
                AnimationRenderer.drawPart(g, (short)9, 2);
                AnimationRenderer.drawPartWithImage(g, (short)9, 3, animResult);
                if (animResult[0] == 0 && animResult[1] == 0) {
                    animResult[0] = 0;
                    animResult[1] = 0;
                    endingPhase = 4;
                }
                break;
            }
            case 4: {
                AnimationRenderer.drawPart(g, (short)9, 2);
                AnimationRenderer.drawPart(g, (short)9, 4);
                // Shows resultKills as a percentage of resultEnemies. Example: 45 of 60 gives 75.
                // resultEnemies must not be 0.
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultKills * 100 / GameCanvas.resultEnemies), AnimationRenderer.getBounds(9, 7), 3, (byte)0);
                break;
            }
            case 5: {
                AnimationRenderer.drawPart(g, (short)9, 2);
                AnimationRenderer.drawPart(g, (short)9, 4);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultKills), AnimationRenderer.getBounds(9, 7), 3, (byte)0);
                AnimationRenderer.drawPartWithImages(g, (short)9, 5, (short)9, 3, animResult);
                if (animResult[0] == 0 && animResult[1] == 0) {
                    endingPhase = 6;
                    animResult[0] = 0;
                    animResult[1] = 0;
                }
                break;
            }
            case 6: {
                AnimationRenderer.drawPart(g, (short)9, 2);
                AnimationRenderer.drawPart(g, (short)9, 4);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultKills), AnimationRenderer.getBounds(9, 7), 3, (byte)0);
                AnimationRenderer.drawPart(g, (short)9, 5);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultCoins), AnimationRenderer.getBounds(9, 8), 3, (byte)0);
                break;
            }
            case 7: {
                AnimationRenderer.drawPart(g, (short)9, 2);
                AnimationRenderer.drawPart(g, (short)9, 4);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultKills), AnimationRenderer.getBounds(9, 7), 3, (byte)0);
                AnimationRenderer.drawPart(g, (short)9, 5);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultCoins), AnimationRenderer.getBounds(9, 8), 3, (byte)0);
                AnimationRenderer.drawPartWithImages(g, (short)9, 19, (short)9, 3, animResult);
                if (animResult[0] == 0 && animResult[1] == 0) {
                    endingPhase = 8;
                    animResult[0] = 0;
                    animResult[1] = 0;
                }
                break;
            }
            case 8: {
                AnimationRenderer.drawPart(g, (short)9, 2);
                AnimationRenderer.drawPart(g, (short)9, 4);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultKills), AnimationRenderer.getBounds(9, 7), 3, (byte)0);
                AnimationRenderer.drawPart(g, (short)9, 5);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultCoins), AnimationRenderer.getBounds(9, 8), 3, (byte)0);
                AnimationRenderer.drawPart(g, (short)9, 19);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultPoints), AnimationRenderer.getBounds(9, 20), 3, (byte)0);
                break;
            }
            case 9: {
                AnimationRenderer.drawPart(g, (short)9, 2);
                AnimationRenderer.drawPart(g, (short)9, 4);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultKills), AnimationRenderer.getBounds(9, 7), 3, (byte)0);
                AnimationRenderer.drawPart(g, (short)9, 5);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultCoins), AnimationRenderer.getBounds(9, 8), 3, (byte)0);
                AnimationRenderer.drawPart(g, (short)9, 19);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultPoints), AnimationRenderer.getBounds(9, 20), 3, (byte)0);
                // mission badges appear one after another
                if (endingSubPhase == 0) {
                    // A mission not done moves the badge step on within the same frame, so only
                    // done missions spend frames animating. The badges already shown stay drawn
                    // while the next one plays.
                    if (GameCanvas.missionDone[0]) {
                        AnimationRenderer.drawPartWithImages(g, (short)9, 13, (short)9, 9, animResult);
                        if (animResult[0] == 0 && animResult[1] == 0) {
                            animResult[0] = 0;
                            animResult[1] = 0;
                            endingSubPhase = 1;
                        }
                    } else {
                        endingSubPhase = 1;
                    }
                }
                if (endingSubPhase == 1) {
                    if (GameCanvas.missionDone[0]) {
                        AnimationRenderer.drawPart(g, (short)9, 13);
                    }
                    if (GameCanvas.missionDone[1]) {
                        AnimationRenderer.drawPartWithImages(g, (short)9, 14, (short)9, 10, animResult);
                        if (animResult[0] == 0 && animResult[1] == 0) {
                            animResult[0] = 0;
                            animResult[1] = 0;
                            endingSubPhase = 2;
                        }
                    } else {
                        endingSubPhase = 2;
                    }
                }
                if (endingSubPhase == 2) {
                    if (GameCanvas.missionDone[0]) {
                        AnimationRenderer.drawPart(g, (short)9, 13);
                    }
                    if (GameCanvas.missionDone[1]) {
                        AnimationRenderer.drawPart(g, (short)9, 14);
                    }
                    if (GameCanvas.missionDone[2]) {
                        AnimationRenderer.drawPartWithImages(g, (short)9, 15, (short)9, 11, animResult);
                        if (animResult[0] == 0 && animResult[1] == 0) {
                            animResult[0] = 0;
                            animResult[1] = 0;
                            endingSubPhase = 3;
                        }
                    } else {
                        endingSubPhase = 3;
                    }
                }
                if (endingSubPhase == 3) {
                    if (GameCanvas.missionDone[0]) {
                        AnimationRenderer.drawPart(g, (short)9, 13);
                    }
                    if (GameCanvas.missionDone[1]) {
                        AnimationRenderer.drawPart(g, (short)9, 14);
                    }
                    if (GameCanvas.missionDone[2]) {
                        AnimationRenderer.drawPart(g, (short)9, 15);
                    }
                    if (GameCanvas.missionDone[3]) {
                        AnimationRenderer.drawPartWithImages(g, (short)9, 16, (short)9, 12, animResult);
                        if (animResult[0] == 0 && animResult[1] == 0) {
                            animResult[0] = 0;
                            animResult[1] = 0;
                            endingSubPhase = 0;
                            endingPhase = 10;
                        }
                        break;
                    }
                    endingSubPhase = 0;
                    endingPhase = 10;
                }
                break;
            }
            case 10: {
                AnimationRenderer.drawPart(g, (short)9, 2);
                AnimationRenderer.drawPart(g, (short)9, 4);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultKills), AnimationRenderer.getBounds(9, 7), 3, (byte)0);
                AnimationRenderer.drawPart(g, (short)9, 5);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultCoins), AnimationRenderer.getBounds(9, 8), 3, (byte)0);
                AnimationRenderer.drawPart(g, (short)9, 19);
                DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.resultPoints), AnimationRenderer.getBounds(9, 20), 3, (byte)0);
                for (int i = 0; i < GameCanvas.missionDone.length; ++i) {
                    if (GameCanvas.missionDone[i]) {
                        AnimationRenderer.drawPart(g, (short)9, i + 13);
                    }
                }
                // Levels below 7 show part 17 for a win and part 18 for a failure. Level 6 always
                // shows 18.
                if (GameCanvas.levelId < 7) {
                    if (!GameCanvas.missionFailed && GameCanvas.levelId != 6) {
                        AnimationRenderer.drawPart(g, (short)9, 17);
                    } else {
                        AnimationRenderer.drawPart(g, (short)9, 18);
                    }
                }
                AnimationRenderer.drawPart(g, (short)9, 21);
                if (!GameCanvas.waitingInput) {
                    GameCanvas.waitingInput = true;
                }
                AnimationRenderer.drawPart(g, (short)9, 25);
                break;
            }
            default:
                break;
        }
        if (endingShowSkip) {
            AnimationRenderer.drawPart(g, (short)9, 22);
        }
        // The extra overlay exists only for levels below 7 and depends on whether the mission
        // failed.
        if (endingShowExtra && GameCanvas.levelId < 7) {
            if (!GameCanvas.missionFailed) {
                AnimationRenderer.drawPart(g, (short)9, 23);
            } else {
                AnimationRenderer.drawPart(g, (short)9, 24);
            }
        }
    }

    /**
     * Moves the fade by 48 a frame and acts on its end points. At full dark type 1 changes scene
     * and fades out again, type 2 starts the stage and stops, type 4 changes game state, type 5
     * sets GameCanvas.menuMode and type 6 opens or closes an options panel. Example: type 1 takes
     * six frames in (the sixth clamped to 255, where setScene runs) and six frames out (207 down
     * to -33, clamped to 0).
     */
    public static void drawFadeOverlay(Graphics g) {
        switch (fadeType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                if (fadeIn) {
                    fadeAlpha += fadeStep;
                    break;
                }
                fadeAlpha -= fadeStep;
                break;
            }
            default:
                break;
        }
        // Type 2 never comes back down, because it stops at full dark.
        if (fadeAlpha <= 0) {
            switch (fadeType) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6: {
                    fadeAlpha = 0;
                    fadeActive = false;
                    break;
                }
                default:
                    break;
            }
        } else if (fadeAlpha >= 255) {
            switch (fadeType) {
                case 1: {
                    fadeAlpha = 255;
                    fadeIn = false;
                    if (fadeTarget != -1) {
                        GameScreen.setScene(fadeTarget);
                    }
                    break;
                }
                case 2: {
                    fadeAlpha = 255;
                    fadeActive = false;
                    fadeIn = false;
                    // Type 2 starts the chosen stage while the screen is fully dark; the stage's
                    // setScene(20) frees the shop images, and a refused start keeps its screen.
                    GameCanvas.startStage(selectedLevelSlot);
                    break;
                }
                case 4: {
                    fadeAlpha = 255;
                    fadeIn = false;
                    GameCanvas.changeState((byte)fadeTarget);
                    GameCanvas.menuMode = 0;
                    break;
                }
                case 5: {
                    fadeAlpha = 255;
                    fadeIn = false;
                    // Fading again to menu mode 1 while already in it flips GameCanvas.sortDone.
                    if (GameCanvas.menuMode == (byte)fadeTarget && fadeTarget == 1) {
                        GameCanvas.sortDone = !GameCanvas.sortDone;
                    }
                    GameCanvas.menuMode = (byte)fadeTarget;
                    break;
                }
                case 6: {
                    fadeAlpha = 255;
                    fadeIn = false;
                    if (fadeTarget == 1) {
                        soundOn = true;
                        break;
                    }
                    if (fadeTarget == 2) {
                        vibrationOn = true;
                        break;
                    }
                    if (fadeTarget == 3) {
                        soundOn = false;
                        break;
                    }
                    if (fadeTarget == 4) {
                        vibrationOn = false;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The alpha goes in the top byte, so 255 is solid and 0 is invisible.
        DrawHelper.fillTiledShade(g, 0, 0, 540, 960, fadeAlpha << 24);
    }

    public static final short[] getSelectionRect() {
        return null;
    }

    /**
     * Restarts the result sequence at its first animation, with the overlay parts off.
     */
    public static void startEnding() {
        endingPhase = 1;
        endingSubPhase = 0;
        endingShowSkip = false;
        endingShowExtra = false;
    }

    /**
     * Each armour draws one pip per level at part 13 + 3 * armour + level index. Example: armour 1
     * at level 2 draws parts 16 and 17. Armours above level 0 get part 30 + 2 * armour, and the
     * picked one gets part 31 + 2 * armour.
     */
    private static void drawEquipmentScreen(Graphics g) {
        AnimationRenderer.drawGroup(g, (short)2);
        for (int i = 0; i < armorLevels.length; ++i) {
            if (armorLevels[i] > 0) {
                for (int j = 0; j < armorLevels[i]; ++j) {
                    AnimationRenderer.drawPart(g, (short)2, i * 3 + 13 + j);
                }
            }
        }
        headerX = (short)(AnimationRenderer.getCenterX(2, 1) + 10);
        headerY = (short)(AnimationRenderer.getCenterY(2, 1) + 80);
        AnimationRenderer.drawPart(g, (short)2, selectedArmor + 3);
        for (int i = 0; i < armorLevels.length; ++i) {
            if (armorLevels[i] > 0) {
                AnimationRenderer.drawPart(g, (short)2, i * 2 + 30);
            }
        }
        AnimationRenderer.drawPart(g, (short)2, selectedArmor * 2 + 31);
        DrawHelper.drawDigitsInRect(g, String.valueOf(GameCanvas.score), AnimationRenderer.getBounds(2, 12), 6, (byte)0);
        if (armorUpgradePending) {
            GameScreen.drawDialogText(g);
        }
    }

    /**
     * Stops the result sequence at phase 0, which draws no result parts, and hides both overlays.
     */
    public static void stopEnding() {
        endingPhase = 0;
        endingShowSkip = false;
        endingShowExtra = false;
    }

    private static void drawDialogText(Graphics g) {
        AnimationRenderer.drawGroup(g, (short)10);
        if (dialogText != null) {
            GameScreen.drawTextBox(g, dialogText, 10, 4, 3);
        }
    }

    /**
     * Prepares the upgrade preview. It loads its map chunks, resets the camera values and sets the
     * view to the full 540 x 960 screen. The fighter is built once, from GameCanvas.startCharType
     * as it was at that first call, and later calls only change its pet frame.
     */
    private static void startBattle() {
        MapData.loadChunk((short)8);
        MapData.loadChunk((short)7);
        GameCanvas.statC = 0;
        GameCanvas.statD = 0;
        GameCanvas.viewBounds[0] = 0;
        GameCanvas.viewBounds[1] = 0;
        GameCanvas.viewBounds[2] = 540;
        GameCanvas.viewBounds[3] = 960;
        if (player == null) {
            player = new Player();
            short[] data = new short[15];
            data[6] = GameCanvas.preloadIds[GameCanvas.startCharType];
            player.initFrom(data);
            player.addFlags(Actor.FLAG_FROZEN);
            player.addFlags(Actor.FLAG_HIT);
            player.pet = new FollowerSprite(player);
        }
        player.pet.setPetFrame((short)helpPage);
        GameCanvas.clearEffectsHigh();
    }

    /**
     * Loads the shop's images and layout. The row hit box is the list box's corner moved 300 right
     * and 80 down, with the size of the first card image. Art names are "tupian/" + tab digit +
     * row + 1 or 2, so row 3 of tab 0 loads "tupian/131" and "tupian/132".
     */
    private static void loadShopImages() {
        numDotImage = DrawHelper.loadPngImage("num_dian");
        groundTop = DrawHelper.loadJpgImage("tupian/ground1");
        groundMid = DrawHelper.loadJpgImage("tupian/ground2");
        groundBottom = DrawHelper.loadJpgImage("tupian/ground3");
        shopCardBg = DrawHelper.loadPngImage("tupian/shangc01");
        shopCardA = DrawHelper.loadPngImage("tupian/shangc02");
        shopCardB = DrawHelper.loadPngImage("tupian/shangc03");
        shopCardC = DrawHelper.loadPngImage("tupian/shangc04");
        shopCardCSelected = DrawHelper.loadPngImage("tupian/shangc05");
        shopMaxImage = DrawHelper.loadPngImage("tupian/shangcmax");
        shopCoinIcon = DrawHelper.loadPngImage("tupian/shangcy");
        shopKnob = DrawHelper.loadPngImage("tupian/shop_k");
        starFull = DrawHelper.loadPngImage("tupian/xing1");
        starEmpty = DrawHelper.loadPngImage("tupian/xing2");
        shopItemBgSmall = shopCardA;
        shopTab = 0;
        stageRectA = AnimationRenderer.getBounds(18, 12);
        shopRect = new short[4];
        shopRect[0] = (short)(stageRectA[0] + 300);
        shopRect[1] = (short)(stageRectA[1] + 80);
        shopRect[2] = (short)shopCardA.getWidth();
        shopRect[3] = (short)shopCardA.getHeight();
        shopScrollY = 0;
        shopRowSpacing = 205;
        shopMinScroll = stageRectA[3] - shopRowSpacing * shopItemCounts[shopTab];
        shopScrollMax = 0;
        shopItemArtA = new Image[2][shopItemCounts[0]];
        shopItemArtB = new Image[2][shopItemCounts[1]];
        shopItemArtC = new Image[2][3];
        for (int n = 0; n < shopItemArtA.length; ++n) {
            if (n == 0) {
                for (int n2 = 0; n2 < shopItemArtA[n].length; ++n2) {
                    shopItemArtA[n][n2] = DrawHelper.loadPngImage("tupian/1" + (n2 + 1) + "1");
                }
            }
            if (n == 1) {
                for (int n2 = 0; n2 < shopItemArtA[n].length; ++n2) {
                    shopItemArtA[n][n2] = DrawHelper.loadPngImage("tupian/1" + (n2 + 1) + "2");
                }
            }
        }
        for (int n = 0; n < shopItemArtB.length; ++n) {
            if (n == 0) {
                for (int n2 = 0; n2 < shopItemArtB[n].length; ++n2) {
                    shopItemArtB[n][n2] = DrawHelper.loadPngImage("tupian/2" + (n2 + 1) + "1");
                }
            }
            if (n == 1) {
                for (int n2 = 0; n2 < shopItemArtB[n].length; ++n2) {
                    shopItemArtB[n][n2] = DrawHelper.loadPngImage("tupian/2" + (n2 + 1) + "2");
                }
            }
        }
        for (int n = 0; n < shopItemArtC.length; ++n) {
            if (n == 0) {
                for (int n2 = 0; n2 < shopItemArtC[n].length; ++n2) {
                    shopItemArtC[n][n2] = DrawHelper.loadPngImage("tupian/3" + (n2 + 1) + "1");
                }
            }
            if (n == 1) {
                for (int n2 = 0; n2 < shopItemArtC[n].length; ++n2) {
                    shopItemArtC[n][n2] = DrawHelper.loadPngImage("tupian/3" + (n2 + 1) + "2");
                }
            }
        }
        // The icons load as "tupian/000" to "004" and "tupian/010" to "014".
        upgradeIcons = new Image[2][5];
        for (int n = 0; n < upgradeIcons.length; ++n) {
            if (n == 0) {
                for (int n2 = 0; n2 < upgradeIcons[n].length; ++n2) {
                    upgradeIcons[n][n2] = DrawHelper.loadPngImage("tupian/00" + n2);
                }
            }
            if (n == 1) {
                for (int n2 = 0; n2 < upgradeIcons[n].length; ++n2) {
                    upgradeIcons[n][n2] = DrawHelper.loadPngImage("tupian/01" + n2);
                }
            }
        }
        goldIconA = DrawHelper.loadPngImage("tupian/gold1");
        goldIconB = DrawHelper.loadPngImage("tupian/gold2");
        blinkCounter = 0;
        shopSelectedCat = -1;
        shopSelectedItem = -1;
        // Once tab 0's item 4 is at its cap, tab 1's item 0 is set to its cap too, so that row
        // shows MAX and is not sold.
        if (upgradeLevels[0][4] == upgradeMaxLevels[0][4]) {
            upgradeLevels[1][0] = upgradeMaxLevels[1][0];
        }
    }

    /**
     * Drops the shop's images and asks for a garbage collection, so their memory can be reclaimed
     * before the next scene loads its own images. stageRectA is cleared as well, and the picker
     * sets it again when entered.
     */
    private static void unloadShopImages() {
        shopMaxImage = null;
        shopCoinIcon = null;
        groundTop = null;
        groundMid = null;
        groundBottom = null;
        shopCardBg = null;
        shopCardA = null;
        shopCardB = null;
        shopItemBgSmall = null;
        shopKnob = null;
        stageRectA = null;
        shopItemArtA = null;
        shopItemArtB = null;
        shopItemArtC = null;
        shopRect = null;
        starFull = null;
        starEmpty = null;
        upgradeIcons = null;
        extraImage = null;
        goldIconB = null;
        goldIconA = null;
        System.gc();
    }

    /**
     * Opens the picker on the first chapter that still has a locked level, or on chapter 4 when
     * every level is open. Example: chapters 0 and 1 fully open with one level of chapter 2 locked
     * gives chapter 2. No level is picked, so the start button waits for a tile tap.
     */
    private static void loadStageImages() {
        chapterIndex = 4;
        // start on the first chapter that still has a locked level
        chapters : for (int n = 0; n < SpawnTable.unlocked.length; ++n) {
            for (int s = 0; s < SpawnTable.unlocked[n].length; ++s) {
                if (SpawnTable.unlocked[n][s]) continue;
                chapterIndex = n;
                break chapters;
            }
        }
        levelIndex = -1;
        hoverCol = -1;
        stageGroundTop = DrawHelper.loadJpgImage("tupian/ground1");
        stageGroundMid = DrawHelper.loadJpgImage("tupian/ground2");
        stageGroundBottom = DrawHelper.loadJpgImage("tupian/ground3");
        stageBg = DrawHelper.loadPngImage("tupian/gqground");
        stageCursor = DrawHelper.loadPngImage("tupian/xgdian");
        selectImage = DrawHelper.loadPngImage("tupian/gqxz");
        lockImage = DrawHelper.loadPngImage("tupian/lock");
        dragStartX = 0;
        dragStartY = 0;
        dragDeltaX = 0;
        stageRectA = AnimationRenderer.getBounds(17, 4);
        stageRectB = AnimationRenderer.getBounds(17, 5);
        stageRectC = AnimationRenderer.getBounds(17, 6);
        // Tile pictures "tupian/gq1" to "gq5", indexed by stage type - 1 in drawStarRow.
        stageImages = new Image[5];
        for (int n = 0; n < stageImages.length; ++n) {
            stageImages[n] = DrawHelper.loadPngImage("tupian/gq" + (n + 1));
        }
        starFull = DrawHelper.loadPngImage("tupian/xing1");
        starEmpty = DrawHelper.loadPngImage("tupian/xing2");
        MusicManager.playEnding();
    }
}

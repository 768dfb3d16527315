/*
 * Static holder for the main screen's state plus purchase and text-message fields, whose render
 * only fills the display. reset puts state back to 0. When button 0 is enabled, it then either
 * starts a dialog countdown, if checked[0] is set, or switches the canvas to state 15, and clears
 * key input. handleInput reacts to key mask 8192 by unchecking the current state and leaving the
 * screen. On every call it also clears key state and purchaseCount.
 */
package com.a.game;

import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class MainScreen {
    public static boolean[] buttonEnabled;
    private static String levelPath = "/bin/l1.bin";
    private static boolean paused = false;
    public static byte state = 0;
    public static boolean[] checked = new boolean[9];
    private static byte[] keyBuffer = new byte[9];
    private static String paymentCode = "ARP_FEE";
    private static int frameTimer = 0;
    public static MessageConnection smsConnection = null;
    public static TextMessage smsMessage = null;
    public static String smsText = null;
    public static String phoneNumber = null;
    public static String price = null;
    public static String currency = null;
    public static String itemCode = null;
    public static byte selectedItem = -1;
    private static byte lastSelection = -1;
    public static boolean purchasePending = false;
    private static int maxRetries = 6;
    private static int lastKey = 7;
    public static int purchaseCount = 0;
    private static short[] pricesTable = null;
    private static short savedScore = 0;
    private static short savedLevel = 0;

    public static void reset() {
        MainScreen.state = 0;
        MainScreen.lastSelection = 0;
        MainScreen.savedLevel = 0;
        // state was just set to 0, so s is always 0 here.
        int s = MainScreen.state;
        // buttonEnabled has no initializer, so it must be assigned with at least one element
        // before reset runs.
        if (MainScreen.buttonEnabled[s]) {
            if (MainScreen.checked[0]) {
                GameCanvas.startDialogCountdown();
            } else {
                GameCanvas.changeState((byte)15);
            }
            KeyState.reset();
        }
    }

    public static void render(Graphics graphics) {
        GameCanvas.fillScreen(graphics, 0);
    }

    public static void handleInput() {
        if (KeyState.isHeld(8192)) {
            KeyState.reset();
            MainScreen.checked[MainScreen.state] = false;
            // The canvas first returns to its previous state; when state is 0, the switch below
            // then overrides that with state 1.
            GameCanvas.changeState(GameCanvas.prevState);
            switch (MainScreen.state) {
                case 0:
                    GameCanvas.changeState((byte)1);
                    break;
            }
            KeyState.reset();
        }
        // This runs whether or not the key was seen, so key edges never survive past a handleInput
        // call.
        KeyState.reset();
        MainScreen.purchaseCount = 0;
    }
}

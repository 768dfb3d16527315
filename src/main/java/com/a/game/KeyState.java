package com.a.game;

public final class KeyState {
    public static int justPressed = 0;
    public static int pendingKeys = 0;
    private static int prevKeys = 0;
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static int candidate = 0;
    private static int holdCount = 0;
    private static int writeIndex = 0;
    private static int readIndex = 0;
    // ring buffer of queued key states
    private static int[] keyQueue = new int[6];

    public static void reset() {
        KeyState.prevKeys = 0;
        KeyState.pressedKeys = 0;
        KeyState.releasedKeys = 0;
        KeyState.justPressed = 0;
        KeyState.candidate = 0;
        KeyState.holdCount = 0;
        KeyState.pendingKeys = 0;
        int i = 0;
        while (i < 6) {
            KeyState.keyQueue[i] = 0;
            i++;
        }
        KeyState.readIndex = 0;
        KeyState.writeIndex = 0;
    }

    public static boolean enqueue(int keyMask) {
        int next = (KeyState.writeIndex + 1) % 6;
        if (next == KeyState.readIndex) {
            return false;
        }
        KeyState.keyQueue[KeyState.writeIndex] = keyMask;
        KeyState.writeIndex = (KeyState.writeIndex + 1) % 6;
        return true;
    }

    public static void trimKeys() {
        KeyState.pressedKeys &= 0xF;
        KeyState.prevKeys &= 0xF;
        KeyState.releasedKeys &= 0xF;
        KeyState.justPressed &= 0xF;
        KeyState.candidate &= 0xF;
        KeyState.holdCount &= 0xF;
        KeyState.pendingKeys &= 0xF;
        int i = 0;
        while (i < 6) {
            KeyState.keyQueue[i] &= 0xF;
            i++;
        }
    }

    public static final void press(int keyMask) {
        KeyState.pendingKeys |= keyMask;
        KeyState.enqueue(KeyState.pendingKeys);
    }

    public static void update() {
        int currentKeys;
        if (KeyState.writeIndex == KeyState.readIndex) {
            currentKeys = KeyState.pendingKeys;
        } else {
            currentKeys = KeyState.keyQueue[KeyState.readIndex];
            KeyState.readIndex = (KeyState.readIndex + 1) % 6;
        }
        KeyState.pressedKeys = ~KeyState.prevKeys & currentKeys;
        KeyState.releasedKeys = KeyState.prevKeys & ~currentKeys;
        KeyState.prevKeys = currentKeys;
        KeyState.holdCount++;
        if (KeyState.pressedKeys != 0) {
            if (KeyState.candidate == 0 || KeyState.holdCount >= 6 || KeyState.candidate != KeyState.pressedKeys) {
                KeyState.holdCount = 0;
                KeyState.justPressed = 0;
                KeyState.candidate = KeyState.pressedKeys;
            } else {
                KeyState.justPressed = KeyState.pressedKeys;
                KeyState.candidate = 0;
            }
        } else if (KeyState.justPressed != 0) {
            KeyState.justPressed = 0;
        }
    }

    public static boolean isHeld(int keyMask) {
        if (keyMask == 0 && KeyState.pressedKeys == 0) {
            return true;
        }
        return (KeyState.pressedKeys & keyMask) != 0;
    }

    public static int keyToMask(int keyCode) {
        switch (keyCode) {
            case '\u0005':
                return 16384;
            case 1:
            case '2':
                return 1;
            case 2:
            case '8':
                return 2;
            case 3:
            case '4':
                return 4;
            case 4:
            case '6':
                return 8;
            case '0':
                return 16;
            case '1':
                return 32;
            case '3':
                return 64;
            case '5':
                return 128;
            case '7':
                return 256;
            case '9':
                return 512;
            case '*':
                return 1024;
            case '#':
                return 2048;
            case '\u0006':
                return 4096;
            case '\u0007':
                return 8192;
            case -1:
                return 32768;
            default:
                return 0;
        }
    }

    public static boolean anyHeld() {
        return KeyState.pressedKeys != 0;
    }
}

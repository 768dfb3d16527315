package com.yc.framework.plugin.device;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.core.DisplayManager;
import com.yc.framework.core.VirtualDeviceManager;
import com.yc.framework.plugin.KeyListener;
import com.yc.framework.plugin.TouchListener;
import com.yc.framework.plugin.VirtualDevice;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * The default device: a 540x960 touch screen with a keypad. Touches on the surface view reach
 * the current Canvas in 540x960 coordinates; android keys reach it as MIDP key codes.
 */
public class DefaultVirtualDevice implements VirtualDevice, KeyListener, TouchListener {
    public static final int WIDTH = 540;
    public static final int HEIGHT = 960;

    public DefaultVirtualDevice() {
    }

    @Override
    public void init() {
        // Both go to the front of their lists, so this device is asked before any listener
        // registered earlier.
        VirtualDeviceManager.addTouchListener(this);
        VirtualDeviceManager.addKeyListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Displayable current = DisplayManager.instance.getCurrent();
        if (!(current instanceof Canvas)) {
            return false;
        }
        View view = DisplayManager.instance.getSurface().getView();
        // The cast applies to getX alone, so the fraction is dropped before scaling: 270.9 on a
        // 1080-wide view gives 270 * 540 / 1080 = 135. A view of width or height 0 throws
        // ArithmeticException.
        int x = (int) event.getX() * WIDTH / view.getWidth();
        int y = (int) event.getY() * HEIGHT / view.getHeight();
        ((Canvas) current).callPointer(event.getActionMasked(), x, y);
        // Consumed whenever a Canvas is current, so older touch listeners never see the touch.
        return true;
    }

    /** Never consumes the key, so it stays registered and BACK still reaches the activity. */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        Displayable current = DisplayManager.instance.getCurrent();
        int code = toMidpKey(event.getKeyCode());
        // Repeats are dropped, so a held key gives one press and one release. Any action other
        // than ACTION_DOWN counts as a release.
        if (code != 0 && current instanceof Canvas && event.getRepeatCount() == 0) {
            ((Canvas) current).callKey(event.getAction() == KeyEvent.ACTION_DOWN, code);
        }
        return false;
    }

    /** 1-4 up, down, left, right; 5 fire; 6 and 7 the soft keys; digits, '*' and '#' as chars. */
    static int toMidpKey(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so KEYCODE_7 gives '7'.
            return '0' + keyCode - KeyEvent.KEYCODE_0;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return 1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 3;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return 5;
            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_MENU:
                return 6;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return 7;
            case KeyEvent.KEYCODE_STAR:
                return '*';
            case KeyEvent.KEYCODE_POUND:
                return '#';
            default:
                // 0 means the key has no mapping, and onKeyEvent forwards nothing for it.
                return 0;
        }
    }
}

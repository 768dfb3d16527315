package com.yc.framework.core;

import com.yc.framework.api.DisplaySurface;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * Keeps the current Displayable and the one surface it is shown on. The surface exists from
 * the first getSurface() on (VirtualDeviceManager binds its listeners to it in onCreate).
 */
public final class DisplayManager {
    public static final DisplayManager instance = new DisplayManager();

    private Displayable current;
    private GameSurfaceView surface;

    private DisplayManager() {
    }

    /** Made for the host activity, and made again when the activity is a new one. */
    public synchronized DisplaySurface getSurface() {
        // The context is compared by identity with hostActivity, so a recreated activity gets a
        // fresh view. A null hostActivity keeps the existing surface.
        if (surface == null || (JoyYiCaiLibActivity.hostActivity != null
                && surface.getContext() != JoyYiCaiLibActivity.hostActivity)) {
            surface = new GameSurfaceView(JoyYiCaiLibActivity.hostActivity);
        }
        return surface;
    }

    public Displayable getCurrent() {
        return current;
    }

    /** Shows next in the activity, tells the old one it is hidden and the new one it is shown. */
    public void setCurrent(Displayable next) {
        // The same Displayable again causes no pause, resume or view change.
        if (next == current) {
            return;
        }
        // Order matters: the old Canvas is told it is hidden before current changes, and the new
        // one is told it is shown after its view is in place.
        pauseCurrent();
        current = next;
        JamManager.getInstance().getHost().changeContentView(next.getView());
        resumeCurrent();
        // Only a Canvas is repainted after it is shown.
        if (next instanceof Canvas) {
            ((Canvas) next).repaint();
        }
    }

    public void pauseCurrent() {
        if (current instanceof Canvas) {
            ((Canvas) current).callNotify(false);
        }
    }

    public void resumeCurrent() {
        if (current instanceof Canvas) {
            ((Canvas) current).callNotify(true);
        }
    }
}

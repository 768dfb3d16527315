package com.yc.framework.plugin;

import android.view.KeyEvent;

/** Gets key events; returning true consumes the event and drops the listener. */
public interface KeyListener {
    /**
     * Listeners that return false are offered every key, newest first.
     */
    boolean onKeyEvent(KeyEvent event);
}

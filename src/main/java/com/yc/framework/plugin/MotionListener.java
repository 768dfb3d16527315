/*
 * A single callback receives each trackball MotionEvent and returns a boolean.
 */
package com.yc.framework.plugin;

import android.view.MotionEvent;

/** Gets trackball events. */
public interface MotionListener {
    boolean onMotionEvent(MotionEvent event);
}

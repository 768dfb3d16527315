package com.yc.framework.plugin;

import android.view.MotionEvent;

/** Gets gestures from the surface's GestureDetector. */
public interface GestureHandler {
    /**
     * Registered through addGestureListener, with the newest registration first in the list.
     */
    boolean onDown(MotionEvent e);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}

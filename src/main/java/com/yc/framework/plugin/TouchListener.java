package com.yc.framework.plugin;

import android.view.MotionEvent;

/** Gets touch events; returning true consumes the event. */
public interface TouchListener {
    /**
     * Once one listener consumes a touch, the remaining listeners are not asked.
     */
    boolean onTouchEvent(MotionEvent event);
}

package com.yc.framework.api;

import android.graphics.Bitmap;
import android.view.View;

/** The surface the current Displayable is drawn on. */
public interface DisplaySurface {
    /**
     * Redraws the part of the frame that lies inside clip.
     */
    void drawFrame(ClipRect clip);

    /** True unless a frame is being drawn. */
    boolean isIdle();

    View getView();

    /** The last frame, 540x960, as the game drew it. */
    Bitmap getSnapshot();
}

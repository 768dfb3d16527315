package javax.microedition.lcdui;

import android.view.View;

/** Something that Display can show; getView() is the android View it is shown in. */
public abstract class Displayable {
    /**
     * Canvas returns the shared surface's view, so every Canvas shows in one view.
     */
    public abstract View getView();
}

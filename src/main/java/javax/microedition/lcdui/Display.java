package javax.microedition.lcdui;

import com.yc.framework.core.DisplayManager;

import javax.microedition.midlet.MIDlet;

/** The MIDlet's handle on the screen; the runtime's DisplayManager does the work. */
public class Display {
    private static Display display;

    /**
     * One Display for the whole process; the midlet argument is not used.
     */
    public static Display getDisplay(MIDlet midlet) {
        if (display == null) {
            display = new Display();
        }
        return display;
    }

    public void setCurrent(Displayable next) {
        DisplayManager.instance.setCurrent(next);
    }
}

/*
 * MIDlet entry point: the constructor stores the instance in a static field, startApp creates the
 * game canvas once and shows it, and destroyApp signals exit and clears both statics.
 */
import com.a.game.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static CMIDlet midlet;
    public static GameCanvas display;

    public CMIDlet() {
        midlet = this;
    }

    @Override
    public void destroyApp(boolean unconditional) {
        midlet.notifyDestroyed();
        midlet = null;
        display = null;
    }

    @Override
    public void pauseApp() {
        byte state = GameCanvas.gameState;
    }

    @Override
    public void startApp() {
        // The canvas is built only on the first start, so resuming after a pause shows the same
        // canvas again.
        if (display == null) {
            display = new GameCanvas(this);
        }
        Display.getDisplay(midlet).setCurrent(display);
    }
}

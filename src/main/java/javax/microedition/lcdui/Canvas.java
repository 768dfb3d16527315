package javax.microedition.lcdui;

import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.core.DisplayManager;

/**
 * A Displayable the game paints itself, on the runtime's 540x960 screen. It is shown in
 * DisplayManager's surface; paint runs when the surface draws a frame (serviceRepaints, or the
 * UI thread after repaint).
 */
public abstract class Canvas extends Displayable {
    /**
     * volatile because repaint and the posted serviceRepaints can run on different threads.
     */
    private volatile boolean repaintPending;

    protected abstract void paint(Graphics g);

    @Override
    public View getView() {
        return DisplayManager.instance.getSurface().getView();
    }

    /** Asks for a paint; serviceRepaints does it at once, otherwise the UI thread does it. */
    public final void repaint() {
        // Set before posting so the posted run sees it; several repaints before that run give one
        // paint, as the first run clears the flag.
        repaintPending = true;
        // The view is the shared surface's, so the posted paint runs on its UI thread.
        getView().post(new Runnable() {
            public void run() {
                serviceRepaints();
            }
        });
    }

    /** Paints now if a repaint is pending. */
    public final void serviceRepaints() {
        // A frame drawn here clears the flag, so the run that repaint posted then does nothing.
        if (repaintPending) {
            repaintPending = false;
            DisplayManager.instance.getSurface().drawFrame(null);
        }
    }

    /** The runtime's way in: paint and the callbacks below are protected, as in MIDP. */
    public final void callPaint(Graphics g) {
        paint(g);
    }

    /** action is a MotionEvent action: down, move or up. */
    public final void callPointer(int action, int x, int y) {
        // Any other action, such as cancel, reaches no callback.
        if (action == MotionEvent.ACTION_DOWN) {
            pointerPressed(x, y);
        } else if (action == MotionEvent.ACTION_MOVE) {
            pointerDragged(x, y);
        } else if (action == MotionEvent.ACTION_UP) {
            pointerReleased(x, y);
        }
    }

    public final void callKey(boolean pressed, int keyCode) {
        if (pressed) {
            keyPressed(keyCode);
        } else {
            keyReleased(keyCode);
        }
    }

    public final void callNotify(boolean shown) {
        if (shown) {
            showNotify();
        } else {
            hideNotify();
        }
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }
}

package javax.microedition.midlet;

import com.yc.framework.api.MidletAccess;
import com.yc.framework.core.JamManager;

/**
 * A MIDlet run by the runtime's JamManager, which drives it through getMidletAccess().
 */
public abstract class MIDlet {
    /**
     * The runtime reaches the protected lifecycle methods only through this object.
     */
    private final MidletAccess access = new MidletAccess() {
        @Override
        public void startApp() throws MIDletStateChangeException {
            MIDlet.this.startApp();
        }

        @Override
        public void destroyApp() throws MIDletStateChangeException {
            // The runtime's destroy is always unconditional.
            MIDlet.this.destroyApp(true);
        }
    };

    protected MIDlet() {
        // Links the access object to its MIDlet before any subclass constructor runs.
        access.midlet = this;
    }

    protected abstract void startApp() throws MIDletStateChangeException;

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

    public final MidletAccess getMidletAccess() {
        return access;
    }

    /**
     * The MIDlet is done. When it ends itself the runtime exits; inside JamManager.destroyApp the
     * caller exits after it.
     */
    public final void notifyDestroyed() {
        JamManager jam = JamManager.getInstance();
        // Once the JamManager counts as destroyed, exit is left to the caller, so it does not run
        // twice.
        if (!jam.isDestroyed()) {
            jam.exit();
        }
    }
}

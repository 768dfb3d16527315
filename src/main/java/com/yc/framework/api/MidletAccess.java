package com.yc.framework.api;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** The runtime's handle on a MIDlet's lifecycle (MIDlet.getMidletAccess()). */
public abstract class MidletAccess {
    public MIDlet midlet;

    /**
     * As in MIDP, either call may throw MIDletStateChangeException to refuse the state change.
     */
    public abstract void startApp() throws MIDletStateChangeException;

    public abstract void destroyApp() throws MIDletStateChangeException;
}

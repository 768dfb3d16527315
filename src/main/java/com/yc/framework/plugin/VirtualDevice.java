package com.yc.framework.plugin;

import java.io.IOException;

/** The device the MIDlet sees: it turns android input into MIDP events. */
public interface VirtualDevice {
    /**
     * Called by VirtualDeviceManager.initialize right after construction, which only logs an
     * IOException thrown here.
     */
    void init() throws IOException;
}

package com.yc.framework.api;

import javax.microedition.io.ConnectionNotFoundException;

/** Hands MIDlet platform requests (URLs, phone numbers) to the platform. */
public interface PlatformBridge {
    /**
     * As in MIDP, true means the MIDlet must exit before the request is served.
     */
    boolean platformRequest(String url) throws ConnectionNotFoundException;
}

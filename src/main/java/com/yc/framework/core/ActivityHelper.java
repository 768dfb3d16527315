package com.yc.framework.core;

/**
 * Hooks the runtime calls around MIDlet and view changes, activity results and shutdown. This
 * runtime keeps no state for them.
 */
final class ActivityHelper {
    /**
     * Has only static hooks; the private constructor prevents instances.
     */
    private ActivityHelper() {
    }

    static void refresh() {
    }

    static void onResult() {
    }

    static void release() {
    }
}

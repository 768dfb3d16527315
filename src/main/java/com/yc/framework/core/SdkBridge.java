package com.yc.framework.core;

import android.app.Activity;

/** The runtime's hold on the SDK set up at start-up; released at exit. */
final class SdkBridge {
    static SdkBridge sdk;

    static void init(Activity activity) {
        // Each call replaces sdk, and the activity is not kept.
        sdk = new SdkBridge();
    }

    void release() {
    }
}

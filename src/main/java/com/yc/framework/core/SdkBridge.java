package com.yc.framework.core;

import android.app.Activity;

/** The runtime's hold on the SDK set up at start-up; released at exit. */
final class SdkBridge {
    static SdkBridge sdk;
    private Activity activity;

    static void init(Activity activity) {
        sdk = new SdkBridge();
        sdk.activity = activity;
    }

    void release() {
        activity = null;
    }
}

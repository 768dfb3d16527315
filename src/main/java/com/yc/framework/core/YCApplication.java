/*
 * Binds YCService as soon as the application is created, with BIND_AUTO_CREATE through a
 * ServiceLink connection, and unbinds in onTerminate. Android calls onTerminate only in emulated
 * processes, so on a device the binding normally lasts until the process dies.
 */
package com.yc.framework.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

public class YCApplication extends Application {
    private ServiceConnection serviceConnection = new ServiceLink(this);
    YCService service;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DroidLibApplication", "onCreate.");
        Intent intent = new Intent(this, YCService.class);
        // With BIND_AUTO_CREATE, binding also starts the service.
        this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("DroidLibApplication", "onTerminate.");
        this.unbindService(this.serviceConnection);
    }
}

/*
 * A bound service that returns the same ServiceBinder, wrapping itself, for every bind; on
 * creation it keeps a reference to the JamManager singleton and does no other work.
 */
package com.yc.framework.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class YCService extends Service {
    private final IBinder binder = new ServiceBinder(this);
    private JamManager jam;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("DroidLibService", "OnBind: " + intent);
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.jam = JamManager.getInstance();
        Log.d("DroidLibService", "OnCreate");
    }
}

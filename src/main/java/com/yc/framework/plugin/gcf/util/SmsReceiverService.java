package com.yc.framework.plugin.gcf.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Service that takes incoming SMS messages for the messaging connections. */
public class SmsReceiverService extends Service {
    static void onSmsReceived() {
    }

    /**
     * Stops the service only if startId is the latest start; a newer start keeps it running.
     */
    static void finishStartingService(SmsReceiverService service, int startId) {
        service.stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

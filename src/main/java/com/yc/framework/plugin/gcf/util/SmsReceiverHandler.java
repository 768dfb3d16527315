/*
 * Handles each message carrying an Intent in obj and a start ID in arg1, on the looper passed in.
 * An SMS_RECEIVED action triggers the static onSmsReceived call, and the service is then told to
 * finish that start.
 */
package com.yc.framework.plugin.gcf.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/** 短信消息事件处理类 
 */
final class SmsReceiverHandler extends Handler {
    /**
     * the service 服务
     */
    final SmsReceiverService service;

    /**
     * 短信消息事件处理类.
     * 
     * @param service
     *        the service 服务
     * @param looper
     *        looper 
     */
    public SmsReceiverHandler(final SmsReceiverService service, final Looper looper) {
        super(looper);
        
        this.service = service;
    }

    @Override
    public final void handleMessage(final Message msg) {
        Log.v("SMSRecv", "SMSReceiverService: handleMessage()");

        final int startId = msg.arg1;
        // obj must be an Intent: any other type fails the cast, and null fails at getAction.
        final Intent intent = (Intent) msg.obj;

        final String action = intent.getAction();
        
        intent.getType();
        
        if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
            SmsReceiverService.onSmsReceived();
        }
        // Runs for every message whatever its action, so each start ID is finished exactly once
        // here.
        SmsReceiverService.finishStartingService(service, startId);
    }
}

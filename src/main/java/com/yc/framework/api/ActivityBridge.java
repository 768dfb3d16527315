/*
 * Declares the services the runtime takes from its host activity: system managers, a Handler, the
 * current view, toasts, edit-text registration, content swaps and exit.
 */
package com.yc.framework.api;

import android.app.Activity;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

/** What the runtime asks of the host activity. */
public interface ActivityBridge {
    /**
     * DisplayManager.setCurrent calls this with the View of the Displayable it is about to show.
     */
    void changeContentView(View view);

    Activity getActivity();

    AudioManager getAudioManager();

    ConnectivityManager getConnectivityManager();

    View getCurrentView();

    Handler getHandler();

    LocationManager getLocationManager();

    NotificationManager getNotificationManager();

    TelephonyManager getTelephonyManager();

    void makeToast(String text, int duration);

    void registerEditText(EditText editText);

    void safeExit();
}

package com.yc.framework.core;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's activity as Android does, after clearing what an earlier run left in the
 * runtime's statics (tests share one process, the app's real runs do not).
 */
public final class TestHost {
    private TestHost() {
    }

    public static <T extends JoyYiCaiLibActivity> ActivityController<T> start(Class<T> activityClass) throws Exception {
        // Statics from an earlier start are cleared first, as in a new process.
        reset();
        // A device plays each raw sound; Robolectric is told what each one holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() runs create, start and resume. idle() then runs whatever those steps posted to
        // the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        idle();
        return controller;
    }

    /** Forgets the app's activity, MIDlet and screen, as a new process would. */
    public static void reset() throws Exception {
        JoyYiCaiLibActivity.hostActivity = null;
        JoyYiCaiLibActivity.isShownExit = false;
        // Clearing the singleton makes the next getInstance build a fresh JamManager.
        setStatic(JamManager.class, "instance", null);
        // DisplayManager.instance itself is kept, and only its current displayable is dropped.
        setField(DisplayManager.instance, "current", null);
        VirtualDeviceManager.recycle();
        TaskQueue.clearListeners();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void setField(Object o, String name, Object value) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared on that class itself.
        // An inherited field throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}

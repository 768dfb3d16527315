/*
 * Exercises the MIDP runtime end to end under Robolectric. Each test starts an activity through
 * TestHost, mostly a ManifestHost whose generated MANIFEST.MF makes TestMidlet's Recorder the
 * current canvas. It then drives touches, keys, lifecycle calls, record stores and platform
 * requests, and checks what reaches the canvas, the screen snapshot and the shadows.
 * TestMidlet.canvas and ManifestHost.manifest are statics that pass state between the test and the
 * app, so startWith sets them before the activity starts. The @After hook clears the runtime's
 * statics so no test sees another test's activity or MIDlet.
 */
package com.yc.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.a.game.GameCanvas;
import com.a.game.KeyState;
import com.a.game.SaveData;
import com.yc.framework.plugin.GestureHandler;
import com.yc.framework.plugin.device.DefaultVirtualDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import yc.game.WildernessSurvivalTrip.MidpTestRunner;

/** The runtime's start-up, display, input, lifecycle, save and platform chain. */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class RuntimeTest {

    /** A Canvas that records what the runtime hands it and paints the screen red. */
    public static class Recorder extends Canvas {
        /**
         * Calls in arrival order; tests compare the list's toString as a whole, so each entry's
         * wording is part of the expected strings, and tests clear it after start-up so that
         * start-up's own notifications are left out.
         */
        final List<String> events = new ArrayList<String>();

        /**
         * Fills the whole 540x960 virtual screen, so after a repaint any in-range snapshot pixel
         * reads opaque red, 0xFFFF0000.
         */
        protected void paint(Graphics g) {
            g.setColor(0xFF0000);
            g.fillRect(0, 0, 540, 960);
        }

        protected void pointerPressed(int x, int y) {
            events.add("press " + x + "," + y);
        }

        protected void pointerDragged(int x, int y) {
            events.add("drag " + x + "," + y);
        }

        protected void pointerReleased(int x, int y) {
            events.add("release " + x + "," + y);
        }

        protected void keyPressed(int keyCode) {
            // Records the game's key mask rather than the raw code, so the expected values (1 for
            // DPAD_UP, 128 for KEYCODE_5) come from KeyState's mapping of whatever code the
            // runtime delivers.
            events.add("key " + KeyState.keyToMask(keyCode));
        }

        protected void showNotify() {
            events.add("show");
        }

        protected void hideNotify() {
            events.add("hide");
        }
    }

    /** A MIDlet that shows a Recorder. */
    public static class TestMidlet extends MIDlet {
        /**
         * Set by startApp so tests can reach the shown canvas; startWith nulls it before each
         * start so a canvas left by an earlier test is never mistaken for the new one.
         */
        static Recorder canvas;

        protected void startApp() {
            canvas = new Recorder();
            Display.getDisplay(this).setCurrent(canvas);
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /** The app's activity, with assets holding the given MANIFEST.MF (none when null). */
    public static class ManifestHost extends JoyYiCaiLibActivity {
        /**
         * Read lazily by getAssets, so it must be set before the activity is built; null yields an
         * asset zip with no manifest.
         */
        static String manifest;
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // Built once per activity instance: a temporary zip with one entry under assets/,
            // loaded as APK assets.
            if (assets == null) {
                try {
                    File zip = File.createTempFile("assets", ".zip");
                    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                        // With no manifest an unrelated entry is still written, so the zip is
                        // valid but holds no META-INF/MANIFEST.MF.
                        out.putNextEntry(new ZipEntry(manifest != null ? "assets/META-INF/MANIFEST.MF" : "assets/other"));
                        out.write((manifest != null ? manifest : "").getBytes("UTF-8"));
                    }
                    assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(zip.getPath())).build();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            return assets;
        }
    }

    /** A device that device.properties can name. */
    public static class NamedDevice extends DefaultVirtualDevice {
    }

    @After
    public void forgetTheApp() throws Exception {
        TestHost.reset();
    }

    /**
     * One manifest attribute naming this test's MIDlet class; the trailing newline ends the line
     * for the manifest parser.
     */
    private static final String TEST_MIDLET = "MIDlet-1: Test, /i.png, " + TestMidlet.class.getName() + "\n";

    private static ActivityController<ManifestHost> startWith(String manifest) throws Exception {
        ManifestHost.manifest = manifest;
        // Cleared so that a null canvas after start shows the MIDlet was never launched.
        TestMidlet.canvas = null;
        return TestHost.start(ManifestHost.class);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; the event is recycled
        // only after dispatch has finished with it.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void launchShowsTheGameCanvasPaintedIntoTheScreenBuffer() throws Exception {
        JoyYiCaiLibActivity activity = TestHost.start(JoyYiCaiLibActivity.class).get();
        assertTrue(activity.getApplication() instanceof yc.game.WildernessSurvivalTrip.CmgameApplication);
        Object current = DisplayManager.instance.getCurrent();
        assertTrue(current instanceof GameCanvas);
        assertEquals("CMIDlet", JamManager.getInstance().getMidlet().midlet.getClass().getName());
        View view = DisplayManager.instance.getSurface().getView();
        assertSame(view, activity.frameLayout.getChildAt(0));
        // Cleared under the snapshot's own lock, the lock the runtime draws under, so the erase is
        // not torn by a frame in progress.
        synchronized (GameSurfaceView.snapshot) {
            GameSurfaceView.snapshot.eraseColor(0);
        }
        // The game's own thread repaints too, so the frame is awaited rather than assumed.
        ((Canvas) current).repaint();
        // Waits up to about 100 × 10 ms for the centre pixel's alpha (the top byte) to turn
        // non-zero, idling the main looper each time.
        for (int i = 0; i < 100 && GameSurfaceView.snapshot.getPixel(270, 480) >>> 24 == 0; i++) {
            Thread.sleep(10);
            TestHost.idle();
        }
        // The snapshot is the 540x960 virtual screen, whatever the view's real size.
        assertEquals(540, GameSurfaceView.snapshot.getWidth());
        assertEquals(960, GameSurfaceView.snapshot.getHeight());
        assertEquals(0xFF, GameSurfaceView.snapshot.getPixel(270, 480) >>> 24);
    }

    @Test
    public void touchesAndKeysReachTheCurrentCanvasIn540x960() throws Exception {
        ActivityController<ManifestHost> app = startWith(TEST_MIDLET);
        View view = DisplayManager.instance.getSurface().getView();
        float w = view.getWidth();
        float h = view.getHeight();
        // At w360dp mdpi the view is narrower than 540, so the coordinates below only match if the
        // runtime scales them.
        assertTrue(w > 0 && w != 540);
        TestMidlet.canvas.events.clear();
        // Scaled to 540x960: w/4, h/2 becomes 135,480 and w/2, h/4 becomes 270,240, as the
        // expected list shows.
        touch(view, MotionEvent.ACTION_DOWN, w / 4, h / 2);
        touch(view, MotionEvent.ACTION_MOVE, w / 2, h / 4);
        touch(view, MotionEvent.ACTION_UP, w / 2, h / 4);
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        assertEquals("[press 135,480, drag 270,240, release 270,240, key 1, key 128]",
                TestMidlet.canvas.events.toString());
        GameSurfaceView.snapshot.eraseColor(0);
        // serviceRepaints makes the paint synchronous, so the pixel can be read straight after
        // with no wait.
        TestMidlet.canvas.repaint();
        TestMidlet.canvas.serviceRepaints();
        assertEquals(0xFFFF0000, GameSurfaceView.snapshot.getPixel(500, 900));
        // Back goes to the exit dialog rather than finishing the activity.
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pauseResumeAndACancelledExitReachHideAndShowNotify() throws Exception {
        ActivityController<ManifestHost> app = startWith(TEST_MIDLET);
        TestMidlet.canvas.events.clear();
        // Activity pause and resume map to the canvas's hideNotify and showNotify.
        app.pause();
        app.resume();
        assertEquals("[hide, show]", TestMidlet.canvas.events.toString());
        // The exit dialog itself hides the canvas, and cancelling it shows the canvas again, hence
        // the second hide, show pair.
        app.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        assertEquals("[hide, show, hide, show]", TestMidlet.canvas.events.toString());
        // The flag is cleared on cancel, which lets the next Back build a fresh dialog, checked by
        // assertNotSame below.
        assertFalse(JoyYiCaiLibActivity.isShownExit);
        app.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(exit, again);
        // Dismissing the dialog, not only its negative button, must also take the cancel path and
        // clear the flag.
        again.cancel();
        TestHost.idle();
        assertFalse(JoyYiCaiLibActivity.isShownExit);
    }

    @Test
    public void whatSaveDataWritesIsReadBackAfterARestart() throws Exception {
        TestHost.start(JoyYiCaiLibActivity.class);
        GameCanvas.score = 4321;
        assertTrue(SaveData.save("mrwj_SCORE"));
        // A second start resets every runtime static as a new process would, so only the record
        // store carries the score across.
        TestHost.start(JoyYiCaiLibActivity.class);
        // Zeroed before loading so that 4321 can only come from the store.
        GameCanvas.score = 0;
        assertTrue(SaveData.load("mrwj_SCORE"));
        assertEquals(4321, GameCanvas.score);
    }

    @Test
    public void severalMidletsShowAChooserThatLaunchesThePickedOne() throws Exception {
        // Renames the test entry to MIDlet-2 so the manifest lists two MIDlets; with more than
        // one, nothing starts until the user picks one.
        startWith("MIDlet-1: Game, /i.png, CMIDlet\n" + TEST_MIDLET.replace("MIDlet-1: Test", "MIDlet-2: Test"));
        assertNull(JamManager.getInstance().getMidlet());
        ShadowAlertDialog chooser = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Test", chooser.getItems()[1].toString());
        // Item 1 is the second manifest entry, the test MIDlet.
        chooser.clickOnItem(1);
        assertTrue(JamManager.getInstance().getMidlet().midlet instanceof TestMidlet);
        assertSame(TestMidlet.canvas, DisplayManager.instance.getCurrent());
    }

    @Test
    public void platformRequestOpensHttpAndTelAndRejectsTheRest() throws Exception {
        ActivityController<ManifestHost> app = startWith(TEST_MIDLET);
        JamManager jam = JamManager.getInstance();
        // An http URL becomes an ACTION_VIEW intent carrying the same URL as its data.
        assertTrue(jam.platformRequest("http://example.com/a"));
        Intent web = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com/a", web.getDataString());
        assertTrue(jam.platformRequest("tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(app.get()).getNextStartedActivity().getAction());
        // Schemes other than http and tel are refused with ConnectionNotFoundException and start
        // no activity.
        try {
            jam.platformRequest("sms:123");
            fail();
        } catch (ConnectionNotFoundException expected) {
            assertNull(shadowOf(app.get()).getNextStartedActivity());
        }
    }

    @Test
    public void aManifestWithoutMidletsLaunchesNothingAndSaysSo() throws Exception {
        // A manifest with no MIDlet-n attribute launches nothing, sets no current screen and shows
        // exactly one toast.
        startWith("MIDlet-Name: Test\n");
        assertNull(JamManager.getInstance().getMidlet());
        assertNull(DisplayManager.instance.getCurrent());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aMissingManifestLaunchesNothingAndSaysSo() throws Exception {
        startWith(null);
        assertNull(JamManager.getInstance().getMidlet());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aStoreThatDoesNotExistCannotBeOpenedWithoutCreate() throws Exception {
        startWith(TEST_MIDLET);
        try {
            // Without create, a store that was never made throws RecordStoreNotFoundException.
            RecordStore.openRecordStore("mrwj_none", false);
            fail();
        } catch (RecordStoreNotFoundException expected) {
        }
        assertNotNull(RecordStore.openRecordStore("mrwj_none", true));
        // Once created, the store opens without create and is empty.
        assertEquals(0, RecordStore.openRecordStore("mrwj_none", false).getNumRecords());
    }

    @Test
    public void aRecreatedActivityBecomesTheHostAndShowsTheCanvasAgain() throws Exception {
        ActivityController<ManifestHost> app = startWith(TEST_MIDLET);
        // Recreation replaces the activity instance; the runtime must adopt the new one as host
        // and move its surface view into the new frame layout.
        app.recreate();
        TestHost.idle();
        assertSame(app.get(), JoyYiCaiLibActivity.hostActivity);
        assertSame(DisplayManager.instance.getSurface().getView(), app.get().frameLayout.getChildAt(0));
        TestMidlet.canvas.events.clear();
        // Keys dispatched to the new activity still reach the canvas that was shown before
        // recreation.
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("[key 1]", TestMidlet.canvas.events.toString());
    }

    @Test
    public void theBridgeBuildsTheDeviceThePropertiesNameAndBindsWithoutAnActivity() throws Exception {
        // Lays out tmp/res/raw/device.properties naming NamedDevice; RES_PATH is then set to the
        // temporary directory that contains res.
        File raw = new File(Files.createTempDirectory("res").toFile(), "res/raw");
        raw.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(raw, "device.properties"))) {
            out.write(("virtualdevice.class=" + NamedDevice.class.getName() + "\n").getBytes("UTF-8"));
        }
        JoyYiCaiLibActivity.RES_PATH = raw.getParentFile().getParent();
        try {
            startWith(TEST_MIDLET);
            assertTrue(VirtualDeviceManager.virtualDevice instanceof NamedDevice);
        } finally {
            // Restored in finally so that later tests read the default device configuration.
            JoyYiCaiLibActivity.RES_PATH = null;
        }
        VirtualDeviceManager.recycle();
        // With no activity, initialize(null) falls back to DefaultVirtualDevice.
        assertEquals(DefaultVirtualDevice.class, VirtualDeviceManager.initialize(null).getClass());
        TestMidlet.canvas.events.clear();
        // (0,0) maps to (0,0) at any scale, so this checks that the surface is still bound to the
        // canvas after the device was rebuilt.
        touch(DisplayManager.instance.getSurface().getView(), MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals("[press 0,0]", TestMidlet.canvas.events.toString());
    }

    @Test
    public void touchesOnTheViewReachGestureListeners() throws Exception {
        startWith(TEST_MIDLET);
        final List<String> gestures = new ArrayList<String>();
        // Both callbacks return false and so consume nothing; the move of 90, 190 from the down
        // point is large enough to report as a scroll.
        VirtualDeviceManager.addGestureListener(new GestureHandler() {
            public boolean onDown(MotionEvent e) {
                gestures.add("down");
                return false;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                gestures.add("scroll");
                return false;
            }
        });
        View view = DisplayManager.instance.getSurface().getView();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 100, 200);
        touch(view, MotionEvent.ACTION_UP, 100, 200);
        assertEquals("[down, scroll]", gestures.toString());
    }
}

package yc.game.WildernessSurvivalTrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.cmgame.billing.api.GameInterface;

import com.a.game.AnimationRenderer;
import com.a.game.GameCanvas;
import com.a.game.GameScreen;
import com.a.game.SaveData;
import com.yc.framework.core.DisplayManager;
import com.yc.framework.core.JamManager;
import com.yc.framework.core.JoyYiCaiLibActivity;
import com.yc.framework.core.TestHost;

import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Purchases through the billing stand-in, and the exit dialog (issue 4). */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp-port-mdpi")
public class BillingTest {

    @After
    public void payNothingAndForgetTheApp() throws Exception {
        GameInterface.setTestPaid(false);
        TestHost.reset();
    }

    /** Starts the game, waits for it to load, and opens the shop on its first tab. */
    private static View openShop() throws Exception {
        TestHost.start(JoyYiCaiLibActivity.class);
        // Waits at most 500 × 20 ms for the loader to reach step 100.
        for (int i = 0; i < 500 && GameCanvas.loadStep != 100; i++) {
            Thread.sleep(20);
        }
        assertEquals(100, GameCanvas.loadStep);
        // The game loop ticks and paints under GameCanvas.lock: it must never see a half-set scene.
        Field lock = GameCanvas.class.getDeclaredField("lock");
        lock.setAccessible(true);
        synchronized (lock.get(null)) {
            // Known start values: row 0's level and the score are both 0, so grants show up as
            // plain changes.
            GameScreen.upgradeLevels[0][0] = 0;
            GameCanvas.score = 0;
            GameCanvas.changeState((byte) 11);
            GameScreen.setScene(18);
        }
        return DisplayManager.instance.getSurface().getView();
    }

    /** Taps the middle of the buy button (shangc02, 100 × 60) of row `row` of the shop list, as a finger on the game view. */
    private static void tapShopRow(View view, int row) {
        // The bounds of element 12 of UI group 18, the shop list area; the buy button sits 300
        // across and 80 down in each card, cards are 205 apart, and 50 and 30 are half the
        // button's size. With the area at (20, 180), row 0 is tapped at (370, 290).
        short[] area = AnimationRenderer.getBounds(18, 12);
        float x = area[0] + 300 + 50;
        float y = area[1] + 80 + 205 * row + 30;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time read as a single tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // doBilling posts its result to the main looper, so idling here delivers it before the
        // test asserts.
        TestHost.idle();
    }

    @Test
    public void anUnpaidShopPurchaseGrantsNothing() throws Exception {
        View view = openShop();
        tapShopRow(view, 0);
        assertEquals(Billing.FAIL, Billing.getResult());
        assertEquals(0, GameScreen.upgradeLevels[0][0]);
        assertEquals(0, GameCanvas.score);
    }

    @Test
    public void aPaidShopPurchaseIsGrantedAndSaved() throws Exception {
        View view = openShop();
        GameInterface.setTestPaid(true);
        tapShopRow(view, 0);
        assertEquals(Billing.SUCCEED, Billing.getResult());
        assertEquals(1, GameScreen.upgradeLevels[0][0]);
        // Cleared in memory so that the load below shows the granted level was written to the
        // store.
        GameScreen.upgradeLevels[0][0] = 0;
        assertTrue(SaveData.load("mrwj_SCORE"));
        assertEquals(1, GameScreen.upgradeLevels[0][0]);
    }

    @Test
    public void confirmingTheExitDialogDestroysTheMidletAndFinishesTheActivity() throws Exception {
        JoyYiCaiLibActivity activity = TestHost.start(JoyYiCaiLibActivity.class).get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The previous manager is kept so that finally can reinstate it.
        SecurityManager previous = System.getSecurityManager();
        // safeExit ends the process; here System.exit is stopped and reported instead.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestHost.idle();
            // Reached only if confirming did not try to exit the process.
            fail();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // By the time the exit is attempted, the MIDlet is destroyed, CMIDlet's static midlet is
        // cleared and the activity is finishing.
        assertTrue(JamManager.getInstance().isDestroyed());
        assertNull(Class.forName("CMIDlet").getField("midlet").get(null));
        assertTrue(activity.isFinishing());
    }
}

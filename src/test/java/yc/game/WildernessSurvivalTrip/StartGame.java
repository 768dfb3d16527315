package yc.game.WildernessSurvivalTrip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.a.game.GameCanvas;
import com.a.game.GameScreen;
import com.yc.framework.core.GameSurfaceView;
import com.yc.framework.core.JoyYiCaiLibActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: runs the app in Robolectric as Android starts it (its Application, then the activity through
 * onCreate, onStart and onResume) and plays the steps of -Dsteps, separated by ';':
 * tap X Y, drag X1 Y1 X2 Y2, key CODE, wait MS, shot NAME. It only plays the host's part.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp-port-mdpi")
public class StartGame {
    private Activity activity;

    @Test
    public void start() throws Exception {
        // A device plays each raw sound; Robolectric needs to be told what each source holds. Every track
        // the game plays loops, and Robolectric schedules a looping track's next end twice at each end, so
        // the main looper's queue would double with each loop: each source is longer than any run instead.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        activity = Robolectric.buildActivity(JoyYiCaiLibActivity.class).setup().get();
        // Each run begins with 3000 ms of waiting, so the first step of -Dsteps never plays before
        // that.
        run("wait 3000");
        // An unset or empty property gives one empty step, which the blank check skips, as it
        // skips the gaps of ";;".
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) {
                run(step.trim());
            }
        }
    }

    private void run(String step) throws Exception {
        // A step with too few numbers throws ArrayIndexOutOfBoundsException; step names match only
        // in lower case.
        String[] a = step.split("\\s+");
        switch (a[0]) {
            case "tap":
                touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
                touch(MotionEvent.ACTION_UP, a[1], a[2]);
                break;
            case "drag":
                touch(MotionEvent.ACTION_DOWN, a[1], a[2]);
                // Eight moves, the last on the end point itself: drag 0 0 80 160 moves through 10
                // 20, 20 40 and on to 80 160.
                for (int i = 1; i <= 8; i++) {
                    float x = lerp(a[1], a[3], i), y = lerp(a[2], a[4], i);
                    touch(MotionEvent.ACTION_MOVE, String.valueOf(x), String.valueOf(y));
                }
                touch(MotionEvent.ACTION_UP, a[3], a[4]);
                break;
            case "key":
                int code = Integer.parseInt(a[1]);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "wait":
                // The real sleeps let threads off the main looper run, while each round moves the
                // looper clock 10 ms, so looper time gains at most the wait rounded up to 10 ms.
                for (long end = System.currentTimeMillis() + Long.parseLong(a[1]); System.currentTimeMillis() < end; ) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                }
                break;
            case "shot":
                // The surface's content is the runtime's last 540x960 frame, copied under the lock it is drawn under.
                Bitmap bitmap;
                synchronized (GameSurfaceView.snapshot) {
                    bitmap = GameSurfaceView.snapshot.copy(Bitmap.Config.ARGB_8888, false);
                }
                // Names are relative to the working directory; a repeated name overwrites its
                // picture.
                File file = new File("target/screens/" + a[1] + ".png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        // Everything due on the main looper runs before the state is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(step + " -> gameState=" + GameCanvas.gameState + " scene=" + GameScreen.currentScene
                + " score=" + GameCanvas.score + " levelId=" + GameCanvas.levelId);
    }

    private void touch(int action, String x, String y) {
        // Every event, MOVE and UP included, carries its own time as its down time.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        // Each event moves the looper clock 20 ms: a tap spans 40 ms, a drag 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static float lerp(String from, String to, int i) {
        float a = Float.parseFloat(from);
        return a + (Float.parseFloat(to) - a) * i / 8;
    }
}

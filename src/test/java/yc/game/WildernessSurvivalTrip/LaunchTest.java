package yc.game.WildernessSurvivalTrip;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.a.game.GameCanvas;
import com.yc.framework.core.DisplayManager;
import com.yc.framework.core.JoyYiCaiLibActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(MidpTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsGameCanvasInTheActivity() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
        JoyYiCaiLibActivity activity = Robolectric.buildActivity(JoyYiCaiLibActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DisplayManager.instance.getCurrent() instanceof GameCanvas);
        View view = DisplayManager.instance.getCurrent().getView();
        assertSame(activity.frameLayout, view.getParent());
        assertSame(activity.frameLayout, activity.findViewById(792998026));
    }
}

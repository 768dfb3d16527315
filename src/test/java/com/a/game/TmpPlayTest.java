package com.a.game;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.Bitmap;
import android.os.Looper;
import cn.cmgame.billing.api.GameInterface;
import com.yc.framework.core.JoyYiCaiLibActivity;
import com.yc.framework.plugin.midp.lcdui.GraphicsContext;
import java.io.FileOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import yc.game.WildernessSurvivalTrip.MidpTestRunner;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp-port-mdpi")
public class TmpPlayTest {
    Canvas canvas; Graphics g; Bitmap bmp;
    void frames(int n) { for (int i = 0; i < n; i++) { GameCanvas.update(); canvas.callPaint(g); shadowOf(Looper.getMainLooper()).idle(); } }
    void shot(String name) throws Exception { canvas.callPaint(g); try (FileOutputStream o = new FileOutputStream("/tmp/shots/" + name + ".png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, o); } }
    void tap(int x, int y) { canvas.callPointer(0, x, y); canvas.callPointer(1, x, y); shadowOf(Looper.getMainLooper()).idle(); }
    void tapUi(int gr, int i) { short[] r = AnimationRenderer.getBounds(gr, i); tap(r[0] + r[2] / 2, r[1] + r[3] / 2); }
    PathMover boss() { for (Actor a : GameCanvas.actors) if (a instanceof PathMover) return (PathMover) a; return null; }

    @Test
    public void play() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GameInterface.setTestPaid(false);
        Robolectric.buildActivity(JoyYiCaiLibActivity.class).setup();
        for (int i = 0; i < 2000 && !(GameCanvas.loadStep == 100 && GameCanvas.gameState == 1); i++) { Thread.sleep(5); shadowOf(Looper.getMainLooper()).idle(); }
        GameCanvas.running = false;
        Thread.sleep(200);
        canvas = (Canvas) Class.forName("CMIDlet").getField("display").get(null);
        bmp = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        g = new GraphicsContext(new android.graphics.Canvas(bmp));
        frames(2); shot("01menu");
        tap(270, 455); frames(10); shot("02story");
        tapUi(15, 32); frames(10); shot("03wingmen");
        tapUi(12, 6); tapUi(12, 6); frames(2); shot("04wingdialog");
        tapUi(10, 3); frames(10); tapUi(12, 14); frames(60); shot("05preview");
        tap(285, 25); frames(2); tapUi(12, 11); frames(12);
        // chapter select via GameScreen scene 17 and shop
        GameCanvas.changeState((byte) 11); GameScreen.setScene(17); frames(3); shot("06chapters");
        tapUi(17, 15); tapUi(17, 15); frames(15); shot("07shop");
        tapUi(18, 9); frames(2); shot("08shop_tab1");
        tapUi(18, 10); frames(2); shot("09shop_tab2");
        // play chapter 0 level 1 (not the tutorial)
        GameScreen.chapterIndex = 0; GameScreen.levelIndex = 1; GameScreen.currentScene = 17;
        GameCanvas.startStage((byte) 0);
        frames(20); shot("10banner");
        Player.lives = 99;
        int bossDeath = -1; int hpLow = 1000;
        for (int t = 0; t < 3000 && GameCanvas.gameState == 3; t++) {
            frames(1);
            if (t == 100) shot("11level_t100");
            if (t == 300) shot("12level_t300");
            if (GameCanvas.missionFlag && bossDeath < 0) { bossDeath = t; shot("13bossdead"); }
            if (GameCanvas.playerShip != null) hpLow = Math.min(hpLow, GameCanvas.playerShip.stats[0]);
            if (t % 250 == 0) { PathMover b = boss(); System.out.println("t=" + t + " state=" + GameCanvas.gameState + " lives=" + Player.lives + " hp=" + GameCanvas.playerShip.stats[0] + " boss=" + (b == null ? "none" : b.stats[0] + "/" + b.stats[1] + " y=" + (b.y - GameCanvas.scrollY) + " x=" + b.x) + " kills=" + GameCanvas.killCount + " coin=" + GameScreen.coinGain + " score=" + GameCanvas.score); }
        }
        System.out.println("END state=" + GameCanvas.gameState + " scene=" + GameScreen.currentScene + " bossDeath=" + bossDeath + " hpLow=" + hpLow + " lives=" + Player.lives + " failed=" + GameCanvas.missionFailed);
        shot("14after");
        for (int t = 0; t < 400 && !GameCanvas.waitingInput; t++) frames(1);
        shot("15results");
        tap(270, 480); frames(30); shot("16end_scene");
        GameScreen.chapterIndex = 0; GameScreen.levelIndex = 2; GameScreen.currentScene = 17;
        GameCanvas.startStage((byte) 0); frames(45);
        tap(500, 40); frames(15); shot("17pause");
        tapUi(23, 3); frames(15);
        GameCanvas.changeState((byte) 11); GameScreen.setScene(2); frames(3); shot("18armour");
        GameScreen.setScene(22); frames(3); shot("19failed");
        GameCanvas.changeState((byte) 1); GameCanvas.menuMode = 1; frames(3); shot("20help");
        GameCanvas.menuMode = 0; GameCanvas.changeState((byte) 11); GameScreen.setScene(5); frames(3); shot("21options");
        GameScreen.startIntroAnim(3); GameCanvas.changeState((byte) 3); frames(8); shot("22intro");
    }
}

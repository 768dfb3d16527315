/*
 * Hosts the game as an Android activity and also serves it as ActivityBridge and PlatformBridge. A
 * static hostActivity, set by onCreate or by setActivity, is the context used by most of the
 * system-service getters, by the window setup and by the music code. onCreate hands this object to
 * the JamManager singleton, adjusts the window and queues the init tasks, then either loads the
 * manifest or shows the current display's view. The lifecycle callbacks pass pause and resume on
 * to the manager. The back key opens an exit dialog through GameInterface, and safeExit releases
 * the helpers and ends the process.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.game.sound.MusicManager;
import com.yc.framework.api.ActivityBridge;
import com.yc.framework.api.PlatformBridge;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;

public class JoyYiCaiLibActivity extends Activity implements Handler.Callback, ActivityBridge, PlatformBridge {
    public static final String LOG_TAG = "DroidLib";
    public static final int RUNNING_NOTIFICATION_ID = 255;
    private static Resources libResources;
    public static String RES_PATH;
    public static Activity hostActivity;
    public static DisplayMetrics dm;
    /**
     * Guards showExit so that only one exit dialog is requested; because it is static, every
     * instance shares it.
     */
    public static boolean isShownExit = false;
    public JamManager jam = JamManager.getInstance();
    /**
     * The handler uses this activity as its callback, and handleMessage returns false, so messages
     * fall through to the handler's own handling. Posted Runnables such as ChangeViewTask run on
     * the looper of the thread that built this object.
     */
    private final Handler handler = new Handler(this);
    /**
     * Filled by registerEditText, which skips entries that the list already contains.
     */
    ArrayList registeredEditTexts = new ArrayList();
    public FrameLayout frameLayout;
    View currentView;

    public static Resources getLibResource() {
        return libResources;
    }

    @Override
    public void changeContentView(View view) {
        // The container is created once and reused; it is black and fills the parent in both
        // directions.
        if (this.frameLayout == null) {
            this.frameLayout = new FrameLayout(hostActivity);
            this.frameLayout.setBackgroundColor(Color.BLACK);
            this.frameLayout.setId(792998026);
            this.frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The view swap is posted rather than done inline, so it runs later on the handler's
        // thread, after this call has returned; the container is created above so that it exists
        // by then.
        this.handler.post(new ChangeViewTask(this, view));
    }

    /**
     * Expects changeContentView to have built frameLayout already; postInvalidate may be called
     * from any thread.
     */
    public void forceRefreshWindow() {
        this.frameLayout.postInvalidate();
    }

    @Override
    public Activity getActivity() {
        // Falls back to this instance while no host has been set.
        return hostActivity != null ? hostActivity : this;
    }

    @Override
    public AudioManager getAudioManager() {
        // The string service names used here and below have the same values as the Context
        // constants, such as Context.AUDIO_SERVICE.
        return (AudioManager) hostActivity.getSystemService("audio");
    }

    @Override
    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) hostActivity.getSystemService("connectivity");
    }

    @Override
    public View getCurrentView() {
        return this.currentView;
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public LocationManager getLocationManager() {
        return (LocationManager) hostActivity.getSystemService("location");
    }

    /**
     * Returns 0 when the key is absent, since Bundle.getInt defaults to 0, and also when the
     * package lookup fails and is only logged.
     */
    public int getManifestMetaIntValue(String key) {
        int value = 0;

        try {
            PackageManager packageManager = this.getPackageManager();
            // Without GET_META_DATA, metaData is always null.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("DroidLib", e.getMessage());
        }

        return value;
    }

    /**
     * Unlike the int version, this asks hostActivity for the package manager but still looks up
     * this activity's package name; a missing key gives null.
     */
    public String getManifestMetaValue(String key) {
        String value = null;

        try {
            PackageManager packageManager = hostActivity.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("DroidLib", e.getMessage());
        }

        return value;
    }

    @Override
    public NotificationManager getNotificationManager() {
        return (NotificationManager) hostActivity.getSystemService("notification");
    }

    @Override
    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) hostActivity.getSystemService("phone");
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    public void initActivity() {
        // VMRuntime is a hidden Dalvik API; 12582912 bytes is 12 MB. Newer Android blocks it.
        try {
            VMRuntime.getRuntime().setMinimumHeapSize(12582912L);
            VMRuntime.getRuntime().setTargetHeapUtilization(0.75F);
        } catch (Throwable t) {
            Log.w("DroidLib", t.toString());
        }
        // Clearing the window background means no background is drawn under the full-screen game
        // view.
        hostActivity.getWindow().setBackgroundDrawable(null);
        // requestWindowFeature must run before any content view is set or Android throws.
        hostActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hostActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hostActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (TaskQueue.isEnabled()) {
            TaskQueue.addListener(new InitTask(this));
            TaskQueue.addListener(new SecondInitTask(this));
        }

    }

    /**
     * onCreate runs this before initActivity and before anything else uses jam, so by then the
     * manager holds this object as both host and platform; the record store is initialised with
     * hostActivity.
     */
    public void initJAM() {
        this.jam.setHost(this);
        this.jam.setPlatform(this);
        JamManager.initRecordStore(hostActivity);
    }

    @Override
    public void makeToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityHelper.onResult();
        Log.d("DroidLib", "onActivityResult:" + requestCode + "|" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Case 1 reads the ChargeResult extra only when data is present and passes its text to
        // Integer.parseInt, printing any exception. Case 2 only logs the result code, and other
        // request codes do nothing.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    Object chargeResult = data.getExtras().get("ChargeResult");

                    try {
                        Integer.parseInt(chargeResult.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                Log.d("JoyLibActivity", "" + resultCode);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Log.d("DroidLib", "Configuration changed.");
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // super.onCreate runs only when no live host is set yet; if setActivity ran first it is
        // skipped. A host left by an earlier, destroyed instance is replaced.
        if (hostActivity == null || hostActivity.isDestroyed()) {
            super.onCreate(bundle);
            hostActivity = this;
        }

        GameInterface.initializeApp(this);
        // Both flags come from GameInterface.isMusicEnabled, so sound effects follow the music
        // setting.
        MusicManager.musicEnabled = GameInterface.isMusicEnabled();
        MusicManager.soundEnabled = GameInterface.isMusicEnabled();
        Log.d("DroidLib", "OnCreate.");

        try {
            // On a first launch the bundle can be null, and then getString throws; the catch
            // prints the message and leaves RES_PATH unchanged.
            RES_PATH = bundle.getString("RES_BASE");
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        // The display metrics are read once here into the static dm and are not read again when
        // the configuration changes.
        dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.initJAM();
        this.initActivity();
        SdkBridge.init(hostActivity);
        VirtualDeviceManager.initialize(hostActivity);
        // With no midlet yet, the manifest is loaded. When a midlet is already present, only the
        // current displayable's view, if there is one, is put back on screen.
        if (this.jam.getMidlet() == null) {
            this.jam.loadManifest();
        } else if (DisplayManager.instance.getCurrent() != null) {
            this.changeContentView(DisplayManager.instance.getCurrent().getView());
        }

    }

    @Override
    protected void onDestroy() {
        // hostActivity stays set after this, and the next onCreate replaces it only because
        // isDestroyed then returns true.
        super.onDestroy();
        VirtualDeviceManager.recycle();
        Log.d("DroidLib", "OnDestroy.");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Repeats are ignored so holding the key opens only one exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.showExit();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public void onLowMemory() {
        // Walks running processes, skipping this one, and kills those with importance above
        // IMPORTANCE_SERVICE, so only lower-priority processes are hit.
        List processes = ((ActivityManager) hostActivity.getSystemService("activity")).getRunningAppProcesses();
        int myPid = Process.myPid();
        Iterator iterator = processes.iterator();

        while (true) {
            RunningAppProcessInfo info;
            do {
                if (!iterator.hasNext()) {
                    super.onLowMemory();
                    return;
                }

                info = (RunningAppProcessInfo) iterator.next();
            } while (info.pid == myPid);

            if (info.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                Process.killProcess(info.pid);
                Log.d("DroidLib", "Kill background process:" + info.processName + " pid:" + info.pid);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.jam.pauseApp();
        Log.d("DroidLib", "OnPause.");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("DroidLib", "OnRestart.");
    }

    @Override
    public void onResume() {
        super.onResume();
        this.jam.resumeApp();
        // frameLayout stays null until the first changeContentView, hence the check; invalidate
        // forces a redraw on returning to the foreground.
        if (this.frameLayout != null) {
            this.frameLayout.invalidate();
        }

        Log.d("DroidLib", "OnResume.");
    }

    @Override
    protected void onStart() {
        Log.d("DroidLib", "OnStart.");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("DroidLib", "OnStop.");
    }

    @Override
    public boolean platformRequest(String url) throws ConnectionNotFoundException {
        if (url.startsWith("http://")) {
            Uri webUri = Uri.parse(url);
            this.startActivity(new Intent("android.intent.action.VIEW", webUri));
        } else {
            if (!url.startsWith("tel:")) {
                Log.w("DroidLib", "Not supported " + url);
                throw new ConnectionNotFoundException(url);
            }

            Uri telUri = Uri.parse(url);
            this.startActivity(new Intent("android.intent.action.DIAL", telUri));
        }

        return true;
    }

    @Override
    public void registerEditText(EditText editText) {
        if (!this.registeredEditTexts.contains(editText)) {
            this.registeredEditTexts.add(editText);
        }

    }

    @Override
    public void safeExit() {
        // Both ids are cleared: RUNNING_NOTIFICATION_ID and 254, a second notification.
        this.getNotificationManager().cancel(254);
        this.getNotificationManager().cancel(RUNNING_NOTIFICATION_ID);
        ActivityHelper.release();
        SdkBridge.sdk.release();
        VirtualDeviceManager.recycle();
        TaskQueue.clearListeners();
        System.gc();
        // System.exit ends the process without waiting for the lifecycle callbacks that finish
        // would trigger, so the cleanup above has to happen first.
        this.finish();
        System.exit(0);
        Process.killProcess(Process.myPid());
    }

    /**
     * Lets another activity serve as host. If this runs before onCreate with a host that is still
     * live, onCreate skips super.onCreate and keeps that host. libResources, which getLibResource
     * returns, is set only here.
     */
    public void setActivity(Activity activity, Resources resources) {
        hostActivity = activity;
        libResources = resources;
    }

    /**
     * Shows a titled dialog with an empty message and no buttons.
     */
    public void showAbout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("关于");
        builder.setMessage("");
        builder.create().show();
    }

    /**
     * GameInterface.exit receives an ExitCallback bound to this activity. The app is paused right
     * after the request, and the flag is set so that a second back press does not ask again.
     */
    public void showExit() {
        if (!isShownExit) {
            GameInterface.exit(hostActivity, new ExitCallback(this));
            this.jam.pauseApp();
            isShownExit = true;
        }

    }
}

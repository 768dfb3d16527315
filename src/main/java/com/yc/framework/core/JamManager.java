/*
 * Singleton that runs a MIDlet's lifecycle for the host activity. loadManifest reads
 * META-INF/MANIFEST.MF from the assets, splitting MIDlet-n entries into a name-to-class map and
 * keeping other lines as attributes. It then launches the only MIDlet or asks the user to pick
 * one. launchMidlet instantiates the class by reflection and starts it, while pauseApp, resumeApp
 * and destroyApp move it through its states, guarded by the paused and destroyed flags. setHost
 * must precede loadManifest and exit, which dereference the host.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.yc.framework.api.ActivityBridge;
import com.yc.framework.api.MidletAccess;
import com.yc.framework.api.PlatformBridge;
import com.yc.framework.plugin.gcf.util.ConnectionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public final class JamManager
{
  private ActivityBridge host;
  private PlatformBridge platform;
  private ConnectionHandler connectionHandler;
  private MidletAccess midlet;
  private boolean autoStart = true;
  public boolean paused = false;
  /**
   * Starts true, so destroyApp does nothing to a MIDlet until launchMidlet succeeds and clears it.
   */
  private boolean destroyed = true;
  /**
   * Non-MIDlet manifest lines by key; LinkedHashMap keeps file order, and a repeated key keeps its
   * last value.
   */
  private Map manifestAttributes = new LinkedHashMap();
  String mainClassName;
  /**
   * MIDlet name to class name in manifest order; a repeated name keeps the last class.
   */
  Map midlets = new LinkedHashMap();
  private static JamManager instance;
  private static final int[] keyStates = new int[100];

  private JamManager() {}

  public static final JamManager getInstance()
  {
    if (instance == null)
      instance = new JamManager();
    return instance;
  }

  public static void initRecordStore(Activity arg0) {
    RecordStore.initRecordStore(arg0);
  }

  /**
   * Returns false only when startApp throws MIDletStateChangeException; a null MIDlet is logged
   * and still counts as success.
   */
  private boolean startApp(MidletAccess currentMIDlet)
  {
    try {
      if (currentMIDlet != null) {
        this.midlet = currentMIDlet;
        currentMIDlet.startApp();
        ActivityHelper.refresh();
      } else {
        Log.w("JAM", "Start Null MIDlet.");
      }
    } catch (MIDletStateChangeException e) {
      e.printStackTrace();
      Log.w("JAM", "StartApp exception!" + e.toString());
      return false;
    }
    if (currentMIDlet != null) {
      Log.d("JAM", "StartApp " + currentMIDlet.midlet.getClass().getName());
    }
    return true;
  }

  final void launchMidlet(String className)
  {
    try
    {
      // Needs a public no-argument constructor. On failure the error is logged, a toast is shown
      // and startApp then runs with whatever midlet was already held, possibly null.
      MIDlet midlet = (MIDlet)Class.forName(className).newInstance();
      this.midlet = midlet.getMidletAccess();
      ActivityHelper.refresh();
      destroyed = false;
    } catch (Exception e) {
      Log.w("JAM", e.toString());
      host.makeToast("", Toast.LENGTH_SHORT);
    }
    startApp(this.midlet);
  }

  public final String getAttribute(String name)
  {
    return (String)manifestAttributes.get(name);
  }

  public final void setPlatform(PlatformBridge platform) {
    this.platform = platform;
  }

  public final void setHost(JoyYiCaiLibActivity host) {
    this.host = host;
  }

  public final void setConnectionHandler(ConnectionHandler connectionHandler) {
    this.connectionHandler = connectionHandler;
  }

  public final void loadManifest()
  {
    try {
      InputStream ips = this.host.getActivity().getAssets().open("META-INF/MANIFEST.MF");
      BufferedReader reader = new BufferedReader(new InputStreamReader(ips, "UTF-8"));
      String line = null;
      Log.d("JAM", "Start to analyze META-INF/MANIFEST.MF.");

      while ((line = reader.readLine()) != null) {
        line.trim();
        // Lines without a colon, such as blank lines, are skipped.
        int i = line.indexOf(':');
        if (i < 0) {
          continue;
        }
        String key = line.substring(0, i).trim();
        String value = line.substring(i + 1).trim();
        // The pattern is tested against the whole line, and it needs a digit after the hyphen. So
        // MIDlet-1 matches, while MIDlet-Name goes to the attributes.
        Pattern p = Pattern.compile("\\bMIDlet-\\d");
        Matcher m = p.matcher(line);
        if (m.find()) {
          // The value is split at the first and last comma (char 44). For "Demo, /i.png, app.Main"
          // this gives name "Demo", icon "/i.png" and class "app.Main". With a single comma, both
          // positions are the same and the icon comes out empty.
          int firstComma = value.indexOf(44);
          int lastComma = value.lastIndexOf(44);
          // lastIndexOf is negative only when indexOf is, so this rejects a value with no comma at
          // all.
          if ((firstComma < 0) || (lastComma < 0)) {
            Log.w("JAM", "The midlet " + key + ":" + value + " where p1=" + firstComma + " p2=" + lastComma);
            continue;
          }
          String midletName = value.substring(0, firstComma).trim();
          String icon = value.substring(firstComma + 1, lastComma).trim();
          String clsName = value.substring(lastComma + 1).trim();
          midlets.put(midletName, clsName);
          Log.d("JAM", "The midlet " + line + " has added.");
        } else {
          manifestAttributes.put(key, value);
        }
      }
      reader.close();
      // Zero entries only shows a toast. Exactly one entry launches directly when autoStart is set.
      // Several entries let the user choose by name in insertion order.
      if (midlets.isEmpty()) {
        Log.w("JAM", "No midlets found in MANIFEST.MF.");
        Toast.makeText(host.getActivity(),"",Toast.LENGTH_LONG ).show();
      } else if (midlets.size() == 1) {
        // With one entry, its class is stored as mainClassName even when autoStart is off.
        this.mainClassName = ((String)midlets.values().toArray()[0]);
        if (this.autoStart)
          launchMidlet(this.mainClassName);
      } else {
        // names follows the map's key order, so the dialog lists MIDlets in manifest order.
        String[] names = new String[this.midlets.keySet().size()];
        this.midlets.keySet().toArray(names);

        AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
        builder.setTitle("");

        builder.setItems(names, new MidletChoiceListener(this, names));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
      }
    } catch (IOException e) {
      Log.w("JAM", "MANIFEST.MF may not exist or invalid.");
      host.makeToast("", 2000);
    }
  }

  public final boolean platformRequest(String url) throws ConnectionNotFoundException {
    if (platform != null) {
      return platform.platformRequest(url);
    }
    return false;
  }

  public final void destroyApp()
  {
    try
    {
      // The destroyed flag makes a second call skip the MIDlet's destroyApp, but both maps are
      // cleared on every call.
      if ((this.midlet != null) && (!this.destroyed)) {
        this.destroyed = true;
        this.midlet.destroyApp();
        ActivityHelper.refresh();

        Log.d("JAM", "DestroyApp " + this.midlet.midlet.getClass().getName());
      }
      this.manifestAttributes.clear();
      this.midlets.clear();
    } catch (MIDletStateChangeException e) {
      e.printStackTrace();
      Log.w("JAM", e.toString());
    }
  }
  
  public final void exit()
  {
    this.host.safeExit();
  }

  public final void pauseApp() {
	    // paused prevents pausing twice; the current displayable is paused only if one is set.
	    if ((this.midlet != null) && (!this.paused)) {
	      this.paused = true;
	      ActivityHelper.refresh();
	      if (DisplayManager.instance.getCurrent() != null) {
	        DisplayManager.instance.pauseCurrent();
	      }
	      Log.d("JAM", "PauseApp " + this.midlet.midlet.getClass().getName());
	    }
  }

  public final void resumeApp() {
    if (this.midlet != null) {
      // Unlike pauseApp, this is not guarded by paused, so it runs each time it is called while a
      // MIDlet is present.
      this.paused = false;
      ActivityHelper.refresh();
      Displayable currentDisplayable = DisplayManager.instance.getCurrent();
      // Focus returns to the displayable's view before it is resumed; a displayable without a view
      // is not resumed.
      if ((currentDisplayable != null) && (currentDisplayable.getView() != null)) {
        currentDisplayable.getView().requestFocus();
        DisplayManager.instance.resumeCurrent();
      }
      Log.d("JAM", "ResumeApp " + this.midlet.midlet.getClass().getName());
    }
  }

  public final MidletAccess getMidlet() {
    return this.midlet;
  }

  public final boolean getAutoStart() {
    return this.autoStart;
  }

  public final ActivityBridge getHost() {
    return this.host;
  }

  public final ConnectionHandler getConnectionHandler() {
    return this.connectionHandler;
  }

  public final boolean isPaused() {
    return this.paused;
  }

  public final boolean isDestroyed() {
    return this.destroyed;
  }
}

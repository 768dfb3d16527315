/*
 * Input and overlay hub for the emulated device. initialize loads device.properties from the
 * resource path, creates the configured VirtualDevice class or DefaultVirtualDevice and
 * initialises it. It then binds the singleton as key and touch listener of the display surface's
 * view, together with a gesture detector. Plugins register key, touch, motion, gesture and draw
 * listeners in static lists. Key, motion, overlay and gesture dispatch are skipped while
 * virtualDevice is null, and recycle clears every list and unbinds the view. DisplayManager must
 * already have a surface, since initialize reads its view.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.plugin.DrawListener;
import com.yc.framework.plugin.GestureHandler;
import com.yc.framework.plugin.KeyListener;
import com.yc.framework.plugin.MotionListener;
import com.yc.framework.plugin.TouchListener;
import com.yc.framework.plugin.VirtualDevice;
import com.yc.framework.plugin.device.DefaultVirtualDevice;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public final class VirtualDeviceManager
  implements View.OnKeyListener, View.OnTouchListener
{
	private static final VirtualDeviceManager INSTANCE = new VirtualDeviceManager();
	public static String defaultDeviceName = "DefaultVirtualDevice";
	/**
	 * Assigned by initialize before init() runs; while it is null, key, motion, overlay and
	 * gesture dispatch do nothing.
	 */
	public static VirtualDevice virtualDevice;
	/**
	 * Key, touch, motion and gesture listeners are inserted at index 0, so the newest gets events
	 * first; draw listeners are appended and paint in registration order.
	 */
	private static final ArrayList keyListeners = new ArrayList();
	private static final ArrayList touchListeners = new ArrayList();
	private static final ArrayList motionListeners = new ArrayList();
	static final ArrayList gestureListeners = new ArrayList();
	private static final ArrayList drawListeners = new ArrayList();
	private View view;
	private GestureDetector gestureDetector;
         private SensorManager sensorManager; 
	private GestureListener gestureListener;

	public static VirtualDevice initialize(Activity activity) {
		Properties properties = new Properties();
		// A null activity or any IOException while reading leaves properties empty, which selects
		// DefaultVirtualDevice below.
		try {
			if (activity != null) {
				FileInputStream fis = new FileInputStream(JoyYiCaiLibActivity.RES_PATH + "/res/raw/device.properties");
				properties.load(fis);
				fis.close();
			} else {
				Log.w("VDManager", "Activity is null.");
			}
		} catch (IOException e) {
		}
		try {
			String className = null;
			// The class named by virtualdevice.class needs a public no-argument constructor and
			// must implement VirtualDevice, or newInstance or the cast fails.
			if ((properties.isEmpty()) || (!properties.containsKey("virtualdevice.class"))) {
				virtualDevice = DefaultVirtualDevice.class.newInstance();
				Log.d("VDManager", "Default VirtualDevice created.");
			} else {
				className = properties.getProperty("virtualdevice.class");
				virtualDevice = (VirtualDevice)Class.forName(className).newInstance();
				Log.d("VDManager", "VirtualDevice " + className + " created.");
			}
			virtualDevice.init();
			Log.d("VDManager", "VirtualDevice initilized complete .");
		} catch (Resources.NotFoundException ex) {
			Log.w("VDManager", ex.toString());
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			Log.w("VDManager", ex.toString());
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			Log.w("VDManager", ex.toString());
			ex.printStackTrace();
		} catch (IOException ex) {
			Log.w("VDManager", ex.toString());
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			Log.w("VDManager", ex.toString());
			ex.printStackTrace();
		}

		// With a null view nothing is bound and the gesture detector is not created.
		INSTANCE.view = DisplayManager.instance.getSurface().getView();
		if (INSTANCE.view !=null) {
			INSTANCE.view.setOnKeyListener(INSTANCE);
			Log.d("VDManager", "OnKeyListener is binded .");
			INSTANCE.view.setOnTouchListener(INSTANCE);
			Log.d("VDManager", "OnTouchListener is binded .");
			INSTANCE.gestureListener = new GestureListener();
			INSTANCE.gestureDetector = new GestureDetector(activity, INSTANCE.gestureListener);
			INSTANCE.gestureDetector.setIsLongpressEnabled(false);
			Log.d("VDManager", "GestureDetector is binded .");
                         INSTANCE.sensorManager = (SensorManager)INSTANCE.view.getContext().getSystemService(Context.SENSOR_SERVICE);
		}
		return virtualDevice;
	}

	public static final void recycle() {
		drawListeners.clear();
		gestureListeners.clear();
		touchListeners.clear();
		motionListeners.clear();
		keyListeners.clear();
		// Only the listeners are detached; the detector and device stay assigned until the next
		// initialize.
		if (INSTANCE.view != null) {
			INSTANCE.view.setOnKeyListener(null);
			INSTANCE.view.setOnTouchListener(null);
		}
		Log.d("VDManager", "VD Manager is recycled.");
	}

	public static void drawOverlays(Canvas canvas) {
		if ((drawListeners.isEmpty()) || (virtualDevice == null)) {
			return;
		}
		for (Iterator iterator = drawListeners.iterator(); iterator.hasNext(); ) {
			DrawListener l = (DrawListener)iterator.next();
			l.draw(canvas);
		}
	}

	public static final void addKeyListener(KeyListener l) {
		keyListeners.add(0, l);
	}

	public static final void addDrawListener(DrawListener l) {
		drawListeners.add(l);
	}

	public static final void addTouchListener(TouchListener l) {
		touchListeners.add(0, l);
	}

	public static final void addGestureListener(GestureHandler l) {
		gestureListeners.add(0, l);
	}

	public static final void addMotionListener(MotionListener l) {
		motionListeners.add(0, l);
	}

	public static boolean dispatchMotion(MotionEvent event) {
		if ((motionListeners.isEmpty()) || (virtualDevice == null)) {
			return false;
		}
		for (Iterator iterator = motionListeners.iterator(); iterator.hasNext(); ) {
			MotionListener l = (MotionListener)iterator.next();
			l.onMotionEvent(event);
		}
		// Always returns false, so trackball events passed on by GameSurfaceView are never
		// reported as consumed.
		return false;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyListeners.isEmpty())
			return false;
		if (virtualDevice == null) {
			return false;
		}
		Iterator iterator = keyListeners.iterator();
		while (iterator.hasNext()) {
			KeyListener l = (KeyListener)iterator.next();
			if (l != null) {
				// a listener that consumes the event is used only once
				if (l.onKeyEvent(event)) {
					keyListeners.remove(l);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// The detector sees every touch first, even when no touch listener is registered, and this
		// path does not check virtualDevice.
		this.gestureDetector.onTouchEvent(event);
		if (touchListeners.isEmpty()) {
			return false;
		}
		for (Iterator iterator = touchListeners.iterator(); iterator.hasNext(); ) {
			TouchListener l = (TouchListener)iterator.next();
			// The first listener that returns true consumes the event, and later listeners do not
			// see it.
			if (l.onTouchEvent(event)) return true;
		}
		return false;
	}
}

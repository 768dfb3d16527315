/*
 * Receives callbacks from the GestureDetector that VirtualDeviceManager.initialize builds and
 * feeds from onTouch. Down events reach every registered handler, and scroll stops at the first
 * handler that consumes it. The remaining callbacks only log or defer to the base class. Long
 * press is disabled on that detector, so onLongPress is not expected to fire.
 */
package com.yc.framework.core;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.yc.framework.plugin.GestureHandler;

import java.util.Iterator;

/**
 * Relays detector callbacks to VirtualDeviceManager.gestureListeners. Each relay is ignored until a
 * virtual device exists.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	@Override
	public final boolean onDown(MotionEvent e)
	{
		// Down returns false even after handlers have run, so it never reports the event as
		// consumed.
		if ((VirtualDeviceManager.gestureListeners.isEmpty()) || (VirtualDeviceManager.virtualDevice == null)) {
			return false;
		}
		for (Iterator iterator = VirtualDeviceManager.gestureListeners.iterator(); iterator.hasNext(); ) {
			GestureHandler l = (GestureHandler)iterator.next();
                         l.onDown(e);
		}

		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if ((VirtualDeviceManager.gestureListeners.isEmpty()) || (VirtualDeviceManager.virtualDevice == null)) {
			return false;
		}
		for (Iterator iterator = VirtualDeviceManager.gestureListeners.iterator(); iterator.hasNext(); ) {
			GestureHandler l = (GestureHandler)iterator.next();
		}

		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		Log.e("onLongPress", "onLongPress");
		super.onLongPress(e);
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (VirtualDeviceManager.gestureListeners.isEmpty()) {
			return false;
		}
		if (VirtualDeviceManager.virtualDevice == null) {
			return false;
		}
		for (Iterator iterator = VirtualDeviceManager.gestureListeners.iterator(); iterator.hasNext(); ) {
			GestureHandler l = (GestureHandler)iterator.next();
			// Handlers are in newest-first order because addGestureListener inserts at index 0, so
			// the latest registration gets first refusal.
			if (l.onScroll(e1, e2, distanceX, distanceY)) return true;
		}
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
		// Logging only; the base implementation does nothing further.
		Log.e("onShowPress", "onShowPress");
		super.onShowPress(e);
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		return super.onSingleTapConfirmed(e);
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return super.onSingleTapUp(e);
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		return super.onDoubleTap(e);
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		return super.onDoubleTapEvent(e);
	}
}

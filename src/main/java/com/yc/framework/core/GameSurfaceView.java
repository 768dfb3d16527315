/*
 * Renders the emulated display in two stages that share the static snapshot bitmap. First the
 * current MIDP Canvas paints into it; then, only while the surface exists and the view is
 * attached, the bitmap is scaled onto the locked surface. Surface callbacks and attach/detach set
 * the two flags that gate the second stage, and attaching or a surface change forces a redraw.
 * Trackball events go to VirtualDeviceManager.
 */
package com.yc.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.yc.framework.api.ClipRect;
import com.yc.framework.api.DisplaySurface;
import com.yc.framework.plugin.device.DefaultVirtualDevice;
import com.yc.framework.plugin.midp.lcdui.GraphicsContext;

import javax.microedition.lcdui.Displayable;

/**
 * SurfaceView that shows the game's 540x960 frame. Each drawFrame call paints the current Canvas
 * into the snapshot bitmap, then clears the surface, draws the snapshot scaled to the view and
 * hands the canvas to VirtualDeviceManager overlays.
 */
public final class GameSurfaceView extends SurfaceView
  implements SurfaceHolder.Callback, DisplaySurface
{
  /**
   * Set by surfaceCreated and cleared by surfaceDestroyed; drawFrame only locks the surface canvas
   * while it is true.
   */
  private boolean surfaceReady;
  private boolean attached;
  /**
   * False while a frame is being drawn.
   */
  private boolean idle;
  private SurfaceHolder holder;
  /**
   * The 540x960 back buffer the game paints into. Static, so it is shared across all instances.
   * Painting holds its lock.
   */
  public static Bitmap snapshot;
  /**
   * Wraps a Canvas over snapshot and is created together with it, so every instance paints through
   * the same context.
   */
  private static GraphicsContext graphics;

  public GameSurfaceView(Context context)
  {
    super(context);
    this.idle = true;

    setId(268049792);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setLongClickable(true);
    this.holder = getHolder();
    // Only the first instance allocates the buffer; later instances reuse the existing bitmap and
    // context.
    if (snapshot == null) {
      snapshot = Bitmap.createBitmap(DefaultVirtualDevice.WIDTH, DefaultVirtualDevice.HEIGHT, Bitmap.Config.ARGB_8888);
      graphics = new GraphicsContext(new Canvas(snapshot));
    }

    boolean hasHardwareSurface = false;
    boolean hasGPUSurface = false;
    // Surface types are tried in order: hardware, then GPU, then normal. A type that throws falls
    // through to the next, and the two flags only choose the log message.
    try {
      this.holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
      hasHardwareSurface = true;
    } catch (Exception e) {
      try {
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        hasGPUSurface = true;
      } catch (Exception e1) {
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
      }
    }
    if (hasHardwareSurface) {
      Log.d("SurfaceUpdater", "Hardware surface");
    } else if (hasGPUSurface) {
      Log.d("SurfaceUpdater", "GPU surface");
    } else
      Log.d("SurfaceUpdater", "No hardware acceleration available");
  }

  @Override
  public final void drawFrame(ClipRect frame)
  {
    this.idle = false;
    // Displayables that are not Canvas leave the snapshot untouched, so the last painted frame is
    // shown again.
    Displayable current = DisplayManager.instance.getCurrent();
    if (current instanceof javax.microedition.lcdui.Canvas) {
      synchronized (snapshot) {
        // The clip is reset to the full buffer before each paint, so a clip left over from the
        // previous frame cannot restrict this one.
        graphics.setClip(0, 0, DefaultVirtualDevice.WIDTH, DefaultVirtualDevice.HEIGHT);
        ((javax.microedition.lcdui.Canvas) current).callPaint(graphics);
      }
    }
    // lockCanvas needs both a created surface and an attached view; otherwise only the snapshot
    // is drawn.
    if ((!this.surfaceReady) || (!this.attached)) {
      this.idle = true;
      return;
    }
    synchronized (this.holder) {
      Canvas c = this.holder.lockCanvas();
      if (c != null) {
        c.drawColor(Color.BLACK);
        Rect r = null;
        if (frame != null) {
          r = new Rect(frame.left, frame.top, frame.right, frame.bottom);
        }

        synchronized (snapshot) {
          // A null source rectangle means the whole bitmap, stretched to the view's current size;
          // for example, 540x960 drawn onto 1080x1920 doubles each axis.
          c.drawBitmap(snapshot, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        VirtualDeviceManager.drawOverlays(c);

        this.holder.unlockCanvasAndPost(c);
      }
    }
    this.idle = true;
  }

  @Override
  public final boolean isIdle() {
    return this.idle;
  }

  @Override
  public final View getView() {
    return this;
  }

  @Override
  public final Bitmap getSnapshot() {
    return snapshot;
  }

  @Override
  protected final void onAttachedToWindow() {
    super.onAttachedToWindow();
    this.holder.addCallback(this);
    this.attached = true;

    // Redraw on attach; if the surface is not created yet, this only repaints the snapshot and
    // returns.
    drawFrame(null);
  }

  @Override
  protected final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.holder.removeCallback(this);
    this.attached = false;
  }

  @Override
  public final boolean onTrackballEvent(MotionEvent event) {
    return VirtualDeviceManager.dispatchMotion(event);
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Size or format changes trigger a full redraw, so the new surface receives the current
		// frame.
		drawFrame(null);
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder)
  {
    this.surfaceReady = true;
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder)
  {
    this.surfaceReady = false;
  }
}

package com.yc.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.yc.framework.api.ClipRect;
import com.yc.framework.api.DisplaySurface;

/**
 * SurfaceView that clears the whole frame and then hands the canvas to NativeBridge overlays on
 * each drawFrame call.
 */
public final class GameSurfaceView extends SurfaceView
  implements SurfaceHolder.Callback, DisplaySurface
{
  private boolean surfaceReady;
  private boolean attached;
  /**
   * False while a frame is being drawn; isDrawing returns true when the view is idle.
   */
  private boolean drawing;
  private SurfaceHolder holder;
  /**
   * Static, so it is shared across all instances.
   */
  public static Bitmap snapshot;

  public GameSurfaceView(Context paramContext)
  {
    super(paramContext);
    this.drawing = true;

    setId(268049792);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setLongClickable(true);
    this.holder = getHolder();

    boolean hasHardwareSurface = false;
    boolean hasGPUSurface = false;
    // Each setType is tried only if the previous one threw. The flags exist only to choose the log
    // message.
    try {
      this.holder.setType(1);
      hasHardwareSurface = true;
    } catch (Exception e) {
      try {
        this.holder.setType(2);
        hasGPUSurface = true;
      } catch (Exception e1) {
        this.holder.setType(0);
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
    // lockCanvas needs both a created surface and an attached view; otherwise the frame is
    // dropped.
    if ((!this.surfaceReady) || (!this.attached)) {
      return;
    }
    this.drawing = false;
    // Locking on the holder serializes concurrent drawFrame calls.
    synchronized (this.holder) {
      Canvas c = this.holder.lockCanvas();
      if (c != null) {
        // Filled first because a locked canvas may hold stale pixels from an earlier frame.
        c.drawColor(-16777216);
        Rect r = null;
        if (frame != null) {
          r = new Rect(frame.left, frame.top, frame.right, frame.bottom);
        }

        NativeBridge.drawOverlays(c);

        this.holder.unlockCanvasAndPost(c);
      }
    }
    this.drawing = true;
  }

  @Override
  public final boolean isDrawing() {
    return this.drawing;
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

    // Dropped unless surfaceCreated has already fired. surfaceChanged redraws once the size is
    // known.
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
    return NativeBridge.dispatchMotion(event);
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		drawFrame(null);
  }

  @Override
  public final void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    this.surfaceReady = true;
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
    this.surfaceReady = false;
  }
}

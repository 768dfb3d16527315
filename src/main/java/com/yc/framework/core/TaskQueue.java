package com.yc.framework.core;

import com.yc.framework.api.TaskListener;

import java.util.Vector;

public final class TaskQueue
{
  private static final Vector listeners = new Vector();
  private static final Vector otherListeners = new Vector();
  
  /**
   * Duplicates are ignored. New listeners go to the front, so the newest comes first.
   */
  public static void addListener(TaskListener listener) {
    if (!listeners.contains(listener))
      listeners.insertElementAt(listener, 0);
  }

  /**
   * Reports only listeners; otherListeners is not counted.
   */
  public static boolean isEmpty() {
    return listeners.isEmpty();
  }

  /**
   * The start-up tasks are queued only while the queue is empty, so a second start does not queue
   * them twice.
   */
  public static boolean isEnabled() {
    return isEmpty();
  }

  public static void clearListeners() {
    listeners.removeAllElements();
    otherListeners.removeAllElements();
  }
}

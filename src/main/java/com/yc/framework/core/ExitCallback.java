/*
 * Answers the exit prompt. Cancelling resumes through the activity's jam and clears isShownExit;
 * confirming destroys the app, then exits the activity.
 */
package com.yc.framework.core;

import cn.cmgame.billing.api.GameInterface;

final class ExitCallback
  implements GameInterface.GameExitCallback
{
  final JoyYiCaiLibActivity activity;

  ExitCallback(JoyYiCaiLibActivity activity)
  {
    this.activity = activity;
  }

  public final void onCancelExit()
  {
    this.activity.jam.resumeApp();
    JoyYiCaiLibActivity.isShownExit = false;
  }

  public final void onConfirmExit() {
    this.activity.jam.destroyApp();
    this.activity.safeExit();
  }
}

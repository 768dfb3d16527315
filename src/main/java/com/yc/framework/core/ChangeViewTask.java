/*
 * Runnable that swaps the view the host activity shows. It hides the soft keyboard for each
 * registered EditText, makes the given view the frame layout's only child and the current view,
 * installs the layout as content and focuses the view.
 */
package com.yc.framework.core;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Iterator;

final class ChangeViewTask
  implements Runnable
{
  private final View view;
  final JoyYiCaiLibActivity activity;

  ChangeViewTask(JoyYiCaiLibActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }

  @Override
  public final void run()
  {
    InputMethodManager imm = (InputMethodManager)JoyYiCaiLibActivity.hostActivity.getSystemService("input_method");
    Iterator iterator = this.activity.registeredEditTexts.iterator();
    while (iterator.hasNext()) {
      EditText editText = (EditText)iterator.next();
      imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    // Removing first leaves the view as the sole child and detaches it if it was already here,
    // since addView rejects a view that still has a parent.
    this.activity.frameLayout.removeAllViews();
    this.activity.frameLayout.addView(this.view);

    this.activity.currentView = this.view;

    ActivityHelper.refresh();
    JoyYiCaiLibActivity.hostActivity.setContentView(this.activity.frameLayout);
    ActivityHelper.refresh();
    this.view.requestFocus();
    
  }
}

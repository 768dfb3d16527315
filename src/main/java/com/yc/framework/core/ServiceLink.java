/*
 * Connection callbacks that store the bound service on the application when binding succeeds and
 * set it back to null on disconnect.
 */
package com.yc.framework.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class ServiceLink
  implements ServiceConnection
{
  final YCApplication application;

  ServiceLink(YCApplication application)
  {
    this.application = application;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder binder)
  {
    // The cast relies on the service returning a ServiceBinder and running in this process;
    // otherwise a proxy arrives and the cast fails.
    ServiceBinder serviceBinder = (ServiceBinder)binder;
    this.application.service = serviceBinder.getService();

    Log.d("DroidLibApplication", "DroidLibService is connected.");
  }

  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    this.application.service = null;

    Log.d("DroidLibApplication", "DroidLibService is disconnected.");
  }
}

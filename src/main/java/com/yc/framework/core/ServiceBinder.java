/*
 * Binder that hands a bound client the YCService instance it was created with.
 */
package com.yc.framework.core;

import android.os.Binder;

public final class ServiceBinder extends Binder
{
  final YCService service;

  public ServiceBinder(YCService service)
  {
    this.service = service;
  }

  final YCService getService()
  {
    return this.service;
  }

}

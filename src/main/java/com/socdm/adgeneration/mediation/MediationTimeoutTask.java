/*
 * Fires on the Timer thread and posts the timeout check, TimerTaskRunnable mode 1, to a Handler
 * bound to the constructing thread's looper. The ad interface and listener are held weakly, so a
 * pending timer keeps neither alive.
 */
package com.socdm.adgeneration.mediation;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public final class MediationTimeoutTask extends TimerTask {
  public final Handler handler = new Handler();
  public final WeakReference adInterfaceRef;
  public final WeakReference listenerRef;

  public MediationTimeoutTask(ADGNativeInterface adInterface, ADGNativeInterfaceListener listener) {
    this.adInterfaceRef = new WeakReference(adInterface);
    this.listenerRef = new WeakReference(listener);
  }

  @Override
  public final void run() {
    TimerTaskRunnable runnable = new TimerTaskRunnable(this, 1);
    handler.post(runnable);
  }
}

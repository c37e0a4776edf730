/*
 * Does the thread-side work for both timer tasks. A rotation tick reads the weakly held listener
 * and calls onReachRotateTime, or cancels the timer if the listener has been collected, so it
 * stops firing. A timeout cancels itself when either weak reference is cleared. Otherwise it
 * reports a timeout only while the ad interface is still processing: it stops the child process if
 * there is one, then tells the listener the ad failed.
 */
package com.socdm.adgeneration.mediation;

import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

// Runs on the handler thread: mode 0 handles ad rotation, any other mode handles the mediation timeout.
public final class TimerTaskRunnable implements Runnable {
  public final TimerTask timerTask;
  public final int mode;

  public TimerTaskRunnable(TimerTask timerTask, int mode) {
    this.mode = mode;
    this.timerTask = timerTask;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0: {
        RotateTimerTask task = (RotateTimerTask) timerTask;
        ADGNativeInterfaceListener listener = ((WeakReference<ADGNativeInterfaceListener>) task.target).get();

        if (listener == null) {
          task.cancel();
        } else {
          listener.onReachRotateTime();
        }

        break;
      }

      default: {
        LogUtils.d("Mediation timeout task is running.");

        MediationTimeoutTask task = (MediationTimeoutTask) timerTask;
        if (task.adInterfaceRef == null || task.adInterfaceRef.get() == null || task.listenerRef == null || task.listenerRef.get() == null) {
          LogUtils.d("Canceled mediation timeout task.");
          task.cancel();
          break;
        }

        ADGNativeInterface adgNativeInterface = (ADGNativeInterface) task.adInterfaceRef.get();
        ADGNativeInterfaceListener listener = (ADGNativeInterfaceListener) task.listenerRef.get();
        // If isProcessing is false, this run does nothing and the task stays scheduled.
        if (adgNativeInterface.isProcessing()) {
          LogUtils.w("Mediation Error: timeout.");
          if (ADGNativeInterface.getChild(adgNativeInterface) != null) {
            ADGNativeInterface.getChild(adgNativeInterface).stopProcess();
          }

          listener.onFailedToReceiveAd();
        }

        break;
      }
    }
  }
}

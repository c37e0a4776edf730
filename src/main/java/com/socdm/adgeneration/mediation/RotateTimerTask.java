/*
 * Periodic timer task with two behaviours selected by constructor. The listener form posts a
 * rotation tick, TimerTaskRunnable mode 0, to a Handler created at construction. It holds the
 * listener weakly, so the runnable can cancel this task once the listener is collected. The
 * Activity form runs the given Runnable on that Activity's UI thread.
 */
package com.socdm.adgeneration.mediation;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public final class RotateTimerTask extends TimerTask {
  public final int mode;
  /**
   * Holds the Handler in mode 0 and the Activity in mode 1. run casts owner according to mode, so
   * the pair must come from the matching constructor.
   */
  public final Object owner;
  public final Object target;

  public RotateTimerTask(ADGNativeInterfaceListener listener) {
    this.mode = 0;
    this.owner = new Handler();
    this.target = new WeakReference<>(listener);
  }

  public RotateTimerTask(Activity activity, Runnable runnable) {
    this.mode = 1;
    this.owner = activity;
    this.target = runnable;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0: {
        ((Handler) owner).post(new TimerTaskRunnable(this, 0));
        break;
      }

      default: {
        Activity activity = (Activity) owner;
        if (activity == null) {
          break;
        }

        activity.runOnUiThread((Runnable) target);
        break;
      }
    }
  }
}

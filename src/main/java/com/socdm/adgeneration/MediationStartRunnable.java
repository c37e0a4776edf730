/*
 * Restarts ad loading for an ADG. It ends the current mediation, prepares a load, cancels timers,
 * cancels a running request task, and then starts a new ad request.
 */
package com.socdm.adgeneration;

import android.os.AsyncTask;

import com.socdm.d.adgeneration.utils.AdIDUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

public final class MediationStartRunnable implements Runnable {
    public final ADG adg;

    public MediationStartRunnable(ADG adg) {
        this.adg = adg;
    }

    @Override
    public final void run() {
        // Nothing loads when Google Play services is not set and no middleware is configured.
        if (!AdIDUtils.getGooglePSSet() && ADG.getMiddleware(this.adg) == ADGConsts.ADGMiddleware.NONE) {
            LogUtils.w("Please get the Google Play services SDK to show ads");
            return;
        }
        this.adg.finishMediation();
        ADG.prepareLoad(this.adg);
        ADG.cancelTimers(this.adg);
        // Only a task in the RUNNING state is cancelled and cleared.
        if (this.adg.requestTask != null && this.adg.requestTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.adg.requestTask.cancel(true);
            this.adg.requestTask = null;
        }
        ADG.startAdRequest(this.adg);
    }
}

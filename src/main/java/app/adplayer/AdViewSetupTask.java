/*
 * Builds the ad view and wires it into the host container. If the manager is not ready, the task
 * reports NO_AD and stops. Otherwise it removes any previous h view from its parent and creates a
 * fresh AdView. It adds that view to the container stored through a, re-registers the lifecycle
 * listener from n, and attaches a VastEventForwarder so player events reach the manager. The
 * forwarder and the verification check both read the newly created view, so they must come after
 * it is built.
 */
package app.adplayer;

import android.view.ViewGroup;

import com.socdm.d.adgeneration.video.ADGPlayerAdManager;
import com.socdm.d.adgeneration.video.ADGPlayerError;
import com.socdm.d.adgeneration.video.utils.Views;
import com.socdm.d.adgeneration.video.view.AdView;

import java.util.Collection;

public final class AdViewSetupTask implements Runnable {

    public final ViewGroup container;
    public final ADGPlayerAdManager manager;
    public final ADGPlayerAdManager fallbackManager;

    public AdViewSetupTask(ADGPlayerAdManager manager, ADGPlayerAdManager fallbackManager, ViewGroup container) {

        this.manager = manager;
        this.fallbackManager = fallbackManager;
        this.container = container;
    }

    @Override
    public final void run() {
        if (!manager.isReady()) {
            manager.onFailedToPlayAd(ADGPlayerError.NO_AD);
            return;
        }

        // Detaching and clearing the old view first stops two ad views from stacking up when run
        // is called again.
        if (ADGPlayerAdManager.h(this.manager) != null) {
            Views.removeFromParent(ADGPlayerAdManager.h(this.manager));
            ADGPlayerAdManager.a(this.manager, (AdView) null);
        }

        ADGPlayerAdManager.a(this.manager, new AdView(ADGPlayerAdManager.i(this.manager), this.fallbackManager, ADGPlayerAdManager.j(this.manager), ADGPlayerAdManager.k(this.manager)));
        ADGPlayerAdManager.a(this.manager, this.container);
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, so the ad spans the container's
        // width and takes its own height.
        ADGPlayerAdManager.l(this.manager).addView(ADGPlayerAdManager.h(this.manager), new ViewGroup.LayoutParams(-1, -2));
        ADGPlayerAdManager.m(this.manager);
        // Unregistering before registering keeps a repeated run from adding the same callback
        // object more than once.
        ADGPlayerAdManager.b(this.manager).getApplication().unregisterActivityLifecycleCallbacks(ADGPlayerAdManager.n(this.manager));
        ADGPlayerAdManager.b(this.manager).getApplication().registerActivityLifecycleCallbacks(ADGPlayerAdManager.n(this.manager));
        ADGPlayerAdManager.h(this.manager).getVastPlayer().setVastMediaEventListenerForManger(new VastEventForwarder(this));

        if (ADGPlayerAdManager.h(this.manager).getVastPlayer() != null && ADGPlayerAdManager.h(this.manager).getVastPlayer().getVastAd() != null) {
            Collection verifications = ADGPlayerAdManager.h(this.manager).getVastPlayer().getVastAd().getVerifications();
            // c is called only when the VAST ad lists at least one verification; a null or empty
            // collection skips it.
            if (verifications != null && !verifications.isEmpty()) {
                ADGPlayerAdManager.c(this.manager);
            }
        }
    }
}

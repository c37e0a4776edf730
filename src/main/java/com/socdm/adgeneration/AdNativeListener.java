/*
 * Relays callbacks from a mediated native ad into its ADG: clicks and readiness go to the ADG's
 * listener, failure and rotation go to ADG handlers, and ad receipt and interstitial close are
 * also announced as ADGMessage notices.
 */
package com.socdm.adgeneration;

import com.socdm.adgeneration.mediation.ADGNativeInterfaceListener;
import com.socdm.d.adgeneration.observer.ADGMessage;
import com.socdm.d.adgeneration.utils.LogUtils;

public final class AdNativeListener extends ADGNativeInterfaceListener {
    public final ADG adg;

    public AdNativeListener(ADG adg) {
        this.adg = adg;
    }

    @Override
    public final void onClickAd() {
        ADG.getListener(this.adg).onClickAd();
    }

    @Override
    public final void onCloseInterstitial() {
        this.adg.sendMessage(new ADGMessage("FinishMediationType", "OriginInterstitial"));
    }

    @Override
    public final void onFailedToReceiveAd() {
        ADG.handleFailedToReceiveAd(this.adg);
    }

    @Override
    public final void onReachRotateTime() {
        ADG.handleRotate(this.adg);
    }

    @Override
    public final void onReadyMediation(Object obj) {
        ADG.getListener(this.adg).onReadyMediation(obj);
    }

    /**
     * In this overload the listener is told before handleAdReceived runs. A late impression is
     * sent only when a current ad exists, asks for late impressions, and ADG reports the
     * impression as ready.
     */
    @Override
    public final void onReceiveAd(Object obj) {
        this.adg.sendMessage(new ADGMessage("AdViewType", "ADG"));
        ADG.getScheduler(this.adg).clearScheduleId();
        ADG.getListener(this.adg).onReceiveAd(obj);
        ADG.handleAdReceived(this.adg);
        if (ADG.getCurrentAd(this.adg) != null && ADG.getCurrentAd(this.adg).isLateImp() && ADG.isImpressionReady(this.adg)) {
            ADG.sendLateImpression(this.adg);
        }
    }

    @Override
    public final void onReceiveAd() {
        // No message is sent when there is no current ad. An origin interstitial gets a
        // receive-mediation notice instead of the ad-view notice.
        if (ADG.getCurrentAd(this.adg) != null) {
            this.adg.sendMessage(ADG.getCurrentAd(this.adg).isOriginInterstitial() ? new ADGMessage("ReceiveMediationType", "OriginInterstitial") : new ADGMessage("AdViewType", "ADG"));
        }
        ADG.getScheduler(this.adg).clearScheduleId();
        ADG.handleAdReceived(this.adg);
        // Unlike the overload with an object, this one makes no readiness check. The listener is
        // told last, after handleMediationAdReceived.
        if (ADG.getCurrentAd(this.adg) != null && ADG.getCurrentAd(this.adg).isLateImp()) {
            ADG.sendLateImpression(this.adg);
        }
        ADG.handleMediationAdReceived(this.adg);
        ADG.getListener(this.adg).onReceiveAd();
    }

    @Override
    public final void onSuccessfulBidder(String str) {
        LogUtils.d("bidderSuccessfulName = " + str);
    }
}

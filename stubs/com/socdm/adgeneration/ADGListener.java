package com.socdm.adgeneration;

/**
 * Stand-in for the AdGeneration SDK's banner listener (com.socdm.adgeneration.ADGListener); the app's
 * listeners extend it and call super. The ADG stand-in only ever reports onFailedToReceiveAd(NO_AD).
 */
public class ADGListener {
    public void onReceiveAd() {
    }

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
    }
}

/*
 * Passes native ad clicks to the ADG's listener. Both branches of the mode switch make the same
 * onClickAd call, so the mode does not change behaviour.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.nativead.ADGNativeAdOnClickListener;

public final class NativeClickListener extends ADGNativeAdOnClickListener {
    public final int mode;
    public final ADG adg;

    public NativeClickListener(ADG adg, int mode) {
        this.mode = mode;
        this.adg = adg;
    }

    @Override
    public final void onClickAd() {
        switch (this.mode) {
            case 0:
                ADG.getListener(this.adg).onClickAd();
                return;
            default:
                ADG.getListener(this.adg).onClickAd();
                return;
        }
    }
}

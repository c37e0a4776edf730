/*
 * Forwards the AdIDUtils finish callback to ADG.onAdIdProcessFinished for the ADG it holds.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.utils.AdIDUtils;

public final class AdIdProcessListener implements AdIDUtils.ProcessListener {
    public final ADG adg;

    public AdIdProcessListener(ADG adg) {
        this.adg = adg;
    }

    @Override
    public final void finishProcess() {
        ADG.onAdIdProcessFinished(this.adg);
    }
}

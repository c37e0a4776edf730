/*
 * Receives the result of ADG's HTTP request. On failure it clears the schedule id, drops the
 * stored response and reports a communication error. On success it parses the body as JSON into an
 * ADGResponse, stores it, and hands control to ADG.handleResponse.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

public final class HttpResponseListener implements AsyncTaskListener {
    public final ADG adg;

    public HttpResponseListener(ADG adg) {
        this.adg = adg;
    }

    @Override
    public final void onError(Exception exc) {
        LogUtils.d("HTTP request failed.");
        ADG.getScheduler(this.adg).clearScheduleId();
        exc.printStackTrace();
        ADG.setResponse(this.adg, (ADGResponse) null);
        ADG.getListener(this.adg).onFailedToReceiveAd(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
    }

    @Override
    public final void onSuccess(Object obj) {
        String str = (String) obj;
        ADG adg = this.adg;
        LogUtils.d("HTTP request succeeded.");
        try {
            ADG.setResponse(adg, new ADGResponse(JsonUtils.fromJson(str)));
            // This check must come after setResponse, because the scheduler reads the stored
            // response to decide whether to clear its schedule id.
            if (ADG.getScheduler(adg).shouldClearScheduleId(ADG.getResponse(adg))) {
                ADG.getScheduler(adg).clearScheduleId();
            }
            ADG.handleResponse(adg);
        } catch (NullPointerException e) {
            LogUtils.w("adView has already been released.");
        }
    }
}

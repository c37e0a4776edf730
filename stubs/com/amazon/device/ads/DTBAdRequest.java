package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Amazon Publisher Services SDK's bid request (com.amazon.device.ads.DTBAdRequest), which no
 * registry serves. No ad service is reached: loadAd answers "no bid", calling the callback's onFailure on the
 * main thread as the SDK does; stop() before that drops the answer.
 */
public class DTBAdRequest {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setSizes(DTBAdSize... sizes) {
    }

    public void setAutoRefresh(int seconds) {
    }

    public void loadAd(DTBAdCallback callback) {
        handler.post(() -> callback.onFailure(new AdError()));
    }

    public void pauseAutoRefresh() {
    }

    public void resumeAutoRefresh() {
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}

package com.amazon.device.ads;

/** Stand-in for the Amazon Publisher Services SDK's bid callback (com.amazon.device.ads.DTBAdCallback). */
public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}

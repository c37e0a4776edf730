package com.socdm.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.DTBAdResponse;

/**
 * Stand-in for the AdGeneration SDK's banner view (com.socdm.adgeneration.ADG), which no registry serves.
 * No ad service is reached: the view stays GONE (it takes no room), and each start() tells the listener
 * that there is no ad (ADGErrorCode.NO_AD), on the main thread as the SDK does.
 */
public class ADG extends FrameLayout {
    /** Banner sizes: SP is 320x50; FREE takes the size given to setSize. */
    public enum AdFrameSize {
        SP, FREE;

        public AdFrameSize setSize(int width, int height) {
            return this;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADGListener listener;

    public ADG(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void setLocationId(String locationId) {
    }

    public void setAdFrameSize(AdFrameSize size) {
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void addHeaderBiddingParamsWithAmznAdResponse(DTBAdResponse response) {
    }

    public void start() {
        handler.post(() -> {
            if (listener != null) {
                listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            }
        });
    }

    public void pause() {
        handler.removeCallbacksAndMessages(null);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}

package app.adplayer;

import com.socdm.d.adgeneration.video.ADGPlayerAdManager;
import com.socdm.d.adgeneration.video.ADGPlayerError;

/**
 * The library half of app/adplayer/UiUpdateRunnable.java, kept out of the build: kind 0, the ad
 * SDK's video error callback, which the shrinker merged with the reader's "N new" footer. Its
 * branch stands here unchanged, in its place.
 */
public final class UiUpdateRunnable implements Runnable {

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ADGPlayerAdManager manager = (ADGPlayerAdManager) target;
                // With no listener, the error is dropped.
                if (ADGPlayerAdManager.d(manager) != null) {
                    ADGPlayerAdManager.d(manager).onFailedToPlayAd((ADGPlayerError) this.payload);
                }
                break;
            }
        }
    }
}

// Library-only parts of src/main/java/app/adplayer/UiUpdateRunnable.java,
// moved here unchanged, out of the build. A shrinker had merged them into that app class,
// whose app branches stay there.

import com.socdm.d.adgeneration.video.ADGPlayerAdManager;
import com.socdm.d.adgeneration.video.ADGPlayerError;

// from run(), switch (kind): case 0, before default
            case 0: {
                ADGPlayerAdManager manager = (ADGPlayerAdManager) target;
                // With no listener, the error is dropped.
                if (ADGPlayerAdManager.d(manager) != null) {
                    ADGPlayerAdManager.d(manager).onFailedToPlayAd((ADGPlayerError) this.payload);
                }
                break;
            }

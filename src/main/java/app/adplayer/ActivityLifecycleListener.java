/*
 * Ties an ADGPlayerAdManager's playback to the lifecycle of one activity: the activity that equals
 * the value from the manager's b accessor. Pause and resume events from that activity call pause
 * and resume on the manager's h object. Events from any other activity are ignored. When that
 * activity is destroyed, the listener unregisters itself from the application, so it receives no
 * further callbacks after that activity is gone.
 */
package app.adplayer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.socdm.d.adgeneration.video.ADGPlayerAdManager;

public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    public final ADGPlayerAdManager manager;

    public ActivityLifecycleListener(ADGPlayerAdManager aDGPlayerAdManager) {
        this.manager = aDGPlayerAdManager;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (activity.equals(ADGPlayerAdManager.b(manager))) {
            ADGPlayerAdManager.b(manager).getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (activity.equals(ADGPlayerAdManager.b(manager)) && ADGPlayerAdManager.h(manager) != null) {
            ADGPlayerAdManager.h(manager).pause();
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (!activity.equals(ADGPlayerAdManager.b(manager)) || ADGPlayerAdManager.h(manager) == null) {
            return;
        }
        // An activity resumed before the manager reports ready leaves the h object untouched, and
        // the f to a handoff below is skipped as well.
        if (!manager.isReady()) {
            return;
        }
        if (ADGPlayerAdManager.f(manager) != null && !ADGPlayerAdManager.f(manager).equals(ADGPlayerAdManager.e(manager))) {
            ADGPlayerAdManager.a(manager, ADGPlayerAdManager.f(manager));
            ADGPlayerAdManager.b(manager, null);
        }
        ADGPlayerAdManager.h(manager).resume();
    }
}

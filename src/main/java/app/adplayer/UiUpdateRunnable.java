/*
 * Runs a deferred UI update. Every kind value falls into the single default branch, which sets
 * payload as the status text of the ResListActivity in target, starts its slide-in animation and
 * makes it visible.
 */
package app.adplayer;

import android.view.View;

import ms.salt.en2ch2.reslist.ResListActivity;

public final class UiUpdateRunnable implements Runnable {
    public final Object target;
    public final Object payload;
    public final int kind;

    public UiUpdateRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                // target must be a ResListActivity and payload a String, or these casts throw
                // ClassCastException.
                ResListActivity activity = (ResListActivity) target;
                activity.statusText.setText((String) payload);
                activity.statusText.startAnimation(activity.slideInAnimation);
                activity.statusText.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}

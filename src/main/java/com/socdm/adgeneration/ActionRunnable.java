/*
 * Puts several ADG operations behind a single Runnable; modes 0 to 3 each select one branch, and
 * any other mode value falls through to the default branch.
 */
package com.socdm.adgeneration;

public final class ActionRunnable implements Runnable {
    public final int mode;
    public final ADG adg;

    public ActionRunnable(ADG adg, int mode) {
        this.mode = mode;
        this.adg = adg;
    }

    // Runs one of several ADG actions, chosen by mode.
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ADG.clearViews(this.adg);
                ADG.cancelTimers(this.adg);
                return;
            case 1:
                this.adg.stop();
                return;
            case 2:
                ADG.showAd(this.adg);
                return;
            case 3:
                ADG.refreshAd(this.adg);
                return;
            default:
                // Mediation is stopped and the stored response cleared before rotation is handled.
                ADG.stopMediation(this.adg);
                ADG.clearResponse(this.adg);
                ADG.handleRotate(this.adg);
                return;
        }
    }
}

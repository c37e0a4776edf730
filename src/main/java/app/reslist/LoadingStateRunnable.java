/*
 * Switches the thread view between loading states, chosen by kind. Kind 0 ends the determinate
 * progress bar, shows the spinner and makes the view read-only. Kind 1 only hides the spinner. Any
 * other kind clears read-only. Kind 0 and the default branch each call updateMenuState after
 * changing readOnly.
 */
package app.reslist;

import ms.salt.en2ch2.reslist.ResListActivity;

public final class LoadingStateRunnable implements Runnable {
    public final int kind;
    public final ThreadNavigator owner;

    public LoadingStateRunnable(ThreadNavigator owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ThreadNavigator navigator = owner;
                navigator.activity.setProgressBarVisibility(false);
                // 10000 is the top of the window progress range, so both bars read as complete.
                navigator.activity.setProgress(10000);
                navigator.activity.setSecondaryProgress(10000);
                navigator.activity.setProgressBarIndeterminateVisibility(true);
                ResListActivity activity = navigator.activity;
                activity.readOnly = true;
                activity.updateMenuState();
                return;
            }
            case 1: {
                owner.activity.setProgressBarIndeterminateVisibility(false);
                return;
            }

            default: {
                ResListActivity activity = owner.activity;
                activity.readOnly = false;
                activity.updateMenuState();
                return;
            }
        }
    }
}

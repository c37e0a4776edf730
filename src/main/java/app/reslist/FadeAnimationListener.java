/*
 * Reacts to the end of a fade animation on the thread view. Only the end callback does any work,
 * and what it does depends on kind.
 */
package app.reslist;

import android.view.animation.Animation;

import app.boardlist.DispatchTask;
import ms.salt.en2ch2.reslist.ResListActivity;

public final class FadeAnimationListener implements Animation.AnimationListener {
    public final int kind;
    public final ResListActivity activity;

    public FadeAnimationListener(ResListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    private final void fadeIn(Animation a) {
    }

    private final void fadeOut(Animation a) {
    }

    private final void restoreView(Animation a) {
    }

    private final void clearAnimation(Animation a) {
    }

    @Override
    public final void onAnimationRepeat(Animation a) {
        switch(this.kind) {
            case 0:
            default:
        }
    }

    @Override
    public final void onAnimationStart(Animation a) {
        switch(this.kind) {
            case 0:
            default:
        }
    }

    @Override
    public final void onAnimationEnd(Animation a) {
        switch(this.kind) {
            case 0:
                // Kind 0 schedules DispatchTask 14 on the activity handler one second later and
                // passes this listener along.
                this.activity.handler.postDelayed(new DispatchTask(14, this), 1000L);
                return;
            default:
                // Any other kind hides the status text. The value 8 is View.GONE, so the view also
                // stops taking layout space.
                this.activity.statusText.setVisibility(8);
                return;
        }

    }
}

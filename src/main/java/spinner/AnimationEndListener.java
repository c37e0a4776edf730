package spinner;

import android.support.library21.custom.SwipeRefreshLayoutTop;
import android.view.View;
import android.view.animation.Animation;

/**
 * End of a spinner move. Kind 0: when the layout is refreshing, the spinner turns and, after a
 * released pull, the listener is told; otherwise, and for kind 1 (a cancelled pull), the spinner
 * is hidden above the view again.
 */
public final class AnimationEndListener implements Animation.AnimationListener {
    public final SwipeRefreshLayoutTop layout;
    public final int kind;

    public AnimationEndListener(SwipeRefreshLayoutTop layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (kind == 0 && layout.refreshing) {
            layout.progress.ring.alpha = 255;
            layout.progress.start();
            if (layout.notifyOnRefresh && layout.listener != null) {
                layout.listener.onRefresh();
            }
        } else {
            layout.progress.stop();
            layout.circleView.setVisibility(View.GONE);
            SwipeRefreshLayoutTop.resetColorViewAlpha(layout);
            layout.moveSpinner(layout.startOffset - layout.currentTop);
        }
        layout.currentTop = layout.circleView.getTop();
    }
}

package spinner;

import android.support.library21.custom.SwipeRefreshLayoutTop;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The spinner's moves. Kind 0 grows it, 1 shrinks it, 2 brings it from where the pull left it to
 * its refreshing place, 3 takes it back above the view.
 */
public final class SpinnerAnimation extends Animation {
    public final SwipeRefreshLayoutTop layout;
    public final int kind;

    public SpinnerAnimation(SwipeRefreshLayoutTop layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        switch (kind) {
        case 0:
            SwipeRefreshLayoutTop.applyAnimationProgress(layout, interpolatedTime);
            break;
        case 1:
            SwipeRefreshLayoutTop.applyAnimationProgress(layout, 1 - interpolatedTime);
            break;
        default:
            int endTarget = kind == 2 ? (int) (layout.totalDragDistance + layout.startOffset)
                    : layout.startOffset;
            int targetTop = layout.startingOffset
                    + (int) ((endTarget - layout.startingOffset) * interpolatedTime);
            layout.moveSpinner(targetTop - layout.circleView.getTop());
        }
    }
}

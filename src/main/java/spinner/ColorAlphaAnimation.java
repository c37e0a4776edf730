package spinner;

import android.support.library21.custom.SwipeRefreshLayoutTop;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Fades the spinner's arc from one alpha to another.
 */
public final class ColorAlphaAnimation extends Animation {
    public final SwipeRefreshLayoutTop layout;
    public final int from;
    public final int to;

    public ColorAlphaAnimation(SwipeRefreshLayoutTop layout, int from, int to, int kind) {
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        CircularProgressRing ring = layout.progress.ring;
        ring.alpha = (int) (from + (to - from) * interpolatedTime);
        ring.invalidateSelf();
    }
}

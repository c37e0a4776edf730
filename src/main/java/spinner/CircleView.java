package spinner;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * The disc that carries the refresh spinner. It passes the start and end of its own animations
 * to animationListener, which the layout swaps for each animation.
 */
public class CircleView extends ImageView {
    private static final int DEFAULT_COLOR = 0xFFFAFAFA;

    public Animation.AnimationListener animationListener;

    /** color 0 gives the light default disc. */
    public CircleView(Context context, int color) {
        super(context);
        ShapeDrawable disc = new ShapeDrawable(new OvalShape());
        disc.getPaint().setColor(color != 0 ? color : DEFAULT_COLOR);
        setBackground(disc);
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }
}

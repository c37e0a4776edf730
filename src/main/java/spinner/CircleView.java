package spinner;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * The disc that carries the refresh spinner. Each animation started on it reports to the
 * animationListener set at that moment; the layout swaps it for each animation.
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
    public void startAnimation(Animation animation) {
        animation.setAnimationListener(animationListener);
        super.startAnimation(animation);
    }
}

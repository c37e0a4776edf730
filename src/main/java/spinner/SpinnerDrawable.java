package spinner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The refresh spinner: an arc that follows the pull and, once started, turns and cycles through
 * the ring's colours until stopped.
 */
public final class SpinnerDrawable extends android.graphics.drawable.Drawable {
    private static final int DIAMETER = 40;
    private static final int DIAMETER_LARGE = 56;

    public final CircularProgressRing ring = new CircularProgressRing(this);
    private final float density;
    private int size;
    private ValueAnimator animator;

    /** parent: the layout that shows the spinner. */
    public SpinnerDrawable(Context context, View parent) {
        density = context.getResources().getDisplayMetrics().density;
        updateSizes(1);
    }

    /** 0: large, otherwise the default size. */
    public void updateSizes(int kind) {
        int dp = kind == 0 ? DIAMETER_LARGE : DIAMETER;
        size = (int) (dp * density);
        ring.strokeWidth = (kind == 0 ? 3f : 2.5f) * density;
    }

    public void start() {
        stop();
        ring.startTrim = 0f;
        ring.endTrim = 0.75f;
        ring.showArrow = false;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1332);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ring.rotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                // next colour on each turn
                ring.colorIndex = (ring.colorIndex + 1) % ring.colors.length;
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        ring.rotation = 0f;
        ring.colorIndex = 0;
        ring.showArrow = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        ring.draw(canvas, getBounds());
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        ring.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return ring.alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

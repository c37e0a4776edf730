package android.support.library21.custom;

import spinner.BidResultCallback;
import spinner.CircleView;
import spinner.SpinnerDrawable;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * The pull-up sibling of SwipeRefreshLayoutTop: when its child cannot scroll further down, pulling
 * up past the trigger and releasing shows the spinner at the bottom and tells the listener.
 */
public class SwipeRefreshLayoutBottom extends ViewGroup {
    /** Diameter of the spinner disc, in dp. */
    private static final int CIRCLE_DIAMETER = 40;
    /** How far the spinner travels up when fully pulled, in dp. */
    private static final int DEFAULT_CIRCLE_TARGET = 64;
    /** The spinner moves half the finger distance. */
    private static final float DRAG_RATE = .5f;
    private static final int STARTING_PROGRESS_ALPHA = 76;
    private static final int MAX_ALPHA = 255;

    public final SpinnerDrawable progress;
    public final CircleView circleView;
    /** The first child that is not the spinner. */
    public View target;
    public BidResultCallback listener;
    public boolean refreshing = false;
    public final int touchSlop;
    /** Full spinner travel in px, which is also the pull that triggers a refresh. */
    public final float totalDragDistance;
    public final int circleSize;
    /** How far the spinner is shown above the bottom edge, in px. */
    public int pullDistance;
    public float initialMotionY;
    public boolean beingDragged;

    public SwipeRefreshLayoutBottom(final Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        final float density = getResources().getDisplayMetrics().density;
        circleSize = (int) (CIRCLE_DIAMETER * density);
        totalDragDistance = DEFAULT_CIRCLE_TARGET * density;
        circleView = new CircleView(context, 0);
        progress = new SpinnerDrawable(context, this);
        circleView.setImageDrawable(progress);
        circleView.setVisibility(View.GONE);
        addView(circleView);
    }

    /** Ensure target is a non-spinner view. */
    public final void ensureTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child != circleView) {
                    target = child;
                    break;
                }
            }
        }
    }

    /** Moves the spinner to the given height above the bottom edge; 0 hides it. */
    public final void moveSpinner(final int distance) {
        pullDistance = distance;
        circleView.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
        circleView.bringToFront();
        requestLayout();
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        circleView.measure(MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY));
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        ensureTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        }
        final int circleTop = height - pullDistance;
        circleView.layout(width / 2 - circleSize / 2, circleTop, width / 2 + circleSize / 2, circleTop + circleSize);
    }

    /**
     * Whether the target can scroll down, checked by hand for a list as SwipeRefreshLayoutTop does upwards (a list
     * without a smooth scrollbar reports it can scroll whenever its first item shows).
     */
    public final boolean canChildScrollDown() {
        if (target instanceof AbsListView) {
            final AbsListView list = (AbsListView) target;
            final int count = list.getChildCount();
            return count > 0 && (list.getLastVisiblePosition() < list.getCount() - 1
                    || list.getChildAt(count - 1).getBottom() > list.getHeight() - list.getPaddingBottom());
        }
        return target.canScrollVertically(1);
    }

    /** Never intercepts while disabled, while refreshing, or while the target can still scroll down. */
    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent ev) {
        ensureTarget();
        if (!isEnabled() || refreshing || target == null || canChildScrollDown()) {
            // A drag that reaches the end of the list is measured from where it got there.
            initialMotionY = ev.getY();
            beingDragged = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = ev.getY();
                beingDragged = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && initialMotionY - ev.getY() > touchSlop) {
                    initialMotionY -= touchSlop;
                    beingDragged = true;
                    progress.ring.alpha = STARTING_PROGRESS_ALPHA;
                }
                return beingDragged;
            default:
                beingDragged = false;
                return false;
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {
        if (!isEnabled() || refreshing || !beingDragged) {
            return false;
        }
        final float pull = (initialMotionY - ev.getY()) * DRAG_RATE;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The arc grows with the pull and turns opaque past the trigger.
                progress.ring.endTrim = Math.max(0f, Math.min(0.8f, pull / totalDragDistance * 0.8f));
                progress.ring.alpha = pull < totalDragDistance ? STARTING_PROGRESS_ALPHA : MAX_ALPHA;
                progress.invalidateSelf();
                moveSpinner((int) Math.max(0f, Math.min(pull, totalDragDistance)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (pull > totalDragDistance && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveSpinner(0);
                }
                return false;
            default:
                return true;
        }
    }

    /** Requests from children are ignored. */
    @Override
    public final void requestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
    }

    public void setOnRefreshListener(final BidResultCallback listener) {
        this.listener = listener;
    }

    /** Shows the turning spinner at full travel when on, otherwise hides it. */
    public void setRefreshing(final boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            progress.ring.alpha = MAX_ALPHA;
            progress.start();
            moveSpinner((int) totalDragDistance);
        } else {
            progress.stop();
            moveSpinner(0);
        }
    }

    public void setColorSchemeResources(final int... colorResIds) {
        final Resources res = getResources();
        final int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = res.getColor(colorResIds[i]);
        }
        progress.ring.colors = colors;
        progress.ring.colorIndex = 0;
    }
}

/*
 * Hosts one content view plus a spinner CircleView that the layout creates and adds itself, and
 * turns a downward pull on that content into a refresh. onMeasure sizes the content to the padded
 * area and the spinner to circleWidth by circleHeight, and on its first pass parks the spinner
 * just above the top. onInterceptTouchEvent claims a gesture only when the content cannot scroll
 * up and the finger has moved down past the touch slop; onTouchEvent then moves the spinner and
 * updates the ring's arc, arrow, rotation and alpha. On release, either updateRefreshing(true,
 * true) runs or the spinner animates back. The methods share currentTop, startOffset,
 * initialMotionY, activePointerId, beingDragged and refreshing.
 */
package android.support.library21.custom;

import spinner.AnimationEndListener;
import spinner.BidResultCallback;
import spinner.CircleView;
import spinner.CircularProgressRing;
import spinner.ColorAlphaAnimation;
import spinner.SpinnerAnimation;
import spinner.SpinnerDrawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;

/**
 * The SwipeRefreshLayout should be used whenever the user can refresh the
 * contents of a view via a vertical swipe gesture.
 */
@SuppressLint("NewApi")
public class SwipeRefreshLayoutTop extends ViewGroup {
    /** The width and size of the progress circle that is displayed as part of the swipe affordance. */
    private static final int CIRCLE_DIAMETER = 40;
    /** The size of the progress circle for the large size. */
    private static final int CIRCLE_DIAMETER_LARGE = 56;
    /** How far the spinner travels down when fully pulled, in dp. */
    private static final int DEFAULT_CIRCLE_TARGET = 64;
    /**
     * Duration in ms of the scale-up animation in updateRefreshing and the scale-down animation
     * run when a pull is released short of the trigger.
     */
    private static final int ANIMATE_TO_START_DURATION = 200;
    /**
     * Duration in ms of the hide animation started when refreshing turns off.
     */
    private static final int HIDE_ANIMATION_DURATION = 150;
    /**
     * Duration in ms of each ring fade, both toward STARTING_PROGRESS_ALPHA and toward MAX_ALPHA.
     */
    private static final int ALPHA_ANIMATION_DURATION = 300;
    /**
     * Finger travel is halved: a 100 px move past initialMotionY gives a scrollTop of 50 px.
     */
    private static final float DRAG_RATE = .5f;
    /**
     * Full opacity for the ring and the circle background; resetColorViewAlpha restores it.
     */
    private static final int MAX_ALPHA = 255;
    /**
     * Ring alpha set when a drag starts, and the alpha the ring fades back to while the pull is
     * short of the trigger.
     */
    private static final int STARTING_PROGRESS_ALPHA = 76;
    /**
     * ARGB color given to the ring background in the constructor; setProgressBackgroundColor
     * replaces it.
     */
    private static final int CIRCLE_BG_LIGHT = 0xFFFAFAFA;
    /**
     * Read by the constructor through obtainStyledAttributes; index 0 is the enabled flag, which
     * defaults to true.
     */
    public static final int[] ATTRS = new int[]{
            android.R.attr.enabled
    };
    /** The pull distance past which releasing starts a refresh. */
    public float distanceToTrigger = -1;
    /** Top of the spinner while it is hidden above the view. */
    public int startOffset;
    /** Spinner top at the start of the current move animation. */
    public int startingOffset;
    /** The drawable to show in case of spinner. */
    public final SpinnerDrawable progress;
    /** The view that shows the spinner. */
    public final CircleView circleView;
    /** The first child that is not the spinner. */
    public View target;
    /** The callback for onRefresh. */
    public BidResultCallback listener;
    /**
     * Set by each setRefreshing(true) that switches refreshing on; a new instance replaces the old
     * one each time.
     */
    public SpinnerAnimation refreshAnimation;
    /**
     * While true, onInterceptTouchEvent lets the child keep every touch, and updateRefreshing
     * skips calls that would not change it.
     */
    public boolean refreshing = false;
    /**
     * Scaled system distance a finger must move downward before a drag starts.
     */
    public final int touchSlop;
    /**
     * DEFAULT_CIRCLE_TARGET converted to pixels: how far below startOffset the spinner sits at a
     * full pull, and the default trigger distance.
     */
    public final float totalDragDistance;
    /**
     * circleWidth and circleHeight are the exact size given to circleView in onMeasure; the
     * constructor and setSize set them from the screen density.
     */
    public int circleWidth;
    public int circleHeight;
    /**
     * System medium animation time, used as the duration of refreshAnimation.
     */
    public final int mediumAnimationDuration;
    /**
     * Spinner top in this view's coordinates, kept by moveSpinner; onLayout places the spinner
     * here, so a relayout keeps it where it was moved.
     */
    public int currentTop;
    /**
     * True only for a refresh started by releasing a drag past the trigger; setRefreshing stores
     * false.
     */
    public boolean notifyOnRefresh;
    /** Id of the pointer that drives the drag. */
    public int activePointerId = -1;
    /** Index of the spinner among the children. */
    public int circleViewIndex = -1;
    /** Used if user passes false to setRefreshing(). */
    public SpinnerAnimation hideAnimation;
    /**
     * Deceleration with factor 2, shared by the scale-up and scale-down animations.
     */
    public final DecelerateInterpolator decelerateInterpolator;
    /**
     * Attached to circleView before the scale-up, hide and refresh animations; the short-release
     * path uses its own listener, and the alpha fades use none.
     */
    public final AnimationEndListener animationListener = new AnimationEndListener(this, 0);
    /**
     * Y of the down event, moved forward by touchSlop when a drag starts, so drag distances are
     * measured from the slop point.
     */
    public float initialMotionY;
    /**
     * Makes onMeasure set startOffset and currentTop once only, on the first measure that finds a
     * target.
     */
    public boolean offsetInitialized = false;
    /**
     * The latest fades toward STARTING_PROGRESS_ALPHA and toward MAX_ALPHA; onTouchEvent checks
     * them so that no second fade starts while one is running.
     */
    public ColorAlphaAnimation alphaStartAnimation;
    public ColorAlphaAnimation alphaMaxAnimation;
    /**
     * Reused instances, reset before each start.
     */
    public final SpinnerAnimation scaleUpAnimation = new SpinnerAnimation(this, 2);
    public final SpinnerAnimation scaleDownAnimation = new SpinnerAnimation(this, 3);
    /**
     * Set by onInterceptTouchEvent once the slop is passed; onTouchEvent moves the spinner only
     * while this is true.
     */
    public boolean beingDragged;

    /**
     * Code-only constructor; with no attributes, enabled defaults to true.
     */
    public SwipeRefreshLayoutTop(final Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutTop(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mediumAnimationDuration = getResources().getInteger(
                android.R.integer.config_mediumAnimTime);
        // ViewGroups skip their own drawing by default; this turns it on.
        setWillNotDraw(false);
        decelerateInterpolator = new DecelerateInterpolator(2);
        final TypedArray attributes = context.obtainStyledAttributes(attrs, ATTRS);
        setEnabled(attributes.getBoolean(0, true));
        // The TypedArray must be recycled once the flag has been read.
        attributes.recycle();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // At density 2.0 the circle is 80 px across.
        circleWidth = (int) (CIRCLE_DIAMETER * metrics.density);
        circleHeight = circleWidth;
        // always create spinner.
        circleView = new CircleView(getContext(), 0);
        progress = new SpinnerDrawable(getContext(), this);
        progress.ring.backgroundColor = CIRCLE_BG_LIGHT;
        circleView.setImageDrawable(progress);
        // Hidden until a drag moves it or setRefreshing shows it.
        circleView.setVisibility(View.GONE);
        // Added as a normal child, so onMeasure can find its index; custom drawing order lets
        // getChildDrawingOrder draw it last.
        addView(circleView);
        setChildrenDrawingOrderEnabled(true);
        // the absolute offset has to take into account that the circle starts at an offset
        totalDragDistance = DEFAULT_CIRCLE_TARGET * metrics.density;
        // A release must pass this distance to start a refresh. setDistanceToTriggerSync can
        // change it without changing totalDragDistance, which still sets how far the spinner
        // travels.
        distanceToTrigger = totalDragDistance;
    }

    /**
     * Public static wrapper that reaches the private setAnimationProgress.
     */
    public static void applyAnimationProgress(final SwipeRefreshLayoutTop layout, final float progress) {
        layout.setAnimationProgress(progress);
    }

    /**
     * Public static wrapper that sets both the circle background and the ring back to full
     * opacity.
     */
    public static void resetColorViewAlpha(final SwipeRefreshLayoutTop layout) {
        layout.setColorViewAlpha(MAX_ALPHA);
    }

    /**
     * Child is assumed to pass down touch events which have not been handled.
     * Check if the view can scroll upwards.
     */
    public final boolean canChildScrollUp() {
        // At SDK levels of 0x64 and above, the target answers for itself; the argument -1 asks
        // about scrolling toward the top.
        if (Build.VERSION.SDK_INT >= 0x64) {
            return target.canScrollVertically(-1);
        } else if (target instanceof AbsListView) {
            // A list counts as scrolled when its first visible row is past position 0 or when row
            // 0's top sits above the top padding; an empty list never counts as scrolled.
            final AbsListView absListView = (AbsListView) target;
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                    .getTop() < absListView.getPaddingTop());
        } else {
            // Any other view counts as scrolled when its scrollY is positive.
            return target.getScrollY() > 0;
        }
    }

    /** Ensure target is a non-spinner view. */
    public final void ensureTarget() {
        // Runs only while target is unset, so the first non-spinner child is cached; later changes
        // to the children do not replace it.
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (!child.equals(circleView)) {
                    target = child;
                    break;
                }
            }
        }
    }

    /** Target is assumed to be still valid, or has been fixed by caller before calling this method. */
    public final void updateRefreshing(final boolean refreshing, final boolean notify) {
        // Does nothing when the state already matches, so repeated calls don't restart an
        // animation.
        if (this.refreshing != refreshing) {
            notifyOnRefresh = notify;
            ensureTarget();
            this.refreshing = refreshing;
            final AnimationEndListener animationListener = this.animationListener;
            if (this.refreshing) {
                // The scale-up starts from wherever the spinner is now.
                startingOffset = currentTop;
                final Animation animation = scaleUpAnimation;
                animation.reset();
                animation.setDuration(ANIMATE_TO_START_DURATION);
                animation.setInterpolator(decelerateInterpolator);
                if (animationListener != null) {
                    circleView.animationListener = animationListener;
                }
                circleView.clearAnimation();
                circleView.startAnimation(animation);
            } else {
                // Turning off stops the drawable and runs a new hide animation each time.
                progress.stop();
                hideAnimation = new SpinnerAnimation(this, 1);
                hideAnimation.setDuration(HIDE_ANIMATION_DURATION);
                circleView.animationListener = animationListener;
                circleView.clearAnimation();
                circleView.startAnimation(hideAnimation);
            }
        }
    }

    /** Brings the spinner to the front and moves it vertically by the offset. */
    public final void moveSpinner(final int offset) {
        // bringToFront moves the spinner to the end of the child list. offsetTopAndBottom shifts
        // it by a relative amount, so callers pass the target top minus currentTop.
        circleView.bringToFront();
        circleView.offsetTopAndBottom(offset);
        // currentTop follows the real top, so the next onLayout keeps the spinner in place.
        currentTop = circleView.getTop();
    }

    @Override
    public final int getChildDrawingOrder(final int childCount, final int i) {
        // Draws the spinner last: the final slot returns circleViewIndex, and the later children
        // each move up one slot. With 3 children and the spinner at 0, the order is 1, 2, 0.
        if (circleViewIndex < 0) {
            return i;
        } else if (i == childCount - 1) {
            return circleViewIndex;
        } else if (i >= circleViewIndex) {
            return i + 1;
        } else {
            return i;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent ev) {
        // canChildScrollUp reads target, so it is resolved first.
        ensureTarget();
        final int action = ev.getActionMasked();
        // No interception when disabled, when the content can still scroll up, or during a
        // refresh; in those cases the child keeps the gesture.
        if (!isEnabled() || canChildScrollUp() || refreshing) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Each down puts the spinner back at the hidden startOffset.
                moveSpinner(startOffset - circleView.getTop());
                activePointerId = ev.getPointerId(0);
                beingDragged = false;
                final int index = ev.findPointerIndex(activePointerId);
                // A pointer that is not found yields -1, which ends interception for this event.
                final float initialY = index < 0 ? -1 : ev.getY(index);
                if (initialY == -1) {
                    return false;
                }
                initialMotionY = initialY;
                // A down event goes on to the drag check below.
            }
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == -1) {
                    return false;
                }
                final int index = ev.findPointerIndex(activePointerId);
                final float y = index < 0 ? -1 : ev.getY(index);
                if (y == -1) {
                    return false;
                }
                final float yDiff = y - initialMotionY;
                // A drag starts only when the finger moves downward by more than the slop.
                // Example: down at y=200, slop 16, move to y=220: yDiff is 20, so initialMotionY
                // becomes 216 and the spinner starts from zero offset.
                if (yDiff > touchSlop && !beingDragged) {
                    initialMotionY = initialMotionY + touchSlop;
                    beingDragged = true;
                    progress.ring.alpha = STARTING_PROGRESS_ALPHA;
                }
                // Returning true takes the rest of the gesture away from the child and hands it to
                // onTouchEvent.
                return beingDragged;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the drag and the pointer, and returns false.
                beingDragged = false;
                activePointerId = -1;
                return beingDragged;
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active finger lifts, another finger takes over: index 0 hands over
                    // to 1, and any other index hands over to 0.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                return beingDragged;
            }
            default:
                // Any other action keeps the current intercept decision.
                return beingDragged;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onLayout(final boolean changed, final int left, final int top, final int right,
                         final int bottom) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if (getChildCount() == 0) {
            return;
        }
        // A second null check follows, because ensureTarget finds nothing when the spinner is the
        // only child.
        if (target == null) {
            ensureTarget();
        }
        if (target == null) {
            return;
        }
        // Padding does not get applied to drawn child elements.
        final View child = target;
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        // The target fills the area inside the padding.
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        final int circleWidth = circleView.getMeasuredWidth();
        final int circleHeight = circleView.getMeasuredHeight();
        // The spinner is centred horizontally at currentTop. With width 1080 and a circle of 80,
        // it spans 500 to 580; odd widths lose a pixel to integer division.
        circleView.layout((width / 2 - circleWidth / 2), currentTop,
                (width / 2 + circleWidth / 2), currentTop + circleHeight);
    }

    /** {@inheritDoc} */
    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // super sets this view's own measured size from the specs before the children are sized
        // against it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (target == null) {
            ensureTarget();
        }
        if (target == null) {
            return;
        }
        // The target gets exactly the padded area, matching onLayout.
        target.measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.EXACTLY));
        circleView.measure(MeasureSpec.makeMeasureSpec(circleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(circleHeight, MeasureSpec.EXACTLY));
        // On the first measure, the spinner is parked just above the top edge, with its bottom at
        // 0.
        if (!offsetInitialized) {
            offsetInitialized = true;
            startOffset = -circleView.getMeasuredHeight();
            currentTop = startOffset;
        }
        // Rescanned on every measure, because bringToFront changes the order of the children.
        circleViewIndex = -1;
        // Get the index of the circleview.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == circleView) {
                circleViewIndex = i;
                break;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {
        final int action = ev.getActionMasked();
        // Unlike interception, this method does not check refreshing.
        if (!isEnabled() || canChildScrollUp()) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down routes the later events here; initialMotionY is not set
                // here, so the value from onInterceptTouchEvent's down is used.
                activePointerId = ev.getPointerId(0);
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                final float y = ev.getY(pointerIndex);
                final float yDiff = y - initialMotionY;
                // scrollTop is the halved pull distance that drives every value below.
                final float scrollTop = yDiff * DRAG_RATE;
                // onTouchEvent never sets beingDragged to true itself; without a drag, move events
                // are consumed without moving the spinner.
                if (beingDragged) {
                    final CircularProgressRing ring = progress.ring;
                    if (!ring.showArrow) {
                        ring.showArrow = true;
                        ring.invalidateSelf();
                    }
                    // A pull that goes above the starting point returns false.
                    final float originalDragPercent = scrollTop / distanceToTrigger;
                    if (originalDragPercent < 0) {
                        return false;
                    }
                    final float dragPercent = Math.min(1f, Math.abs(originalDragPercent));
                    // adjustedPercent stays 0 until 40% of the trigger distance, then rises
                    // linearly to 1 at the trigger. For example, dragPercent 0.7 gives 0.3 times
                    // 5/3, which is 0.5.
                    final float adjustedPercent = (float) Math.max(dragPercent - .4, 0) * 5 / 3;
                    final float extraOs = Math.abs(scrollTop) - distanceToTrigger;
                    final float slingshotDist = totalDragDistance;
                    // Beyond the trigger, the extra distance is capped at twice totalDragDistance.
                    // This gives t from 0 to 2, and tensionPercent = (t/4 - (t/4)^2) * 2, which
                    // peaks at 0.5.
                    final float tensionSlingshotPercent =
                            Math.max(0, Math.min(extraOs, slingshotDist * 2) / slingshotDist);
                    final float tensionPercent = (float) ((tensionSlingshotPercent / 4) -
                            Math.pow((tensionSlingshotPercent / 4), 2)) * 2f;
                    final float extraMove = slingshotDist * tensionPercent * 2;
                    // Example at density 2, with the trigger equal to totalDragDistance of 128: a
                    // scrollTop of 256 gives t = 1, tensionPercent 0.375, extraMove 96, and
                    // targetY = startOffset + 224.
                    final int targetY = startOffset + (int) ((slingshotDist * dragPercent) + extraMove);
                    if (circleView.getVisibility() != View.VISIBLE) {
                        circleView.setVisibility(View.VISIBLE);
                    }
                    // Undoes any earlier scale, so the spinner shows at full size while dragged.
                    circleView.setScaleX(1f);
                    circleView.setScaleY(1f);
                    // Below the trigger, the ring fades toward STARTING_PROGRESS_ALPHA; a new fade
                    // is created only if none is running.
                    if (scrollTop < distanceToTrigger) {
                        if (progress.ring.alpha > STARTING_PROGRESS_ALPHA) {
                            final Animation current = alphaStartAnimation;
                            if (current == null || !current.hasStarted() || current.hasEnded()) {
                                final int startingAlpha = progress.ring.alpha;
                                final int endingAlpha = STARTING_PROGRESS_ALPHA;
                                final ColorAlphaAnimation alphaStartAnimation = new ColorAlphaAnimation(this, startingAlpha,
                                        endingAlpha, 1);
                                alphaStartAnimation.setDuration(ALPHA_ANIMATION_DURATION);
                                // Clear the listener so no end callback runs for this animation
                                circleView.animationListener = null;
                                circleView.clearAnimation();
                                circleView.startAnimation(alphaStartAnimation);
                                this.alphaStartAnimation = alphaStartAnimation;
                            }
                        }
                        // The arc grows from 0 to 0.8 of the ring as adjustedPercent goes from 0
                        // to 1.
                        final float strokeStart = adjustedPercent * 0.8f;
                        final CircularProgressRing trimRing = progress.ring;
                        trimRing.startTrim = 0f;
                        trimRing.invalidateSelf();
                        trimRing.endTrim = Math.min(0.8f, strokeStart);
                        trimRing.invalidateSelf();
                        final float arrowScale = Math.min(1f, adjustedPercent);
                        final CircularProgressRing arrowRing = progress.ring;
                        // The arrow is redrawn only when its scale actually changes.
                        if (arrowScale != arrowRing.arrowScale) {
                            arrowRing.arrowScale = arrowScale;
                            arrowRing.invalidateSelf();
                        }
                    } else {
                        // At or past the trigger, the ring fades to full alpha, again only if no
                        // such fade is running.
                        if (progress.ring.alpha < MAX_ALPHA) {
                            final Animation current = alphaMaxAnimation;
                            if (current == null || !current.hasStarted() || current.hasEnded()) {
                                final int startingAlpha = progress.ring.alpha;
                                final int endingAlpha = MAX_ALPHA;
                                final ColorAlphaAnimation alphaMaxAnimation = new ColorAlphaAnimation(this, startingAlpha,
                                        endingAlpha, 1);
                                alphaMaxAnimation.setDuration(ALPHA_ANIMATION_DURATION);
                                circleView.animationListener = null;
                                circleView.clearAnimation();
                                circleView.startAnimation(alphaMaxAnimation);
                                this.alphaMaxAnimation = alphaMaxAnimation;
                            }
                        }
                    }
                    // Rotation is -0.125 with no pull, 0.075 at the trigger, and up to 0.575 with
                    // full tension.
                    final float rotation = (-0.25f + 0.4f * adjustedPercent + tensionPercent * 2) * 0.5f;
                    final CircularProgressRing rotationRing = progress.ring;
                    rotationRing.rotation = rotation;
                    rotationRing.invalidateSelf();
                    // moveSpinner takes a relative offset, so currentTop is subtracted from the
                    // target top.
                    moveSpinner(targetY - currentTop);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The variable named index holds the pointer id, not a pointer index.
                final int index = activePointerId;
                if (index == -1) {
                    return false;
                }
                final int pointerIndex = ev.findPointerIndex(index);
                final float y = ev.getY(pointerIndex);
                // The release distance uses the same halving as the move events.
                final float scrollTop = (y - initialMotionY) * DRAG_RATE;
                beingDragged = false;
                // Only a pull strictly past the trigger refreshes; a release exactly at the
                // trigger cancels.
                if (scrollTop > distanceToTrigger) {
                    updateRefreshing(true, true /* notify */);
                } else {
                    // cancel refresh
                    refreshing = false;
                    final CircularProgressRing ring = progress.ring;
                    ring.startTrim = 0f;
                    ring.invalidateSelf();
                    ring.endTrim = 0f;
                    ring.invalidateSelf();
                    final AnimationEndListener listener = new AnimationEndListener(this, 1);
                    // The scale-down starts from the spinner's current top.
                    startingOffset = currentTop;
                    final Animation animation = scaleDownAnimation;
                    animation.reset();
                    animation.setDuration(ANIMATE_TO_START_DURATION);
                    animation.setInterpolator(decelerateInterpolator);
                    circleView.animationListener = listener;
                    circleView.clearAnimation();
                    circleView.startAnimation(animation);
                    final CircularProgressRing arrowRing = progress.ring;
                    if (arrowRing.showArrow) {
                        arrowRing.showArrow = false;
                        arrowRing.invalidateSelf();
                    }
                }
                // With the pointer cleared, a later up or cancel in this gesture returns false
                // early.
                activePointerId = -1;
                return false;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                // A new finger becomes the active pointer, but initialMotionY is kept, so distance
                // is still measured from the first finger's start.
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        return true;
    }

    private void setAnimationProgress(final float progress) {
        // A progress of 1 shows the spinner at full size, and 0 shrinks it to nothing.
        circleView.setScaleX(progress);
        circleView.setScaleY(progress);
    }

    private void setColorViewAlpha(final int targetAlpha) {
        // Expects circleView to have a background drawable; the ring's alpha is kept in step with
        // it.
        circleView.getBackground().setAlpha(targetAlpha);
        progress.ring.alpha = targetAlpha;
    }

    /** Requests from children are ignored. */
    @Override
    public final void requestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
    }

    /**
     * Set the background color of the progress spinner disc.
     *
     * @param colorRes Resource id of the color.
     */
    public void setProgressBackgroundColor(final int colorRes) {
        final int color = getResources().getColor(colorRes);
        circleView.setBackgroundColor(color);
        // The same color goes to the view background and to the ring's backgroundColor.
        progress.ring.backgroundColor = color;
    }

    /**
     * Sets the pull distance past which releasing starts a refresh.
     *
     * @param distanceToTriggerSync The Y axis distance that SwipeRefreshLayout needs to travel
     */
    public void setDistanceToTriggerSync(final int distanceToTriggerSync) {
        // Only the release check and the drag percentages use this value; the spinner's travel
        // still follows totalDragDistance.
        distanceToTrigger = distanceToTriggerSync;
    }

    /**
     * Set the listener to be notified when a refresh is triggered via the swipe
     * gesture.
     *
     * @param listener the callback to be triggered if the target view can not scroll up.
     */
    public void setOnRefreshListener(final BidResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Shows the spinner with a scale animation when turned on, otherwise hides it.
     */
    public void setRefreshing(final boolean refreshing) {
        // Only a change from off to on takes this branch. Turning off, or asking for the current
        // state, goes to updateRefreshing, which ignores calls that change nothing.
        if (refreshing && this.refreshing != refreshing) {
            // scale and show
            this.refreshing = refreshing;
            // Jumps the spinner straight to the fully pulled position: at density 2, -80 + 128 =
            // 48.
            final int endTarget = (int) (totalDragDistance + startOffset);
            moveSpinner(endTarget - currentTop);
            notifyOnRefresh = false;
            circleView.setVisibility(View.VISIBLE);
            progress.ring.alpha = MAX_ALPHA;
            // The new animation is kept in refreshAnimation and started on circleView.
            final SpinnerAnimation animation = refreshAnimation = new SpinnerAnimation(this, 0);
            animation.setDuration(mediumAnimationDuration);
            if (animationListener != null) {
                circleView.animationListener = animationListener;
            }
            circleView.clearAnimation();
            circleView.startAnimation(animation);
        } else {
            updateRefreshing(refreshing, false /* notify */);
        }
    }

    /**
     * Sets the spinner size: 0 for large, 1 for default. Other values are ignored.
     */
    public void setSize(final int size) {
        // Any size other than 0 or 1 returns without changing anything.
        if (size != 0 && size != 1) {
            return;
        }
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (size == 0) {
            // The large size is 56 dp, which is 112 px at density 2. The new size takes effect at
            // the next onMeasure.
            circleHeight = circleWidth = (int) (CIRCLE_DIAMETER_LARGE * metrics.density);
        } else {
            circleHeight = circleWidth = (int) (CIRCLE_DIAMETER * metrics.density);
        }
        // progress is set again after updateSizes, with null in between, so the view takes it as a
        // new drawable.
        circleView.setImageDrawable(null);
        progress.updateSizes(size);
        circleView.setImageDrawable(progress);
    }

    public void setColorSchemeResources(final int... colorResIds) {
        final Resources res = getResources();
        final int[] colorRes = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            // Each resource id is resolved to a color, keeping the original order.
            colorRes[i] = res.getColor(colorResIds[i]);
        }
        setColorSchemeColors(colorRes);
    }

    public void setColorSchemeColors(final int... colors) {
        ensureTarget();
        final CircularProgressRing ring = progress.ring;
        // The ring's color list is replaced and restarts from the first color.
        ring.colors = colors;
        ring.colorIndex = 0;
    }

    @Deprecated
    public void setColorScheme(final int... colors) {
        // The arguments are treated as color resource ids, not as colors.
        setColorSchemeResources(colors);
    }

}

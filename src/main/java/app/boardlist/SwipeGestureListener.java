/*
 * Handles fling and double-tap gestures for several screens, with mode choosing how host is cast:
 * 0 is En2ch, 2 is Find2chActivity, 3 is ImageViewerActivity, 4 is ResListActivity, any other
 * value except 1 is ThreadListActivity, and mode 1 ignores flings. Each handled mode accepts a
 * fling only when its screen's static swipeThreshold is non-zero and the motion is mostly
 * horizontal and fast enough. It then usually starts a 200 ms slide animation, and that
 * animation's listener performs the follow-up action. Double taps are acted on only in mode 4.
 */
package app.boardlist;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.find2ch.Find2chActivity;
import ms.salt.en2ch2.imageviewer.ImageViewerActivity;
import ms.salt.en2ch2.reslist.ResListActivity;
import ms.salt.en2ch2.threadlist.ThreadListActivity;
import app.threadlist.ThreadListAnimationListener;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Chooses the screen type that host is cast to in onFling, and whether onDoubleTap does
     * anything.
     */
    public final int mode;
    public final Object host;

    public SwipeGestureListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        switch (mode) {
            case 0: {
                En2ch activity = (En2ch) host;
                // A swipeThreshold of 0 turns swipes off for this screen. Null events are rejected
                // before their coordinates are read.
                if (En2ch.swipeThreshold != 0 && event1 != null && event2 != null) {
                    // For example, with threshold 100, dx 200 and dy 60, the checks pass because
                    // 60 < 100. A velocityX of -3000 against a maximum fling velocity of 8000
                    // gives 0.375, which is above 0.05.
                    int dx = Math.abs((int) (event2.getX() - event1.getX()));
                    int dy = Math.abs((int) (event2.getY() - event1.getY()));
                    float speedX = Math.abs(velocityX);
                    float relativeSpeed = Math.abs(velocityX / ViewConfiguration.get(activity).getScaledMaximumFlingVelocity());
                    // a fast, mostly horizontal swipe to the left
                    if (dx > En2ch.swipeThreshold && dy < dx / 2 && speedX > Math.abs(velocityY) && relativeSpeed > 0.05 && !(velocityX > 0.0F)) {
                        int selection = activity.findMode;
                        String selected = activity.pendingUrl;
                        boolean hasSelection = selected != null && selected.length() > 0;
                        // Goes on only when findMode is 2, or when findMode is 0 or 1 and
                        // pendingUrl is non-empty. For example, findMode 1 with an empty
                        // pendingUrl consumes the fling by returning true but starts no animation.
                        if (selection != 2 && !((selection == 1 || selection == 0) && hasSelection)) {
                            return true;
                        }
                        // AnimationEndHandler picks the follow-up action from its second
                        // argument, and each screen passes its own value from 0 to 3.
                        Animation animation = new TranslateAnimation(0.0F, -activity.screenWidth, 0.0F, 0.0F);
                        animation.setDuration(200L);
                        animation.setAnimationListener(new AnimationEndHandler(this, 0));
                        // Animates whichever view belongs to the current tab. Any other tab index
                        // starts nothing, but the fling is still reported as consumed.
                        switch (activity.tabHost.getCurrentTab()) {
                            case 0:
                                activity.boardTabLayout.startAnimation(animation);
                                break;
                            case 1:
                                activity.boardListView.startAnimation(animation);
                                break;
                            case 2:
                                activity.threadListView.startAnimation(animation);
                                break;
                            case 3:
                                activity.shortcutListView.startAnimation(animation);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                }
                return false;
            }
            case 1:
                // Mode 1 never consumes a fling, so the caller's default handling applies.
                return false;
            case 2: {
                Find2chActivity activity = (Find2chActivity) host;
                if (Find2chActivity.swipeThreshold != 0 && event1 != null && event2 != null) {
                    int dx = Math.abs((int) (event2.getX() - event1.getX()));
                    int dy = Math.abs((int) (event2.getY() - event1.getY()));
                    float speedX = Math.abs(velocityX);
                    float relativeSpeed = Math.abs(velocityX / ViewConfiguration.get(activity).getScaledMaximumFlingVelocity());
                    if (dx > Find2chActivity.swipeThreshold && dy < dx / 2 && speedX > Math.abs(velocityY) && relativeSpeed > 0.05) {
                        // Only a rightward fling animates. A leftward fling that passes the checks
                        // is still consumed with no visible effect.
                        if (velocityX > 0.0F) {
                            Animation animation = new TranslateAnimation(0.0F, activity.slideDistance, 0.0F, 0.0F);
                            animation.setDuration(200L);
                            animation.setAnimationListener(new AnimationEndHandler(this, 1));
                            activity.contentView.startAnimation(animation);
                        }
                        return true;
                    }
                }
                return false;
            }
            case 3: {
                ImageViewerActivity activity = (ImageViewerActivity) host;
                // Unlike the other modes, this one returns early instead of nesting its checks.
                if (ImageViewerActivity.swipeThreshold == 0 || event1 == null || event2 == null) {
                    return false;
                }
                int dx = Math.abs((int) (event2.getX() - event1.getX()));
                int dy = Math.abs((int) (event2.getY() - event1.getY()));
                float speedX = Math.abs(velocityX);
                float relativeSpeed = Math.abs(velocityX / ViewConfiguration.get(activity).getScaledMaximumFlingVelocity());
                if (dx > ImageViewerActivity.swipeThreshold && dy < dx / 2 && speedX > Math.abs(velocityY) && relativeSpeed > 0.05) {
                    if (velocityX > 0.0F) {
                        Animation animation = new TranslateAnimation(0.0F, activity.screenWidth, 0.0F, 0.0F);
                        animation.setDuration(200L);
                        animation.setAnimationListener(new AnimationEndHandler(this, 2));
                        activity.photoView.startAnimation(animation);
                        // progressBar2 shares the animation instance started on photoView rather
                        // than starting its own.
                        activity.progressBar2.setAnimation(animation);
                    }
                    return true;
                }
                // Hands a rejected fling to the base class, whose onFling returns false, so the
                // result matches the other modes.
                return super.onFling(event1, event2, velocityX, velocityY);
            }
            case 4:
                if (ResListActivity.swipeThreshold != 0 && event1 != null && event2 != null) {
                    int dx = Math.abs((int) (event2.getX() - event1.getX()));
                    int dy = Math.abs((int) (event2.getY() - event1.getY()));
                    float speedX = Math.abs(velocityX);
                    float relativeSpeed = Math.abs(velocityX
                            / ViewConfiguration.get((ResListActivity) host).getScaledMaximumFlingVelocity());
                    if (dx > ResListActivity.swipeThreshold && dy < dx / 2 && speedX > Math.abs(velocityY) && relativeSpeed > 0.05) {
                        // A rightward fling slides the list off to the right. A leftward one, if
                        // touchOnLeftFling is set, acts like a touch at the fling's start point
                        // instead.
                        if (velocityX > 0.0F) {
                            Animation animation = new TranslateAnimation(0.0F, ((ResListActivity) host).screenWidth, 0.0F, 0.0F);
                            animation.setDuration(200L);
                            animation.setAnimationListener(new AnimationEndHandler(this, 3));
                            ((ResListActivity) host).listView.startAnimation(animation);
                        } else if (((ResListActivity) host).touchOnLeftFling) {
                            ResListActivity listHost = (ResListActivity) host;
                            // The y value is the raw screen Y minus listHeight, adHeight and
                            // retryCount. For example, 900 - 100 - 50 - 0 gives 750.
                            listHost.handleTouchAt((int) (event1.getRawY() - listHost.listHeight - listHost.adHeight) - listHost.retryCount);
                        }
                        return true;
                    }
                }
                return false;
            default: {
                ThreadListActivity activity = (ThreadListActivity) host;
                if (ThreadListActivity.swipeThreshold != 0 && event1 != null && event2 != null) {
                    int dx = Math.abs((int) (event2.getX() - event1.getX()));
                    int dy = Math.abs((int) (event2.getY() - event1.getY()));
                    float speedX = Math.abs(velocityX);
                    float relativeSpeed = Math.abs(velocityX / ViewConfiguration.get(activity).getScaledMaximumFlingVelocity());
                    if (dx > ThreadListActivity.swipeThreshold && dy < dx / 2 && speedX > Math.abs(velocityY) && relativeSpeed > 0.05) {
                        if (velocityX > 0.0F) {
                            Animation animation = new TranslateAnimation(0.0F, activity.screenWidth, 0.0F, 0.0F);
                            animation.setDuration(200L);
                            // Thread-list screens use ThreadListAnimationListener, passing 0 for a
                            // rightward slide and 1 for a leftward slide.
                            animation.setAnimationListener(new ThreadListAnimationListener(this, 0));
                            activity.listView.startAnimation(animation);
                        } else {
                            String target = activity.forwardTarget;
                            // A leftward fling slides the list out only when forwardTarget is
                            // non-empty; otherwise it is consumed with no effect.
                            if (target != null && target.length() > 0) {
                                Animation animation = new TranslateAnimation(0.0F, -activity.screenWidth, 0.0F, 0.0F);
                                animation.setDuration(200L);
                                animation.setAnimationListener(new ThreadListAnimationListener(this, 1));
                                activity.listView.startAnimation(animation);
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Only mode 4 handles double taps; every other mode falls back to the base class.
        if (mode == 4) {
            Globals appState = ((ResListActivity) host).appGlobals;
            if (Globals.useDarkTheme) {
                ResListActivity listHost = (ResListActivity) host;
                // Converts the raw Y into list coordinates with the same offsets as the fling
                // path, but without subtracting retryCount.
                int touchY = (int) (event.getRawY() - listHost.listHeight - listHost.adHeight);
                int row = listHost.listView.pointToPosition(10, touchY);
                // pointToPosition returns -1 when the point is between rows. This probes 1, 3, 5,
                // 7, 9 and 11 pixels lower and stops at the first hit, so row can still be -1 when
                // it is passed on.
                for (int dy = 1; row == -1 && dy <= 11; dy += 2) {
                    row = ((ResListActivity) host).listView.pointToPosition(10, touchY + dy);
                }
                ResListActivity.showPostActions((ResListActivity) host, row);
                return true;
            }
            ResListActivity listHost2 = (ResListActivity) host;
            // When Globals.useDarkTheme is off, a double tap is treated like a touch at that
            // point, just as a qualifying left fling is.
            listHost2.handleTouchAt((int) (event.getRawY() - listHost2.listHeight - listHost2.adHeight) - listHost2.retryCount);
            return true;
        } else {
            return super.onDoubleTap(event);
        }
    }
}

package app.boardlist;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.gesture.LongClickTarget;

/**
 * The library half of app/boardlist/SwipeGestureListener.java, kept out of the build: mode 1, a
 * long-press forwarder (LongClickTarget) that the shrinker merged with the app's swipe listener.
 * Nothing in the app creates a mode-1 listener. Its member stands here unchanged.
 */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final int mode;
    public final Object host;

    /**
     * Only mode 1 acts. The press is forwarded to the holder's listener with its target, and
     * dropped when no listener is set.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        if (mode == 1) {
            LongClickTarget holder = (LongClickTarget) host;
            if (holder.listener != null) {
                holder.listener.onLongClick(holder.target);
            }
        } else {
            super.onLongPress(event);
        }
    }
}

/*
 * Routes a touch gesture to one of several TouchDelegates. The down event picks the first in list
 * order that accepts it, and later events go only to that one. The choice is cleared when the
 * gesture ends, and nothing is handled while enabled is false.
 */
package app.fab;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;

import java.util.ArrayList;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

/**
 * Forwards touch events to the first child delegate that accepts the down event.
 */
public final class MenuTouchDelegate extends TouchDelegate {

    public static final Rect EMPTY_RECT = new Rect();

    public TouchDelegate activeDelegate;
    public final ArrayList<TouchDelegate> delegates = new ArrayList<>();

    public boolean enabled;

    public MenuTouchDelegate(FloatingActionsMenu menu) {
        // The empty bounds are never consulted because onTouchEvent is fully overridden.
        super(EMPTY_RECT, menu);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Delegates after the first one that returns true are not asked.
                for (int i = 0; i < delegates.size(); i++) {
                    final TouchDelegate delegate = delegates.get(i);
                    if (delegate.onTouchEvent(event)) {
                        activeDelegate = delegate;
                        return true;
                    }
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                return activeDelegate != null && activeDelegate.onTouchEvent(event);

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // activeDelegate is cleared before forwarding, so the next gesture starts with no
                // owner even if this delegate returns false or throws.
                final TouchDelegate delegate = activeDelegate;
                activeDelegate = null;
                return delegate != null && delegate.onTouchEvent(event);
            }

            default:
                return false;
        }
    }
}

package app.colorpicker;

import androidx.appcompat.widget.a0_2;

/**
 * The library half of app/colorpicker/ColorPreviewUpdater.java, kept out of the build: the branch of
 * every type other than 0, a lambda of an androidx class that the shrinker merged with the app's
 * preview updater. Nothing in the app creates such an updater. Its branch stands here unchanged.
 */
public final class ColorPreviewUpdater implements Runnable {
    public final int type;
    public final Object target;

    @Override
    public final void run() {
        switch (type) {
            // Any type other than 0 casts target to a0_2 and calls getClass. A target of another
            // class throws ClassCastException, and a null target throws NullPointerException.
            // Nothing is painted in this branch.
            default:
                ((a0_2) target).getClass();
        }
    }
}

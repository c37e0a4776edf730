package androidx.fragment.app;

import android.util.Log;
import android.widget.TextView;

import ms.salt.en2ch2.colorsettings.ColorSettingsActivity;

/**
 * The app's string joins, the colour preview's text colours and the executor's error levels (the
 * name is a shrinker's outlined-helper class, not the fragment library).
 */
public final class k_2 {
    public static String j(String first, String second) {
        return first + second;
    }

    public static String k(String first, String second, String third) {
        return first + second + third;
    }

    /** Sets the text colour of a colour-settings preview view to the colour of a key. */
    public static void n(ColorSettingsActivity activity, int colorKey, TextView view) {
        activity.setTextColor(colorKey, view);
    }

    /** What a pool task's throwable comes to: level 2 logs it, 3 throws it, any other ignores it. */
    public static void b(int level, Throwable throwable) {
        if (level == 2) {
            Log.e("FifoPriorityThreadPool", "a task threw", throwable);
        } else if (level == 3) {
            throw new RuntimeException(throwable);
        }
    }
}

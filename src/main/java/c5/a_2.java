package c5;

import android.view.View;

import java.lang.ref.WeakReference;

/** The weakly held view of a ViewEntry. */
public final class a_2 extends WeakReference<View> {
    public a_2(View view) {
        super(view);
    }
}

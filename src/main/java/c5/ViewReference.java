package c5;

import android.view.View;

import java.lang.ref.WeakReference;

/** The weakly held view of a ViewEntry. */
public final class ViewReference extends WeakReference<View> {
    public ViewReference(View view) {
        super(view);
    }
}

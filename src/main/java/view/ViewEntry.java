package view;

import android.view.View;

import y4.g_2;

public final class ViewEntry {
    public final c5.a_2 viewRef;
    public final String className;
    public final g_2 listener;

    public ViewEntry(View view, g_2 onLongClickListener) {
        this.viewRef = new c5.a_2(view);
        // getCanonicalName is null for anonymous and local classes.
        this.className = view.getClass().getCanonicalName();
        this.listener = onLongClickListener;
    }
}

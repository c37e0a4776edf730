/*
 * Keeps a view through a c5.ViewReference, together with its class's canonical name and a
 * listener, all captured at construction.
 */
package view;

import android.view.View;

import y4.ViewListener;

public final class ViewEntry {
    public final c5.ViewReference viewRef;
    public final String className;
    public final ViewListener listener;

    public ViewEntry(View view, ViewListener onLongClickListener) {
        this.viewRef = new c5.ViewReference(view);
        // This is null for anonymous or local view classes.
        this.className = view.getClass().getCanonicalName();
        this.listener = onLongClickListener;
    }
}

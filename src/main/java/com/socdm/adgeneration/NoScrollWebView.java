package com.socdm.adgeneration;

import android.content.Context;
import android.webkit.WebView;

public final class NoScrollWebView extends WebView {
    // Keeps the content pinned at the origin whenever it gets scrolled.
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        boolean atOrigin = true;
        if (l != 0 || t != 0) {
            atOrigin = false;
        }
        // Scrolls back only when off the origin, so the resulting callback at (0,0) does nothing
        // and cannot loop.
        if (!atOrigin) {
            scrollTo(0, 0);
        }
    }

    public NoScrollWebView(Context context) {
        super(context);
    }
}

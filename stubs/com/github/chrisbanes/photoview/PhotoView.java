package com.github.chrisbanes.photoview;

import android.content.Context;

/**
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview.PhotoView), which no registry serves: the zoomable
 * ImageView of the served PhotoView 1.2.4 (uk.co.senab.photoview.PhotoView) under the name the app uses.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }
}

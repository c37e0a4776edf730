/*
 * Reports WebView page-load progress to a host held as a KeyEvent.Callback. In mode 1 the host
 * must be a Find2chActivity, and both its progress bar and its window progress are updated. Every
 * other mode keeps WebChromeClient's default handling.
 */
package com.socdm.adgeneration;

import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import ms.salt.en2ch2.find2ch.Find2chActivity;

public final class AdWebChromeClient extends WebChromeClient {
    public final int mode;
    public final KeyEvent.Callback host;

    public AdWebChromeClient(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.host = callback;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        switch (this.mode) {
            case 1:
                // The cast throws ClassCastException if mode 1 is paired with any other kind of
                // host.
                Find2chActivity find2chActivity = (Find2chActivity) this.host;
                ProgressBar progressBar = find2chActivity.progressBar;
                // The bar field may be null; the activity's own progress is set either way.
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
                // Activity.setProgress takes 0 to 10000, the WebView's progress 0 to 100.
                find2chActivity.setProgress(newProgress * 100);
                return;
            default:
                super.onProgressChanged(webView, newProgress);
                return;
        }
    }
}

package com.socdm.adgeneration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ms.salt.en2ch2.find2ch.Find2chActivity;
import ms.salt.en2ch2.reslist.ResListActivity;

/**
 * The app's WebView client, beside AdWebChromeClient. Mode 1 expects a Find2chActivity: it shows
 * the window progress while a results page loads, and opens a thread link (read.cgi) in the
 * reader instead of the WebView. Other modes keep WebViewClient's behaviour.
 */
public final class AdWebViewClient extends WebViewClient {
    public final int mode;
    public final KeyEvent.Callback host;

    public AdWebViewClient(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.host = callback;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        switch (this.mode) {
            case 1:
                Find2chActivity find2chActivity = (Find2chActivity) this.host;
                find2chActivity.setProgressBarVisibility(true);
                find2chActivity.setProgressBarIndeterminateVisibility(true);
                return;
            default:
                super.onPageStarted(webView, url, favicon);
                return;
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        switch (this.mode) {
            case 1:
                Find2chActivity find2chActivity = (Find2chActivity) this.host;
                find2chActivity.setProgressBarVisibility(false);
                find2chActivity.setProgressBarIndeterminateVisibility(false);
                return;
            default:
                super.onPageFinished(webView, url);
                return;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (this.mode) {
            case 1:
                // Search results link threads by their read.cgi URL, which the reader opens
                // itself; every other link stays in the WebView.
                if (url.indexOf("/read.cgi/") < 0) {
                    return false;
                }
                Find2chActivity find2chActivity = (Find2chActivity) this.host;
                // onRestart checks the page once the reader returns.
                find2chActivity.pendingReload = 0;
                find2chActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url),
                        find2chActivity, ResListActivity.class));
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, url);
        }
    }
}

package com.socdm.adgeneration;

import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import ms.salt.en2ch2.find2ch.Find2chActivity;

public final class AdWebChromeClient extends WebChromeClient {
    public final int mode;
    public final KeyEvent.Callback host;

    /**
     * Mode 0 expects host to be an ADG; mode 1 expects a Find2chActivity, since the casts below
     * depend on it.
     */
    public AdWebChromeClient(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.host = callback;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        switch (this.mode) {
            case 0:
                Log.d("ADG", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                // Returning true marks the message as handled after logging it under the ADG tag.
                return true;
            default:
                return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        switch (this.mode) {
            case 0:
                WebView newWebView = new WebView(webView.getContext());
                // The popup WebView gets the ad's own client so its navigation is handled like the
                // main ad view.
                newWebView.setWebViewClient(new AdWebViewClient((ADG) this.host, 0));
                ((WebView.WebViewTransport) message.obj).setWebView(newWebView);
                // The new WebView reaches the requester only once the transport message is sent.
                message.sendToTarget();
                super.onCreateWindow(webView, isDialog, isUserGesture, message);
                // True tells the WebView a new window was supplied.
                return true;
            default:
                return super.onCreateWindow(webView, isDialog, isUserGesture, message);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        switch (this.mode) {
            case 1:
                Find2chActivity find2chActivity = (Find2chActivity) this.host;
                ProgressBar progressBar = find2chActivity.progressBar;
                // The progress bar may be absent, so it is updated only when set.
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
                find2chActivity.setProgress(newProgress * 1000);
                return;
            default:
                super.onProgressChanged(webView, newProgress);
                return;
        }
    }
}

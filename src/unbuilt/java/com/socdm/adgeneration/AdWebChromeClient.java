package com.socdm.adgeneration;

import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;

/**
 * The library half of com/socdm/adgeneration/AdWebChromeClient.java, kept out of the build: mode 0,
 * the ad SDK's WebView console and popup handling, which the shrinker merged with the search screen's
 * page progress (mode 1). Its members stand here unchanged, in their places.
 */
public final class AdWebChromeClient extends WebChromeClient {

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
}

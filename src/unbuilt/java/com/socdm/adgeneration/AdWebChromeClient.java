// Library-only parts of src/main/java/com/socdm/adgeneration/AdWebChromeClient.java,
// moved here unchanged, out of the build. A shrinker had merged them into that app class,
// whose app branches stay there.

import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;

// members of class AdWebChromeClient: onConsoleMessage and onCreateWindow (mode 0; other modes called super)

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

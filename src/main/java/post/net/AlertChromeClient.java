/*
 * Handles JavaScript alert() calls from a WebView by showing a native dialog that cannot be
 * cancelled, and hands the pending JsResult to the OK button's listener.
 */
package post.net;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.colorpicker.DialogClickListener;

public final class AlertChromeClient extends WebChromeClient {
    /**
     * Left empty, so load progress is ignored.
     */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public final boolean onJsAlert(WebView view, String url,
                                   String message, JsResult result) {
        // Shows the JavaScript alert() message in a native dialog.

        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogClickListener(1, result))
                .setCancelable(false)
                .create()
                .show();

        // Returning true tells the WebView that the alert is handled here, so it shows no default
        // dialog of its own.
        return true;
    };

}

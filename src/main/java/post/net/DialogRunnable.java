/*
 * Shows the response to a request made by PostActivity, which it reaches through the ListenerHub's
 * target. Mode 0 shows a connection-failure dialog. Mode 1 shows the done-post toast and clears
 * the body field. Mode 2 shows the response body rendered as styled text. Any other mode loads the
 * response into a WebView inside a dialog, whose OK button hands this runnable to an
 * ActionClickListener. Mode 2 and the default mode both call toString() on
 * talkRequest.responseBody, so it must be filled before they run.
 */
package post.net;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.socdm.adgeneration.DialogCloseListener;

import ms.salt.en2ch2.R;
import ms.salt.en2ch2.post.PostActivity;

import app.boardlist.ActionClickListener;

import app.dispatch2.ListenerHub;

public final class DialogRunnable implements Runnable {

    public final ListenerHub owner;
    public final int mode;

    public DialogRunnable(final ListenerHub owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        View webView;
        WebView webLayout;
        switch (this.mode) {
            default:
                PostActivity activity = (PostActivity) this.owner.target;
                webView = LayoutInflater.from(activity).inflate(R.layout.error, null);
                webLayout = webView.findViewById(2131230953);
                // Making the WebView focusable, also in touch mode, and requesting focus lets form
                // fields in the loaded page take keyboard input inside the dialog.
                webLayout.setFocusable(true);
                webLayout.setFocusableInTouchMode(true);
                webLayout.requestFocus(View.FOCUS_DOWN);
                // JavaScript and DOM storage are on so the response page's scripts can run, and
                // file access stays off. Alerts and link navigation go to AlertChromeClient and
                // UrlFilterClient.
                webLayout.getSettings().setJavaScriptEnabled(true);
                webLayout.getSettings().setDomStorageEnabled(true);
                webLayout.getSettings().setAllowFileAccess(false);
                webLayout.setWebChromeClient(new AlertChromeClient());
                webLayout.setWebViewClient(new UrlFilterClient());
                // The body is passed as an in-memory HTML string labelled Shift_JIS. With a null
                // base URL, relative links in it do not resolve against the server.
                webLayout.loadDataWithBaseURL(
                        null,
                        ((PostActivity) this.owner.target).talkRequest.responseBody.toString(),
                        "text/html", "Shift_JIS", null);
                // The finishing check keeps the dialog from opening over an activity that is
                // closing.
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("En2ch")
                            .setView(webView)
                            .setCancelable(true)
                            .setNeutralButton("OK",
                                    new ActionClickListener(3, this))
                            .setNegativeButton("Cancel", new DialogCloseListener(21))
                            .show();
                }
                break;
            case 0:
                if (!((PostActivity) this.owner.target).isFinishing()) {
                    new AlertDialog.Builder((PostActivity) this.owner.target)
                            .setTitle("En2ch")
                            .setMessage("Faild to connect to server.")
                            .setNeutralButton("OK", new DialogCloseListener(19))
                            .show();
                }
                break;
            case 1:
                Context context = (PostActivity) this.owner.target;
                Toast.makeText(
                        context,
                        context.getString(R.string.donePost),
                        Toast.LENGTH_SHORT).show();
                ((PostActivity) this.owner.target).bodyField.setText("");
                break;
            case 2:
                // Html.fromHtml turns the response markup into styled text for a plain TextView,
                // so no script runs in this mode.
                webView = LayoutInflater.from((PostActivity) this.owner.target).inflate(R.layout.error, null);
                ((TextView) webView.findViewById(R.id.errorMessage))
                        .setText(Html.fromHtml(((PostActivity) this.owner.target).talkRequest.responseBody.toString()));
                if (!((PostActivity) this.owner.target).isFinishing()) {
                    new AlertDialog.Builder((PostActivity) this.owner.target)
                            .setTitle("En2ch")
                            .setView(webView)
                            .setNeutralButton("OK", new DialogCloseListener(20))
                            .show();
                }
        }
    }
}

/*
 * Reports a post outcome on a PostActivity that it reaches through a chain of casts. The chain
 * runs from the holder's listener as an ActionClickListener, to its target as a DialogRunnable, to
 * that runnable's ListenerHub owner, and then to the hub's target. Mode 0 shows a
 * connection-failure dialog, and mode 1 shows the done-post toast and clears the body field. Any
 * other mode shows postRequest.responseBody as styled text in the error layout. Each cast throws
 * ClassCastException if the chain holds other types.
 */
package post.net;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.socdm.adgeneration.DialogCloseListener;

import ms.salt.en2ch2.R;
import ms.salt.en2ch2.post.PostActivity;

import app.boardlist.ActionClickListener;

import app.callback.DialogHolder;

public final class ErrorRunnable implements Runnable {

    public final int mode;
    public final DialogHolder owner;

    public ErrorRunnable(final DialogHolder owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        View webView;
        switch (this.mode) {
            default:
                // Html.fromHtml renders the response markup as styled text.
                // postRequest.responseBody must already be filled, or toString() fails on null.
                webView = LayoutInflater.from((PostActivity) ((DialogRunnable) ((ActionClickListener) owner.listener).target).owner.target).inflate(R.layout.error, null);
                ((TextView) webView.findViewById(R.id.errorMessage))
                        .setText(Html.fromHtml(((PostActivity) ((DialogRunnable) ((ActionClickListener) owner.listener).target).owner.target).postRequest.responseBody.toString()));
                if (!((PostActivity) ((DialogRunnable) ((ActionClickListener) owner.listener).target).owner.target).isFinishing()) {
                    new AlertDialog.Builder((PostActivity) ((DialogRunnable) ((ActionClickListener) owner.listener).target).owner.target)
                            .setTitle("En2ch")
                            .setView(webView)
                            .setNeutralButton("OK", new DialogCloseListener(23))
                            .show();
                }
                break;
            case 0:
                // Skipping the dialog while the activity is finishing avoids opening a window for
                // an activity that is closing.
                if (!((PostActivity) ((DialogRunnable) ((ActionClickListener) owner.listener).target).owner.target).isFinishing()) {
                    new AlertDialog.Builder((PostActivity) ((DialogRunnable) ((ActionClickListener) owner.listener).target).owner.target)
                            .setTitle("En2ch")
                            .setMessage("Faild to connect to server.")
                            .setNeutralButton("OK", new DialogCloseListener(22))
                            .show();
                }
                break;
            case 1:
                Context context = (PostActivity) ((DialogRunnable) ((ActionClickListener) owner.listener).target).owner.target;
                Toast.makeText(
                        context,
                        context.getString(R.string.donePost),
                        Toast.LENGTH_SHORT).show();
                ((PostActivity) ((DialogRunnable) ((ActionClickListener) owner.listener).target).owner.target).bodyField.setText("");

        }
    }
}

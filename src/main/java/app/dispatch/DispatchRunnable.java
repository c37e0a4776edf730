/*
 * Shows one of three alert dialogs on a post screen, chosen by the kind fixed at construction.
 * Kind 27 shows a set confirmation message with OK and Cancel. Kind 28 renders the owner's
 * StringBuilder as HTML with tappable links and only OK. Any other kind renders the same kind of
 * text on an ActivityWrapper's activity and adds Cancel. Callers must pass a payload and owner of
 * the types the chosen kind casts to, or run throws ClassCastException.
 */
package app.dispatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.socdm.adgeneration.DialogCloseListener;

import app.boardlist.ActionClickListener;
import app.task.ActivityWrapper;

import ms.salt.en2ch2.post.PostActivity;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;

    // Takes the payload first and the owner second.
    public DispatchRunnable(Object obj, Object obj2, int i, boolean z) {
        this.kind = i;
        this.payload = obj;
        this.owner = obj2;
    }

    // Runs the action selected by kind.
    @Override
    public final void run() {
        switch (this.kind) {
            case 27: {
                PostActivity postActivity = (PostActivity) this.payload;
                View inflate = LayoutInflater.from(postActivity).inflate(2131361824, (ViewGroup) null);
                ((TextView) inflate.findViewById(2131230739)).setText(Html.fromHtml("CAPTCHA認証を行うためブラウザを起動します。ブラウザで認証ができれば再度アプリで書き込み操作を続けてください。よろしいですか？"));
                // The OK listener receives this runnable, so on click it can reach payload and
                // owner.
                new AlertDialog.Builder(postActivity).setTitle("En2ch").setView(inflate).setNeutralButton("OK", new ActionClickListener(4, this)).setNegativeButton("Cancel", new DialogCloseListener(24)).show();
                return;
            }
            case 28: {
                Activity postActivity = (PostActivity) this.payload;
                View inflate2 = LayoutInflater.from(postActivity).inflate(2131361824, (ViewGroup) null);
                TextView textView2 = (TextView) inflate2.findViewById(2131230739);
                // Without a link movement method, anchors in the HTML would render but not respond
                // to taps.
                textView2.setMovementMethod(LinkMovementMethod.getInstance());
                textView2.setText(Html.fromHtml(((StringBuilder) this.owner).toString()));
                // Showing a dialog on a finishing activity can fail with a window error, so the
                // dialog is silently skipped then.
                if (!postActivity.isFinishing()) {
                    new AlertDialog.Builder(postActivity).setTitle("En2ch").setView(inflate2).setNeutralButton("OK", new DialogCloseListener(25)).show();
                    return;
                }
                return;
            }
            // Any kind other than 27 and 28 lands here and expects an ActivityWrapper payload.
            default: {
                ActivityWrapper activityWrapper = (ActivityWrapper) this.payload;
                // The wrapped activity is cast to PostActivity here and again below, so it must be
                // one.
                View inflate3 = LayoutInflater.from((PostActivity) activityWrapper.activity).inflate(2131361824, (ViewGroup) null);
                TextView textView3 = (TextView) inflate3.findViewById(2131230739);
                textView3.setMovementMethod(LinkMovementMethod.getInstance());
                textView3.setText(Html.fromHtml(((StringBuilder) this.owner).toString()));
                Activity postActivity2 = (PostActivity) activityWrapper.activity;
                if (!postActivity2.isFinishing()) {
                    // Unlike kind 28, OK hands this runnable to its listener, and Cancel is
                    // offered.
                    new AlertDialog.Builder(postActivity2).setTitle("En2ch").setView(inflate3).setNeutralButton("OK", new ActionClickListener(5, this)).setNegativeButton("Cancel", new DialogCloseListener(27)).show();
                    return;
                }
                return;
            }
        }
    }
}

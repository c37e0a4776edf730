package app.callback;

import android.content.Intent;

import app.boardlist.ActionClickListener;
import app.boardlist.DispatchTask;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.post.PostActivity;
import ms.salt.en2ch2.reslist.ResListActivity;
import post.net.DialogRunnable;
import post.net.ErrorRunnable;
import post.net.ResultCallback;

/**
 * The result of the post sent again from the confirmation page (ActionClickListener 3), read as
 * ListenerHub reads the first one: a failure, the done page, or any other page as an error.
 */
public final class DialogHolder implements ResultCallback {
    public final Object listener;

    public DialogHolder(Object listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(int result) {
        PostActivity activity = (PostActivity) ((DialogRunnable) ((ActionClickListener) listener).target).owner.target;
        activity.progressDialog.dismiss();
        activity.runOnUiThread(new DispatchTask(7, activity));
        if (result < 0) {
            activity.handler.post(new ErrorRunnable(this, 0));
            return;
        }
        String body = activity.postRequest.responseBody.toString();
        if (body.indexOf("\u66f8\u304d\u3053\u307f\u307e\u3057\u305f") < 0 && body.indexOf("2ch_X:true") < 0) {
            activity.handler.post(new ErrorRunnable(this, 2));
            return;
        }
        activity.handler.post(new ErrorRunnable(this, 1));
        // As after a first post that is done at once: the reader reloads the thread.
        Globals.cacheReady = true;
        activity.setResult(1234, new Intent(activity, ResListActivity.class));
        activity.finish();
    }
}

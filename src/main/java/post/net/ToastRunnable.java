/*
 * Shows a short toast on the PostActivity held as the listener's target. Mode 0 reports a deleted
 * cookie, and any other mode reports that it was already deleted.
 */
package post.net;

import android.widget.Toast;

import app.boardlist.ActionClickListener;

import ms.salt.en2ch2.post.PostActivity;

public final class ToastRunnable implements Runnable {

    public final int mode;
    public final ActionClickListener owner;

    public ToastRunnable(final ActionClickListener owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                Toast.makeText((PostActivity) owner.target, "Already deleted", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                Toast.makeText((PostActivity) owner.target, "Deleted cookie", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Reports the outcome of a post on the PostActivity held by the wrapper. Mode 0 shows a
 * connection-failure dialog. Any other mode shows the done-post toast and clears the message body
 * field.
 */
package post.net;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.socdm.adgeneration.DialogCloseListener;

import ms.salt.en2ch2.R;
import ms.salt.en2ch2.post.PostActivity;

import app.task.ActivityWrapper;

public final class ConnectErrorRunnable implements Runnable {

    public final int mode;
    public final ActivityWrapper owner;

    public ConnectErrorRunnable(final ActivityWrapper owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Java tries case 0 before default whatever their order, so default handles every mode
        // except 0.
        switch (this.mode) {
            default:
                Context context = (PostActivity) owner.activity;
                Toast.makeText(
                        context,
                        context.getString(R.string.donePost),
                        Toast.LENGTH_SHORT).show();
                ((PostActivity) owner.activity).bodyField.setText("");
                break;
            case 0:
                // The dialog is skipped while the activity is finishing, so no window is shown for
                // an activity that is going away.
                if (!((PostActivity) owner.activity).isFinishing()) {
                    new AlertDialog.Builder((PostActivity) owner.activity)
                            .setTitle("En2ch")
                            .setMessage("Faild to connect to server.")
                            .setNeutralButton("OK", new DialogCloseListener(26))
                            .show();
                }
        }
    }
}

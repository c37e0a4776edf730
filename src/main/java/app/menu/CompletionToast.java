/*
 * A Runnable that shows a long completion toast when run. MenuStore.updateDatabase posts it
 * through a Handler after the last pair has been handled.
 */
package app.menu;

import android.content.Context;
import android.widget.Toast;

public final class CompletionToast implements Runnable {
    public final int mode;
    public final Context context;

    public CompletionToast( Context context, int mode ) {
        this.mode = mode;
        this.context = context;
    }


    @Override
    public final void run() {
                // Mode 0 and every other mode show the same message.
                switch ( this.mode ) {
                case 0:
                    Toast.makeText( context, "En2ch: データベース更新完了", Toast.LENGTH_LONG ).show();
                    break;
                default:
            Toast.makeText( context, "En2ch: データベース更新完了", Toast.LENGTH_LONG ).show();
            break;
                }
    }
}

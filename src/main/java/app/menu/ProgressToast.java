/*
 * A Runnable that shows a short toast with the handled count, the total and the percent.
 * MenuStore.updateDatabase builds it and posts it to a Handler, so the toast appears on that
 * Handler's thread.
 */
package app.menu;

import android.content.Context;
import android.widget.Toast;

public final class ProgressToast implements Runnable {
    public final int mode;
    public final Context context;
    public final int current;
    public final int total;
    public final int percent;

    public ProgressToast( Context context, int current, int total, int percent, int mode ) {
        this.mode = mode;
        this.context = context;
        this.current = current;
        this.total = total;
        this.percent = percent;
    }


    @Override
    public final void run() {
                // Every mode shows the same text; for example, current 19, total 300 and percent 7
                // read as 19/300 = 7%.
                switch ( this.mode ) {
                case 0:
                    Toast.makeText( context, "En2ch: データベース更新中。。。 " + current + "/" + total + " = " + percent + "%", Toast.LENGTH_SHORT ).show();
                    break;
                default:
            Toast.makeText( context, "En2ch: データベース更新中。。。 " + current + "/" + total + " = " + percent + "%", Toast.LENGTH_SHORT ).show();
            break;
                }
    }
}

/*
 * Progress dialog for the directory scan run by ImportTask2 in mode 0; that task reads its public
 * fields, and the back key or dismissal stops the scan by setting the task's cancelled flag.
 */
package app.boardlist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import app.core.ThreadDatabase;

public final class ScanProgressDialog extends ProgressDialog {
    public ImportTask2 task;
    public Handler handler;
    public ThreadDatabase store;
    public String rootPath;
    public int rootOffset;
    public int importedCount;
    public Context context;

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        switch (i) {
            // Key code 4 is KEYCODE_BACK; the event is consumed, so the dialog stays open until
            // the task itself dismisses it.
            case 4:
                this.task.cancelled = true;
                return true;
            default:
                return super.onKeyDown(i, keyEvent);
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Dismissing also cancels, and store is closed and cleared only once.
        this.task.cancelled = true;
        if (this.store != null) {
            this.store.close();
            this.store = null;
        }
    }

    public ScanProgressDialog(Context context) {
        super(context);
    }
}

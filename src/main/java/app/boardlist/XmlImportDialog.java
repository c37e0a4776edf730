/*
 * Progress dialog for the XML bookmark import run by ImportTask2 in mode 1, which reads filePath,
 * context and handler from it.
 */
package app.boardlist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import app.core.ThreadDatabase;

public final class XmlImportDialog extends ProgressDialog {
    public ImportTask2 task;
    public Handler handler;
    public ThreadDatabase store;
    public String filePath;
    public Context context;

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        switch (i) {
            // Back only requests cancellation; the import loop stops at its next bookmark.
            case 4:
                this.task.cancelled = true;
                return true;
            default:
                return super.onKeyDown(i, keyEvent);
        }
    }

    @Override
    public final void dismiss() {
        // Unlike the scan dialog, dismissing does not set cancelled; it only closes store, once.
        super.dismiss();
        if (this.store != null) {
            this.store.close();
            this.store = null;
        }
    }

    public XmlImportDialog(Context context) {
        super(context);
    }
}

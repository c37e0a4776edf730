/*
 * Runs on the XML import dialog's handler: kind 0 sets the dialog's progress to value, and any
 * other kind shows a bilingual message reporting value as the number of imported shortcuts.
 */
package app.boardlist;

import android.app.AlertDialog;

public final class ImportDoneRunnable implements Runnable {
    public final int kind;
    public final ImportTask2 task;
    public final int value;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((XmlImportDialog) this.task.dialog).setProgress(this.value);
                return;
            default:
                new AlertDialog.Builder(((XmlImportDialog) this.task.dialog).getContext()).setTitle("En2ch").setMessage("Imported " + this.value + " shortcuts.\n\n" + this.value + " 項目を読み込みました。").setNeutralButton("OK", new com.socdm.adgeneration.DialogCloseListener(16)).show();
                return;
        }
    }

    /**
     * Argument order is (task, value, kind), which differs from the field order.
     */
    public ImportDoneRunnable(ImportTask2 importTask2, int i, int i2) {
        this.kind = i2;
        this.task = importTask2;
        this.value = i;
    }
}

/*
 * Runs one of two import-finish actions on an ImportTask2's ScanProgressDialog: kind 0 sets its
 * progress to 100, and any other kind shows a completion alert built on the dialog's context.
 */
package app.boardlist;

import android.app.AlertDialog;

public final class ImportTask implements Runnable {
    public final int kind;
    public final ImportTask2 target;

    public ImportTask(ImportTask2 importTask2Instance, int kind) {
        this.kind = kind;
        this.target = importTask2Instance;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ScanProgressDialog) target.dialog).setProgress(100);
                return;
            // Both message lines read the same importedCount; a count of 3 gives "Imported 3
            // files." followed by the Japanese line.
            default:
                // Show completion alert
                new AlertDialog.Builder(((ScanProgressDialog) target.dialog).context)
                        .setTitle("En2ch")
                        .setMessage("Imported " + ((ScanProgressDialog) target.dialog).importedCount + " files.\n\n" +
                                ((ScanProgressDialog) target.dialog).importedCount + " ファイルを取り込みました。")
                        .setNeutralButton("OK", new com.socdm.adgeneration.DialogCloseListener(14))
                        .show();
                return;
        }
    }
}

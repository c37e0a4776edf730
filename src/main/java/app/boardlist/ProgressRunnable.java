/*
 * Carries one UI update chosen by kind, with target cast to the type that kind expects and value
 * used as a progress amount or a count. Kinds 0 to 3 and 6 push pending adapter items into view
 * and then set the activity's progress. Kinds 4 and 7 show the progress bars with value as
 * secondary progress, kind 8 reports an export count, and every kind above 8 sets the scan
 * dialog's progress. A target of the wrong type for its kind makes the cast throw
 * ClassCastException.
 */
package app.boardlist;

import android.app.AlertDialog;

import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.boardlist.ExportShortcutsPreference;

import app.task.ActivityWrapper;

public final class ProgressRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    @Override
    public final void run() {
        switch (this.kind) {
            // Commit first, then set progress, then call invalidateViews, so the redrawn rows
            // already include the committed items.
            case 0:
                ((BoardListRef) this.target).boardList.boardHistoryAdapter.commitPending();
                ((BoardListRef) this.target).boardList.setProgress(this.value);
                ((BoardListRef) this.target).boardList.boardListView.invalidateViews();
                return;
            case 1:
                ((BoardListListener) this.target).boardList.threadAdapter.commitPending();
                ((BoardListListener) this.target).boardList.setProgress(this.value);
                ((BoardListListener) this.target).boardList.threadListView.invalidateViews();
                return;
            case 2:
                ((InsetsListener) this.target).activity.shortcutAdapter.flushPending();
                ((InsetsListener) this.target).activity.setProgress(this.value);
                ((InsetsListener) this.target).activity.shortcutListView.invalidateViews();
                return;
            case 3:
                ((BoardListListener) this.target).boardList.boardAdapter.syncItems();
                ((BoardListListener) this.target).boardList.setProgress(this.value);
                return;
            // Shows the determinate and indeterminate bars together, resets primary progress to 0
            // and puts value in secondary progress; kind 7 does the same on the activity behind a
            // BoardListListener.
            case 4:
                ((BackgroundTaskCallback) this.target).activity.setProgressBarVisibility(true);
                ((BackgroundTaskCallback) this.target).activity.setProgressBarIndeterminateVisibility(true);
                ((BackgroundTaskCallback) this.target).activity.setProgress(0);
                ((BackgroundTaskCallback) this.target).activity.setSecondaryProgress(this.value);
                return;
            case 5:
                ((En2ch) ((ActivityWrapper) this.target).activity).setProgress(this.value);
                return;
            case 6:
                ((BoardListRef) this.target).boardList.talkAdapter.syncItems();
                ((BoardListRef) this.target).boardList.setProgress(this.value);
                return;
            case 7:
                ((BoardListListener) this.target).boardList.setProgressBarVisibility(true);
                ((BoardListListener) this.target).boardList.setProgressBarIndeterminateVisibility(true);
                ((BoardListListener) this.target).boardList.setProgress(0);
                ((BoardListListener) this.target).boardList.setSecondaryProgress(this.value);
                return;
            // value is the number of exported shortcuts, shown in English and Japanese.
            case 8:
                new AlertDialog.Builder(((ExportShortcutsPreference) this.target).getContext()).setTitle("En2ch").setMessage("Exported " + this.value + " shortcuts.\n\n" + this.value + " 項目を書き出しました。").setNeutralButton("OK", new com.socdm.adgeneration.DialogCloseListener(11)).show();
                return;
            // Reached with kind 9 from ImportTask2.scanDirectory, where value is a percentage.
            default:
                ((ScanProgressDialog) ((ImportTask2) this.target).dialog).setProgress(this.value);
                return;
        }
    }

    /**
     * Argument order is (target, value, kind).
     */
    public ProgressRunnable(Object obj, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.value = i;
    }
}

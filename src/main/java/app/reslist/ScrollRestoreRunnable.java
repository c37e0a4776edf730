/*
 * Restores the list position of the activity reached through the owner chain. Mode 0 selects the
 * saved read count as a zero-based row. Other modes select readCount with savedScrollTop as the
 * pixel offset.
 */
package app.reslist;

import ms.salt.en2ch2.reslist.ResListActivity;

public final class ScrollRestoreRunnable implements Runnable {
    public final int mode;
    public final SelectionRunnable owner;

    public ScrollRestoreRunnable(SelectionRunnable selectionRunnable, int i) {
        this.mode = i;
        this.owner = selectionRunnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ResListActivity resListActivity = this.owner.owner.owner.activity;
                // A savedReadCount of 5 selects row 4. Zero or less selects row 0, so the index
                // never goes negative.
                resListActivity.listView.setSelection(resListActivity.savedReadCount > 0 ? resListActivity.savedReadCount - 1 : 0);
                return;
            default:
                ResListActivity resListActivity2 = this.owner.owner.owner.activity;
                resListActivity2.listView.setSelectionFromTop(resListActivity2.readCount, resListActivity2.savedScrollTop);
                return;
        }
    }
}

/*
 * Acts on the ResListActivity reached through ThreadLoadRunnable and ThreadNavigator. Mode 0
 * reapplies the post adapter's filter with the activity's ranges, key, last URL and line count,
 * then scrolls to the top. Other modes give the list focus and, unless NG posts are hidden, post a
 * ScrollRestoreRunnable and set isReloading.
 */
package app.reslist;

import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.reslist.ResListActivity;

public final class SelectionRunnable implements Runnable {
    public final int mode;
    public final ThreadLoadRunnable owner;

    public SelectionRunnable(ThreadLoadRunnable threadLoadRunnable, int i) {
        this.mode = i;
        this.owner = threadLoadRunnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ThreadNavigator threadNavigator = this.owner.owner;
                ResListActivity resListActivity = threadNavigator.activity;
                resListActivity.postAdapter.applyFilter(resListActivity.responseRanges, resListActivity.threadKey, resListActivity.lastUrl, resListActivity.lineCount);
                this.owner.owner.activity.listView.setSelection(0);
                return;
            default:
                this.owner.owner.activity.listView.setFocusableInTouchMode(true);
                this.owner.owner.activity.listView.bringToFront();
                this.owner.owner.activity.listView.requestFocus();
                // Returns early when hideNgPosts is set, leaving the list position and isReloading
                // unchanged.
                if (this.owner.owner.activity.hideNgPosts) {
                    return;
                }
                // Jump to the last read post once; otherwise restore the saved scroll position
                if (!Globals.showNewMarkers || !Globals.cacheReady) {
                    this.owner.owner.activity.listView.post(new ScrollRestoreRunnable(this, 1));
                } else {
                    this.owner.owner.activity.listView.post(new ScrollRestoreRunnable(this, 0));
                    // With cacheReady cleared, later runs take the saved-offset path (mode 1)
                    // until it is set true again.
                    Globals.cacheReady = false;
                }
                this.owner.owner.activity.isReloading = true;
                return;
        }
    }
}

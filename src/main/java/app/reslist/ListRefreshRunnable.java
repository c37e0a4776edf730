/*
 * Runs one of two list updates for the thread view, chosen by kind. Kind 0 refreshes the adapter
 * and makes the list focusable, but only while firstLoad is set. Any other kind restores the saved
 * scroll position and sets isReloading on the activity. Case 1 and the default branch do the same
 * work.
 */
package app.reslist;

import ms.salt.en2ch2.reslist.ResListActivity;

public final class ListRefreshRunnable implements Runnable {
    public final int kind;
    public final ThreadNavigator owner;

    public ListRefreshRunnable(ThreadNavigator owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ResListActivity activity = owner.activity;
                if (activity.firstLoad) {
                    activity.postAdapter.refreshItems();
                    activity.listView.setFocusable(true);
                }
                return;
            }
            case 1: {
                ResListActivity activity = owner.activity;
                // readCount is the item to show, and savedScrollTop is its pixel offset from the
                // top of the list.
                activity.listView.setSelectionFromTop(activity.readCount, activity.savedScrollTop);
                owner.activity.isReloading = true;
                return;
            }

            default: {
                ResListActivity activity = owner.activity;
                activity.listView.setSelectionFromTop(activity.readCount, activity.savedScrollTop);
                owner.activity.isReloading = true;
                return;
            }
        }
    }
}

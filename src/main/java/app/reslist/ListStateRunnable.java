/*
 * Applies a saved NavigationState to the thread view, chosen by kind. Kind 0 copies the state's
 * response list, nav type, path and filter into the activity and has the adapter filter with them.
 * Any other kind reattaches the adapter and scrolls to the state's saved index and offset.
 */
package app.reslist;

import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.reslist.ResListActivity;

public final class ListStateRunnable implements Runnable {
    public final int kind;
    public final ResListActivity activity;
    public final NavigationState state;

    public ListStateRunnable(ResListActivity activity, NavigationState state, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                NavigationState navState = this.state;
                CopyOnWriteArrayList resList = navState.resList;
                ResListActivity target = this.activity;
                // The fields are set before applyFilter, so the activity holds the same filter
                // values that the adapter is given.
                target.responseRanges = resList;
                target.lineCount = navState.navType;
                target.threadKey = navState.path;
                target.lastUrl = navState.filter;
                target.postAdapter.applyFilter(resList, target.threadKey, target.lastUrl, target.lineCount);
                return;
            }

            default: {
                ResListActivity target = this.activity;
                // setAdapter moves the list back to its start, so the saved scroll has to be
                // applied after it.
                target.listView.setAdapter(target.postAdapter);
                target.listView.setSelectionFromTop(this.state.scrollIndex, this.state.scrollOffset);
                return;
            }
        }
    }
}

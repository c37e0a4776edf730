/*
 * Runs deferred work for a list activity, picking a branch by taskId. Ids 23 to 26 finish
 * reloading one list: they commit the adapter's pending data, hide progress, redraw and focus the
 * list, and restore saved scroll state. Ids 27 and 28 put the deleted-item count in the title,
 * clear the thread list filter, save its position and refresh history. Any other id deletes the
 * selected entries of the thread adapter, counting them in the activity's pendingTabIndex and
 * progressDialog, then posts task 28 to the UI thread with itself as payload.
 */
package app.dispatch;

import android.app.ActionBar;
import android.text.Html;

import app.boardlist.ActionClickListener;
import app.boardlist.BoardListListener;
import app.boardlist.BoardListRef;
import app.boardlist.DeleteProgressListener;
import app.boardlist.HistoryEntry;
import app.boardlist.InsetsListener;
import app.boardlist.ThreadListAdapter;

import app.download.BbsUtils;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.boardlist.En2ch;

// Runs one of several deferred tasks, chosen by taskId.
public final class DispatchRunnable2 implements Runnable {

    /**
     * Values 23 to 28 each pick a branch; any other value runs the deletion branch.
     */
    public final int taskId;
    /**
     * The type depends on taskId: BoardListRef for 23, BoardListListener for 24 and 26,
     * InsetsListener for 25, ActionClickListener with a DeleteProgressListener target for 27,
     * DispatchRunnable2 for 28, and DeleteProgressListener otherwise. A mismatched type throws
     * ClassCastException at the cast.
     */
    public final Object payload;

    public DispatchRunnable2(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        {
            if (taskId == 23) {
                BoardListRef ref = (BoardListRef) this.payload;
                // Pending items are committed before invalidateViews so that the redraw shows the
                // new data.
                ref.boardList.boardHistoryAdapter.commitPending();
                En2ch.hideProgress(ref.boardList);
                ref.boardList.boardListView.invalidateViews();
                ref.boardList.boardListView.setFocusableInTouchMode(true);
                ref.boardList.boardListView.bringToFront();
                ref.boardList.boardListView.requestFocus();
                En2ch activity = ref.boardList;
                int pos = activity.tab1FirstVisible;
                // A negative saved index means no position was stored, so the list keeps its
                // current scroll. Otherwise the row at that index is placed tab1Offset from the
                // top.
                if (pos >= 0) {
                    activity.boardListView.setSelectionFromTop(pos, activity.tab1Offset);
                }
                // Records that the tab 1 scroll state has been applied; the static flag below is
                // cleared as this load finishes.
                ref.boardList.hasTab1Position = true;
                BbsUtils.threadLoaded = false;
            } else if (taskId == 24) {
                BoardListListener boardListListener = (BoardListListener) this.payload;
                boardListListener.boardList.threadAdapter.commitPending();
                En2ch.hideProgress(boardListListener.boardList);
                boardListListener.boardList.threadListView.invalidateViews();
                boardListListener.boardList.threadListView.setTextFilterEnabled(true);
                boardListListener.boardList.threadListView.setFocusableInTouchMode(true);
                boardListListener.boardList.threadListView.bringToFront();
                boardListListener.boardList.threadListView.requestFocus();
                // Setting the existing filter text again makes the filter run over the freshly
                // committed items rather than the old ones.
                if (boardListListener.boardList.threadListView.hasTextFilter()) {
                    boardListListener.boardList.threadListView.setFilterText(boardListListener.boardList.threadListView.getTextFilter().toString());
                }
                En2ch activity2 = boardListListener.boardList;
                int pos2 = activity2.tab2FirstVisible;
                if (pos2 >= 0) {
                    activity2.threadListView.setSelectionFromTop(pos2, activity2.tab2Offset);
                }
                boardListListener.boardList.hasTab2Position = true;
                BbsUtils.enabled = false;
            } else if (taskId == 25) {
                InsetsListener insetsListener = (InsetsListener) this.payload;
                insetsListener.activity.shortcutAdapter.flushPending();
                En2ch.hideProgress(insetsListener.activity);
                insetsListener.activity.shortcutListView.invalidateViews();
                insetsListener.activity.shortcutListView.setFocusableInTouchMode(true);
                insetsListener.activity.shortcutListView.bringToFront();
                insetsListener.activity.shortcutListView.requestFocus();
                // Same re-filtering as in task 24, applied to the shortcut list.
                if (insetsListener.activity.shortcutListView.hasTextFilter()) {
                    insetsListener.activity.shortcutListView.setFilterText(insetsListener.activity.shortcutListView.getTextFilter().toString());
                }
                En2ch activity3 = insetsListener.activity;
                int pos3 = activity3.tab3FirstVisible;
                if (pos3 >= 0) {
                    activity3.shortcutListView.setSelectionFromTop(pos3, activity3.tab3Offset);
                }
                insetsListener.activity.hasTab3Position = true;
                BbsUtils.visible = false;
            } else if (taskId == 26) {
                BoardListListener enhancedBoardListListener = (BoardListListener) this.payload;
                enhancedBoardListListener.boardList.boardAdapter.syncItems();
                En2ch.hideProgress(enhancedBoardListListener.boardList);
                enhancedBoardListListener.boardList.boardExpandList.invalidateViews();
                enhancedBoardListListener.boardList.boardExpandList.setFocusableInTouchMode(true);
                enhancedBoardListListener.boardList.boardExpandList.bringToFront();
                enhancedBoardListListener.boardList.boardExpandList.requestFocus();
                En2ch activity4 = enhancedBoardListListener.boardList;
                // The flag is set before updateOptionsMenu so the rebuilt menu sees it. Unlike
                // tasks 23 to 25, no scroll position is restored here.
                activity4.skipAutoRefresh = true;
                activity4.updateOptionsMenu();
            } else if (taskId == 27) {
                // pendingTabIndex holds the running deleted count, so after 3 deletions the title
                // reads "En2ch / 3 items deleted". The action bar gets the same text wrapped in
                // small markup, and getActionBar can return null when the activity has no action
                // bar, hence the check.
                ActionClickListener actionClickListener = (ActionClickListener) this.payload;
                ((DeleteProgressListener) actionClickListener.target).activity.setTitle("En2ch / " + Integer.toString(((DeleteProgressListener) actionClickListener.target).activity.pendingTabIndex) + " items deleted");
                ActionBar actionBar = ((DeleteProgressListener) actionClickListener.target).activity.getActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(Html.fromHtml("<small>En2ch / " + Integer.toString(((DeleteProgressListener) actionClickListener.target).activity.pendingTabIndex) + " items deleted</small>"));
                }
                ((DeleteProgressListener) actionClickListener.target).activity.threadListView.clearTextFilter();
                ((DeleteProgressListener) actionClickListener.target).activity.saveThreadListPosition();
                ((DeleteProgressListener) actionClickListener.target).activity.refreshThreadHistory();
            } else if (taskId == 28) {
                // The payload is the deletion runnable that posted this task, so its own payload
                // reaches the same DeleteProgressListener. The steps then match task 27.
                DispatchRunnable2 dispatchRunnable2 = (DispatchRunnable2) this.payload;
                ((DeleteProgressListener) dispatchRunnable2.payload).activity.setTitle("En2ch / " + Integer.toString(((DeleteProgressListener) dispatchRunnable2.payload).activity.pendingTabIndex) + " items deleted");
                ActionBar actionBar2 = ((DeleteProgressListener) dispatchRunnable2.payload).activity.getActionBar();
                if (actionBar2 != null) {
                    actionBar2.setTitle(Html.fromHtml("<small>En2ch / " + Integer.toString(((DeleteProgressListener) dispatchRunnable2.payload).activity.pendingTabIndex) + " items deleted</small>"));
                }
                ((DeleteProgressListener) dispatchRunnable2.payload).activity.threadListView.clearTextFilter();
                ((DeleteProgressListener) dispatchRunnable2.payload).activity.saveThreadListPosition();
                ((DeleteProgressListener) dispatchRunnable2.payload).activity.refreshThreadHistory();
            } else {
                ThreadListAdapter threadAdapter = ((DeleteProgressListener) this.payload).activity.threadAdapter;
                CopyOnWriteArrayList copyOnWriteArrayList = new CopyOnWriteArrayList();
                // Matching entries are first copied into a separate list, so the deletion loop
                // works on a fixed snapshot of the selection. Entries of type "B" are never
                // deleted, even when selected.
                int size = threadAdapter.items.size();
                for (int i2 = 0; i2 < size; i2++) {
                    HistoryEntry historyEntry = (HistoryEntry) threadAdapter.items.get(i2);
                    if (!historyEntry.type.equals("B") && historyEntry.selected) {
                        copyOnWriteArrayList.add(historyEntry);
                    }
                }
                int selectedCount = copyOnWriteArrayList.size();
                for (int i1 = 0; i1 < selectedCount; i1++) {
                    HistoryEntry historyEntry2 = (HistoryEntry) copyOnWriteArrayList.get(i1);
                    // The result of File.delete is ignored, so the database and cache cleanup
                    // still run even if the log file could not be removed.
                    new File(historyEntry2.logPath).delete();
                    ((DeleteProgressListener) this.payload).activity.cacheDatabase.deleteThread(historyEntry2.type, historyEntry2.id, historyEntry2.logPath);
                    En2ch.deleteCacheFile(((DeleteProgressListener) this.payload).activity, historyEntry2.logPath);
                    En2ch activity5 = ((DeleteProgressListener) this.payload).activity;
                    // Pre-increment makes the dialog show the count including this entry. For
                    // example, if the count is 0 before the first entry, the dialog shows 1 after
                    // it.
                    int deleted = ++activity5.pendingTabIndex;
                    activity5.progressDialog.setProgress(deleted);
                    // When backgroundLoading is set, the loop stops after the current entry, and
                    // entries already removed stay removed. In both cases, the title update is
                    // posted and the dialog is dismissed after the loop.
                    if (((DeleteProgressListener) this.payload).activity.backgroundLoading) {
                        break;
                    }
                }
                ((DeleteProgressListener) this.payload).activity.runOnUiThread(new DispatchRunnable2(28, this));
                ((DeleteProgressListener) this.payload).activity.progressDialog.dismiss();
            }
        }
    }
}

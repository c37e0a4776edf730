/*
 * Background polling loop that posts a DispatchTask(16) to the UI thread about every 33 ms while
 * pendingRefreshes is nonzero. Otherwise it checks every 500 ms, and it runs until stopped is set.
 */
package app.reslist;

import app.boardlist.DispatchTask;

import ms.salt.en2ch2.reslist.ResListActivity;

public final class RefreshLoopRunnable implements Runnable {
    public final ResListActivity activity;
    public int pendingRefreshes;
    /**
     * Marked volatile so that a stop set from another thread is seen by the loop. The loop exits
     * after at most one more sleep.
     */
    public volatile boolean stopped;
    public int tickCount;

    public RefreshLoopRunnable(ResListActivity resListActivity) {
        this.activity = resListActivity;
        this.pendingRefreshes = 0;
        this.tickCount = 0;
        this.stopped = false;
    }

    @Override // java.lang.Runnable
    public final void run() {
        while (!this.stopped) {
            if (this.pendingRefreshes != 0) {
                this.activity.runOnUiThread(new DispatchTask(16, this));
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}

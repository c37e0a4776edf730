/*
 * Small UI-thread actions on the thread list activity, chosen by mode: attach the adapter, refresh
 * it, stop the swipe-refresh spinner, or, for any mode above 3, empty the adapter's lists and
 * counters.
 */
package app.threadlist;

import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadListUpdateTask implements Runnable {
   public final ThreadListActivity activity;
   public final int mode;

   public ThreadListUpdateTask(ThreadListActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         this.activity.listView.setAdapter(this.activity.adapter);
         break;
      case 1:
         this.activity.adapter.refresh();
         break;
      case 2:
         this.activity.listView.getHeight();
         boolean cacheReady = Globals.cacheReady;
         break;
      case 3:
         this.activity.swipeRefresh.setRefreshing(false);
         break;
      default:
         ThreadListAdapter adapter = this.activity.adapter;
         // The work is done under the adapter's monitor. The old lists are cleared before they are
         // replaced, so any code still holding the old list objects also sees them empty.
         synchronized(adapter) {
            adapter.items.clear();
            adapter.items = new CopyOnWriteArrayList<>();
            adapter.allItems.clear();
            adapter.allItems = new CopyOnWriteArrayList<>();
            adapter.appliedCount = 0;
            adapter.visibleCount = 0;
         }
      }

   }
}

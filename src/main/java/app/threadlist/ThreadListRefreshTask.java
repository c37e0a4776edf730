/*
 * Applies parsed thread data to the activity held as the MarkupClickListener's target, on the UI
 * thread. Mode 0 is an intermediate update that refreshes the adapter and sets progress from
 * spareInt1. Any other mode is the final step: it resets the loading state, focuses the list,
 * starts the sort thread and updates the menu.
 */
package app.threadlist;

import app.markup.MarkupClickListener;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadListRefreshTask implements Runnable {
   public final int mode;
   public final MarkupClickListener owner;

   public ThreadListRefreshTask(MarkupClickListener owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         ((ThreadListActivity)this.owner.target).adapter.refresh();
         ((ThreadListActivity)this.owner.target).setProgress(((ThreadListActivity)this.owner.target).spareInt1);
         if(((ThreadListActivity)this.owner.target).progressBar != null) {
            ((ThreadListActivity)this.owner.target).progressBar.setProgress(((ThreadListActivity)this.owner.target).spareInt1);
         }

         ((ThreadListActivity)this.owner.target).listView.invalidateViews();
         ((ThreadListActivity)this.owner.target).listView.setFocusable(true);
         break;
      default:
         ((ThreadListActivity)this.owner.target).adapter.refresh();
         ((ThreadListActivity)this.owner.target).resetLoadingState();
         ((ThreadListActivity)this.owner.target).listView.invalidateViews();
         ((ThreadListActivity)this.owner.target).listView.setFocusableInTouchMode(true);
         ((ThreadListActivity)this.owner.target).listView.bringToFront();
         ((ThreadListActivity)this.owner.target).listView.requestFocus();
         ((ThreadListActivity)this.owner.target).adapter.startSortThread();
         ((ThreadListActivity)this.owner.target).loading = false;
         ((ThreadListActivity)this.owner.target).updateMenuEnabled();
      }

   }
}

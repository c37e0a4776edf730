/*
 * UI-thread steps for ThreadListFilter: mode 0 runs when a search starts, mode 1 when it ends, and
 * any other mode unlocks the menu.
 */
package app.threadlist;

import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadListUiTask implements Runnable {
   public final int mode;
   public final ThreadListProgressListener owner;

   public ThreadListUiTask(ThreadListProgressListener owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         // The determinate bars are hidden and filled to 10000 while the indeterminate indicator
         // is shown; 8 is View.GONE.
         this.owner.activity.setProgressBarVisibility(false);
         this.owner.activity.setProgress(10000);
         this.owner.activity.setSecondaryProgress(10000);
         this.owner.activity.setProgressBarIndeterminateVisibility(true);
         if(this.owner.activity.progressBar != null) {
            this.owner.activity.progressBar.setVisibility(8);
            this.owner.activity.progressBar.setProgress(10000);
            this.owner.activity.progressBar.setSecondaryProgress(10000);
         }

         ThreadListActivity lockedActivity = this.owner.activity;
         // menuLocked is set before updateMenuEnabled so the recomputed menu sees the lock; the
         // last branch clears it in the same order.
         lockedActivity.menuLocked = true;
         lockedActivity.updateMenuEnabled();
         break;
      case 1:
         this.owner.activity.setProgressBarIndeterminateVisibility(false);
         break;
      default:
         ThreadListActivity unlockedActivity = this.owner.activity;
         unlockedActivity.menuLocked = false;
         unlockedActivity.updateMenuEnabled();
      }

   }
}

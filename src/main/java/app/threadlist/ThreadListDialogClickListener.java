/*
 * Backs the sort dialog. Any mode other than 0 handles a tap on a list entry by storing its index
 * in pendingSortMode; mode 0 handles the confirm button by applying that stored choice.
 */
package app.threadlist;

import android.content.DialogInterface;

import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadListDialogClickListener implements DialogInterface.OnClickListener {
   public final ThreadListActivity activity;
   public final int mode;

   public ThreadListDialogClickListener(ThreadListActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.mode) {
      case 0:
         int sortMode = this.activity.sortMode;
         int pendingSortMode = this.activity.pendingSortMode;
         // The adapter is resorted and the views redrawn only when the choice differs from the
         // current mode; in either case sortMode ends equal to pendingSortMode.
         if(sortMode != pendingSortMode) {
            ThreadListAdapter adapter = this.activity.adapter;
            adapter.sortMode = pendingSortMode;
            adapter.resort();
            this.activity.listView.invalidateViews();
         }

         this.activity.sortMode = this.activity.pendingSortMode;
         break;
      default:
         this.activity.pendingSortMode = which;
      }

   }
}

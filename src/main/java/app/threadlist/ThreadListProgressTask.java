/*
 * UI-thread actions posted by ThreadListProgressListener: mode 0 shows download progress, mode 1
 * an error alert, mode 2 a nearly full bar, and any other mode restarts the ad view.
 */
package app.threadlist;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import app.reslist.DialogClickListener;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadListProgressTask implements Runnable {
   public final int mode;
   public final ThreadListProgressListener owner;

   public ThreadListProgressTask(ThreadListProgressListener owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         ThreadListActivity activity = this.owner.activity;
         // Progress is scaled to 0–10000; 2,500 of 10,000 bytes gives 2500 × 10000 / 10000 = 2500,
         // a quarter. The multiplication is done in long, so counts above about 214,748 bytes do
         // not overflow int.
         activity.setSecondaryProgress((int)(activity.spareLong1 * 10000L / activity.spareLong2));
         ThreadListActivity progressActivity = this.owner.activity;
         ProgressBar progressBar = progressActivity.progressBar;
         if(progressBar != null) {
            progressBar.setSecondaryProgress((int)(progressActivity.spareLong1 * 10000L / progressActivity.spareLong2));
         }
         break;
      case 1:
         try {
            // No alert is shown once the activity is finishing, and any exception thrown while
            // building or showing it is caught and ignored.
            if(!this.owner.activity.isFinishing()) {
               new AlertDialog.Builder(this.owner.activity).setTitle("En2ch").setMessage(2131558479)
                     .setPositiveButton("OK", new DialogClickListener(14)).show();
            }
         } catch (Exception ignored) {
         }
         break;
      case 2:
         // 9999 leaves the bar one step short of the 10000 maximum used in mode 0.
         this.owner.activity.setSecondaryProgress(9999);
         if(this.owner.activity.progressBar != null) {
            this.owner.activity.progressBar.setSecondaryProgress(9999);
         }
         break;
      default:
         this.owner.activity.adView.start();
      }

   }
}

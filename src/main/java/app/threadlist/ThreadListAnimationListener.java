/*
 * Runs when a thread list transition animation ends. Mode 0 hides the list and finishes the
 * activity; any other mode hides the list and opens ResListActivity with the stored URL, log path
 * and title.
 */
package app.threadlist;

import android.content.Intent;
import android.view.animation.Animation;

import app.boardlist.SwipeGestureListener;
import ms.salt.en2ch2.reslist.ResListActivity;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadListAnimationListener implements Animation.AnimationListener {
   /**
    * The holder's host is cast to ThreadListActivity on each use, so a host of any other type
    * would throw ClassCastException.
    */
   public final SwipeGestureListener holder;
   public final int mode;

   public ThreadListAnimationListener(SwipeGestureListener holder, int mode) {
      this.mode = mode;
      this.holder = holder;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      switch(this.mode) {
      // 4 is View.INVISIBLE, so the list is hidden but keeps its layout space.
      case 0:
         ((ThreadListActivity)this.holder.host).listView.setVisibility(4);
         ((ThreadListActivity)this.holder.host).finish();
         break;
      default:
         ((ThreadListActivity)this.holder.host).listView.setVisibility(4);
         // forwardTarget to spareText3 must hold the URL, log path and title before the animation
         // ends.
         Intent intent = new Intent((ThreadListActivity)this.holder.host, ResListActivity.class);
         intent.putExtra("URL", ((ThreadListActivity)this.holder.host).forwardTarget);
         intent.putExtra("LogFullPathName", ((ThreadListActivity)this.holder.host).spareText2);
         intent.putExtra("Title", ((ThreadListActivity)this.holder.host).spareText3);
         ((ThreadListActivity)this.holder.host).startActivity(intent);
      }

   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
   }
}

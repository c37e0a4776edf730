/*
 * Handles banner ad callbacks for the thread list. On a failure other than EXCEED_LIMIT,
 * NEED_CONNECTION or NO_AD, it calls start() again on the activity's adView if that view exists; a
 * received ad needs no action.
 */
package app.threadlist;

import com.socdm.adgeneration.ADG;
import com.socdm.adgeneration.ADGConsts;
import com.socdm.adgeneration.ADGListener;

import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadListAdListener extends ADGListener {
   public final ThreadListActivity activity;

   public ThreadListAdListener(ThreadListActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
      super.onFailedToReceiveAd(code);
      switch(code) {
      case EXCEED_LIMIT:
      case NEED_CONNECTION:
      case NO_AD:
         break;
      default:
         ADG adView = this.activity.adView;
         if(adView != null) {
            adView.start();
         }
      }
   }

   @Override
   public final void onReceiveAd() {
   }
}

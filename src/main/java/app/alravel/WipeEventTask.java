/*
 * Carries out a wipe ad event posted by WipeAdListener. Mode 0 handles a click and any other mode
 * handles a received ad; each branch forwards the event to the listener held in the wipe's field e
 * when that field is not null.
 */
package app.alravel;

import com.socdm.adgeneration.ADGListener;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.wipe.ADGWipe;

public final class WipeEventTask implements Runnable {
   public final int mode;
   public final ADGWipe owner;

   public WipeEventTask(ADGWipe wipe, int mode) {
      this.mode = mode;
      this.owner = wipe;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         ADGWipe clickedWipe = this.owner;
         LogUtils.d("onAdClicked");
         ADGListener clickListener = clickedWipe.e;
         if(clickListener != null) {
            clickListener.onClickAd();
         }

         // The field is read and null-checked again before the second call, so onOpenUrl goes to
         // whatever e holds once onClickAd has returned.
         ADGListener openListener = clickedWipe.e;
         if(openListener != null) {
            openListener.onOpenUrl();
         }

         return;
      default:
         ADGWipe readyWipe = this.owner;
         // setVisibility(0), the value of View.VISIBLE, is applied to d and the wipe is marked
         // ready before the listener hears onReceiveAd.
         readyWipe.d.setVisibility(0);
         readyWipe.setReady(true);
         LogUtils.d("onReceiveAd");
         ADGListener receiveListener = readyWipe.e;
         if(receiveListener != null) {
            receiveListener.onReceiveAd();
         }
      }

   }
}

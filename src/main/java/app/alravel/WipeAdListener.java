/*
 * Relays the ad SDK's callbacks for a wipe ad by posting a task through wipe.u instead of acting
 * inside the callback. A click becomes WipeEventTask mode 0, a received ad mode 1, and a failure
 * an ErrorResultTask carrying the error code.
 */
package app.alravel;

import com.socdm.adgeneration.ADGConsts;
import com.socdm.adgeneration.ADGListener;
import com.socdm.d.adgeneration.wipe.ADGWipe;

import app.tasks.ErrorResultTask;

public final class WipeAdListener extends ADGListener {
   public final ADGWipe wipe;

   public WipeAdListener(ADGWipe wipe) {
      this.wipe = wipe;
   }

   @Override
   public final void onClickAd() {
      ADGWipe wipe = this.wipe;
      wipe.u.post(new WipeEventTask(wipe, 0));
   }

   @Override
   public final void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
      ADGWipe wipe = this.wipe;
      wipe.u.post(new ErrorResultTask(wipe, code, 2));
   }

   @Override
   public final void onReceiveAd() {
      ADGWipe wipe = this.wipe;
      wipe.u.post(new WipeEventTask(wipe, 1));
   }
}

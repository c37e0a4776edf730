package app.threadlist;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

import app.ads.BidResultCallback;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

/**
 * Both outcomes of the bid call attachAdView; a failure passes null in place of a response.
 */
public final class ThreadListBidCallback implements DTBAdCallback, BidResultCallback {
   public final ThreadListActivity activity;

   public ThreadListBidCallback(ThreadListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFailure(AdError error) {
      ThreadListActivity.attachAdView(this.activity, null);
   }

   @Override
   public void onSuccess(DTBAdResponse response) {
      ThreadListActivity.attachAdView(this.activity, response);
   }
}

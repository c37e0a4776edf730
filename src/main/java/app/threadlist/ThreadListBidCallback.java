package app.threadlist;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

import app.boardlist.DispatchTask;
import ms.salt.en2ch2.threadlist.ThreadListActivity;
import spinner.BidResultCallback;

/**
 * Both outcomes of the bid call attachAdView; a failure passes null in place of a response. As the
 * pull-to-refresh listener it reloads the list.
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

   @Override
   public void onRefresh() {
      // an id past 20 takes DispatchTask's thread-list branch: reload, then end the spinner
      this.activity.runOnUiThread(new DispatchTask(21, this));
   }
}

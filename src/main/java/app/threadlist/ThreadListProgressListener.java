/*
 * Receives download progress and completion for the thread list. Each report is stored on the
 * activity and on its loadTask when present, and UI changes are posted to the UI thread as
 * ThreadListProgressTask modes.
 */
package app.threadlist;

import app.download.TransferListener;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadListProgressListener implements TransferListener {
   public final ThreadListActivity activity;

   public ThreadListProgressListener(ThreadListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onBytesRead(long bytesRead, long contentLength) {
      ThreadListActivity activity = this.activity;
      activity.spareLong1 = bytesRead;
      activity.spareLong2 = contentLength;
      // Progress is posted only when the total length is known and positive, because mode 0
      // divides by spareLong2.
      if(contentLength > 0L) {
         activity.runOnUiThread(new ThreadListProgressTask(this, 0));
      }

      ThreadLoader loader = activity.loadTask;
      if(loader != null) {
         loader.totalBytes = bytesRead;
         loader.contentLength = contentLength;
      }

   }

   @Override
   public void onCodeReceived(int code) {
      ThreadListActivity activity = this.activity;
      // A negative code posts the error alert (mode 1); any other code posts the nearly full bar
      // (mode 2).
      if(code < 0) {
         activity.runOnUiThread(new ThreadListProgressTask(this, 1));
      } else {
         activity.runOnUiThread(new ThreadListProgressTask(this, 2));
      }

      ThreadLoader loader = activity.loadTask;
      if(loader != null) {
         // The loader is marked not running for every code.
         loader.running = false;
      }

      if(activity.adView != null) {
         // The ad restart, mode 3, is posted only when adView exists at the time of this check.
         activity.runOnUiThread(new ThreadListProgressTask(this, 3));
      }

   }
}

/*
 * Background pass that parses each item in adapter.items whose title is still null, in list order.
 * The adapter is marked sorted only when the pass was not stopped partway.
 */
package app.threadlist;

public final class ThreadListLoaderThread extends Thread {
   public volatile boolean aborted;
   public final ThreadListAdapter adapter;
   /**
    * Set from another thread to end the loop; volatile so that the running loop sees the change.
    */
   public volatile boolean stopRequested;

   public ThreadListLoaderThread(ThreadListAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final synchronized void run() {
      int size = this.adapter.items.size();

      for(int i = 0; i < size; ++i) {
         // Yields at i = 0, 10, 20 and so on, giving other threads a chance to run during long
         // lists.
         if(i % 10 == 0) {
            Thread.yield();
         }

         if(this.stopRequested) {
            this.aborted = true;
            break;
         }

         ThreadItem item = (ThreadItem)this.adapter.items.get(i);
         if(item != null && item.title == null) {
            this.adapter.parseItem(item);
         }
      }

      if(!this.aborted) {
         this.adapter.sorted = true;
      }

   }
}

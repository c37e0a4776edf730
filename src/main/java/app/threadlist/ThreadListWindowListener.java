/*
 * Serves the thread list activity in two roles. When the consent step reports ready and the
 * session is not premium, it posts DispatchTask 20 to the UI thread. As an insets listener, it
 * pads the view by the system bar insets.
 */
package app.threadlist;

import android.content.Context;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.boardlist.DispatchTask;
import app.session.ConsentCallback;
import app.session.LoginSession;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadListWindowListener implements ConsentCallback, OnApplyWindowInsetsListener {
   public final ThreadListActivity activity;

   public ThreadListWindowListener(ThreadListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReady() {
      if(!LoginSession.instance.premium) {
         DispatchTask task = new DispatchTask(20, this);
         this.activity.runOnUiThread(task);
      }

   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      // 7 is the OR of statusBars (1), navigationBars (2) and captionBar (4) in
      // WindowInsetsCompat.Type.
      Insets values = insets.getInsets(7);
      int top = values.top;
      int bottom = values.bottom;
      int right = values.right;
      int left = values.left;
      if(top == 0) {
         // no top inset reported: fall back to the status bar height
         Context context = this.activity;
         // getIdentifier returns 0 when the resource is missing, so the top padding then falls
         // back to 0. The insets are returned unconsumed in both paths, so child views still
         // receive them.
         int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
         view.setPadding(left, identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0, right, bottom);
         return insets;
      }

      view.setPadding(left, top, right, bottom);
      return insets;
   }
}

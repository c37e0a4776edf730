/*
 * Click handler for the floating menu buttons. Mode 0 sends onOptionsItemSelected a MenuItemEvent
 * with id 11, mode 1 with id 27 and any other mode with id 28; fabMenu is then collapsed.
 */
package app.threadlist;

import android.view.View;

import app.menu.MenuItemEvent;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadListMenuClickListener implements View.OnClickListener {
   public final ThreadListActivity activity;
   public final int mode;

   public ThreadListMenuClickListener(ThreadListActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0:
         ThreadListActivity first = this.activity;
         first.onOptionsItemSelected(new MenuItemEvent(first, 11, ""));
         // The menu is collapsed only after onOptionsItemSelected has returned.
         first.fabMenu.collapse();
         break;
      case 1:
         ThreadListActivity second = this.activity;
         second.onOptionsItemSelected(new MenuItemEvent(second, 27, ""));
         second.fabMenu.collapse();
         break;
      default:
         ThreadListActivity third = this.activity;
         third.onOptionsItemSelected(new MenuItemEvent(third, 28, ""));
         third.fabMenu.collapse();
      }

   }
}

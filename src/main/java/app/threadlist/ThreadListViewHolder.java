/*
 * Plain holder for the views of one thread list row, with no behaviour of its own.
 */
package app.threadlist;

import android.view.View;
import android.widget.TextView;

public final class ThreadListViewHolder {
   public TextView countView;
   public TextView dateView;
   public View root;
   public TextView titleView;
   public TextView bodyView;
   public TextView nameView;
}

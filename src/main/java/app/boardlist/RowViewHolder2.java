/*
 * Holds one thread-list row's marker strip and text views, kept as the row's view tag.
 */
package app.boardlist;

import android.view.View;
import android.widget.TextView;

public final class RowViewHolder2 {
    public View container;
    public TextView titleView;
    public TextView nameView;
    public TextView dateView;
}

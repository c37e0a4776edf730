/*
 * Holds the stripe and the three text views of one row; getView stores it as the row's tag.
 */
package app.boardlist;

import android.view.View;
import android.widget.TextView;

public final class RowViewHolder {
    public View stripe;
    public TextView titleView;
    public TextView authorView;
    public TextView dateView;
}

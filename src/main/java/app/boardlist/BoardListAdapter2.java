/*
 * Shows history rows in a ListView and builds each row in code rather than from a layout. Entries
 * added to pendingItems reach the screen only when flushPending copies the ones not yet applied
 * into items, updates count and asks the list to refresh. getView creates or reuses a row and
 * keeps its views in a RowViewHolder tag. bindRow then fills that row from items by position. An
 * empty items list is shown as a single "No data" row, and getFilter hands the list a
 * SuggestionFilter that it creates on first use.
 */
package app.boardlist;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.boardlist.En2ch;
import app.core.ThreadDatabase;
import app.suggest.SuggestionFilter;
import app.theme.ThemeColors;

public final class BoardListAdapter2 extends BaseAdapter implements Filterable {
    public final En2ch activity;
    /**
     * Rows actually displayed. bindRow reads them by list position and casts each one to
     * HistoryItem.
     */
    public List items = new CopyOnWriteArrayList();
    /**
     * Staging list. Entries at index appliedCount and beyond have not yet been copied into items.
     */
    public CopyOnWriteArrayList pendingItems = new CopyOnWriteArrayList();
    /**
     * Number of pendingItems entries already copied into items. flushPending starts from here, so
     * each pending entry is added once.
     */
    public int appliedCount = 0;
    /**
     * Row count that getCount reports while items is non-empty. flushPending sets it to
     * items.size(), so it can lag behind items until the next flush.
     */
    public int count = 0;
    /**
     * Refreshed from the parent on every getView call and used to size the title column.
     */
    public int viewWidth = 0;
    /**
     * The constructor replaces the default of 3 with two density-independent pixels.
     */
    public int stripeWidth = 3;
    /**
     * Width of the right-hand column that holds the author and date views. The title gets whatever
     * width this column and the stripe leave over.
     */
    public int metaWidth = 0;
    /**
     * Height given to the author and date views of each newly built row.
     */
    public int rowHeight;
    public int titleTextSize = 13;
    public int smallTextSize = 10;
    public int rowPadding = 0;
    public final int textColor;
    public final int highlightColor;
    public final int evenRowColor;
    public final int oddRowColor;
    public final int firstMarkColor;
    public final int secondMarkColor;
    public final int nameColor;
    public final int negativeColor;
    public final int positiveColor;
    public final int flagColor;
    /**
     * Created on the first getFilter call and reused after that.
     */
    public SuggestionFilter filter = null;

    public BoardListAdapter2(En2ch context, ThreadDatabase database, ThemeColors themeColors) {
        this.activity = context;
        // The cast truncates, so a density of 1.5 gives 3 pixels and 2.75 gives 5.
        this.stripeWidth = (int) (context.getResources().getDisplayMetrics().density * 2.0F);
        // Each color is read once from a fixed theme slot, so a theme change needs a new adapter.
        this.textColor = themeColors.getColor(1);
        this.highlightColor = themeColors.getColor(2);
        this.evenRowColor = themeColors.getColor(4);
        this.oddRowColor = themeColors.getColor(5);
        this.firstMarkColor = themeColors.getColor(6);
        this.secondMarkColor = themeColors.getColor(7);
        this.nameColor = themeColors.getColor(8);
        this.negativeColor = themeColors.getColor(9);
        themeColors.getColor(10);
        this.positiveColor = themeColors.getColor(11);
        this.flagColor = themeColors.getColor(14);
    }

    /**
     * Copies pendingItems from appliedCount up to a size read once at the start. For example, with
     * 5 pending entries and appliedCount 3, indices 3 and 4 are added and appliedCount becomes 5.
     * Entries appended after the size is read wait for the next call.
     */
    public final synchronized void flushPending() {
        int total = this.pendingItems.size();
        for (int i = this.appliedCount; i < total; i++) {
            this.items.add((HistoryItem) this.pendingItems.get(i));
        }
        this.appliedCount = total;
        this.count = this.items.size();
        // Makes the ListView ask getCount again and rebind the visible rows.
        notifyDataSetChanged();
    }

    /**
     * Fills a possibly recycled row from items. title must be non-null, and a null item
     * leaves the row's previous content in place. Kind 1 (board) or 2 (search) colors all four views; otherwise
     * rows alternate even and odd colors by position.
     */
    public final void bindRow(int position, View row) {
        int oddColor = this.oddRowColor;
        int evenColor = this.evenRowColor;
        int secondaryMark = this.secondMarkColor;
        int primaryMark = this.firstMarkColor;
        // The tag must be the RowViewHolder that getView attached when it built the row.
        RowViewHolder holder = (RowViewHolder) row.getTag();
        View stripe = holder.stripe;
        TextView titleView = holder.titleView;
        TextView authorView = holder.authorView;
        TextView dateView = holder.dateView;
        try {
            // When items is empty, getCount still reports one row, so position 0 throws here and
            // the catch below writes "error"; getView then replaces that text with "No data".
            HistoryItem historyItem = (HistoryItem) items.get(position);
            if (historyItem != null) {
                // Set to 1 only when delta starts with '+'. It then paints the stripe in
                // flagColor, but only for alternating-color rows.
                int viewMode = 0;
                if (historyItem.title == null)
                    throw new NullPointerException();

                // Either host string in the url adds the "[5ch] " prefix. Search shortcuts and the
                // filter's summary row have no url.
                if (historyItem.url == null || !historyItem.url.contains("5ch.net") && !historyItem.url.contains("5ch.io")) {
                    titleView.setText(historyItem.title);
                } else {
                    titleView.setText("[5ch] " + historyItem.title);
                }
                // count and delta are shown as text directly, so setText receives them as they are
                // stored.
                authorView.setText(historyItem.count);
                dateView.setText(historyItem.delta);
                if (historyItem.highlighted) {
                    titleView.setTextColor(this.highlightColor);
                } else {
                    titleView.setTextColor(this.textColor);
                }
                String dateStr = historyItem.delta;
                // A null delta leaves the date view with whatever color the recycled row had
                // before.
                if (dateStr != null) {
                    // a leading '+' marks a positive value
                    if (dateStr.indexOf(43) == 0) {
                        dateView.setTextColor(this.positiveColor);
                        viewMode = 1;
                    } else {
                        dateView.setTextColor(this.negativeColor);
                    }
                }
                // Kinds 1 and 2 color the stripe too, so the '+' flag stripe never shows on those
                // rows.
                if (historyItem.kind == 1) {
                    stripe.setBackgroundColor(primaryMark);
                    titleView.setBackgroundColor(primaryMark);
                    authorView.setBackgroundColor(primaryMark);
                    dateView.setBackgroundColor(primaryMark);
                } else if (historyItem.kind == 2) {
                    stripe.setBackgroundColor(secondaryMark);
                    titleView.setBackgroundColor(secondaryMark);
                    authorView.setBackgroundColor(secondaryMark);
                    dateView.setBackgroundColor(secondaryMark);
                } else {
                    // Position 4 gets evenColor and position 5 gets oddColor.
                    if ((position % 2) == 0) {
                        stripe.setBackgroundColor(evenColor);
                        titleView.setBackgroundColor(evenColor);
                        authorView.setBackgroundColor(evenColor);
                        dateView.setBackgroundColor(evenColor);
                    } else {
                        stripe.setBackgroundColor(oddColor);
                        titleView.setBackgroundColor(oddColor);
                        authorView.setBackgroundColor(oddColor);
                        dateView.setBackgroundColor(oddColor);
                    }
                    // Applied after the row color, so only the stripe changes and the text views
                    // keep the alternating color.
                    if (viewMode != 0) {
                        stripe.setBackgroundColor(this.flagColor);
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            titleView.setText("error");
            authorView.setText("error");
            dateView.setText("error");
        }
    }

    @Override
    public final Filter getFilter() {
        // Mode 1 is passed to the SuggestionFilter, and that same instance is returned on every
        // later call.
        if (this.filter == null) {
            this.filter = new SuggestionFilter(this, 1);
        }
        return this.filter;
    }

    @Override
    public final int getCount() {
        // Returns 1 for an empty or null list so that the "No data" placeholder row can show.
        // Otherwise it returns the flushed count, not items.size().
        if (this.items == null || this.items.size() == 0) {
            return 1;
        } else {
            return this.count;
        }
    }

    @Override
    public final Object getItem(int position) {
        // Returns the boxed position rather than the HistoryItem at that position.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        // Refreshed on every call, but the width is applied only to rows built in this call.
        this.viewWidth = parent.getWidth();
        int errorTextColor = this.textColor;
        View result = null;
        // Builds a new row when nothing can be recycled, and also always for position 0, so row 0
        // never reuses an old view.
        if (row == null || position == 0) {
            En2ch context = this.activity;

            // create new row.
            result = new LinearLayout(context);
            ((LinearLayout) result).setBaselineAligned(false);
            View stripe = new View(context);
            ((LinearLayout) result).addView(stripe, new LinearLayout.LayoutParams(this.stripeWidth, LinearLayout.LayoutParams.FILL_PARENT));
            TextView titleView = new TextView(context);
            titleView.setTextSize(this.titleTextSize);
            titleView.setPadding(0, this.rowPadding, 0, this.rowPadding);
            titleView.setTextColor(errorTextColor);
            ((LinearLayout) result).addView(titleView, new ViewGroup.LayoutParams(this.viewWidth - this.metaWidth - this.stripeWidth, ViewGroup.LayoutParams.FILL_PARENT));
            LinearLayout subLayout = new LinearLayout(context);
            subLayout.setOrientation(LinearLayout.VERTICAL);
            TextView authorView = new TextView(context);
            authorView.setTextSize(this.smallTextSize);
            authorView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            authorView.setTextColor(this.nameColor);
            subLayout.addView(authorView);
            TextView dateView = new TextView(context);
            dateView.setTextSize(this.smallTextSize);
            dateView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            dateView.setTextColor(this.negativeColor);
            subLayout.addView(dateView, new ViewGroup.LayoutParams(this.metaWidth, ViewGroup.LayoutParams.FILL_PARENT));
            ((LinearLayout) result).addView(subLayout, new ViewGroup.LayoutParams(this.metaWidth, ViewGroup.LayoutParams.FILL_PARENT));
            // Row height comes from these two fixed-height views stacked in the vertical
            // sub-layout.
            authorView.setHeight(this.rowHeight);
            dateView.setHeight(this.rowHeight);
            RowViewHolder holder = new RowViewHolder();
            holder.stripe = stripe;
            holder.titleView = titleView;
            holder.authorView = authorView;
            holder.dateView = dateView;
            // bindRow and the empty-list branch below both depend on this tag being a
            // RowViewHolder.
            result.setTag(holder);
        }
        // A recycled row keeps the widths and sizes it was built with, even after viewWidth or
        // metaWidth changes.
        if (result == null)
            result = row;

        bindRow(position, result);

        // Runs after bindRow, so it overwrites the "error" text that bindRow writes for the
        // out-of-range position 0.
        if (this.items == null || this.items.size() == 0) {
            RowViewHolder holder = (RowViewHolder) result.getTag();
            TextView titleView = holder.titleView;
            TextView authorView = holder.authorView;
            TextView dateView = holder.dateView;
            titleView.setText("No data");
            titleView.setTextColor(errorTextColor);
            titleView.setBackgroundColor(this.evenRowColor);
            authorView.setText("");
            dateView.setText("");
        }
        return result;
    }
}

/*
 * Feeds a list view with HistoryEntry rows for the En2ch activity. Each row is built in code as a
 * colored marker strip, a title, and a right-aligned column with a count above a delta. New
 * entries go first into pendingItems through addPending and become visible only when commitPending
 * copies the ones not yet applied into items and updates visibleCount, the value getCount reports.
 * Both lists hold the same entry objects, so selection flags set on pending entries also show in
 * displayed rows. Colors and density-scaled icons are fixed in the constructor, while bindRow
 * picks the title prefix, icon, text colors and alternating or separator backgrounds for each
 * entry.
 */
package app.boardlist;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.ThreadDatabase;
import app.suggest.SuggestionFilter;
import app.theme.ThemeColors;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.boardlist.En2ch;

public final class ThreadListAdapter extends BaseAdapter implements Filterable {
    public final En2ch activity;
    public final int selectedColor;
    public int metaTextSize;
    public int titleTextSize;
    public int viewWidth;
    public final Drawable markDrawable;
    public final Drawable plainDrawable;
    public final Drawable checkedDrawable;
    public final Drawable wideCheckedDrawable;
    public final Drawable wideDrawable;
    /**
     * Color fields are read once from ThemeColors slots in the constructor and are final, so other
     * theme colors need a new adapter.
     */
    public final int normalColor;
    public final int highlightColor;
    public final int evenColor;
    public final int oddColor;
    public final int titleColor;
    public final int dateColor;
    public final int positiveColor;
    public final int separatorColor;
    public int rowHeight;
    public int verticalPadding;
    public int markerWidth;
    public int dateWidth;
    /**
     * Rows shown by the list, filled in this class only by commitPending, in the order the entries
     * were added.
     */
    public List items;
    public SuggestionFilter filter;
    public boolean selectionMode;
    /**
     * Staging list written by addPending; the entries at index appliedCount and beyond are not yet
     * in items.
     */
    public CopyOnWriteArrayList pendingItems;
    /**
     * Guards the pending list, items and appliedCount during addPending and commitPending.
     */
    public final Object lock;
    /**
     * Number of pending entries already copied into items; commitPending resumes from this index.
     */
    public int appliedCount;
    /**
     * Row count that getCount reports; it changes only when pending entries are committed.
     */
    public int visibleCount;

    public ThreadListAdapter(final En2ch activity, final ThreadDatabase database, final ThemeColors colors) {
        super();
        this.titleTextSize = 13;
        this.metaTextSize = 10;
        this.markerWidth = 3;
        this.verticalPadding = 0;
        this.items = new CopyOnWriteArrayList ();
        this.pendingItems = new CopyOnWriteArrayList ();
        this.lock = new Object();
        this.appliedCount = 0;
        this.visibleCount = 0;
        this.activity = activity;
        this.markDrawable = this.activity.getResources().getDrawable(R.drawable.icon);
        // Sizes are given in dp and scaled by screen density. At density 2.0 the marker strip is 4
        // px, the mark icon 32 by 28 px, the check icons 38 px square and the wide icons 72 by 38
        // px. This overwrites the marker width of 3 set above.
        final float density = this.activity.getResources().getDisplayMetrics().density;
        this.markerWidth = (int)(2.0f * density);
        this.markDrawable.setBounds(0, 0, (int)(16.0f * density), (int)(14.0f * density));
        this.plainDrawable = this.activity.getResources().getDrawable(R.drawable.check);
        final int iconSize = (int)(19.0f * density);
        this.plainDrawable.setBounds(0, 0, iconSize, iconSize);
        this.checkedDrawable = this.activity.getResources().getDrawable(R.drawable.checked);
        this.checkedDrawable.setBounds(0, 0, iconSize, iconSize);
        this.wideCheckedDrawable = this.activity.getResources().getDrawable(R.drawable.checked_wide);
        final int wideWidth = (int)(36.0f * density);
        this.wideCheckedDrawable.setBounds(0, 0, wideWidth, iconSize);
        this.wideDrawable = this.activity.getResources().getDrawable(R.drawable.checked_wide_2);
        this.wideDrawable.setBounds(0, 0, wideWidth, iconSize);
        this.normalColor = colors.getColor(1);
        this.highlightColor = colors.getColor(2);
        this.evenColor = colors.getColor(4);
        this.oddColor = colors.getColor(5);
        this.titleColor = colors.getColor(8);
        this.dateColor = colors.getColor(9);
        colors.getColor(10);
        this.positiveColor = colors.getColor(11);
        this.separatorColor = colors.getColor(6);
        this.selectedColor = colors.getColor(14);
    }

    /**
     * Appends under the shared lock so it never interleaves with a commit; the entry stays off
     * screen until commitPending runs.
     */
    public final void addPending(HistoryEntry entry) {
        synchronized (lock) {
            this.pendingItems.add(entry);
        }
    }

    /**
     * Copies only the entries past appliedCount. With appliedCount 3 and five pending entries,
     * indices 3 and 4 are appended, appliedCount becomes 5 and visibleCount becomes the new size
     * of items; a call with nothing new only notifies the list again.
     */
    public final synchronized void commitPending() {
        synchronized (lock) {
            int pending_size = this.pendingItems.size();
            int index = this.appliedCount;
            while (index < pending_size) {
                final HistoryEntry entry = (HistoryEntry)this.pendingItems.get(index);
                this.items.add(entry);
                ++index;
            }
            this.appliedCount = pending_size;
            this.visibleCount = this.items.size();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Counts entries that are selected and not of type "B", so separator-colored rows are never
     * counted even when flagged.
     */
    public final int countUnread() {
        int size = this.items.size();
        int count = 0;
        for (int index = 0; index < size; index++) {
            final HistoryEntry entry = (HistoryEntry)this.items.get(index);
            if (!entry.type.equals("B") && entry.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Stores the mode that bindRow reads and clears selected on both lists; this method does not
     * notify the list, so rows already drawn keep their icons until the next redraw.
     */
    public final void clearSelection(final boolean selectionMode) {
        this.selectionMode = selectionMode;
        for (int size = this.items.size(), index = 0; size > index; ++index) {
            ((HistoryEntry)this.items.get(index)).selected = false;
        }
        for (int size = this.pendingItems.size(), index = 0; size > index; ++index) {
            ((HistoryEntry)this.pendingItems.get(index)).selected = false;
        }
    }

    /**
     * Searches only pendingItems and stops at the first thread-number match. Entries with a null id never
     * match. Committed rows share these objects, so the change also shows in items.
     */
    public final void setSelected(final HistoryEntry target, final boolean selected) {
        int size = 0;
        // With no pending list, size stays 0 and nothing changes.
        if (this.pendingItems != null) {
            size = this.pendingItems.size();
        }
        int index = 0;
        while (index < size) {
            final HistoryEntry candidate = (HistoryEntry)this.pendingItems.get(index);
            if (candidate.id != null && target.id != null && candidate.id.equals(target.id)) {
                candidate.selected = selected;
                break;
            }
            ++index;
        }
    }

    @Override
    public final int getCount() {
        // Reports 1 while items is empty, so the list shows one placeholder row that getView fills
        // with "No data"; otherwise it reports visibleCount rather than items.size().
        int count = 1;
        if (this.items != null && this.items.size() != 0) {
            count = this.visibleCount;
        }
        return count;
    }

    @Override
    public final Object getItem(final int position) {
        // Returns the position itself, not an entry, so callers look entries up in items.
        return position;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup viewGroup) {
        // The parent's current width sets the title width below and is read again on every call.
        this.viewWidth = viewGroup.getWidth();
        final int textColor = this.normalColor;
        View view2;
        // Position 0 is always built from scratch, even when a recycled view is offered; every
        // other position reuses the given view and only rebinds it.
        if (view == null || position == 0) {
            final En2ch context = this.activity;
            final LinearLayout layout = new LinearLayout(context);
            layout.setBaselineAligned(false);
            final View marker = new View(context);
            final int width = -1;
            layout.addView(marker, new LinearLayout.LayoutParams(markerWidth, width));
            final TextView titleTextView = new TextView(context);
            titleTextView.setTextSize((float)this.titleTextSize);
            titleTextView.setPadding(0, this.verticalPadding, 0, this.verticalPadding);
            titleTextView.setTextColor(textColor);
            // The title gets the width the marker and meta column leave: a parent width of 720
            // with dateWidth 150 and markerWidth 4 gives 566 px. A height of -1 is MATCH_PARENT.
            layout.addView((View)titleTextView, new ViewGroup.LayoutParams(this.viewWidth - this.dateWidth - markerWidth, width));
            final LinearLayout meta_layout = new LinearLayout(context);
            // Orientation 1 is vertical, which stacks the count above the delta.
            meta_layout.setOrientation(1);
            final TextView name_text = new TextView(context);
            name_text.setTextSize((float)this.metaTextSize);
            // Gravity 21 is Gravity.RIGHT | Gravity.CENTER_VERTICAL, which right-aligns both meta
            // texts.
            name_text.setGravity(21);
            name_text.setTextColor(titleColor);
            meta_layout.addView(name_text);
            final TextView date_text = new TextView(context);
            date_text.setTextSize((float)this.metaTextSize);
            date_text.setGravity(21);
            date_text.setTextColor(this.dateColor);
            meta_layout.addView(date_text, new ViewGroup.LayoutParams(this.dateWidth, width));
            layout.addView((View)meta_layout, new ViewGroup.LayoutParams(this.dateWidth, width));
            name_text.setHeight(this.rowHeight);
            date_text.setHeight(this.rowHeight);
            final RowViewHolder2 holder = new RowViewHolder2();
            // The marker strip is stored as container, and bindRow colors it.
            holder.container = marker;
            holder.titleView = titleTextView;
            holder.nameView = name_text;
            holder.dateView = date_text;
            view2 = (View)layout;
            view2.setTag(holder);
            this.bindRow(position, view2);
        }
        else {
            this.bindRow(position, view);
            view2 = view;
        }
        // With no entries, bindRow's lookup at position 0 throws IndexOutOfBoundsException and
        // writes "error"; this block then overwrites the placeholder with "No data" and clears the
        // meta texts.
        if (this.items == null || this.items.size() == 0) {
            final RowViewHolder2 holder2 = (RowViewHolder2)view2.getTag();
            final TextView titleView = holder2.titleView;
            final TextView name_text = holder2.nameView;
            final TextView date_text = holder2.dateView;
            titleView.setText((CharSequence)"No data");
            titleView.setTextColor(textColor);
            titleView.setBackgroundColor(this.evenColor);
            name_text.setText((CharSequence)"");
            date_text.setText((CharSequence)"");
        }
        return view2;
    }

    public final void bindRow(final int position, final View view) {
        final int oddBackground = this.oddColor;
        final int evenBackground = this.evenColor;
        final int separatorBackground = this.separatorColor;
        final RowViewHolder2 holder = (RowViewHolder2)view.getTag();
        final View meta_layout = holder.container;
        final TextView titleView = holder.titleView;
        final TextView nameView = holder.nameView;
        final TextView dateView = holder.dateView;
        try {
            // The position indexes items directly; a position past the end reaches the catch
            // below, which writes "error" into all three texts.
            final HistoryEntry historyEntry = (HistoryEntry)this.items.get(position);
            if (historyEntry.title == null) {
                throw null;
            }
            // Entries from either 5ch domain get a prefix on their title.
            if (historyEntry.type.contains("5ch.net") || historyEntry.type.contains("5ch.io")) {
                titleView.setText((CharSequence)("[5ch] " + historyEntry.title));
            }
            else {
                titleView.setText((CharSequence)historyEntry.title);
            }
            nameView.setText((CharSequence)historyEntry.count);
            dateView.setText((CharSequence)historyEntry.delta);
            if (historyEntry.highlighted) {
                titleView.setTextColor(highlightColor);
            }
            else {
                titleView.setTextColor(normalColor);
            }
            // In selection mode, one of four check icons is chosen by marked and selected. Outside
            // it, only marked entries get the mark icon and all others get none, which also clears
            // an icon left on a recycled view.
            if (this.selectionMode) {
                if (historyEntry.marked) {
                    if (historyEntry.selected) {
                        titleView.setCompoundDrawables(wideDrawable, null, null, null);
                    }
                    else {
                        titleView.setCompoundDrawables(wideCheckedDrawable, null, null, null);
                    }
                }
                else if (historyEntry.selected) {
                    titleView.setCompoundDrawables(checkedDrawable, null, null, null);
                }
                else {
                    titleView.setCompoundDrawables(plainDrawable, null, null, null);
                }
            }
            else if (historyEntry.marked) {
                titleView.setCompoundDrawables(markDrawable, null, null, null);
            }
            else {
                titleView.setCompoundDrawables(null, null, null, null);
            }
            boolean mark_addition = false;
            final String dateText = historyEntry.delta;
            if (dateText != null) {
                // a leading '+' gets the positive color
                if (dateText.indexOf(43) == 0) {
                    dateView.setTextColor(positiveColor);
                    mark_addition = true;
                }
                else {
                    dateView.setTextColor(dateColor);
                }
            }
            // Type "B" rows give the separator color to all four views and a zero-height delta
            // view, then return before the alternating colors and the '+' marker color apply.
            if (historyEntry.type.equals("B")) {
                meta_layout.setBackgroundColor(separatorBackground);
                titleView.setBackgroundColor(separatorBackground);
                nameView.setBackgroundColor(separatorBackground);
                dateView.setBackgroundColor(separatorBackground);
                dateView.setHeight(0);
                return;
            }
            // Even positions take evenColor and odd ones oddColor, so row 4 is even and row 5 is
            // odd.
            if (position % 2 == 0) {
                meta_layout.setBackgroundColor(evenBackground);
                titleView.setBackgroundColor(evenBackground);
                nameView.setBackgroundColor(evenBackground);
                dateView.setBackgroundColor(evenBackground);
            }
            else {
                meta_layout.setBackgroundColor(oddBackground);
                titleView.setBackgroundColor(oddBackground);
                nameView.setBackgroundColor(oddBackground);
                dateView.setBackgroundColor(oddBackground);
            }
            // The height is set back here because a recycled view may come from a separator row
            // whose delta view was given height 0.
            dateView.setHeight(rowHeight);
            // A delta starting with '+' turns the marker strip selectedColor, overriding the row
            // color set just above.
            if (mark_addition) {
                meta_layout.setBackgroundColor(selectedColor);
            }
        }
        catch (IndexOutOfBoundsException ex) {
            titleView.setText((CharSequence)"error");
            nameView.setText((CharSequence)"error");
            dateView.setText((CharSequence)"error");
        }
    }

    @Override
    public final Filter getFilter() {
        if (this.filter == null) {
            // Created on the first request and reused for every later call.
            this.filter = new SuggestionFilter(this, 2);
        }
        return this.filter;
    }
}

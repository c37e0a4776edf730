/*
 * Turns raw thread-list lines collected in allItems into rows of a list view, parsing each line
 * into id, title, reply count, daily post rate and downloaded count, and colouring rows by
 * alternation, unread replies, newness and NG-word marks. refresh() moves newly appended items
 * from allItems into items and applies the current sortMode. resort() reorders items and manages a
 * background ThreadListLoaderThread. The downloaded counts are read once from the database and
 * matched against item ids as items are parsed.
 */
package app.threadlist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.ThreadDatabase;
import app.download.BbsUtils;
import app.menu.IndexedText;
import app.theme.ThemeColors;
import app.util.SortComparator;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

public final class ThreadListAdapter extends BaseAdapter implements  Filterable
{
    public final ThreadListActivity activity;
    public final ThreadDatabase dbHelper;
    public final int defaultTextColor;
    public final int newTextColor;
    public final int evenRowColor;
    public final int oddRowColor;
    public final int topTextColor;
    public final int bottomTextColor;
    public final int secondaryTextColor;
    public final int alertTextColor;
    public final int highlightBgColor;
    public final int highlightTextColor;
    public final int alertBgColor;

    public int titleTextSize = 13;
    public int bodyTextSize = 10;
    public int verticalPadding = 0;
    public int spacing = 0;
    /**
     * Fixed widths of the two right-hand info columns; in getView the title column gets whatever
     * width of the parent is left after these, the divider and twice the spacing.
     */
    public int col1Width;
    public int col2Width;

    /**
     * Items actually displayed, in display order; allItems receives every parsed-or-not line as it
     * arrives, and items only grows from it during refresh().
     */
    public List items = new CopyOnWriteArrayList();
    public CopyOnWriteArrayList allItems = new CopyOnWriteArrayList();
    /**
     * Number of allItems entries already copied into items, so the next refresh() starts after
     * them.
     */
    public volatile int appliedCount = 0;
    /**
     * Row count reported to the list view by getCount(); it is only updated in refresh(), not by
     * adding to items.
     */
    public volatile int visibleCount = 0;
    public ThreadListLoaderThread sortThread;
    
    public ThreadListProgressListener helper;
    public ThreadListFilter filter;
    public long lastVisitTime;
    public final Drawable icon;
    public int viewWidth;
    public String filterText;
    /**
     * Lowercased terms from filterText, split on commas with surrounding whitespace removed.
     */
    public String[] filterTerms;
    /**
     * Pairs of thread number and downloaded post count from the database, or null when the query
     * found no rows; entries are removed as they are matched.
     */
    public CopyOnWriteArrayList downloadedPosts;

    /**
     * 0 = sort by number
     * 1 = sort by rate
     * 2 = sort by heat
     * 3 = sort by title
     * 4 = no sorting
     */
    public int sortMode;
    public int dividerWidth;
    /**
     * Checked by sortByHeat(); when false, a ThreadListLoaderThread is run to completion before
     * the heat sort.
     */
    public volatile boolean sorted;
    
    public ThreadListAdapter(ThreadListActivity activity, ThreadDatabase dbHelper
            , String interpretedUrl, ThemeColors theme, String filterText)
    {
        this.activity = activity;
        
        this.dbHelper = dbHelper;

        dividerWidth = 3;

        // For example, "Foo , bar" becomes "foo , bar" and then the terms "foo" and "bar";
        // lowercasing here lets parseItem compare against a lowercased title.
        if (filterText != null) {
            this.filterText = filterText.toLowerCase();
            filterTerms = this.filterText.split("\\s*,\\s*");
        } else {
            this.filterText = null;
            filterTerms = null;
        }
        // no sorting
        sortMode = 4;
        // Loads downloaded counts before any item is parsed, so parseItem can attach them.
        loadDownloads(interpretedUrl);
        defaultTextColor = theme.getColor(1);
        newTextColor = theme.getColor(3);

        evenRowColor = theme.getColor(4);
        oddRowColor = theme.getColor(5);

        topTextColor = theme.getColor(8);
        bottomTextColor = theme.getColor(9);

        secondaryTextColor = theme.getColor(10);
        alertTextColor = theme.getColor(11);

        highlightBgColor = theme.getColor(12);
        highlightTextColor = theme.getColor(13);

        alertBgColor = theme.getColor(14);
        
        // marker icon shown in front of marked titles
        icon = activity.getResources().getDrawable(2131165339);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Replaces the earlier value of 3 with 2 dp in pixels, e.g. 3 px at a density of 1.5.
        dividerWidth = (int)(2 * metrics.density);

        // Icon bounds are 16 by 14 dp; at density 1.5 that is 24 by 21 px.
        int iconWidth = (int)(16 * metrics.density);
        int iconHeight = (int)(14 * metrics.density);
        icon.setBounds(0, 0, iconWidth, iconHeight);
        
    }
    
    /**
     * Asks the running sort thread to stop and blocks until it ends; an interrupt while waiting is
     * swallowed and the method just returns.
     */
    public final void stopSorting() {
        if (sortThread != null) {
            sortThread.stopRequested = true;
            try {
                // Raises the thread's priority so the caller's wait for it is shorter.
                sortThread.setPriority(Thread.MAX_PRIORITY - 1);
                sortThread.join();
            } catch (InterruptedException e) {
            }
        }
    }
    
    /**
     * Synchronized so getCount() never sees visibleCount in the middle of an update.
     */
    public final synchronized void refresh() {
        int previousCount = appliedCount;
        int currentCount = allItems.size();
        // Only the tail of allItems is parsed; with appliedCount 200 and 350 items in allItems,
        // entries 200 to 349 are parsed and appended.
        for (int i=previousCount;i<currentCount;i++) {
            ThreadItem threadItem = (ThreadItem) allItems.get(i);
            parseItem(threadItem);
            items.add(threadItem);
        }
        switch (sortMode) {
        case 2: // heat
            sortByHeat();
            break;
        case 3: // title
            sortByTitle();
            break;
        case 0: // number
            sortByNumber();
            break;
        case 1: // rate
            sortByRate();
            break;
        case 4: // no sorting
            break;
        }

        // Both counts advance together, so the list view only learns of new rows after they are
        // parsed and sorted.
        appliedCount = currentCount;
        visibleCount = currentCount;
        notifyDataSetChanged();
    }


    /**
     * Expects a line such as "1234567890.dat<>Hello (42)": id before the first dot, title after
     * the following "<>" up to the last "(", reply count inside the last parentheses. Missing dot
     * leaves the item untouched; missing "<>" or parentheses keeps id and rate but leaves title
     * and reply text unset.
     */
    public final void parseItem(ThreadItem threadItem) {
        CharSequence title;
        String rawText = threadItem.rawLine;
        if (rawText == null) {
            return;
        }
        
        int indexOfDot = rawText.indexOf(".");
        int indexOfCloseParenthesis = rawText.lastIndexOf(")");
        // Searching backwards from the last ")" picks the opening bracket of the trailing count
        // even if the title itself contains parentheses.
        int indexOfOpenParenthesis = rawText.lastIndexOf("(", indexOfCloseParenthesis);
        int indexOfTaboo = rawText.indexOf("<>", indexOfDot);

        // check for validity
        if (indexOfDot < 0) {
            return;
        }
        threadItem.idText = rawText.substring(0, indexOfDot);
        try {
            // A non-numeric id yields idNumber 0, which makes the item never count as new in
            // bindRow.
            threadItem.idNumber = Long.parseLong(threadItem.idText);
        } catch (NumberFormatException e) {
            threadItem.idNumber = 0;
        }

        int replyCount = 0;
        // check for validity
        if (indexOfTaboo < 0 || indexOfCloseParenthesis < 0 || indexOfOpenParenthesis < 0) {
            // not a valid line
        } else {
            // For the example line this is "Hello " including the space before "(".
            String str = rawText.substring(indexOfTaboo + 2, indexOfOpenParenthesis);
            title = BbsUtils.htmlToSpanned(str, null, null);

            // set the title
            threadItem.title = title;
            // set the reply count
            threadItem.replyText = rawText.substring(indexOfOpenParenthesis + 1
                    , indexOfCloseParenthesis);

            try {
                replyCount = Integer.parseInt(threadItem.replyText);
            } catch (NumberFormatException e1) {
            }
        }

        long age = 0;
        try {
            // The id is treated as a creation time in seconds, so age is the thread's lifetime in
            // seconds; an unparsable id leaves age 0 and no rate is set.
            age = System.currentTimeMillis() / 1000 - Long.parseLong(threadItem.idText);
        } catch (NumberFormatException e) {
        }
        if (age > 0) {
            // Rate is replies per day in tenths: 42 replies over 43200 s gives 42*864000/43200 =
            // 840.
            int rate = (int) ((long) replyCount * 10 * 24 * 60 * 60 / age);
            String rateText = Integer.toString(rate / 10);
            // Rates under 100 per day keep one decimal: 840 gives "84" then "84.0", 35 gives "3"
            // then "3.5"; three or more digits stay whole, 1234 showing as "123".
            if (rateText.length() == 2) {
                rateText = Float.toString(rate / 10f).substring(0, 4);
            } else if (rateText.length() == 1) {
                rateText = Float.toString(rate / 10f).substring(0, 3);
            }
            
            threadItem.rateText = rateText;
            threadItem.rateValue = rate;
        }
        
        // set the downloaded count
        if (downloadedPosts != null) {
            int i = 0;
            for (i=0; i<downloadedPosts.size(); i++) {
                // Matched by the id text, so "1234567890" must equal the stored thread number
                // string exactly.
                if (threadItem.idText.equals(((IndexedText) downloadedPosts.get(i)).text)) {
                    // found
                    threadItem.downloadedText = Integer.toString(((IndexedText) downloadedPosts.get(i)).index);
                    // Removing the match shortens later searches and lets each database row be
                    // used by only one item.
                    downloadedPosts.remove(i);
                    break;
                }
            }
        }

        // highlight the filter terms in the title
        if (filterTerms != null && filterTerms.length > 0) {
            for (int i = 0, length = filterTerms.length; i < length; i++) {
                String filterTerm = filterTerms[i];
                if (filterTerm.length() == 0) {
                    // if the filter term is empty, everything will be matched and
                    // we should do *nothing* in that case
                    continue;
                }
                int termLength = filterTerm.length();
                if (threadItem.title == null) {
                    continue;
                }
                // Title is lowercased for the search while spans are placed on the original text
                // at the same offsets.
                int startIndex = threadItem.title.toString().toLowerCase().indexOf(filterTerm);
                if (startIndex >= 0) {
                    SpannableString spannableString = new SpannableString(threadItem.title);
                    do {
                        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(
                                highlightBgColor);
                        spannableString.setSpan(backgroundColorSpan, startIndex, startIndex
                                + termLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(
                                highlightTextColor), startIndex, startIndex + termLength,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The next search starts after the current match, so matches never
                        // overlap: "aa" in "aaaa" is highlighted at 0 and 2.
                        startIndex = threadItem.title.toString().toLowerCase()
                                .indexOf(filterTerm, startIndex + termLength);
                    } while (startIndex >= 0);
                    threadItem.title = spannableString;
                }
            }
        }
    }

    /**
     * re sort all displayed items
     */
    public final void resort() {
        // Every mode except heat stops the background sort thread before reordering and starts a
        // new one afterwards; heat mode manages its thread inside sortByHeat().
        switch (sortMode) {
        case 4: // no sorting
            stopSorting();
            ArrayList temp = new ArrayList();
            temp.addAll(items);
            Collections.sort(temp, new SortComparator(6));
            items.clear();
            items.addAll(temp);
            startSortThread();
            break;
        case 0: // number
            stopSorting();
            sortByNumber();
            startSortThread();
            break;
        case 1: // rate
            stopSorting();
            sortByRate();
            startSortThread();
            break;
        case 2: // heat
            sortByHeat();
            break;
        case 3: // title
            stopSorting();
            sortByTitle();
            startSortThread();
            break;
        }
        notifyDataSetChanged();
    }

    /**
     * When not yet sorted, a ThreadListLoaderThread is started at low priority and joined, so this
     * call blocks until it finishes before items are ordered.
     */
    public final void sortByHeat() {
        if (!sorted) {
            stopSorting();
            sortThread = new ThreadListLoaderThread(this);
            sortThread.setPriority(2);
            sortThread.start();
            try {
                // wait for the sort thread to end before we continue
                sortThread.join();
            } catch (InterruptedException e) {
                // ignore
            }
        }
        ArrayList temp = new ArrayList();
        temp.addAll(items);
        Collections.sort(temp, new SortComparator(4));
        items.clear();
        items.addAll(temp);
    }
    
    /**
     * sort all items by number
     */
    public final void sortByNumber() {
        // The sort runs on an ArrayList copy, then items is cleared and refilled with the sorted
        // order.
        ArrayList temp = new ArrayList();
        temp.addAll(items);
        Collections.sort(temp, new SortComparator(2));
        items.clear();
        items.addAll(temp);
        
    }
    public final void sortByRate() {
        ArrayList temp = new ArrayList();
        temp.addAll(items);
        Collections.sort(temp, new SortComparator(5));
        items.clear();
        items.addAll(temp);
    }

    public final void sortByTitle() {
        ArrayList temp = new ArrayList();
        temp.addAll(items);
        Collections.sort(temp, new SortComparator(
                3));
        items.clear();
        items.addAll(temp);
    }

    /**
     * Replaces the sortThread reference without stopping the previous one, so callers run
     * stopSorting() first.
     */
    public final void startSortThread() {
        sortThread = new ThreadListLoaderThread(this);
        // run the sort thread in the background at the lowest priority
        sortThread.setPriority(Thread.MIN_PRIORITY);
        sortThread.start();
    }
    
    /**
     * get the number of rows currently shown
     */
    @Override
    public final synchronized int getCount() {
        // Uses visibleCount rather than items.size(), so rows added to items between refreshes
        // stay hidden.
        return visibleCount;
    }
    
    @Override
    public final Filter getFilter() {
        // Created once and reused for every later call.
        if (filter == null) {
            filter = new ThreadListFilter(this);
        }
        return filter;
    }
    
    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the ThreadItem.
        return position;
    }
    @Override
    public final long getItemId(int position) {
        return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        
        // Recorded on each call because the title column width is derived from it.
        viewWidth = parent.getWidth();
        
        // Row 0 is always built anew instead of reusing convertView.
        if (convertView == null || position == 0) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setBaselineAligned(false);
            // add marker view
            View markerView = new View(activity);
            linearLayout.addView(markerView, new LinearLayout.LayoutParams(dividerWidth,
                    LayoutParams.FILL_PARENT));
            // add title view
            TextView titleTextView = new TextView(activity);
            titleTextView.setTextSize(titleTextSize);
            titleTextView.setPadding(0, verticalPadding, 0, verticalPadding);
            // With a parent 480 px wide, columns of 60 and 50, divider 3 and spacing 0, the title
            // gets 480-60-50-3 = 367 px.
            ViewGroup.LayoutParams contentParam = new ViewGroup.LayoutParams(viewWidth
                    - col1Width  - col2Width
                    - dividerWidth - spacing * 2, LayoutParams.FILL_PARENT);
            linearLayout.addView(titleTextView, contentParam);
            
            LinearLayout info1 = new LinearLayout(activity);
            info1.setOrientation(LinearLayout.VERTICAL);
            
            TextView readTextView = new TextView(activity);
            readTextView.setTextSize(bodyTextSize);
            readTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            readTextView.setTextColor(topTextColor);
            info1.addView(readTextView);
            
            TextView numberTextView = new TextView(activity);
            numberTextView.setTextSize(bodyTextSize);
            numberTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            numberTextView.setTextColor(bottomTextColor);
            info1.addView(numberTextView, new ViewGroup.LayoutParams(col1Width, LayoutParams.FILL_PARENT));
            linearLayout.addView(info1, new ViewGroup.LayoutParams(col1Width, LayoutParams.FILL_PARENT));
            
            LinearLayout info2 = new LinearLayout(activity);
            info2.setOrientation(LinearLayout.VERTICAL);
            
            TextView nameTextView = new TextView(activity);
            nameTextView.setTextSize(bodyTextSize);
            nameTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            nameTextView.setTextColor(defaultTextColor);
            info2.addView(nameTextView);
            
            TextView rateTextView = new TextView(activity);
            rateTextView.setTextSize(bodyTextSize);
            rateTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            rateTextView.setTextColor(secondaryTextColor);
            info2.addView(rateTextView, new ViewGroup.LayoutParams(col2Width, LayoutParams.FILL_PARENT));
            linearLayout.addView(info2, new ViewGroup.LayoutParams(col2Width, LayoutParams.FILL_PARENT));

            // Holder fields are reused across roles: root holds the marker, dateView the
            // downloaded count, countView the reply count, bodyView the rate.
            ThreadListViewHolder holder = new ThreadListViewHolder();
            holder.root = markerView;
            holder.titleView = titleTextView;
            holder.dateView = readTextView;
            holder.countView = numberTextView;
            holder.nameView = nameTextView;
            holder.bodyView = rateTextView;
            
            linearLayout.setTag(holder);
            bindRow(position, linearLayout);
            return linearLayout;
        } else {
            bindRow(position, convertView);
            return convertView;
        }
    }
    
    public final void bindRow(int position, View row) {
        // Rows must have been built by getView, since the holder tag is read without a check.
        ThreadListViewHolder viewHolder = (ThreadListViewHolder) row.getTag();
        
        // load views
        View markerView = (View) viewHolder.root;
        TextView titleTextView = viewHolder.titleView;
        TextView readTextView = viewHolder.dateView;
        TextView numberTextView = viewHolder.countView;
        TextView nameTextView = viewHolder.nameView;
        TextView rateTextView = viewHolder.bodyView;

        // set background color
        if (position % 2 == 0) {
            markerView.setBackgroundColor(evenRowColor);
            titleTextView.setBackgroundColor(evenRowColor);
            readTextView.setBackgroundColor(evenRowColor);
            numberTextView.setBackgroundColor(evenRowColor);
            nameTextView.setBackgroundColor(evenRowColor);
            rateTextView.setBackgroundColor(evenRowColor);
        } else {
            markerView.setBackgroundColor(oddRowColor);
            titleTextView.setBackgroundColor(oddRowColor);
            readTextView.setBackgroundColor(oddRowColor);
            numberTextView.setBackgroundColor(oddRowColor);
            nameTextView.setBackgroundColor(oddRowColor);
            rateTextView.setBackgroundColor(oddRowColor);
        }

        ThreadItem threadItem;
        try {
            // A position past the end of items lands in the IndexOutOfBoundsException handler
            // instead.
            threadItem = (ThreadItem) items.get(position);
            if (threadItem == null) {
                titleTextView.setText("error");
                readTextView.setText("error");
                numberTextView.setText("error");
                nameTextView.setText("error");
                rateTextView.setText("error");
                titleTextView.setTextColor(defaultTextColor);
                return;
            }
            // Items that refresh() has not reached yet are parsed on first display.
            if (threadItem.title == null) {
                parseItem(threadItem);
            }
            titleTextView.setText(threadItem.title);
            
            readTextView.setText(threadItem.downloadedText);
            numberTextView.setText(threadItem.replyText);
            nameTextView.setText(threadItem.nameText);
            rateTextView.setText(threadItem.rateText);

            // A thread shows as having unread replies when its downloaded count is below its reply
            // count, e.g. "30" of "42" gives the alert text colour and marker background;
            // unparsable values become 0, so no alert.
            if (threadItem.downloadedText != null) {
                int downloaded=0;
                try {
                    downloaded = Integer.parseInt(threadItem.downloadedText);
                } catch (NumberFormatException e) {
                    // ignore
                }
                int count=0;
                try {
                    count = Integer.parseInt(threadItem.replyText);
                } catch (NumberFormatException e) {
                    // ignore
                }
                if (downloaded < count) {
                    numberTextView.setTextColor(alertTextColor);
                    markerView.setBackgroundColor(alertBgColor);
                } else {
                    numberTextView.setTextColor(bottomTextColor);
                }
            } else {
                numberTextView.setTextColor(bottomTextColor);
            }

            // With no last visit recorded, every title uses the default colour; otherwise ids
            // later than lastVisitTime count as new.
            if (lastVisitTime != 0) {
                if (threadItem.idNumber > lastVisitTime) {
                    titleTextView.setTextColor(newTextColor);
                } else {
                    titleTextView.setTextColor(defaultTextColor);
                }
            } else {
                titleTextView.setTextColor(defaultTextColor);
            }
            
            // Marked items are those whose raw line contained an NG word while loading.
            if (threadItem.marked) {
                titleTextView.setCompoundDrawables(icon, null, null, null);
            } else {
                titleTextView.setCompoundDrawables(null, null, null, null);
            }
        } catch (IndexOutOfBoundsException e) {
            titleTextView.setText("error");
            readTextView.setText("error");
            numberTextView.setText("error");
            nameTextView.setText("error");
            rateTextView.setText("error");
        }
    }

    /**
     * Reads every stored thread number and downloaded count for this board url under
     * BbsUtils.cacheLock, so the read does not overlap other users of that lock.
     */
    public final void loadDownloads(String interpretedUrl) {
        if (dbHelper == null) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT number,downloaded FROM thread WHERE url=?");

        CopyOnWriteArrayList results = null;
        synchronized (BbsUtils.cacheLock) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(interpretedUrl) });
            int count = cursor.getCount();
            // With no rows, downloadedPosts ends as null and parseItem skips matching altogether.
            if (count > 0) {
                cursor.moveToFirst();
                results = new CopyOnWriteArrayList();
                for (int i = 0; i < count; i++) {
                    IndexedText temp = new IndexedText();
                    temp.text = cursor.getString(0);
                    temp.index = cursor.getInt(1);
                    results.add(temp);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        downloadedPosts = results;
        return;
    }
}

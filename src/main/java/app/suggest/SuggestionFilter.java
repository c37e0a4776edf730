/*
 * Filters one of three list adapters by a typed query, chosen by kind: 1 casts adapter to
 * BoardListAdapter2, 2 to ThreadListAdapter, and any other value to ResListAdapter.
 * performFiltering, which android.widget.Filter runs on a worker thread, lowercases the query,
 * picks matching items case-insensitively and returns new lists of cloned items whose text carries
 * highlight spans over the matches. publishResults, run on the UI thread, installs that list as
 * the adapter's visible items and notifies the adapter. A null or empty query restores the
 * unfiltered source list instead. For ResListAdapter, progress is reported by posting
 * LoadingStateRunnable objects to the navigator's activity.
 */
package app.suggest;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.BaseAdapter;
import android.widget.Filter;

import androidx.core.view.ViewCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.boardlist.BoardListAdapter2;
import app.boardlist.HistoryEntry;
import app.boardlist.HistoryItem;
import app.boardlist.ThreadListAdapter;

import app.reslist.IndexRange;
import app.reslist.LoadingStateRunnable;
import app.reslist.Post;
import app.reslist.ResListAdapter;
import app.reslist.ThreadNavigator;

public final class SuggestionFilter extends Filter {
    /**
     * Must be the adapter type that kind names; every call casts it, so a mismatch fails with
     * ClassCastException at the first filter run.
     */
    public BaseAdapter adapter;
    /**
     * Fixed at construction; 1 and 2 select the board and thread lists, and every other value
     * selects the response list.
     */
    public final int kind;

    /**
     * No branch here assigns the adapter's visible list; each returns a fresh result, and only
     * publishResults installs it.
     */
    @Override
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        Filter.FilterResults filterResults;
        String str;
        switch (this.kind) {
            case 1:
                BoardListAdapter2 boardListAdapter2 = (BoardListAdapter2) this.adapter;
                filterResults = new Filter.FilterResults();
                // Null input and empty input behave alike: both leave str null or empty and take
                // the unfiltered path.
                if (charSequence == null) {
                    str = null;
                } else {
                    str = charSequence.toString().toLowerCase();
                }
                // An empty query publishes a copy of pendingItems, so later flushes do not add to
                // pendingItems itself.
                if (str == null || str.length() <= 0) {
                    CopyOnWriteArrayList pendingItems = boardListAdapter2.pendingItems;
                    filterResults.values = new CopyOnWriteArrayList(pendingItems);
                    filterResults.count = pendingItems.size();
                } else {
                    // Matches go into a new list, so pendingItems is never changed by a search.
                    CopyOnWriteArrayList copyOnWriteArrayList3 = new CopyOnWriteArrayList();
                    CopyOnWriteArrayList boardItems = boardListAdapter2.pendingItems;
                    int size = boardItems.size();
                    int length = str.length();
                    // size is read once, so items added to pendingItems during the loop are not
                    // examined.
                    for (int i4 = 0; i4 < size; i4++) {
                        HistoryItem historyItem = (HistoryItem) boardItems.get(i4);
                        CharSequence charSequence4 = historyItem.title;
                        String obj2 = charSequence4.toString();
                        // Both title and query are lowercased, so the title "Abc" matches the
                        // typed query "aB"; indexOf gives the first offset, which receives the
                        // first highlight.
                        int indexOf = obj2.toLowerCase().indexOf(str);
                        if (indexOf >= 0) {
                            SpannableString spannableString = new SpannableString(historyItem.title);
                            // Both spans cover offsets indexOf up to indexOf + length of the
                            // title; for the title "Abc" and the query "bc", that is 1 to 3.
                            spannableString.setSpan(new BackgroundColorSpan(-12033), indexOf, indexOf + length, 33);
                            spannableString.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf, indexOf + length, 33);
                            // Only queries of three or more characters highlight later matches:
                            // with "abc" in "abcxabc" the search resumes at 3 and also marks 4 to
                            // 7, while a two-letter query marks just its first hit.
                            if (length >= 3) {
                                int indexOf2 = obj2.toLowerCase().indexOf(str, indexOf + length);
                                while (indexOf2 >= 0) {
                                    spannableString.setSpan(new BackgroundColorSpan(-12033), indexOf2, indexOf2 + length, 33);
                                    spannableString.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf2, indexOf2 + length, 33);
                                    indexOf2 = obj2.toLowerCase().indexOf(str, indexOf2 + length);
                                }
                            }
                            // The spanned title is assigned to the object returned by clone, not
                            // to the pendingItems entry itself.
                            HistoryItem historyItem2 = (HistoryItem) historyItem.clone();
                            historyItem2.title = spannableString;
                            copyOnWriteArrayList3.add(historyItem2);
                        }
                    }
                    // Trailing entry that shows the number of matches.
                    HistoryItem historyItem3 = new HistoryItem();
                    // The trailer title wraps the count in five line breaks on each side; three
                    // matches give "3 items found." between them.
                    StringBuilder sb = new StringBuilder("\n\n\n\n\n");
                    sb.append(copyOnWriteArrayList3.size());
                    sb.append(" items found.\n\n\n\n\n");
                    historyItem3.title = sb.toString();
                    historyItem3.count = "";
                    historyItem3.delta = "";
                    copyOnWriteArrayList3.add(historyItem3);
                    // count includes the trailer, so a search with no matches still reports 1, and
                    // publishResults takes the notifyDataSetChanged path.
                    filterResults.count = copyOnWriteArrayList3.size();
                    filterResults.values = copyOnWriteArrayList3;
                }
                return filterResults;
            case 2:
                FilterResults filterResults2 = new Filter.FilterResults();
                if (charSequence == null) {
                    str = null;
                } else {
                    str = charSequence.toString().toLowerCase();
                }
                // Kind 2 builds its results while holding the adapter's lock, the same lock
                // publishResults takes, so this filter's two steps never run at the same time on
                // one adapter.
                synchronized (((ThreadListAdapter) this.adapter).lock) {
                    // Same matching, highlighting and trailer scheme as kind 1, applied to
                    // HistoryEntry titles.
                    if (str == null || str.length() <= 0) {
                        CopyOnWriteArrayList<HistoryEntry> copyOnWriteArrayList5 = ((ThreadListAdapter) this.adapter).pendingItems;
                        filterResults2.values = new CopyOnWriteArrayList(copyOnWriteArrayList5);
                        filterResults2.count = copyOnWriteArrayList5.size();
                    } else {
                        CopyOnWriteArrayList copyOnWriteArrayList6 = new CopyOnWriteArrayList();
                        CopyOnWriteArrayList<HistoryEntry> copyOnWriteArrayList7 = ((ThreadListAdapter) this.adapter).pendingItems;
                        int size2 = copyOnWriteArrayList7.size();
                        int length2 = str.length();
                        // Loop bound read once, as in kind 1.
                        for (int i5 = 0; i5 < size2; i5++) {
                            HistoryEntry historyEntry = (HistoryEntry) copyOnWriteArrayList7.get(i5);
                            CharSequence charSequence5 = historyEntry.title;
                            String obj3 = charSequence5.toString();
                            int indexOf3 = obj3.toLowerCase().indexOf(str);
                            if (indexOf3 >= 0) {
                                SpannableString spannableString2 = new SpannableString(historyEntry.title);
                                spannableString2.setSpan(new BackgroundColorSpan(-12033), indexOf3, indexOf3 + length2, 33);
                                spannableString2.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf3, indexOf3 + length2, 33);
                                if (length2 >= 3) {
                                    int indexOf4 = obj3.toLowerCase().indexOf(str, indexOf3 + length2);
                                    while (indexOf4 >= 0) {
                                        spannableString2.setSpan(new BackgroundColorSpan(-12033), indexOf4, indexOf4 + length2, 33);
                                        spannableString2.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf4, indexOf4 + length2, 33);
                                        indexOf4 = obj3.toLowerCase().indexOf(str, indexOf4 + length2);
                                    }
                                }
                                HistoryEntry historyEntry2 = (HistoryEntry) historyEntry.clone();
                                historyEntry2.title = spannableString2;
                                copyOnWriteArrayList6.add(historyEntry2);
                            }
                        }
                        // Trailing entry that shows the number of matches.
                        HistoryEntry historyEntry3 = new HistoryEntry();
                        StringBuilder sb2 = new StringBuilder("\n\n\n\n\n");
                        sb2.append(copyOnWriteArrayList6.size());
                        sb2.append(" items found.\n\n\n\n\n");
                        historyEntry3.title = sb2.toString();
                        historyEntry3.count = "";
                        historyEntry3.delta = "";
                        // Unlike the kind 1 trailer, this one also sets type to "B".
                        historyEntry3.type = "B";
                        copyOnWriteArrayList6.add(historyEntry3);
                        filterResults2.count = copyOnWriteArrayList6.size();
                        filterResults2.values = copyOnWriteArrayList6;
                    }
                    filterResults = filterResults2;
                }
                return filterResults;
            default:
                // ResListAdapter path; every list-building mode below passes its finished list
                // through addResponseCountEntry before publishing it.
                CopyOnWriteArrayList copyOnWriteArrayList8 = new CopyOnWriteArrayList();
                Filter.FilterResults filterResults3 = new Filter.FilterResults();
                if (charSequence == null) {
                    str = null;
                } else {
                    str = charSequence.toString().toLowerCase();
                }
                // With no query, one of four modes is chosen in order of precedence: sourceItems
                // ranges, then searchText, then numberFilterText, then all of allItems. A
                // non-empty query first calls stopLoader, then applies the same precedence and
                // also highlights within each mode.
                if (str == null || str.length() <= 0) {
                    ResListAdapter resListAdapter = (ResListAdapter) this.adapter;
                    // Each IndexRange with a non-negative start contributes allItems from start to
                    // end inclusive; ranges 2..4 and 7..7 over six posts yield posts 2, 3 and 4
                    // only.
                    if (resListAdapter.sourceItems != null) {
                        int size3 = resListAdapter.sourceItems.size();
                        for (int i6 = 0; i6 < size3; i6++) {
                            IndexRange indexRange2 = (IndexRange) ((ResListAdapter) this.adapter).sourceItems.get(i6);
                            if (indexRange2.start >= 0) {
                                // The bound checks the live allItems size at each step, so an end
                                // past the list is cut off rather than failing.
                                for (int i7 = indexRange2.start; i7 <= indexRange2.end && i7 < ((ResListAdapter) this.adapter).allItems.size(); i7++) {
                                    copyOnWriteArrayList8.add((Post) ((ResListAdapter) this.adapter).allItems.get(i7));
                                }
                            }
                        }
                        // Applied to the finished list before it is published, as in the
                        // searchText and numberFilterText modes.
                        ResListAdapter.addResponseCountEntry((ResListAdapter) this.adapter, copyOnWriteArrayList8);
                        filterResults3.values = copyOnWriteArrayList8;
                        filterResults3.count = copyOnWriteArrayList8.size();
                    } else if (resListAdapter.searchText != null) {
                        int size4 = resListAdapter.allItems.size();
                        // Every post is scanned in thread order, so the results keep that order.
                        for (int i8 = 0; i8 < size4; i8++) {
                            Post item = (Post) ((ResListAdapter) this.adapter).allItems.get(i8);
                            if (item.header.indexOf(((ResListAdapter) this.adapter).searchText) >= 0) {
                                copyOnWriteArrayList8.add(item);
                            }
                        }
                        ResListAdapter.addResponseCountEntry((ResListAdapter) this.adapter, copyOnWriteArrayList8);
                        filterResults3.values = copyOnWriteArrayList8;
                        filterResults3.count = copyOnWriteArrayList8.size();
                    } else if (resListAdapter.numberFilterText != null) {
                        int i;
                        try {
                            // The number text minus one is also tried as a zero-based position in
                            // allItems: "3" keeps the post at index 2 as well. Text that is not an
                            // integer yields -1, which no index equals.
                            i = Integer.parseInt(((ResListAdapter) this.adapter).numberFilterText) - 1;
                        } catch (NumberFormatException e2) {
                            i = -1;
                        }
                        int size5 = ((ResListAdapter) this.adapter).allItems.size();
                        for (int i9 = 0; i9 < size5; i9++) {
                            Post item2 = (Post) ((ResListAdapter) this.adapter).allItems.get(i9);
                            String str5 = item2.header;
                            // 58 and 91 are the characters ':' and '['; the '[' search starts at
                            // the colon. Posts whose header lacks a colon or a later bracket are
                            // never kept.
                            int indexOf5 = str5.indexOf(58);
                            int indexOf6 = str5.indexOf(91, indexOf5);
                            if (indexOf5 >= 0 && indexOf6 >= 0) {
                                // The checked part skips the colon and the character after it and
                                // stops one before the bracket: for the header "Name: XYZ [tail]"
                                // it is "XYZ", so the number text "XY" matches.
                                if (str5.substring(indexOf5 + 2, indexOf6 - 1).indexOf(((ResListAdapter) this.adapter).numberFilterText) >= 0 || i == i9) {
                                    copyOnWriteArrayList8.add(item2);
                                }
                            }
                        }
                        ResListAdapter.addResponseCountEntry((ResListAdapter) this.adapter, copyOnWriteArrayList8);
                        filterResults3.values = copyOnWriteArrayList8;
                        filterResults3.count = copyOnWriteArrayList8.size();
                    } else {
                        // With no mode set, allItems itself is published, not a copy, and no count
                        // entry is added.
                        filterResults3.values = resListAdapter.allItems;
                        filterResults3.count = ((ResListAdapter) this.adapter).allItems.size();
                    }
                    // Only on the empty-query path, a LoadingStateRunnable with argument 2 is
                    // posted before the closing one with argument 1.
                    ThreadNavigator threadNavigator = ((ResListAdapter) this.adapter).primaryRef;
                    if (threadNavigator != null) {
                        threadNavigator.activity.runOnUiThread(new LoadingStateRunnable(threadNavigator, 2));
                    }
                    filterResults = filterResults3;
                } else {
                    ((ResListAdapter) this.adapter).stopLoader();
                    // By this point stopLoader has run; length3 is the highlight width used by all
                    // four modes below.
                    int length3 = str.length();
                    CopyOnWriteArrayList copyOnWriteArrayList9 = new CopyOnWriteArrayList();
                    int index4 = 0;
                    ResListAdapter resListAdapter2 = (ResListAdapter) this.adapter;
                    // Same range walk as the empty-query case, but bindItemText is called on each
                    // post before its displayText is read; only posts whose displayText contains
                    // the query are kept.
                    if (resListAdapter2.sourceItems != null) {
                        int size6 = resListAdapter2.sourceItems.size();
                        while (true) {
                            int index5 = index4;
                            if (index5 >= size6) {
                                break;
                            }
                            IndexRange indexRange3 = (IndexRange) ((ResListAdapter) this.adapter).sourceItems.get(index5);
                            if (indexRange3.start >= 0) {
                                int index6 = indexRange3.start;
                                while (true) {
                                    int index7 = index6;
                                    if (index7 > indexRange3.end || index7 >= ((ResListAdapter) this.adapter).allItems.size()) {
                                        break;
                                    }
                                    Post item3 = (Post) ((ResListAdapter) this.adapter).allItems.get(index7);
                                    ((ResListAdapter) this.adapter).bindItemText(item3);
                                    CharSequence charSequence6 = item3.displayText;
                                    String obj4 = charSequence6.toString();
                                    // Same highlight rule as kind 1: the first match always, later
                                    // ones only for queries of three or more characters.
                                    int indexOf7 = obj4.toLowerCase().indexOf(str);
                                    if (indexOf7 >= 0) {
                                        Spannable spannable = new SpannableString(item3.displayText);
                                        spannable.setSpan(new BackgroundColorSpan(-12033), indexOf7, indexOf7 + length3, 33);
                                        spannable.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf7, indexOf7 + length3, 33);
                                        if (length3 >= 3) {
                                            int indexOf8 = obj4.toLowerCase().indexOf(str, indexOf7 + length3);
                                            while (indexOf8 >= 0) {
                                                spannable.setSpan(new BackgroundColorSpan(-12033), indexOf8, indexOf8 + length3, 33);
                                                spannable.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf8, indexOf8 + length3, 33);
                                                indexOf8 = obj4.toLowerCase().indexOf(str, indexOf8 + length3);
                                            }
                                        }
                                        // The copy returned by copyItem receives the full-length
                                        // subSequence of the spanned text, so displayText on the
                                        // post in allItems is not reassigned.
                                        Post copyItem = ResListAdapter.copyItem((ResListAdapter) this.adapter, item3);
                                        copyItem.displayText = spannable.subSequence(0, spannable.length());
                                        copyOnWriteArrayList9.add(copyItem);
                                    }
                                    index6 = index7 + 1;
                                }
                            }
                            index4 = index5 + 1;
                        }
                    } else if (resListAdapter2.searchText != null) {
                        int size7 = resListAdapter2.allItems.size();
                        for (int i10 = 0; i10 < size7; i10++) {
                            Post item4 = (Post) ((ResListAdapter) this.adapter).allItems.get(i10);
                            if (item4.header.indexOf(((ResListAdapter) this.adapter).searchText) >= 0) {
                                ((ResListAdapter) this.adapter).bindItemText(item4);
                                CharSequence charSequence7 = item4.displayText;
                                String obj5 = charSequence7.toString();
                                int indexOf9 = obj5.toLowerCase().indexOf(str);
                                if (indexOf9 >= 0) {
                                    Spannable spannable2 = new SpannableString(item4.displayText);
                                    spannable2.setSpan(new BackgroundColorSpan(-12033), indexOf9, indexOf9 + length3, 33);
                                    spannable2.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf9, indexOf9 + length3, 33);
                                    if (length3 >= 3) {
                                        int indexOf10 = obj5.toLowerCase().indexOf(str, indexOf9 + length3);
                                        while (indexOf10 >= 0) {
                                            spannable2.setSpan(new BackgroundColorSpan(-12033), indexOf10, indexOf10 + length3, 33);
                                            spannable2.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf10, indexOf10 + length3, 33);
                                            indexOf10 = obj5.toLowerCase().indexOf(str, indexOf10 + length3);
                                        }
                                    }
                                    Post copyItem2 = ResListAdapter.copyItem((ResListAdapter) this.adapter, item4);
                                    copyItem2.displayText = spannable2.subSequence(0, spannable2.length());
                                    copyOnWriteArrayList9.add(copyItem2);
                                }
                            }
                        }
                    } else if (resListAdapter2.numberFilterText != null) {
                        int i2;
                        try {
                            i2 = Integer.parseInt(((ResListAdapter) this.adapter).numberFilterText) - 1;
                        } catch (NumberFormatException e3) {
                            i2 = -1;
                        }
                        int size8 = ((ResListAdapter) this.adapter).allItems.size();
                        for (int i11 = 0; i11 < size8; i11++) {
                            Post item5 = (Post) ((ResListAdapter) this.adapter).allItems.get(i11);
                            String str6 = item5.header;
                            int indexOf11 = str6.indexOf(58);
                            int indexOf12 = str6.indexOf(91, indexOf11);
                            if (indexOf11 >= 0 && indexOf12 >= 0) {
                                if (str6.substring(indexOf11 + 2, indexOf12 - 1).indexOf(((ResListAdapter) this.adapter).numberFilterText) >= 0 || i2 == i11) {
                                    ((ResListAdapter) this.adapter).bindItemText(item5);
                                    CharSequence charSequence8 = item5.displayText;
                                    String obj6 = charSequence8.toString();
                                    int indexOf13 = obj6.toLowerCase().indexOf(str);
                                    if (indexOf13 >= 0) {
                                        Spannable spannable3 = new SpannableString(item5.displayText);
                                        spannable3.setSpan(new BackgroundColorSpan(-12033), indexOf13, indexOf13 + length3, 33);
                                        spannable3.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf13, indexOf13 + length3, 33);
                                        if (length3 >= 3) {
                                            int indexOf14 = obj6.toLowerCase().indexOf(str, indexOf13 + length3);
                                            while (indexOf14 >= 0) {
                                                spannable3.setSpan(new BackgroundColorSpan(-12033), indexOf14, indexOf14 + length3, 33);
                                                spannable3.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf14, indexOf14 + length3, 33);
                                                indexOf14 = obj6.toLowerCase().indexOf(str, indexOf14 + length3);
                                            }
                                        }
                                        Post copyItem3 = ResListAdapter.copyItem((ResListAdapter) this.adapter, item5);
                                        copyItem3.displayText = spannable3;
                                        copyOnWriteArrayList9.add(copyItem3);
                                    }
                                }
                            }
                        }
                    } else {
                        // The whole-thread search posts a LoadingStateRunnable with argument 0
                        // before scanning, then one with argument 1 when filtering ends.
                        ThreadNavigator threadNavigator2 = ((ResListAdapter) this.adapter).primaryRef;
                        if (threadNavigator2 != null) {
                            threadNavigator2.activity.runOnUiThread(new LoadingStateRunnable(threadNavigator2, 0));
                        }
                        int size9 = ((ResListAdapter) this.adapter).allItems.size();
                        for (int i12 = 0; i12 < size9; i12++) {
                            Post item6 = (Post) ((ResListAdapter) this.adapter).allItems.get(i12);
                            // Items without display text are only bound when their body matches.
                            if (item6.displayText == null) {
                                String body = item6.body;
                                if (body != null) {
                                    if (body.toLowerCase().indexOf(str) < 0) {
                                        continue;
                                    }
                                    ((ResListAdapter) this.adapter).bindItemText(item6);
                                }
                            }
                            // Reached for posts that already had displayText, or for posts whose
                            // body matched and were just bound.
                            CharSequence charSequence9 = item6.displayText;
                            String obj7 = charSequence9.toString();
                            int indexOf15 = obj7.toLowerCase().indexOf(str);
                            if (indexOf15 >= 0) {
                                Spannable spannable4 = new SpannableString(item6.displayText);
                                spannable4.setSpan(new BackgroundColorSpan(-12033), indexOf15, indexOf15 + length3, 33);
                                spannable4.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf15, indexOf15 + length3, 33);
                                if (length3 >= 3) {
                                    int indexOf16 = obj7.toLowerCase().indexOf(str, indexOf15 + length3);
                                    while (indexOf16 >= 0) {
                                        spannable4.setSpan(new BackgroundColorSpan(-12033), indexOf16, indexOf16 + length3, 33);
                                        spannable4.setSpan(new ForegroundColorSpan(ViewCompat.MEASURED_STATE_MASK), indexOf16, indexOf16 + length3, 33);
                                        indexOf16 = obj7.toLowerCase().indexOf(str, indexOf16 + length3);
                                    }
                                }
                                Post copyItem4 = ResListAdapter.copyItem((ResListAdapter) this.adapter, item6);
                                copyItem4.displayText = spannable4.subSequence(0, spannable4.length());
                                copyOnWriteArrayList9.add(copyItem4);
                            }
                        }
                    }
                    // Every non-empty-query mode ends here, and count is read after
                    // addResponseCountEntry has run.
                    ResListAdapter.addResponseCountEntry((ResListAdapter) this.adapter, copyOnWriteArrayList9);
                    filterResults3.values = copyOnWriteArrayList9;
                    filterResults3.count = copyOnWriteArrayList9.size();
                    filterResults = filterResults3;
                }
                // Posted for every query, empty or not, as the last step before returning,
                // whenever primaryRef is set.
                ThreadNavigator threadNavigator3 = ((ResListAdapter) this.adapter).primaryRef;
                if (threadNavigator3 != null) {
                    threadNavigator3.activity.runOnUiThread(new LoadingStateRunnable(threadNavigator3, 1));
                }
                return filterResults;
        }
    }

    /**
     * Swaps in the new list, then calls notifyDataSetChanged when anything is shown and
     * notifyDataSetInvalidated when the list is empty.
     */
    @Override
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        switch (this.kind) {
            case 1:
                BoardListAdapter2 boardListAdapter2 = (BoardListAdapter2) this.adapter;
                // A null values falls back to a clone of pendingItems, or to a new empty list when
                // neither list exists, so items is non-null before size() is read.
                if (filterResults.values == null) {
                    CopyOnWriteArrayList pendingItems = boardListAdapter2.pendingItems;
                    if (pendingItems != null) {
                        boardListAdapter2.items = (List) pendingItems.clone();
                    } else if (boardListAdapter2.items == null) {
                        boardListAdapter2.items = new CopyOnWriteArrayList();
                    }
                } else {
                    boardListAdapter2.items = (List) filterResults.values;
                }
                // count is taken from the installed list, not from filterResults.count.
                boardListAdapter2.count = boardListAdapter2.items.size();
                if (boardListAdapter2.count > 0) {
                    boardListAdapter2.notifyDataSetChanged();
                    return;
                } else {
                    boardListAdapter2.notifyDataSetInvalidated();
                    return;
                }
            case 2:
                // The replacement and the visibleCount update happen under the same lock that
                // performFiltering held.
                synchronized (((ThreadListAdapter) this.adapter).lock) {
                    if (filterResults.values == null) {
                        ThreadListAdapter threadListAdapter = (ThreadListAdapter) this.adapter;
                        CopyOnWriteArrayList<HistoryEntry> pendingEntries = threadListAdapter.pendingItems;
                        if (pendingEntries != null) {
                            threadListAdapter.items = (List) pendingEntries.clone();
                        } else if (threadListAdapter.items == null) {
                            threadListAdapter.items = new CopyOnWriteArrayList();
                        }
                    } else {
                        ((ThreadListAdapter) this.adapter).items = (List) filterResults.values;
                    }
                    ThreadListAdapter threadListAdapter2 = (ThreadListAdapter) this.adapter;
                    threadListAdapter2.visibleCount = threadListAdapter2.items.size();
                }
                // Notification happens after the lock is released.
                ThreadListAdapter threadListAdapter3 = (ThreadListAdapter) this.adapter;
                if (threadListAdapter3.visibleCount > 0) {
                    threadListAdapter3.notifyDataSetChanged();
                    return;
                } else {
                    threadListAdapter3.notifyDataSetInvalidated();
                    return;
                }
            default:
                // A null values shows a clone of allItems, so allItems must be a
                // CopyOnWriteArrayList for this cast.
                if (filterResults.values == null) {
                    ResListAdapter resListAdapter = (ResListAdapter) this.adapter;
                    resListAdapter.visibleItems = (List) ((CopyOnWriteArrayList) resListAdapter.allItems).clone();
                    ((ResListAdapter) this.adapter).notifyDataSetChanged();
                } else {
                    ((ResListAdapter) this.adapter).visibleItems = (List) filterResults.values;
                    ((ResListAdapter) this.adapter).notifyDataSetChanged();
                }
                // Unlike kinds 1 and 2, the choice here uses filterResults.count, so a result
                // whose values is null still follows its count.
                if (filterResults.count > 0) {
                    ((ResListAdapter) this.adapter).notifyDataSetChanged();
                    return;
                } else {
                    ((ResListAdapter) this.adapter).notifyDataSetInvalidated();
                    return;
                }
        }
    }

    /**
     * The adapter must match kind (BoardListAdapter2 for 1, ThreadListAdapter for 2,
     * ResListAdapter otherwise); nothing checks this here.
     */
    public SuggestionFilter(BaseAdapter baseAdapter, int i) {
        this.kind = i;
        this.adapter = baseAdapter;
    }
}

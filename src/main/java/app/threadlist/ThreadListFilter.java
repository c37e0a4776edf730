/*
 * Filters the thread list by a search string. performFiltering runs off the UI thread. It stops
 * the adapter's sort, builds copies of the matching items with the matches highlighted, and
 * appends a summary row. ThreadListUiTask modes lock and unlock the menu and switch the progress
 * display on the UI thread. publishResults then replaces adapter.items and visibleCount and
 * notifies the list.
 */
package app.threadlist;

import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ThreadListFilter extends Filter {
   public final ThreadListAdapter adapter;

   public ThreadListFilter(ThreadListAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final Filter.FilterResults performFiltering(CharSequence constraint) {
      Filter.FilterResults results;
      synchronized(this) {
         // The sort is stopped before any item is read, and mode 0 then hides the progress bar and
         // locks the menu on the UI thread.
         this.adapter.stopSorting();
         ThreadListProgressListener helper = this.adapter.helper;
         if(helper != null) {
            helper.activity.runOnUiThread(new ThreadListUiTask(helper, 0));
         }

         results = new Filter.FilterResults();
         synchronized(this) {
            String query;
            if(constraint == null) {
               query = null;
            } else {
               // Both the query and the text are lower-cased, so matching ignores case. A null
               // constraint is treated like an empty one and returns every item.
               query = constraint.toString().toLowerCase();
            }

            if(query != null && query.length() > 0) {
               CopyOnWriteArrayList found = new CopyOnWriteArrayList<>();
               int size = this.adapter.allItems.size();
               int length = query.length();
               for(int i = 0; i < size; ++i) {
                  ThreadItem item = (ThreadItem)this.adapter.allItems.get(i);
                  // items not parsed yet are only parsed when their raw line contains the query
                  if(item.title == null) {
                     String rawLine = item.rawLine;
                     if(rawLine != null) {
                        if(rawLine.toLowerCase().indexOf(query) < 0) {
                           continue;
                        }

                        // If title is still null after parseItem, the item is skipped at the check
                        // that follows.
                        this.adapter.parseItem(item);
                     }
                  }

                  CharSequence title = item.title;
                  if(title != null) {
                     String titleText = title.toString();
                     int index = titleText.toLowerCase().indexOf(query);
                     if(index >= 0) {
                        SpannableString highlighted = new SpannableString(title);
                        // -16777216 is 0xFF000000, opaque black, and flag 33 is
                        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the span does not grow when text is
                        // typed at its edges.
                        BackgroundColorSpan background = new BackgroundColorSpan(-12033);
                        int end = index + length;
                        highlighted.setSpan(background, index, end, 33);
                        highlighted.setSpan(new ForegroundColorSpan(-16777216), index, end, 33);
                        // further matches are highlighted only for queries of three or more characters
                        if(length >= 3) {
                           while(true) {
                              // Each search resumes at the end of the previous match, so
                              // overlapping matches are not marked; "aaa" in "aaaa" highlights
                              // only the span starting at index 0.
                              index = titleText.toLowerCase().indexOf(query, index + length);
                              if(index < 0) {
                                 break;
                              }

                              BackgroundColorSpan nextBackground = new BackgroundColorSpan(-12033);
                              int nextEnd = index + length;
                              highlighted.setSpan(nextBackground, index, nextEnd, 33);
                              highlighted.setSpan(new ForegroundColorSpan(-16777216), index, nextEnd, 33);
                           }
                        }

                        // The highlighted title is set on a clone, so the title field of the item
                        // in allItems stays as it was.
                        ThreadItem copy = (ThreadItem)item.clone();
                        copy.title = highlighted;
                        found.add(copy);
                     }
                  }
               }

               // The summary row is always appended last, so results.count is one more than the
               // number of matches: 3 matches give a count of 4 and the text "3 threads found."
               // padded with blank lines.
               ThreadItem summary = new ThreadItem();
               summary.title = "\n\n\n\n\n" + found.size() + " threads found.\n\n\n\n\n";
               summary.dateText = "";
               summary.countText = "";
               summary.extraText = "";
               summary.speedText = "";
               summary.id = "";
               found.add(summary);
               results.values = found;
               results.count = found.size();
            } else {
               // An empty query hands back allItems itself rather than a copy, and posts mode 2 to
               // unlock the menu.
               List allItems = this.adapter.allItems;
               results.values = allItems;
               results.count = allItems.size();
               ThreadListProgressListener unlockHelper = this.adapter.helper;
               if(unlockHelper != null) {
                  unlockHelper.activity.runOnUiThread(new ThreadListUiTask(unlockHelper, 2));
               }
            }

            ThreadListProgressListener finishHelper = this.adapter.helper;
            if(finishHelper != null) {
               // Mode 1 hides the indeterminate progress after both the search branch and the
               // empty-query branch.
               finishHelper.activity.runOnUiThread(new ThreadListUiTask(finishHelper, 1));
            }
         }
      }

      return results;
   }

   @Override
   public final synchronized void publishResults(CharSequence constraint, Filter.FilterResults results) {
      Object values = results.values;
      if(values == null) {
         // A null values field falls back to a clone of allItems, so items and allItems are
         // separate list objects.
         this.adapter.items = (List)this.adapter.allItems.clone();
      } else {
         this.adapter.items = (CopyOnWriteArrayList)values;
      }

      this.adapter.visibleCount = this.adapter.items.size();
      // An empty result invalidates the data set instead of reporting a change.
      if(this.adapter.visibleCount > 0) {
         this.adapter.notifyDataSetChanged();
      } else {
         this.adapter.notifyDataSetInvalidated();
      }

   }
}

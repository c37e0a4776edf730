/*
 * Runs search-suggestion queries for a cursor adapter: performFiltering runs the query on Filter's
 * worker thread, publishResults hands the new cursor to the adapter on the UI thread, and
 * convertResultToString turns a selected row into text. Only kind 0 has a branch here; the other
 * kinds fall back to Filter's defaults in convertResultToString.
 */
package app.suggest;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import androidx.appcompat.widget.s1_2;

/**
 * The library half of app/suggest/SuggestionFilter.java, kept out of the build: kind 0, the
 * appcompat search-suggestions filter, which the shrinker merged with the app's list filters (kinds
 * 1 to 3). Its constructor, members and branches stand here unchanged, in their places.
 */
public final class SuggestionFilter extends Filter {

    public SuggestionFilter() {
        this.kind = 0;
    }

    @Override
    public CharSequence convertResultToString(Object obj) {
        switch (this.kind) {
            case 0:
                // The adapter's c reads the display text from the cursor's current row.
                return ((s1_2) this.adapter).c((Cursor) obj);
            default:
                return super.convertResultToString(obj);
        }
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        Filter.FilterResults filterResults;
        switch (this.kind) {
            case 0:
                Cursor cursor = null;
                s1_2 cursorAdapter = (s1_2) ((CursorHolder) this.adapter);
                View view = cursorAdapter.l;
                String query;
                if (charSequence == null) {
                    // A null constraint becomes the empty query, so g always receives a string.
                    query = "";
                } else {
                    query = charSequence.toString();
                }
                Cursor queried;
                // When the anchored view or its window is not VISIBLE, no query runs and the
                // result is empty.
                if (view.getVisibility() != 0 || view.getWindowVisibility() != 0) {
                    queried = null;
                } else {
                    try {
                        queried = cursorAdapter.g(cursorAdapter.m, query);
                        if (queried != null) {
                            // getCount forces the cursor to run its query here, so a failure is
                            // caught and logged on the worker thread instead of surfacing later on
                            // the UI thread.
                            queried.getCount();
                        }
                        if (queried != null) {
                            cursor = queried;
                        }
                    } catch (RuntimeException e) {
                        Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                    }
                    // After an exception, cursor is still null, so the result becomes empty.
                    queried = cursor;
                }
                filterResults = new Filter.FilterResults();
                // A null cursor gives count 0 and null values.
                if (queried != null) {
                    filterResults.count = queried.getCount();
                    filterResults.values = queried;
                } else {
                    filterResults.count = 0;
                    filterResults.values = null;
                }
                return filterResults;
        }
    }

    @Override
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        switch (this.kind) {
            case 0:
                CursorHolder cursorHolder = (CursorHolder) this.adapter;
                Cursor cursor = cursorHolder.cursor;
                Object obj = filterResults.values;
                // The adapter's cursor is swapped only for a non-null cursor that differs from the
                // current one; a null result or the same cursor leaves it unchanged.
                if (obj != null && obj != cursor) {
                    ((s1_2) cursorHolder).b((Cursor) obj);
                    return;
                }
                return;
        }
    }
}

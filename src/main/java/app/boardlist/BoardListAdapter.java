/*
 * Lists thread titles from ThreadItem entries in striped theme colours. Producers append to
 * pendingItems, and commitPending copies only the entries added since the last commit into items
 * and sets count, which getCount reports. The ListView therefore sees new rows only after a
 * commit. While items is empty, getCount returns 1 and getView draws a single "No data" row. Each
 * row is a LinearLayout wrapping one TextView; it is built once and refilled by bindRow when
 * reused.
 */
package app.boardlist;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;

import app.theme.ThemeColors;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.boardlist.En2ch;

public final class BoardListAdapter extends BaseAdapter {

    /**
     * 背景色。
     */
    public final int evenColor;

    /**
     * 背景色。
     */
    public final int oddColor;

    /**
     * 前景色。
     */
    public final int textColor;

    /**
     * フォントのサイズ。
     */
    public int textSize = 13;

    /**
     * パディングのサイズ。
     */
    public int padding = 10;

    /**
     * データ。
     */
    public CopyOnWriteArrayList items = new CopyOnWriteArrayList();

    /**
     * データ(追加分)。
     */
    public CopyOnWriteArrayList pendingItems = new CopyOnWriteArrayList();

    /**
     * Number of pendingItems entries already copied into items; commitPending starts from here, so
     * each entry is copied once.
     */
    public int syncedCount = 0;
    /**
     * Marker drawn to the left of highlighted titles; its bounds are set once in the constructor.
     */
    public final Drawable icon;

    /**
     * コンテキスト。
     */
    public final En2ch activity;

    // 項目数はここで管理
    public int count = 0;
    public BoardListAdapter(En2ch activity, ThemeColors theme) {
        this.activity = activity;
        this.icon = activity.getResources().getDrawable(R.drawable.update);
        float density = activity.getResources().getDisplayMetrics().density;
        // Scales 16 by 14 units by the screen density, so density 2.0 gives 32 by 28 pixels;
        // setCompoundDrawables draws with these preset bounds.
        this.icon.setBounds(0, 0, (int) (16.0f * density), (int) (density * 14.0f));
        this.textColor = theme.getColor(1);
        this.evenColor = theme.getColor(4);
        this.oddColor = theme.getColor(5);
    }

    @Override
    public int getCount() {
        // One row is reported with no data so the placeholder can appear; otherwise count, set by
        // commitPending, decides how many rows exist.
        if (this.items == null || this.items.size() == 0) {
            return 1;
        }
        return this.count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's ThreadItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int t_textcolor = this.textColor;
        if (view == null) {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setBaselineAligned(false);
            view = ll;
            TextView tv = new TextView(this.activity);
            tv.setPadding(0, this.padding, 0, this.padding);
            tv.setTextSize((float) this.textSize);
            tv.setTextColor(t_textcolor);
            ll.addView(tv, new ViewGroup.LayoutParams(-1, -1));
            // bindRow runs for new and reused views alike, so a reused view never keeps the text
            // or icon of its previous row.
            bindRow(position, view);
        } else {
            bindRow(position, view);
        }
        // On an empty list bindRow has written "error", because get throws for any index; this
        // block replaces it with the placeholder text and colour.
        if (this.items == null || this.items.size() == 0) {
            TextView tv2 = (TextView) ((LinearLayout) view).getChildAt(0);
            tv2.setText("No data");
            tv2.setTextColor(t_textcolor);
            tv2.setBackgroundColor(this.evenColor);
        }
        return view;
    }

    public void bindRow(int position, View view) {
        LinearLayout ll2 = (LinearLayout) view;
        // Clears the layout's own background so that only the TextView colour shows.
        ll2.setBackgroundColor(0);
        TextView tv3 = (TextView) ll2.getChildAt(0);
        ThreadItem threadItem = null;
        try {
            // A position past the end of items throws IndexOutOfBoundsException, which is caught
            // below and shown as "error".
            threadItem = (ThreadItem) this.items.get(position);
            // URLs on either domain get a prefix, so title Foo becomes "[5ch] Foo".
            if (threadItem.url.contains("5ch.net") || threadItem.url.contains("5ch.io")) {
                tv3.setText("[5ch] " + threadItem.title);
            } else {
                tv3.setText(threadItem.title);
            }
            if (threadItem.highlighted) {
                tv3.setCompoundDrawables(icon, null, null, null);
            } else {
                tv3.setCompoundDrawables(null, null, null, null);
            }
        } catch (IndexOutOfBoundsException e) {
            tv3.setText("error");
        }
        // Even positions use evenColor and odd positions oddColor; for example, rows 0, 1, 2
        // alternate even, odd, even.
        if (position % 2 == 0) {
            tv3.setBackgroundColor(this.evenColor);
        } else {
            tv3.setBackgroundColor(this.oddColor);
        }
    }

    /**
     * Synchronized so that overlapping commits cannot copy the same range twice. Example: with
     * syncedCount 3 and five pending entries, indices 3 and 4 are copied, then syncedCount and
     * count become 5 and the list is told to redraw.
     */
    public synchronized void commitPending() {
        int end = pendingItems.size();
        for (int i = syncedCount; i < end; i++) {
            items.add((ThreadItem) pendingItems.get(i));
        }
        syncedCount = end;
        count = end;
        notifyDataSetChanged();
    }
}

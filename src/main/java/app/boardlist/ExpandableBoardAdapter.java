/*
 * Expandable list adapter that draws board groups and their children as striped TextViews. Writers
 * fill three source lists: group names, per-group child title lists and per-group child URL lists.
 * syncItems appends whatever was added since the last sync into groups, childTitles and childUrls,
 * which are what the list shows. clearAll empties all six lists and resets both counters.
 * ChildClickHandler resolves taps through the source lists at the same indices.
 */
package app.boardlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.theme.ThemeColors;
import ms.salt.en2ch2.boardlist.En2ch;

public final class ExpandableBoardAdapter extends BaseExpandableListAdapter {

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
    public int paddingLeft;

    /**
     * パディングのサイズ。
     */
    public int paddingTop;

    /**
     * データ。
     */
    public final CopyOnWriteArrayList groups;

    /**
     * データ。
     */
    public final CopyOnWriteArrayList childTitles;

    /**
     * データ。
     */
    public final CopyOnWriteArrayList childUrls;

    /**
     * データ(追加分)。
     */
    public final CopyOnWriteArrayList groupNameSource;

    /**
     * データ(追加分)。
     */
    public final CopyOnWriteArrayList childTitleSource;

    /**
     * データ(追加分)。
     */
    public final CopyOnWriteArrayList childUrlSource;

    /**
     * Number of groupNameSource entries already copied to groups.
     */
    public int groupSynced = 0;

    /**
     * Number of child list pairs already copied; it is set from childUrlSource's size, so
     * childTitleSource must be at least as long or get throws.
     */
    public int childSynced = 0;

    /**
     * コンテキスト。
     */
    public final En2ch activity;

    /**
     * paddingLeft and paddingTop stay 0 unless set before rows are built, because they are read
     * only when a new TextView is created.
     */
    public ExpandableBoardAdapter(En2ch activity, ThemeColors theme) {
        this.activity = activity;
        this.groups = new CopyOnWriteArrayList();
        this.childTitles = new CopyOnWriteArrayList();
        this.childUrls = new CopyOnWriteArrayList();
        this.groupNameSource = new CopyOnWriteArrayList();
        this.childTitleSource = new CopyOnWriteArrayList();
        this.childUrlSource = new CopyOnWriteArrayList();
        this.textColor = theme.getColor(1);
        this.evenColor = theme.getColor(4);
        this.oddColor = theme.getColor(5);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child's title, not its URL.
        return ((List) this.childTitles.get(groupPosition)).get(childPosition);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        // Padding, size and colour are applied only to newly built views, so later changes to
        // these fields affect only rows created afterwards.
        if (view == null) {
            TextView tv = new TextView(this.activity);
            tv.setPadding(this.paddingLeft, this.paddingTop, 0, this.paddingTop);
            tv.setTextSize((float) this.textSize);
            tv.setTextColor(this.textColor);
            view = tv;
        }
        List children = (List) this.childTitles.get(groupPosition);
        // A null list for the group shows "no data" instead of a title.
        if (children != null) {
            ((TextView) view).setText((CharSequence) children.get(childPosition));
        } else {
            ((TextView) view).setText("no data");
        }
        // Children are coloured by the sum of group and child positions, with odd sums on
        // evenColor; for example, group 1 child 0 sums to 1 and gets evenColor, so colours
        // alternate down each group.
        if ((groupPosition + childPosition) % 2 == 1) {
            ((TextView) view).setBackgroundColor(this.evenColor);
        } else {
            ((TextView) view).setBackgroundColor(this.oddColor);
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group i's children are the list at index i of childTitles, so child lists must be
        // appended in step with group names.
        return ((List) this.childTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            TextView tv = new TextView(this.activity);
            tv.setPadding(this.paddingLeft, this.paddingTop, 0, this.paddingTop);
            tv.setTextSize((float) this.textSize);
            tv.setTextColor(this.textColor);
            view = tv;
        }
        // A position beyond groups is caught and shown as "no data" rather than crashing the list.
        try {
            String group = (String) this.groups.get(groupPosition);
            if (group != null) {
                ((TextView) view).setText(group);
            } else {
                ((TextView) view).setText("no data");
            }
        } catch (IndexOutOfBoundsException e) {
            ((TextView) view).setText("no data");
        }
        // Group 0 gets evenColor, group 1 oddColor, and so on.
        if (groupPosition % 2 == 0) {
            ((TextView) view).setBackgroundColor(this.evenColor);
        } else {
            ((TextView) view).setBackgroundColor(this.oddColor);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void clearAll() {
        if (this.groups != null) {
            this.groups.clear();
        }
        if (this.childTitles != null) {
            this.childTitles.clear();
        }
        if (this.childUrls != null) {
            this.childUrls.clear();
        }
        if (this.groupNameSource != null) {
            this.groupNameSource.clear();
        }
        if (this.childTitleSource != null) {
            this.childTitleSource.clear();
        }
        if (this.childUrlSource != null) {
            this.childUrlSource.clear();
        }
        // Both counters must return to 0, or the next syncItems would skip that many entries of
        // the refilled sources.
        this.groupSynced = 0;
        this.childSynced = 0;
        notifyDataSetChanged();
    }

    /**
     * Synchronized so that overlapping calls cannot append the same range twice. Example: with
     * groupSynced 2 and five names, names 2 to 4 are appended and groupSynced becomes 5. Children
     * use their own counter, so groups and children can end at different lengths if the sources
     * differ.
     */
    public synchronized void syncItems() {
        int i;
        int groupEnd = this.groupNameSource.size();
        for (i = this.groupSynced; i < groupEnd; i++) {
            this.groups.add((String) this.groupNameSource.get(i));
        }
        this.groupSynced = groupEnd;
        int childEnd = this.childUrlSource.size();
        for (i = this.childSynced; i < childEnd; i++) {
            // Title and URL lists for index i are appended together, keeping childTitles and
            // childUrls aligned.
            this.childTitles.add((List) this.childTitleSource.get(i));
            this.childUrls.add((List) this.childUrlSource.get(i));
        }
        this.childSynced = childEnd;
        notifyDataSetChanged();
    }
}

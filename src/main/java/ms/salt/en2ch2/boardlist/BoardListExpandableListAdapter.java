/*
 * Serves a two-level board list to an ExpandableListView, with category names as group rows and
 * board titles as child rows, each drawn as a TextView in the configured font size, padding and
 * colors. Data arrives in two stages: callers fill the public Back lists, then copyFromBack
 * appends only the entries added since the previous copy to the displayed lists and refreshes the
 * view. The counters mnCopiedGroup and mnCopiedChildren carry that progress between calls, and
 * clearAll empties all six lists and resets both counters. Child URLs are kept in a list parallel
 * to the child titles.
 */
package ms.salt.en2ch2.boardlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.colorsettings.ColorItems;

public class BoardListExpandableListAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "Salt BLELAd";

	private int mnFontSize = 13;
	private int mnPaddingLeft;
	private int mnPaddingSize;

	/**
	 * Number of Back entries already appended to the displayed lists; copyFromBack starts from
	 * these so earlier entries are not added twice.
	 */
	private int mnCopiedGroup = 0;
	private int mnCopiedChildren = 0;

	private Context mContext;

	private List<String> malGroupData;
	private List<List<String>> malalChildrenData;
	private List<List<String>> malalChildrenDataURL;

	public List<String> malGroupDataBack;
	public List<List<String>> malalChildrenDataBack;
	public List<List<String>> malalChildrenDataURLBack;

	/**
	 * Colors are read from the ColorItems once here, so a later color change is not seen by an
	 * existing adapter.
	 */
	private final int BOARDLIST_FG;
	private final int BOARDLIST_BG_EVEN;
	private final int BOARDLIST_BG_ODD;

	public BoardListExpandableListAdapter(Context context, ColorItems cs) {
		super();
		this.mContext = context;
		malGroupData = new CopyOnWriteArrayList<String>();
		malalChildrenData = new CopyOnWriteArrayList<List<String>>();
		malalChildrenDataURL = new CopyOnWriteArrayList<List<String>>();
		malGroupDataBack = new CopyOnWriteArrayList<String>();
		malalChildrenDataBack = new CopyOnWriteArrayList<List<String>>();
		malalChildrenDataURLBack = new CopyOnWriteArrayList<List<String>>();
		BOARDLIST_FG = cs.getColor(1);
		BOARDLIST_BG_EVEN = cs.getColor(4);
		BOARDLIST_BG_ODD = cs.getColor(5);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return malalChildrenData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = newChildView(isLastChild, parent);
		}

		List<String> als = malalChildrenData.get(groupPosition);

		if (als != null) {
			((TextView) convertView).setText(als.get(childPosition));
		} else {
			((TextView) convertView).setText("no data");
		}

		// Child rows alternate by group plus child index, e.g. group 0 child 1 sums to 1 and gets
		// BOARDLIST_BG_EVEN, while group 1 child 1 sums to 2 and gets BOARDLIST_BG_ODD.
		if (((groupPosition + childPosition) % 2) == 1) {
			((TextView) convertView).setBackgroundColor(BOARDLIST_BG_EVEN);
		} else {
			((TextView) convertView).setBackgroundColor(BOARDLIST_BG_ODD);
		}
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return malalChildrenData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return malGroupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return malGroupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = newGroupView(isExpanded, parent);
		}

		// A position past the end of malGroupData shows "no data" instead of throwing.
		try {
			String szNext = malGroupData.get(groupPosition);
			if (szNext != null) {
				((TextView) convertView).setText(szNext);
			} else {
				((TextView) convertView).setText("no data");
			}
		} catch (IndexOutOfBoundsException e) {
			((TextView) convertView).setText("no data");
		}

		// Group rows alternate by group index alone: group 0 gets BOARDLIST_BG_EVEN and group 1
		// gets BOARDLIST_BG_ODD.
		if ((groupPosition % 2) == 0) {
			((TextView) convertView).setBackgroundColor(BOARDLIST_BG_EVEN);
		} else {
			((TextView) convertView).setBackgroundColor(BOARDLIST_BG_ODD);
		}
		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Padding, font size and text color are fixed when the view is created; recycled views keep
	 * them, so setFontSize and setPaddingSize only affect rows built afterwards.
	 */
	public View newChildView(boolean isLastChild, ViewGroup parent) {
		TextView tv = new TextView(mContext);
		tv.setPadding(mnPaddingLeft, mnPaddingSize, 0, mnPaddingSize);
		tv.setTextSize(mnFontSize);
		tv.setTextColor(BOARDLIST_FG);
		return tv;
	}

	public View newGroupView(boolean isExpanded, ViewGroup parent) {
		TextView tv = new TextView(mContext);
		tv.setPadding(mnPaddingLeft, mnPaddingSize, 0, mnPaddingSize);
		tv.setTextSize(mnFontSize);
		tv.setTextColor(BOARDLIST_FG);
		return tv;
	}

	public void setEnglishTextToChildren(int groupPosition, int childPosition,
										 String szText) {
		// Positions outside the current data are ignored silently.
		if (groupPosition < malalChildrenData.size()) {
			if (childPosition < malalChildrenData.get(groupPosition).size()) {
				malalChildrenData.get(groupPosition).set(childPosition, szText);
			}
		}
	}

	public void setEnglishTextToGroup(int groupPosition, String szText) {
		// No bounds check here, so an out-of-range position throws IndexOutOfBoundsException from
		// the list.
		malGroupData.set(groupPosition, szText);
	}

	public void setFontSize(int nFontSize) {
		mnFontSize = nFontSize;
	}

	public void setPaddingSize(int nPaddingSize, int nPaddingLeft) {
		mnPaddingSize = nPaddingSize;
		mnPaddingLeft = nPaddingLeft;
	}

	public void clearAll() {
		if (malGroupData != null) {
			malGroupData.clear();
		}
		if (malalChildrenData != null) {
			malalChildrenData.clear();
		}
		if (malalChildrenDataURL != null) {
			malalChildrenDataURL.clear();
		}
		if (malGroupDataBack != null) {
			malGroupDataBack.clear();
		}
		if (malalChildrenDataBack != null) {
			malalChildrenDataBack.clear();
		}
		if (malalChildrenDataURLBack != null) {
			malalChildrenDataURLBack.clear();
		}
		mnCopiedGroup = 0;
		mnCopiedChildren = 0;
		notifyDataSetChanged();
	}

	/**
	 * Appends only the tail of the Back lists, e.g. with 5 Back groups and mnCopiedGroup 3,
	 * indices 3 and 4 are added and mnCopiedGroup becomes 5; synchronized keeps two copies from
	 * appending the same tail.
	 */
	synchronized public void copyFromBack() {

		int nSizeGroup = malGroupDataBack.size();
		for (int i = mnCopiedGroup; i < nSizeGroup; i++) {
			malGroupData.add(malGroupDataBack.get(i));
		}
		mnCopiedGroup = nSizeGroup;

		// The child loop is bounded by the URL Back list but also reads malalChildrenDataBack at
		// the same index, so that list must be at least as long when this runs.
		int nSizeChildren = malalChildrenDataURLBack.size();
		for (int i = mnCopiedChildren; i < nSizeChildren; i++) {
			malalChildrenData.add(malalChildrenDataBack.get(i));
			malalChildrenDataURL.add(malalChildrenDataURLBack.get(i));
		}
		mnCopiedChildren = nSizeChildren;

		notifyDataSetChanged();
	}

}

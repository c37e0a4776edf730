/*
 * Backs a list of thread-history rows with two lists: malDataBack collects every added item, and
 * malData holds the rows the list view shows, either copied forward from the backing list or
 * produced by a text filter. Rows are built in code by createView and refilled by updateView,
 * which parses raw entries lazily on first display. Items whose mstrURLBase is "B" act as group
 * rows: they get their own background, are skipped when counting or collecting checked items, and
 * toggling one toggles the rows after it. Check marks are mirrored into the backing list by full
 * path name, so they survive a filter change.
 */
package ms.salt.en2ch2.boardlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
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

import ms.salt.en2ch2.HtmlParser;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.colorsettings.ColorItems;
import ms.salt.en2ch2.database.HistoryDatabase;

public class BoardListThreadHistoryAdapter extends BaseAdapter implements Filterable {


	/**
	 * Holds the child views of one row so updateView can refill a recycled row without searching
	 * it; createView stores it as the row's tag.
	 */
	public static class ViewHolder {
		public View vRibbon;
		public TextView tv_1;
		public TextView tv_21;
		public TextView tv_22;

		private ViewHolder() {}
	}
	

	////////////////////////////////////////////////////////////////////////

	private static final String TAG = "Salt BLTHAd";

	////////////////////////////////////////////////////////////////////////

	private Context mContext;
	/**
	 * Queried in parse for each thread's downloaded count, keyed by the adapter's mstrURLBase and
	 * the item's thread number.
	 */
	private HistoryDatabase mHistoryDatabase;
	private int mnFontSize = 13;
	private int mnFontSizeNumber = 10;
	/**
	 * Refreshed from the parent on every getView call; createView gives the title the width left
	 * after the number column and the ribbon.
	 */
	private int mnWidthView;
	/**
	 * Both are computed only in setFontSize and stay 0 until it is called with a non-zero number
	 * font size.
	 */
	private int mnWidthNumber;
	private int mnHeightNumber;
	private int mnPaddingSize = 0;
	private boolean mbCheckMode;
	
	/**
	 * Filtering reads malDataBack and replaces malData, so after a filter the shown rows are
	 * clones of the backing items, not the same objects.
	 */
	private List<BoardListThreadHistoryAdapterItem> malData = new CopyOnWriteArrayList<BoardListThreadHistoryAdapterItem>();
	private List<BoardListThreadHistoryAdapterItem> malDataBack = new CopyOnWriteArrayList<BoardListThreadHistoryAdapterItem>();
	private Filter mFilter;
	/**
	 * Guards list replacement, since performFiltering runs on a worker thread while the other
	 * methods run on the UI thread.
	 */
	private final Object moLock = new Object();
	public OnStartFinishListener mOnStartFinishListener;

	/**
	 * mnCopied counts backing items already copied by copyFromBack; mnDataCount is what getCount
	 * reports and changes only in copyFromBack, clearAll and publishResults.
	 */
	private int mnCopied = 0;
	private int mnDataCount = 0;
	

	private Drawable mDrawableShortcut;
	private Drawable mDrawableUnchecked;
	private Drawable mDrawableChecked;
	private Drawable mDrawableUncheckedWithShortcut;
	private Drawable mDrawableCheckedWithShortcut;

	/**
	 * Replaced in the constructor by 2 dp in pixels, for example 3 at density 1.5.
	 */
	private int mnWidthRibbon = 3;

	//////////////////////////////////////////////////////////////

	private final int THREADHISTORY_FG;
	private final int THREADHISTORY_FG_DROPPED;
	private final int THREADHISTORY_BG_EVEN;
	private final int THREADHISTORY_BG_ODD;
	private final int THREADHISTORY_FG_NUMBER_DOWNLOADED;
	private final int THREADHISTORY_FG_NUMBER_CURRENT;
	private final int THREADHISTORY_FG_NUMBER_GROWTH;
	private final int THREADHISTORY_FG_NUMBER_NEW;
	private final int THREADHISTORY_BG_BOARD;
	private final int COLOR_RIBBON;

	
	//////////////////////////////////////////////////////////////

	private String mstrURLBase;


	//////////////////////////////////////////////////////////////
	
	
	public BoardListThreadHistoryAdapter(Context context, HistoryDatabase historyDatabase, String strURLBase, ColorItems colorItems) {
		mContext = context;
		mHistoryDatabase = historyDatabase;
		mstrURLBase = strURLBase;


		// setCompoundDrawables draws with the bounds already set, so every drawable gets dp-based
		// bounds here; at density 2 a check box is 38 by 38 pixels and a check box with star 72 by
		// 38.
		mDrawableShortcut = mContext.getResources().getDrawable(R.drawable.rate_star_small_on);

		float fScale = mContext.getResources().getDisplayMetrics().density;
		mnWidthRibbon = (int)(2 * fScale);
		mDrawableShortcut.setBounds(0, 0, (int)(16 * fScale), (int)(14 * fScale));

		mDrawableUnchecked = mContext.getResources().getDrawable(R.drawable.btn_check_off);
		mDrawableUnchecked.setBounds(0, 0, (int)(19 * fScale), (int)(19 * fScale));

		mDrawableChecked = mContext.getResources().getDrawable(R.drawable.btn_check_on);
		mDrawableChecked.setBounds(0, 0, (int)(19 * fScale), (int)(19 * fScale));

		mDrawableUncheckedWithShortcut = mContext.getResources().getDrawable(R.drawable.btn_check_off_star);
		mDrawableUncheckedWithShortcut.setBounds(0, 0, (int)(36 * fScale), (int)(19 * fScale));

		mDrawableCheckedWithShortcut = mContext.getResources().getDrawable(R.drawable.btn_check_on_star);
		mDrawableCheckedWithShortcut.setBounds(0, 0, (int)(36 * fScale), (int)(19 * fScale));



		THREADHISTORY_FG =
			colorItems.getColor(1);
		THREADHISTORY_FG_DROPPED =
			colorItems.getColor(2);
		THREADHISTORY_BG_EVEN =
			colorItems.getColor(4);
		THREADHISTORY_BG_ODD =
			colorItems.getColor(5);
		THREADHISTORY_FG_NUMBER_DOWNLOADED =
			colorItems.getColor(8);
		THREADHISTORY_FG_NUMBER_CURRENT =
			colorItems.getColor(9);
		THREADHISTORY_FG_NUMBER_GROWTH =
			colorItems.getColor(10);
		THREADHISTORY_FG_NUMBER_NEW =
			colorItems.getColor(11);

			THREADHISTORY_BG_BOARD =
			colorItems.getColor(6);
			COLOR_RIBBON =
			colorItems.getColor(14);

	}


	/**
	 * Lays out a row as ribbon strip, title, and a vertical column with the downloaded count above
	 * the current count. With a width of 480, a number column of 60 and a ribbon of 3, the title
	 * gets 417 pixels. Ends with updateView so new and recycled rows are filled the same way.
	 */
	private View createView(int position) {
		LinearLayout llMain = new LinearLayout(mContext);
		llMain.setBaselineAligned(false);

		View vRibbon = new View(mContext);
		LinearLayout.LayoutParams llpRibbon = new LinearLayout.LayoutParams(
			mnWidthRibbon, ViewGroup.LayoutParams.MATCH_PARENT);
		llMain.addView(vRibbon, llpRibbon);

		TextView tv_1 = new TextView(mContext);
		tv_1.setTextSize(mnFontSize);
		tv_1.setPadding(0, mnPaddingSize, 0, mnPaddingSize);
		tv_1.setTextColor(THREADHISTORY_FG);
		ViewGroup.LayoutParams llpTv1 = new ViewGroup.LayoutParams(
			mnWidthView - mnWidthNumber - mnWidthRibbon, ViewGroup.LayoutParams.MATCH_PARENT);
		llMain.addView(tv_1, llpTv1);

		LinearLayout llNumber = new LinearLayout(mContext);
		llNumber.setOrientation(LinearLayout.VERTICAL);

		TextView tv_21 = new TextView(mContext);
		tv_21.setTextSize(mnFontSizeNumber);
		tv_21.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		tv_21.setTextColor(THREADHISTORY_FG_NUMBER_DOWNLOADED);
		llNumber.addView(tv_21);

		TextView tv_22 = new TextView(mContext);
		tv_22.setTextSize(mnFontSizeNumber);
		tv_22.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		tv_22.setTextColor(THREADHISTORY_FG_NUMBER_CURRENT);
		ViewGroup.LayoutParams llpTv22 = new ViewGroup.LayoutParams(
			mnWidthNumber, ViewGroup.LayoutParams.MATCH_PARENT);
		llNumber.addView(tv_22, llpTv22);


		ViewGroup.LayoutParams llp_llNumber = new ViewGroup.LayoutParams(
			mnWidthNumber, ViewGroup.LayoutParams.MATCH_PARENT);

		llMain.addView(llNumber, llp_llNumber);

		// Heights come from setFontSize; updateView later sets the lower one to 0 on "B" rows and
		// back to mnHeightNumber on others.
		tv_21.setHeight(mnHeightNumber);
		tv_22.setHeight(mnHeightNumber);

		ViewHolder vhHolder = new ViewHolder();
		llMain.setTag(vhHolder);
		vhHolder.vRibbon = vRibbon;
		vhHolder.tv_1 = tv_1;
		vhHolder.tv_21 = tv_21;
		vhHolder.tv_22 = tv_22;

		updateView(position, llMain);
		return llMain;
	}


	/**
	 * Filtered rows are clones, so a check changed on a shown row must be copied to the matching
	 * backing item. Matching is by mstrFullPathName; items with a null path are never matched, and
	 * only the first match is updated.
	 */
	private void toggleCheckedBack(BoardListThreadHistoryAdapterItem itemThreadFromView, boolean bToggled) {
		if (itemThreadFromView == null) {
			return;
		}
		if (malDataBack == null) {
			return;
		}

		int n = malDataBack.size();

		for (int i = 0; i < n; i++) {
			BoardListThreadHistoryAdapterItem item = malDataBack.get(i);

			if (item.mstrFullPathName == null) {
				continue;
			}

			if (itemThreadFromView.mstrFullPathName == null) {
				continue;
			}
			if (item.mstrFullPathName.equals(itemThreadFromView.mstrFullPathName)) {
				item.mbChecked = bToggled;
				break;
			}
		}
	}



    /**
     * A position past the end of malData makes all three texts read "error" instead of throwing.
     */
    private void updateView(final int position, View view) {
		ViewHolder vhHolder = (ViewHolder)view.getTag();

		View vRibbon = vhHolder.vRibbon;
		TextView tv_1 = vhHolder.tv_1;
		TextView tv_21 = vhHolder.tv_21;
		TextView tv_22 = vhHolder.tv_22;

        try {
			BoardListThreadHistoryAdapterItem item = malData.get(position);

			// Parsing waits until a row is first shown; if the raw string lacks the markers, the
			// title stays null and parse runs again on the next display.
			if (item.mcsTitle == null) {
				parse(item);
			}

			tv_1.setText(item.mcsTitle);

			tv_21.setText(item.mstrDownloaded);
			tv_22.setText(item.mstrCurrent);


			if (item.mbDropped) {
				tv_1.setTextColor(THREADHISTORY_FG_DROPPED);
			} else {
				tv_1.setTextColor(THREADHISTORY_FG);
			}

			// Check mode picks one of four drawables from the shortcut and checked flags;
			// otherwise only the star or nothing is shown.
			if (mbCheckMode) {
				if (item.mbShortcut) {
					if (item.mbChecked) {
						tv_1.setCompoundDrawables(mDrawableCheckedWithShortcut, null, null, null);
					} else {
						tv_1.setCompoundDrawables(mDrawableUncheckedWithShortcut, null, null, null);
					}
				} else {
					if (item.mbChecked) {
						tv_1.setCompoundDrawables(mDrawableChecked, null, null, null);
					} else {
						tv_1.setCompoundDrawables(mDrawableUnchecked, null, null, null);
					}
				}
			} else {
				if (item.mbShortcut) {
					tv_1.setCompoundDrawables(mDrawableShortcut, null, null, null);
				} else {
					tv_1.setCompoundDrawables(null, null, null, null);
				}
			}


			// 頭に "+" がついた文字列のときは blnGrowth = true にする
			boolean blnGrowth = false;

			if (item.mstrCurrent != null) {
				if (item.mstrCurrent.indexOf((int)'+') == 0) {
					tv_22.setTextColor(THREADHISTORY_FG_NUMBER_NEW);
					blnGrowth = true;
				} else {
					tv_22.setTextColor(THREADHISTORY_FG_NUMBER_CURRENT);
				}
			}




			// A recycled view may have held either kind of row, so both branches set every
			// background and the lower number's height. Row parity picks the color, e.g. position
			// 4 gets the even color and 5 the odd.
			if ( item.mstrURLBase.equals("B")) {
				vRibbon.setBackgroundColor(THREADHISTORY_BG_BOARD);
				tv_1.setBackgroundColor(THREADHISTORY_BG_BOARD);
				tv_21.setBackgroundColor(THREADHISTORY_BG_BOARD);
				tv_22.setBackgroundColor(THREADHISTORY_BG_BOARD);
				tv_22.setHeight(0);
			} else {
				if (position % 2 == 0) {
					vRibbon.setBackgroundColor(THREADHISTORY_BG_EVEN);
					tv_1.setBackgroundColor(THREADHISTORY_BG_EVEN);
					tv_21.setBackgroundColor(THREADHISTORY_BG_EVEN);
					tv_22.setBackgroundColor(THREADHISTORY_BG_EVEN);
				} else {
					vRibbon.setBackgroundColor(THREADHISTORY_BG_ODD);
					tv_1.setBackgroundColor(THREADHISTORY_BG_ODD);
					tv_21.setBackgroundColor(THREADHISTORY_BG_ODD);
					tv_22.setBackgroundColor(THREADHISTORY_BG_ODD);
				}

				tv_22.setHeight(mnHeightNumber);

				// 頭に "+" がついた文字列のときは背景リボンを色付け
				if (blnGrowth) {
					vRibbon.setBackgroundColor(COLOR_RIBBON);
				}
			}
        } catch (IndexOutOfBoundsException e) {
			tv_1.setText("error");
			tv_21.setText("error");
			tv_22.setText("error");
        }
    }


	/**
	 * Only the backing list grows; the item stays hidden until copyFromBack or a filter publishes.
	 */
	public void addToDataBack(BoardListThreadHistoryAdapterItem item) {
		synchronized (moLock) {
			malDataBack.add(item);
		}
	}


	/**
	 * Clearing before replacing also empties any other holder of the old lists, such as a malData
	 * that an empty filter set to the backing list itself.
	 */
	public void clearAll() {
		synchronized (moLock) {
			malData.clear();
			malData = new CopyOnWriteArrayList<BoardListThreadHistoryAdapterItem>();
			malDataBack.clear();
			malDataBack = new CopyOnWriteArrayList<BoardListThreadHistoryAdapterItem>();
			mnCopied = 0;
			mnDataCount = 0;
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends only the backing items added since the last call. For example, with mnCopied 10 and
	 * back size 15, items 10 to 14 are appended, unless malData is malDataBack itself. The count
	 * becomes malData.size().
	 */
	public synchronized void copyFromBack() {
		synchronized (moLock) {
			int nBackSize = malDataBack.size();
			// Adding a list to itself would duplicate the items being copied, hence the identity
			// check.
			for (int i = mnCopied; i < nBackSize && malData != malDataBack; i++) {
				BoardListThreadHistoryAdapterItem item = malDataBack.get(i);
				malData.add(item);
			}

			// Advanced even when nothing was copied, so a later call does not copy the same items
			// again.
			mnCopied = nBackSize;
			mnDataCount = malData.size();
			notifyDataSetChanged();
		}
	}


	/**
	 * "B" rows are skipped even though toggling one sets its own flag.
	 */
	public int getCheckedItemCount() {
		int nCount = 0;
		int n = malData.size();

		for (int position = 0; position < n; position++) {
			BoardListThreadHistoryAdapterItem item = malData.get(position);

			if ( item.mstrURLBase.equals("B")) {
				continue;
			}
			if (item.mbChecked) {
				nCount ++;
			}
		}
		return nCount;
	}


	/**
	 * Uses mnDataCount rather than malData.size(), so items added since the last copyFromBack or
	 * filter stay hidden.
	 */
	public int getCount() {
		return mnDataCount;
	}
	
	
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new TextFilter();
		}
		return mFilter;
	}
	
	
	/**
	 * Returns the position itself; getItemFromView gives the item.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	
	public BoardListThreadHistoryAdapterItem getItemFromView(int position) {
		return malData.get(position);
	}


	/**
	 * Same skipping rule as getCheckedItemCount; the returned items may be filter clones rather
	 * than backing items.
	 */
	public List<BoardListThreadHistoryAdapterItem> getItemsToDelete() {
		CopyOnWriteArrayList<BoardListThreadHistoryAdapterItem> resultList = new CopyOnWriteArrayList<BoardListThreadHistoryAdapterItem>();
		int n = malData.size();

		for (int position = 0; position < n; position++) {
			BoardListThreadHistoryAdapterItem item = malData.get(position);

			if ( item.mstrURLBase.equals("B")) {
				continue;
			}

			if (item.mbChecked) {
				resultList.add(item);
			}
		}

		return resultList;
	}
	
	
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Position 0 always gets a freshly built view; other positions reuse the given view when there
	 * is one.
	 */
	public View getView(int position, View view, ViewGroup viewGroup) {
		mnWidthView = viewGroup.getWidth();

		if ((view == null) || (position == 0)) {
			view = createView(position);
		} else {
			updateView(position, view);
		}
		return view;
	}


	/**
	 * Reads the thread number before the first ".", the title from the "<>" after it up to the
	 * last "(", and the current count inside the last parentheses. For "123.dat<>Title (45)" this
	 * gives number "123", title "Title " and current "45".
	 */
	public void parse(BoardListThreadHistoryAdapterItem item) {
		String strDataRaw = item.mstrDataRaw;

		int nIndexOfPeriodFromLeft = strDataRaw.indexOf(".");
		int nIndexOfThreadTitleLeft = strDataRaw.indexOf("<>", nIndexOfPeriodFromLeft);
		int nIndexOfNumberRight = strDataRaw.lastIndexOf(")");
		int nIndexOfNumberLeft = strDataRaw.lastIndexOf("(", nIndexOfNumberRight);

		item.mstrThreadNumber = strDataRaw.substring(0, nIndexOfPeriodFromLeft);

		// If any marker is missing, the title and current count keep their earlier values.
		if (
			(nIndexOfThreadTitleLeft >= 0)
			&&
			(nIndexOfNumberRight >= 0)
			&&
			(nIndexOfNumberLeft >= 0)
		) {
			item.mcsTitle = HtmlParser.fromHtml(strDataRaw.substring(nIndexOfThreadTitleLeft + 2, nIndexOfNumberLeft), null, null);
			item.mstrCurrent = strDataRaw.substring(nIndexOfNumberLeft + 1, nIndexOfNumberRight);
		}

		// A negative result leaves mstrDownloaded unchanged.
		int nDownloaded = mHistoryDatabase.getDownloaded(mstrURLBase, item.mstrThreadNumber);
		if (nDownloaded >= 0) {
			item.mstrDownloaded = Integer.toString(nDownloaded);
		}
	}


	/**
	 * Clears every check in both lists whenever the mode is set, on or off; views are not
	 * refreshed here.
	 */
	public void setDeleteMode(boolean bDeleteMode) {
		mbCheckMode = bDeleteMode;

		int n = malData.size();
		for (int position = 0; position < n; position++) {
			malData.get(position).mbChecked = false;
		}

		n = malDataBack.size();
		for (int position = 0; position < n; position++) {
			malDataBack.get(position).mbChecked = false;
		}
	}


	public void setFontSize(int nFontSize, int nFontSizeNumber, float fScale, float fAwkwardScale) {
		mnFontSize = nFontSize;
		mnFontSizeNumber = nFontSizeNumber;

		if (mnFontSizeNumber != 0) {
			Paint pPaint = new Paint();
			pPaint.setTextSize(mnFontSizeNumber);
	
			mnWidthNumber = (int)(pPaint.measureText("+1001.") * fScale * fAwkwardScale);
	
			Rect r = new Rect();
			pPaint.getTextBounds("9", 0, 1, r);
			mnHeightNumber = (int)((r.bottom - r.top) * 1.5 * fScale * fAwkwardScale);
		}
	}
	
	
	public void setOnStartFinishListener(OnStartFinishListener l) {
		mOnStartFinishListener = l;
	}


	/**
	 * Applies only to rows built after the call.
	 */
	public void setPaddingSize(int nPaddingSize) {
		mnPaddingSize = nPaddingSize;
	}


	/**
	 * A "B" row flips itself and gives every following row, up to the next "B" row or the end, the
	 * same new value. For rows B, a, b, B, c, toggling 0 changes B, a and b. Any other row flips
	 * alone; each change is mirrored to the backing list.
	 */
	public void toggleChecked(int position) {
		BoardListThreadHistoryAdapterItem item = malData.get(position);

		if ( item.mstrURLBase.equals("B")) {
			boolean bToggled = !item.mbChecked;
			item.mbChecked = bToggled;
			toggleCheckedBack(item, bToggled);

			int n = malData.size();
			while (++position < n) {
				item = malData.get(position);

				if ( item.mstrURLBase.equals("B")) {
					break;
				}

				item.mbChecked = bToggled;
				toggleCheckedBack(item, bToggled);
			}
		} else {
			item.mbChecked = !item.mbChecked;
			toggleCheckedBack(item, item.mbChecked);
		}
	}
	
	
	/**
	 * clone is shallow, so a clone can get its own title object without touching the original,
	 * while flags and strings are copied as they stand.
	 */
	public static class BoardListThreadHistoryAdapterItem implements Cloneable {
		public String mstrDataRaw;
		public CharSequence mcsTitle;
		public String mstrThreadNumber;
		public String mstrCurrent;
		public String mstrDownloaded;
		public String mstrFullPathName;
		public String mstrURLBase;
		public boolean mbDropped;
		public boolean mbShortcut;
		public boolean mbChecked;
		public Object clone(){
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(e.getMessage()); 
			}
		}
	}


	/**
	 * Android runs performFiltering on a worker thread and publishResults on the UI thread.
	 */
	public class TextFilter extends Filter {
		private TextFilter() {}

		/**
		 * onStart is called first and onFinish last; onFinishAll is called only for an empty
		 * constraint.
		 */
		public FilterResults performFiltering(CharSequence constraint) {
			{
				if (mOnStartFinishListener != null) {
					mOnStartFinishListener.onStart();
				}
			}

			FilterResults results = new FilterResults();
			
			String prefix;
			
			if (constraint == null) {
				prefix = null;
			} else {
				prefix = constraint.toString().toLowerCase();
			}
	
			synchronized (moLock) {
				// An empty constraint publishes the backing list itself, not a copy, so the shown
				// and backing lists become one instance.
				if (prefix == null || prefix.length() == 0) {
					results.values = malDataBack;
					results.count = malDataBack.size();
					{
						if (mOnStartFinishListener != null) {
							mOnStartFinishListener.onFinishAll();
						}
					}
				} else {
					List<BoardListThreadHistoryAdapterItem> newValues = new CopyOnWriteArrayList<BoardListThreadHistoryAdapterItem>();
					
					int count = malDataBack.size();
					int nLenPrefix = prefix.length();
	
					for (int i = 0; i < count; i++) {
						BoardListThreadHistoryAdapterItem item = malDataBack.get(i);

						// Unparsed entries are first checked against the raw string, so only
						// entries that might match are parsed.
						if (item.mcsTitle == null) {
							if (item.mstrDataRaw != null) {
								if (item.mstrDataRaw.toLowerCase().indexOf(prefix) < 0) {
									continue;
								}

								parse(item);
							}
						}

						// Matching ignores case because both title and constraint are lowercased.
						String strTitle = item.mcsTitle.toString();
						String strTitleLower = strTitle.toLowerCase();
						int nIndexTitle = strTitleLower.indexOf(prefix);
						
						if (nIndexTitle >= 0) {
							Spannable s = new SpannableString(item.mcsTitle);
							BackgroundColorSpan bcs = new BackgroundColorSpan(0xffffd0ff); 
							s.setSpan(bcs, nIndexTitle, nIndexTitle + nLenPrefix, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK); 
							s.setSpan(fcs, nIndexTitle, nIndexTitle + nLenPrefix, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							// Prefixes of three or more characters also mark later occurrences,
							// searching from the end of each match. In "abcabc", "abc" marks 0 to
							// 3 and 3 to 6, but "ab" marks only 0 to 2.
							if (nLenPrefix >= 3) {
								while (true) {
									nIndexTitle = strTitleLower.indexOf(prefix, nIndexTitle + nLenPrefix);
									if (nIndexTitle < 0) {
										break;
									}
									
									bcs = new BackgroundColorSpan(0xffffd0ff); 
									s.setSpan(bcs, nIndexTitle, nIndexTitle + nLenPrefix, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									fcs = new ForegroundColorSpan(Color.BLACK); 
									s.setSpan(fcs, nIndexTitle, nIndexTitle + nLenPrefix, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}

							// The highlighted title goes on a clone so the backing item keeps its
							// plain title.
							BoardListThreadHistoryAdapterItem item2 = (BoardListThreadHistoryAdapterItem)item.clone();
							item2.mcsTitle = s;
							newValues.add(item2);
						}
					}

					// 最終行の追加
					BoardListThreadHistoryAdapterItem item = new BoardListThreadHistoryAdapterItem();
					// The footer is marked "B" so it gets the group styling, a hidden second
					// number and exclusion from checked counts. Its number counts only the
					// matches, e.g. 3 gives "3 items found.", padded with five newlines on each
					// side.
					item.mcsTitle = "\n\n\n\n\n" + newValues.size() + " items found.\n\n\n\n\n";
					item.mstrCurrent = "";
					item.mstrDownloaded = "";
					item.mstrURLBase = "B";

					newValues.add(item);

					results.values = newValues;
					results.count = newValues.size();

				}

			}

			{
				if (mOnStartFinishListener != null) {
					mOnStartFinishListener.onFinish();
				}
			}

			return results;
		}

		/**
		 * Null values fall back to a copy of the backing list. An empty count invalidates the view
		 * rather than reporting a change; a non-empty constraint always publishes at least the
		 * footer.
		 */
		@SuppressWarnings("unchecked")
		public void publishResults(CharSequence constraint, FilterResults results) {
			synchronized (moLock) {
				if (results.values == null) {
					if (malDataBack != null) {
						malData = (CopyOnWriteArrayList<BoardListThreadHistoryAdapterItem>)((CopyOnWriteArrayList<BoardListThreadHistoryAdapterItem>)malDataBack).clone();
					} else if (malData == null) {
						malData = new CopyOnWriteArrayList<BoardListThreadHistoryAdapterItem>();
					}
				} else {
					malData = (List<BoardListThreadHistoryAdapterItem>) results.values;
				}

				mnDataCount = malData.size();
			}
			
			if (mnDataCount > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
		
	}

	
	/**
	 * All three callbacks are invoked from performFiltering.
	 */
	public interface OnStartFinishListener {
		public void onFinish();
		public void onFinishAll();
		public void onStart();
	}
}

/*
 * Backs a filterable list of shortcut rows whose views are built in code rather than inflated.
 * Another thread fills malDataBack; copyFromBack then appends the entries not yet copied to
 * malData, which getCount and getView read. TextFilter scans malDataBack and parses raw lines only
 * when needed. It replaces malData with highlighted clones plus a trailing summary row, and an
 * empty query restores the full back list. setFontSize should run before rows are built, because
 * createView sizes the number column from the values it computes.
 */
package ms.salt.en2ch2.boardlist;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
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
import ms.salt.en2ch2.colorsettings.ColorItems;
import ms.salt.en2ch2.database.HistoryDatabase;

public class BoardListShortcutAdapter extends BaseAdapter implements Filterable
{
	@SuppressWarnings("unused")
	private static final String TAG = "Salt BLSAd";
	
	private HistoryDatabase mHistoryDatabase;
	private String mstrURLBase;
	
	private int mnFontSize;
	private int mnFontSizeNumber;
	private int mnWidthView;
	private int mnWidthNumber;
	private int mnHeightNumber;
	
	private int mnPaddingSize;
	
	/**
	 * The list the rows are drawn from; clearAll and publishResults replace it with a new list, so
	 * a reference kept elsewhere can go stale.
	 */
	private List<BoardListShortcutAdapterItem> malData;
	
	/**
	 * Full unfiltered list; the DB reader thread appends to it directly, which is why it is
	 * public.
	 */
	public List<BoardListShortcutAdapterItem> malDataBack;
	
	/**
	 * Count of malDataBack entries already appended to malData, so repeated copyFromBack calls
	 * only append the new tail.
	 */
	private int mnCopied;
	
	/**
	 * Row count reported to the list view; only clearAll, copyFromBack and publishResults update
	 * it, so adding to malData by other means shows no new rows.
	 */
	private int mnDataCount;
	
	private Context mContext;
	
	private Filter mFilter;
	
	private int mnWidthRibbon;
	
	private final int SHORTCUT_FG;
	private final int SHORTCUT_FG_DROPPED;
	
	private final int SHORTCUT_BG_EVEN;
	private final int SHORTCUT_BG_ODD;
	
	private final int SHORTCUT_BG_BOARD;
	private final int SHORTCUT_BG_FIND2CH;
	
	private final int SHORTCUT_FG_NUMBER_DOWNLOADED;
	private final int SHORTCUT_FG_NUMBER_CURRENT;
	private final int SHORTCUT_FG_NUMBER_GROWTH;
	private final int SHORTCUT_FG_NUMBER_NEW;
	
	private final int COLOR_RIBBON;
	
	public OnStartFinishListener mOnStartFinishListener;
	
	public BoardListShortcutAdapter(Context context, HistoryDatabase hd, String strURLBase, ColorItems ci)
	{
		super();
		
		this.mnFontSize = 13;
		this.mnFontSizeNumber = 10;
		this.mnPaddingSize = 0;
		this.malData = new CopyOnWriteArrayList<BoardListShortcutAdapterItem>();
		this.malDataBack = new CopyOnWriteArrayList<BoardListShortcutAdapterItem>();
		
		this.mnCopied = 0;
		
		this.mnDataCount = 0;
		
		this.mContext = context;
		this.mHistoryDatabase = hd;
		this.mstrURLBase = strURLBase;
		
		this.mnWidthRibbon = 3;
		
		final float density = mContext.getResources().getDisplayMetrics().density;
		
		// Replaces the 3 set above with 2dp truncated to pixels, e.g. density 2.0 gives 4 px and
		// density 0.75 gives 1 px.
		this.mnWidthRibbon = (int) (2.0f * density);
		
		// Colors are copied once into final fields, so this adapter keeps them even if ci changes
		// later.
		this.SHORTCUT_FG = ci.getColor(1);
		this.SHORTCUT_FG_DROPPED = ci.getColor(2);
		
		this.SHORTCUT_BG_EVEN = ci.getColor(4);
		this.SHORTCUT_BG_ODD = ci.getColor(5);
		
		this.SHORTCUT_BG_BOARD = ci.getColor(6);
		this.SHORTCUT_BG_FIND2CH = ci.getColor(7);
		
		this.SHORTCUT_FG_NUMBER_DOWNLOADED = ci.getColor(8);
		this.SHORTCUT_FG_NUMBER_CURRENT = ci.getColor(9);
		this.SHORTCUT_FG_NUMBER_GROWTH = ci.getColor(10);
		this.SHORTCUT_FG_NUMBER_NEW = ci.getColor(11);
		
		this.COLOR_RIBBON = ci.getColor(14);
	}
	
	public static class ViewHolder
	{
		public View vRibbon;
		
		public TextView tv_1;
		public TextView tv_21;
		public TextView tv_22;
		
		private ViewHolder() {}
	}
	
	/**
	 * Builds a row with a ribbon strip, a title, and a vertical column holding two counts, then
	 * stores a ViewHolder in the tag and fills the row through updateView. The title width is the
	 * parent width minus the number column and the ribbon, e.g. 720 - 90 - 4 = 626 px; mnWidthView
	 * must already be set by getView.
	 */
	private View createView(int position)
	{
		final LinearLayout ll0 = new LinearLayout(mContext);
			ll0.setBaselineAligned(false);
		
		final View vRibbon = new View(mContext);
			ll0.addView(vRibbon, new LinearLayout.LayoutParams(mnWidthRibbon, ViewGroup.LayoutParams.MATCH_PARENT));
		
		final TextView tv_1 = new TextView(mContext);
			tv_1.setTextSize(mnFontSize);
			tv_1.setPadding(0, mnPaddingSize, 0, mnPaddingSize);
			tv_1.setTextColor(SHORTCUT_FG);
			ll0.addView(tv_1, new ViewGroup.LayoutParams(mnWidthView - mnWidthNumber - mnWidthRibbon, ViewGroup.LayoutParams.MATCH_PARENT));
		
		final LinearLayout ll1 = new LinearLayout(mContext);
			ll1.setOrientation(LinearLayout.VERTICAL);
		
		final TextView tv_21 = new TextView(mContext);
			tv_21.setTextSize(mnFontSizeNumber);
			tv_21.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			tv_21.setTextColor(SHORTCUT_FG_NUMBER_DOWNLOADED);
			
			ll1.addView(tv_21);
		
		final TextView tv_22 = new TextView(mContext);
			tv_22.setTextSize(mnFontSizeNumber);
			tv_22.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			tv_22.setTextColor(SHORTCUT_FG_NUMBER_CURRENT);
			
			ll1.addView(tv_22, new ViewGroup.LayoutParams(mnWidthNumber, ViewGroup.LayoutParams.MATCH_PARENT));
		
		ll0.addView(ll1, new ViewGroup.LayoutParams(mnWidthNumber, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// mnHeightNumber stays 0 until setFontSize runs with a nonzero number size.
		tv_21.setHeight(mnHeightNumber);
		tv_22.setHeight(mnHeightNumber);
		
		final ViewHolder vh = new ViewHolder();
			vh.vRibbon = vRibbon;
			vh.tv_1 = tv_1;
			vh.tv_21 = tv_21;
			vh.tv_22 = tv_22;
		
		ll0.setTag(vh);
		
		updateView(position, ll0);
		
		return ll0;
	}
	
	/**
	 * Rebinds an existing row from malData[position]. A null item leaves the row showing whatever
	 * it held before.
	 */
	private void updateView(int position, View view)
	{
		final ViewHolder vh = (ViewHolder) view.getTag();
			final View vRibbon = vh.vRibbon;
			final TextView tv_1 = vh.tv_1;
			final TextView tv_21 = vh.tv_21;
			final TextView tv_22 = vh.tv_22;
		try{
			BoardListShortcutAdapterItem itemData = malData.get(position);
			
			if(itemData == null)return;
			
			// Items built from raw lines have no title until parse fills in the title, the counts
			// and the kind.
			if(itemData.mcsTitle == null)parse(itemData);
			
			tv_1.setText(itemData.mcsTitle);
			tv_21.setText(itemData.mstrDownloaded);
			tv_22.setText(itemData.mstrCurrent);
			
			boolean bNew = false;
			
			if(itemData.mbDropped)
			{
				tv_1.setTextColor(SHORTCUT_FG_DROPPED);
			}else{
				tv_1.setTextColor(SHORTCUT_FG);
			}
			
			if(itemData.mstrCurrent != null)
			{
				// A current count that starts with '+' (the reader stores new-post counts as "+3")
				// gets the new color and marks the row for the ribbon.
				if(itemData.mstrCurrent.indexOf('+') == 0)
				{
					tv_22.setTextColor(SHORTCUT_FG_NUMBER_NEW);
					bNew = true;
					
				}else{
					tv_22.setTextColor(SHORTCUT_FG_NUMBER_CURRENT);
				}
			}
			
			// Kinds 1 and 2 paint the whole row in one color; other kinds alternate by position,
			// so even positions 0, 2, 4 use the even color.
			if(itemData.mnKind == 1)
			{
				vRibbon.setBackgroundColor(SHORTCUT_BG_BOARD);
				tv_1.setBackgroundColor(SHORTCUT_BG_BOARD);
				tv_21.setBackgroundColor(SHORTCUT_BG_BOARD);
				tv_22.setBackgroundColor(SHORTCUT_BG_BOARD);
				
			}else if(itemData.mnKind == 2)
			{
				vRibbon.setBackgroundColor(SHORTCUT_BG_FIND2CH);
				tv_1.setBackgroundColor(SHORTCUT_BG_FIND2CH);
				tv_21.setBackgroundColor(SHORTCUT_BG_FIND2CH);
				tv_22.setBackgroundColor(SHORTCUT_BG_FIND2CH);
			}else{
				
				if(position % 2 == 0)
				{
					vRibbon.setBackgroundColor(SHORTCUT_BG_EVEN);
					tv_1.setBackgroundColor(SHORTCUT_BG_EVEN);
					tv_21.setBackgroundColor(SHORTCUT_BG_EVEN);
					tv_22.setBackgroundColor(SHORTCUT_BG_EVEN);
				}else{
					vRibbon.setBackgroundColor(SHORTCUT_BG_ODD);
					tv_1.setBackgroundColor(SHORTCUT_BG_ODD);
					tv_21.setBackgroundColor(SHORTCUT_BG_ODD);
					tv_22.setBackgroundColor(SHORTCUT_BG_ODD);
				}
				
				// The ribbon highlight applies only to the alternating rows, and it overrides the
				// even or odd color just set.
				if(bNew)vRibbon.setBackgroundColor(COLOR_RIBBON);
			}
			
		}catch(IndexOutOfBoundsException e)
		{
			// A position past the end of malData shows error text in all three fields instead of
			// throwing.
			tv_1.setText("error");
			tv_21.setText("error");
			tv_22.setText("error");
		}
	}
	
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	/**
	 * Swaps in fresh empty lists and resets both counters, so the next copyFromBack starts from
	 * index 0.
	 */
	public void clearAll()
	{
		malData.clear();
		malData = new CopyOnWriteArrayList<BoardListShortcutAdapterItem>();
		
		malDataBack.clear();
		malDataBack = new CopyOnWriteArrayList<BoardListShortcutAdapterItem>();
		
		mnCopied = 0;
		mnDataCount = 0;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Appends malDataBack[mnCopied, size) to malData. For example, with 25 back entries and
	 * mnCopied 10, it appends entries 10 to 24 and mnCopied becomes 25.
	 */
	public synchronized void copyFromBack()
	{
		final int nCount = malDataBack.size();
		
		for(int pos=mnCopied;pos<nCount;pos++)malData.add(malDataBack.get(pos));
		
		mnCopied = nCount;
		
		mnDataCount = malData.size();
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		
		return mnDataCount;
	}
	
	@Override
	public Filter getFilter()
	{
		if (mFilter == null) {
			mFilter = new TextFilter();
		}
		return mFilter;
	}
	
	/**
	 * Returns the boxed position, not the item; getItemFromView returns the item.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}
	
	/**
	 * Reads malData, so while a filter is active the index refers to the filtered clones.
	 */
	public BoardListShortcutAdapterItem getItemFromView(int position)
	{
		return malData.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Records the parent width on every call because createView sizes the title from it.
		this.mnWidthView = parent.getWidth();
		
		// Position 0 always gets a newly built view, even when a recycled one is offered.
		if(convertView == null || position == 0)
		{
			convertView = createView(position);
		}else{
			updateView(position, convertView);
		}
		
		return convertView;
	}
	
	/**
	 * Plain data holder; clone is shallow, so a clone shares its strings with the original until a
	 * field is reassigned.
	 */
	public static class BoardListShortcutAdapterItem implements Cloneable
	{
		public String mstrURLBase;
		public String mstrFullPathName;
		
		public String mstrThreadNumber;
		public CharSequence mcsTitle;
		
		public boolean mbDropped;
		
		public String mstrDataRaw;
		
		public String mstrDownloaded;
		public String mstrCurrent;
		
		public int mnKind;
		
		@Override
		public Object clone()
		{
			try
			{
				return super.clone();
			} catch (CloneNotSupportedException e) {
		        // The class implements Cloneable, so super.clone does not throw here.
		        throw new InternalError(e.getMessage());
		    }
		}
		
	}
	
	// Raw line layout: "<number>.<ext><><title>(<count>)"
	public void parse(BoardListShortcutAdapterItem item)
	{
		// Splits a raw line. For "123.dat<>Title (45)", '.' is at 3, "<>" at 7, '(' at 15 and ')'
		// at 18, giving number "123", title "Title " and current "45". A line without '.' makes
		// substring throw.
		final String s = item.mstrDataRaw;
		
		final int nIndexFirst = s.indexOf(".");
		final int nIndexMid = s.indexOf("<>", nIndexFirst);
		final int nIndexEnd = s.lastIndexOf(")");
		final int nIndexPrefix = s.lastIndexOf("(", nIndexEnd);
		
		final String strNumber = s.substring(0, nIndexFirst);
		
		item.mstrThreadNumber = strNumber;
		
		// When a separator is missing, title and current keep their earlier values, which are null
		// for a freshly read raw item.
		if(nIndexMid < 0 || nIndexEnd < 0 || nIndexPrefix < 0)
		{
			// invalid format: only the thread number is taken
		}else{
			item.mcsTitle = HtmlParser.fromHtml(s.substring(nIndexMid + 2, nIndexPrefix) , null, null);
			
			item.mstrCurrent = s.substring(nIndexPrefix + 1, nIndexEnd);
		}
		
		// The lookup uses the adapter's URL base, not the item's. A negative result leaves
		// mstrDownloaded unchanged.
		final int nDownloaded = mHistoryDatabase.getDownloaded(mstrURLBase, item.mstrThreadNumber);
			
		if(nDownloaded >= 0)
		{
			item.mstrDownloaded = Integer.toString(nDownloaded);
		}
		
		// A raw subject line is a thread, which is shortcut kind 0.
		item.mnKind = 0;
	}
	
	/**
	 * Filter runs performFiltering on its worker thread and publishResults on the UI thread, so
	 * only publishResults swaps malData.
	 */
	public class TextFilter extends Filter
	{
		private TextFilter() {}
		
		@Override
		public FilterResults performFiltering(CharSequence constraint)
		{
			final OnStartFinishListener oso = mOnStartFinishListener;
			if(oso != null)oso.onStart();
			
			final FilterResults ret = new FilterResults();
			
			final String cs;
			
			if(constraint == null)
			{
				cs = null;
				
			}else{
				
				cs = constraint.toString().toLowerCase();
			}
			
			// A non-empty query is lowercased and matched case-insensitively against the
			// lowercased titles.
			if(cs != null && cs.length() > 0)
			{
				final List<BoardListShortcutAdapterItem> alResultNew = new CopyOnWriteArrayList<BoardListShortcutAdapterItem>();
				final int nCount = malDataBack.size();
				final int nLength = cs.length();
				
				BoardListShortcutAdapterItem itemOrg;
				
				for(int n=0;n<nCount;n++)
				{
					itemOrg = malDataBack.get(n);
					
					// Raw text is checked first so only candidate lines are parsed. Because it
					// also contains the number and the count, a raw hit can still miss the title
					// and be skipped below.
					if(itemOrg.mcsTitle == null && itemOrg.mstrDataRaw != null)
					{
						if(itemOrg.mstrDataRaw.toLowerCase().indexOf(cs) < 0)continue;
						
						parse(itemOrg);
					}
					
					final String cs0 = itemOrg.mcsTitle.toString();
					final String cs0lower = cs0.toLowerCase();
					
					final int nIndex = cs0lower.indexOf(cs);
					
					if(nIndex < 0)continue;
					
					final SpannableString sp = new SpannableString(itemOrg.mcsTitle);
					
					sp.setSpan(new BackgroundColorSpan(0xffffd0ff), nIndex, nIndex + nLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new ForegroundColorSpan(0xff000000), nIndex, nIndex + nLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					// short queries highlight only the first match
					if(nLength >= 3)
					{
						// Queries of 3 or more characters also mark later matches, each search
						// starting at the end of the previous one. For example, "aaa" in "aaaaaaa"
						// marks positions 0 and 3, and stops at 6 because only one character is
						// left.
						int nIndexA = nIndex;
						
						while(true)
						{
							nIndexA = cs0lower.indexOf(cs, nIndexA + nLength);
							
							if(nIndexA < 0)break;
							
							sp.setSpan(new BackgroundColorSpan(0xffffd0ff), nIndexA, nIndexA + nLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							sp.setSpan(new ForegroundColorSpan(0xff000000), nIndexA, nIndexA + nLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					
					// Spans go on a clone, so the titles in malDataBack stay unhighlighted.
					final BoardListShortcutAdapterItem itemNew = (BoardListShortcutAdapterItem) itemOrg.clone();
						itemNew.mcsTitle = sp;
					
					alResultNew.add(itemNew);
				}
				
				// The summary row is built after the matches; its text counts only the matches,
				// but ret.count includes the summary row. With 2 hits, the text reads "2 items
				// found." and there are 3 rows.
				final BoardListShortcutAdapterItem itemNew = new BoardListShortcutAdapterItem();
					itemNew.mcsTitle = "\n\n\n\n\n" + alResultNew.size() + " items found.\n\n\n\n\n";
					itemNew.mstrCurrent = "";
					itemNew.mstrDownloaded = "";
					
				alResultNew.add(itemNew);
				
				ret.values = alResultNew;
				ret.count = alResultNew.size();
				
			}else{
				
				// A null or empty query yields a copy of the full back list and calls onFinishAll
				// before onFinish.
				final List<BoardListShortcutAdapterItem> alAll = new CopyOnWriteArrayList<BoardListShortcutAdapterItem>(malDataBack);
				ret.values = alAll;
				ret.count = alAll.size();
				
				if(oso != null)oso.onFinishAll();
			}
			
			// onFinish follows onStart on both branches.
			if(oso != null)oso.onFinish();
			
			return ret;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void publishResults(CharSequence constraint, FilterResults results)
		{
			if (results.values == null)
			{
				if(malDataBack != null)
				{
					// The cast needs malDataBack to be a CopyOnWriteArrayList, which is what the
					// constructor and clearAll create.
					malData = (List<BoardListShortcutAdapterItem>)((CopyOnWriteArrayList<BoardListShortcutAdapterItem>)malDataBack).clone();
					
				}else if(malData == null){
					
					malData = new CopyOnWriteArrayList<BoardListShortcutAdapterItem>();
				}
			}else{
				
				malData = (List<BoardListShortcutAdapterItem>) results.values;
			}
			
			mnDataCount = malData.size();
			
			// An empty result invalidates the list instead of reporting a change.
			if (mnDataCount > 0)
			{
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
	
	public void setOnStartFinishListener(OnStartFinishListener oso)
	{
		mOnStartFinishListener = oso;
	}
	
	public interface OnStartFinishListener
	{
		public void onStart();
		public void onFinish();
		public void onFinishAll();
	}
	
	/**
	 * The number column width is the width of "+1001." at the number size, scaled by density and
	 * densityAdjust: 30 px × 2 × 1 = 60. The row height is 1.5 × the height of "9" scaled the same
	 * way: 1.5 × 8 × 2 × 1 = 24. Paint sizes are in pixels, so the dp value is measured as pixels
	 * and scaled afterwards. A zero number size keeps the previous width and height.
	 */
	public void setFontSize(int nDP, int nDPNumber, float density, float densityAdjust)
	{
		mnFontSize = nDP;
		mnFontSizeNumber = nDPNumber;
		
		if(mnFontSizeNumber != 0)
		{
			final Paint p = new Paint();
				p.setTextSize(mnFontSizeNumber);
			
			mnWidthNumber = (int) (p.measureText("+1001.") * density * densityAdjust);
			
			Rect bound = new Rect();
			
			p.getTextBounds("9", 0, 1, bound);
			
			mnHeightNumber = (int) (1.5 * (bound.bottom - bound.top) * density * densityAdjust);
		}
	}
	
	/**
	 * Used only when a row is built, as the title's top and bottom padding.
	 */
	public void setPaddingSize(int padding)
	{
		mnPaddingSize = padding;
	}
}

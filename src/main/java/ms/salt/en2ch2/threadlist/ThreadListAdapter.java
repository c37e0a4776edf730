package ms.salt.en2ch2.threadlist;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.HtmlParser;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.colorsettings.ColorItems;
import ms.salt.en2ch2.database.HistoryDatabase;

public class ThreadListAdapter extends BaseAdapter implements Filterable {
    
    @SuppressWarnings("unused")
    private static final String TAG = "Salt TLAd";

    /**
     * Holds the row's views and is kept as the row's tag. tv_21 and tv_22 are the downloaded and
     * current counts, and tv_31 and tv_32 are the state and growth.
     */
    public static class ViewHolder {
        public TextView tv_1, tv_21, tv_22, tv_31, tv_32;
        
        public View vRibbon;

        private ViewHolder() {
        }
    }
    
    private Context mContext;
    private HistoryDatabase mHistoryDatabase;
    
    private int mnWidthView;
    
    // 番号のテキストサイズ。
    private int mnFontSizeNumber = 10;
    
    // 番号のテキストの幅。
    private int mnWidthNumber;
    
    // 勢いの列の幅。
    private int mnWidthNumberNew;
    
    public static class ThreadListAdapterItem implements Cloneable {
        public String mstrDataRaw;

        public String mstrThreadNumber;
        public long mlThreadNumber;
        
        public String mstrState;
        public String mstrDownloaded;
        public String mstrCurrent;
        public String mstrGrowth;
        public int mnGrowth;
        
        public CharSequence mspannedTitle;
        
        // サーバー側のスレッドリスト順。
        public int mnServerOrder;
        
        // ショートカットするのか。
        public boolean mbShortcut;
        public boolean mbTranslated;

        /**
         * This is a shallow copy. The filter replaces the clone's title rather than changing the
         * shared one.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            }
            catch (CloneNotSupportedException e) {
                // This cannot happen, because the class implements Cloneable.
                throw new InternalError(e.getMessage());
            }
        }
    }
    
    // 0: 勢い=Speed
    // 1: レス数=Response number
    // 2: 既読=Already downloaded
    // 3: スレ番=Timestamp
    // 4: サーバー側のもとの順序=Server order
    private int mnSortMode;
    private String mstrHighlight;
    private String[] mstraHighlight;
    
    // 描く前にパースする。AdapterのcopyFromBackメソッドでパースする。
    private List<ThreadListAdapterItem> malData = new CopyOnWriteArrayList<ThreadListAdapterItem>();
    
    // フィルタでデータが保存される場所を差し替えるので2つある。
    public List<ThreadListAdapterItem> malDataBack = new CopyOnWriteArrayList<ThreadListAdapterItem>();
    
    /**
     * The number of malDataBack items already moved into malData.
     */
    private volatile int mnCopied = 0;
    private volatile int mnDataCount = 0;
    
    public List<HistoryDatabase.DownloadedThread> malDownloadedThreads;
    
    // 全行のパースが終了したことを示す。
    private volatile boolean mbAllParsed;
    
    // 文字サイズ。
    private int mnFontSize = 13;
    
    private int mnPaddingSize = 0;
    
    // 横のパディング。
    private int mnPaddingSizeWidth = 0;
    private Filter mFilter;
    
    // 新着スレ判定のために使う。
    private long mlTimeStampPrev;
    
    public ParseAllThread mParseAllThread;
    
    private float mfDensity = 1.5f;
    
    // 左端の縦の線の幅。
    private int mnWidthRibbon = 3;
    
    // フィルタ処理の開始と終了を通知する。
    public interface OnStartFinishListener {

        void onStart();

        void onFinish();
        
        // フィルタなしで全データを返した。
        void onFinishAll();
    }
    
    public OnStartFinishListener mOnStartFinishListener;
    
    private final int THREADLIST_FG;
    private final int THREADLIST_FG_NEW;
    private final int THREADLIST_BG_EVEN;
    private final int THREADLIST_BG_ODD;
    private final int THREADLIST_FG_NUMBER_DOWNLOADED;
    private final int THREADLIST_FG_NUMBER_CURRENT;
    private final int THREADLIST_FG_NUMBER_GROWTH;
    private final int THREADLIST_FG_NUMBER_NEW;
    private final int COLOR_BG_HIGHLIGHT_WORD;
    private final int COLOR_FG_HIGHLIGHT_WORD;
    private final int COLOR_RIBBON;
    private Drawable mDrawableShortcut;
    
    public ThreadListAdapter(Context context, HistoryDatabase db, String strBoard, ColorItems colorItems,
            String strHighlightWordOrig) {
        mContext = context;
        mHistoryDatabase = db;
        setHighlightWord(strHighlightWordOrig);
        
        mnSortMode = 4;
        
        // This must run before any parse, because parse uses up the downloaded list.
        updateDownloadedCounts(strBoard);
        
        THREADLIST_FG = colorItems.getColor(1);
        THREADLIST_FG_NEW = colorItems.getColor(3);
        THREADLIST_BG_EVEN = colorItems.getColor(4);
        THREADLIST_BG_ODD = colorItems.getColor(5);
        THREADLIST_FG_NUMBER_DOWNLOADED = colorItems.getColor(8);
        THREADLIST_FG_NUMBER_CURRENT = colorItems.getColor(9);
        THREADLIST_FG_NUMBER_GROWTH = colorItems.getColor(10);
        THREADLIST_FG_NUMBER_NEW = colorItems.getColor(11);
        COLOR_BG_HIGHLIGHT_WORD = colorItems.getColor(12);
        COLOR_FG_HIGHLIGHT_WORD = colorItems.getColor(13);
        COLOR_RIBBON = colorItems.getColor(14);
        
        // ショートカットマークを用意する。
        mDrawableShortcut = mContext.getResources().getDrawable(R.drawable.rate_star_small_on);
        mfDensity = mContext.getResources().getDisplayMetrics().density;
        // These sizes are in dp scaled to pixels. At density 1.5 the ribbon is 3 px and the star
        // is 24 x 21 px.
        mnWidthRibbon = (int)(2 * mfDensity);
        mDrawableShortcut.setBounds(0, 0, (int)(16 * mfDensity), (int)(14 * mfDensity));
    }
    
    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        // Returns the position, not the item. getItemFromView returns the item.
        return position;
    }
    
    private View createView(int position) {
        // The row layout is ribbon | title | downloaded over current | state over growth.
        LinearLayout rowLinearLayout = new LinearLayout(mContext);
        rowLinearLayout.setBaselineAligned(false);
        
        View vRibbon = new View(mContext);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(mnWidthRibbon, ViewGroup.LayoutParams.FILL_PARENT);
        rowLinearLayout.addView(vRibbon, p);
        
        TextView tv_first = new TextView(mContext);
        tv_first.setTextSize(mnFontSize);
        tv_first.setPadding(0, mnPaddingSize, 0, mnPaddingSize);
        // The title takes the width left after the ribbon, both number columns and the horizontal
        // padding on both sides. For example, 480 - 60 - 60 - 3 - 2*8 = 341 px.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mnWidthView - mnWidthNumber - mnWidthNumberNew - mnWidthRibbon - mnPaddingSizeWidth * 2,
                ViewGroup.LayoutParams.FILL_PARENT);
        rowLinearLayout.addView(tv_first, lp);
        
        LinearLayout rowLinearLayout2 = new LinearLayout(mContext);
        rowLinearLayout2.setOrientation(LinearLayout.VERTICAL);
        
        TextView tv2 = new TextView(mContext);
        tv2.setTextSize(mnFontSizeNumber);
        tv2.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);
        tv2.setTextColor(THREADLIST_FG_NUMBER_DOWNLOADED);
        rowLinearLayout2.addView(tv2);
        
        TextView tv2_2 = new TextView(mContext);
        tv2_2.setTextSize(mnFontSizeNumber);
        tv2_2.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);
        tv2_2.setTextColor(THREADLIST_FG_NUMBER_CURRENT);
        ViewGroup.LayoutParams lp2_2 = new ViewGroup.LayoutParams(mnWidthNumber, ViewGroup.LayoutParams.FILL_PARENT);
        rowLinearLayout2.addView(tv2_2, lp2_2);
        
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(mnWidthNumber, ViewGroup.LayoutParams.FILL_PARENT);
        rowLinearLayout.addView(rowLinearLayout2, lp2);
        
        LinearLayout rowLinearLayout3 = new LinearLayout(mContext);
        rowLinearLayout3.setOrientation(LinearLayout.VERTICAL);
        
        TextView tv3 = new TextView(mContext);
        tv3.setTextSize(mnFontSizeNumber);
        tv3.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);
        tv3.setTextColor(THREADLIST_FG);
        rowLinearLayout3.addView(tv3);
        
        TextView tv3_2 = new TextView(mContext);
        tv3_2.setTextSize(mnFontSizeNumber);
        tv3_2.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);
        tv3_2.setTextColor(THREADLIST_FG_NUMBER_GROWTH);
        ViewGroup.LayoutParams lp3_2 = new ViewGroup.LayoutParams(mnWidthNumberNew, ViewGroup.LayoutParams.FILL_PARENT);
        rowLinearLayout3.addView(tv3_2, lp3_2);
        
        ViewGroup.LayoutParams lp3 = new ViewGroup.LayoutParams(mnWidthNumberNew, ViewGroup.LayoutParams.FILL_PARENT);
        rowLinearLayout.addView(rowLinearLayout3, lp3);
        
        ViewHolder holder = new ViewHolder();
        holder.vRibbon = vRibbon;
        holder.tv_1 = tv_first;
        holder.tv_21 = tv2;
        holder.tv_22 = tv2_2;
        holder.tv_31 = tv3;
        holder.tv_32 = tv3_2;
        
        rowLinearLayout.setTag(holder);
        
        updateView(position, rowLinearLayout);
        
        return rowLinearLayout;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent width is read on every call but is only used when a row is created.
        mnWidthView = parent.getWidth();
        View rowView;
        if (convertView != null && position != 0) {
            // 位置0の行は再利用せず常に作り直す。
            rowView = convertView;
            updateView(position, rowView);
        }
        else {
            rowView = createView(position);
        }
        return rowView;
    }
    
    private void updateView(int position, View rowView) {
        ViewHolder holder = (ViewHolder)rowView.getTag();
        View vRibbon = holder.vRibbon;
        TextView tv_first = holder.tv_1;
        TextView tv2 = holder.tv_21;
        TextView tv2_2 = holder.tv_22;
        TextView tv3 = holder.tv_31;
        TextView tv3_2 = holder.tv_32;
        
        // Every field is reset because rows are recycled. The ribbon first takes the row color and
        // may be overridden below.
        if (position % 2 == 0) {
            vRibbon.setBackgroundColor(THREADLIST_BG_EVEN);
            tv_first.setBackgroundColor(THREADLIST_BG_EVEN);
            tv2.setBackgroundColor(THREADLIST_BG_EVEN);
            tv2_2.setBackgroundColor(THREADLIST_BG_EVEN);
            tv3.setBackgroundColor(THREADLIST_BG_EVEN);
            tv3_2.setBackgroundColor(THREADLIST_BG_EVEN);
        }
        else {
            vRibbon.setBackgroundColor(THREADLIST_BG_ODD);
            tv_first.setBackgroundColor(THREADLIST_BG_ODD);
            tv2.setBackgroundColor(THREADLIST_BG_ODD);
            tv2_2.setBackgroundColor(THREADLIST_BG_ODD);
            tv3.setBackgroundColor(THREADLIST_BG_ODD);
            tv3_2.setBackgroundColor(THREADLIST_BG_ODD);
        }
        
        // 範囲外の位置を参照する場合あり。
        try {
            // getCount reads mnDataCount, which can run ahead of malData during sorting and
            // copying. Out-of-range positions show "error".
            ThreadListAdapterItem item = malData.get(position);
            if (item == null) {
                tv_first.setText("error");
                tv2.setText("error");
                tv2_2.setText("error");
                tv3.setText("error");
                tv3_2.setText("error");
                tv_first.setTextColor(THREADLIST_FG);
            }
            else {
                // A row is parsed on its first draw if the background parse has not reached it
                // yet.
                if (item.mspannedTitle == null) {
                    parse(item);
                }
                
                tv_first.setText(item.mspannedTitle);
                tv2.setText(item.mstrDownloaded);
                tv2_2.setText(item.mstrCurrent);
                tv3.setText(item.mstrState);
                tv3_2.setText(item.mstrGrowth);
                
                // Only threads with a download record get the unread check. Counts that cannot be
                // parsed are taken as 0. Fewer downloaded than current responses marks the row
                // with the ribbon color.
                if (item.mstrDownloaded != null) {
                    int nDownloaded = 0;
                    int nCurrent = 0;
                    try {
                        nDownloaded = Integer.parseInt(item.mstrDownloaded);
                    }
                    catch (NumberFormatException e) {
                    }
                    try {
                        nCurrent = Integer.parseInt(item.mstrCurrent);
                    }
                    catch (NumberFormatException e) {
                    }
                    if (nDownloaded < nCurrent) {
                        tv2_2.setTextColor(THREADLIST_FG_NUMBER_NEW);
                        vRibbon.setBackgroundColor(COLOR_RIBBON);
                    }
                    else {
                        tv2_2.setTextColor(THREADLIST_FG_NUMBER_CURRENT);
                    }
                }
                else {
                    tv2_2.setTextColor(THREADLIST_FG_NUMBER_CURRENT);
                }
                
                // 前回の時刻より新しいスレ。
                if (mlTimeStampPrev != 0) {
                    // When mlTimeStampPrev is 0, new-thread coloring is disabled. Otherwise, a
                    // thread number above it colors the title as new.
                    if (item.mlThreadNumber > mlTimeStampPrev) {
                        tv_first.setTextColor(THREADLIST_FG_NEW);
                    }
                    else {
                        tv_first.setTextColor(THREADLIST_FG);
                    }
                }
                else {
                    tv_first.setTextColor(THREADLIST_FG);
                }
                
                // ★表示。
                if (item.mbShortcut) {
                    // setCompoundDrawables uses the drawable's own bounds, which the constructor
                    // sets.
                    tv_first.setCompoundDrawables(mDrawableShortcut, null, null, null);
                }
                else {
                    tv_first.setCompoundDrawables(null, null, null, null);
                }
            }
        }
        catch (IndexOutOfBoundsException e) {
            tv_first.setText("error");
            tv2.setText("error");
            tv2_2.setText("error");
            tv3.setText("error");
            tv3_2.setText("error");
        }
    }
    
    /**
     * Returns mnDataCount, which publishResults and copyFromBack update. It can differ from
     * malData.size() while the lists change.
     */
    public synchronized int getCount() {
        return mnDataCount;
    }

    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new TextFilter();
        }
        return mFilter;
    }
    
    public class TextFilter extends Filter {

        private TextFilter() {
        }
        
        public FilterResults performFiltering(CharSequence constraint) {
            // This holds the filter's monitor, not the adapter's, so it does not exclude
            // copyFromBack or updateDownloaded. The nested block re-enters the same lock. Aborting
            // first stops the background parse from running parse at the same time as this code.
            synchronized (this) {
                abortParseAllLowPriority();
                
                if (mOnStartFinishListener != null) {
                    mOnStartFinishListener.onStart();
                }
                
                FilterResults results = new FilterResults();
                
                synchronized (this) {
                    String strFilter;
                    if (constraint == null) {
                        strFilter = null;
                    }
                    else {
                        strFilter = constraint.toString().toLowerCase();
                    }
                    
                    if (strFilter != null && strFilter.length() > 0) {
                        CopyOnWriteArrayList<ThreadListAdapterItem> malFiltered = new CopyOnWriteArrayList<ThreadListAdapterItem>();
                        
                        int totalThreadCount = malDataBack.size();
                        int nFilterLength = strFilter.length();
                        int uFindPosStart;
                        ThreadListAdapterItem item;
                        for (int i = 0; i < totalThreadCount; ++i) {
                            item = malDataBack.get(i);
                            if (item.mspannedTitle == null) {
                                if (item.mstrDataRaw == null) {
                                    continue;
                                }
                                
                                // Matching the raw line first avoids parsing items that cannot
                                // match. The raw line also holds the thread number and count, so a
                                // hit there may still fail the title test below.
                                if (item.mstrDataRaw.toLowerCase().indexOf(strFilter) >= 0) {
                                    parse(item);
                                }
                                else {
                                    continue;
                                }
                            }
                            
                            if (item.mspannedTitle != null) {
                                String strTitle = item.mspannedTitle.toString();
                                if ((uFindPosStart = strTitle.toLowerCase().indexOf(strFilter)) >= 0) {
                                    SpannableString spannedString = new SpannableString(item.mspannedTitle);
                                    spannedString.setSpan(new BackgroundColorSpan(0xffffd0ff), uFindPosStart,
                                            uFindPosStart + nFilterLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spannedString.setSpan(new ForegroundColorSpan(0xff000000), uFindPosStart,
                                            uFindPosStart + nFilterLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    
                                    // 3文字以上なら2つ目以降の一致も強調する。
                                    if (nFilterLength >= 3) {
                                        // The search resumes after the previous match, so matches
                                        // never overlap. For example, "aaa" in "aaaaaa" is
                                        // highlighted at positions 0 and 3.
                                        while ((uFindPosStart = strTitle.toLowerCase().indexOf(strFilter, uFindPosStart + nFilterLength)) >= 0) {
                                            spannedString.setSpan(new BackgroundColorSpan(0xffffd0ff), uFindPosStart,
                                                    uFindPosStart + nFilterLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            spannedString.setSpan(new ForegroundColorSpan(0xff000000), uFindPosStart,
                                                    uFindPosStart + nFilterLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                    
                                    // The clone gets the filter highlight, so the cached title in
                                    // malDataBack stays unmarked. The clone is shallow and shares
                                    // the other field values.
                                    ThreadListAdapterItem newItem = (ThreadListAdapterItem)item.clone();
                                    newItem.mspannedTitle = spannedString;
                                    malFiltered.add(newItem);
                                }
                            }
                        }
                        
                        // 結果の数を表示する。
                        item = new ThreadListAdapterItem();
                        // The summary row is always appended, so a non-empty filter yields at
                        // least one row and results.count is one more than the number of matches.
                        // The row has no raw line and a thread number of 0.
                        item.mspannedTitle = "\n\n\n\n\n" + malFiltered.size() + " threads found.\n\n\n\n\n";
                        item.mstrCurrent = "";
                        item.mstrDownloaded = "";
                        item.mstrGrowth = "";
                        item.mstrState = "";
                        item.mstrThreadNumber = "";
                        
                        malFiltered.add(item);
                        
                        results.values = malFiltered;
                        results.count = malFiltered.size();
                    }
                    else {
                        // With no filter, the back list itself is returned, not a copy. After
                        // publishResults, malData and malDataBack are then the same object, so
                        // sorting one reorders the other.
                        results.values = malDataBack;
                        results.count = malDataBack.size();
                        
                        // onFinishAll fires before onFinish. Both run on the filter's worker
                        // thread.
                        if (mOnStartFinishListener != null) {
                            mOnStartFinishListener.onFinishAll();
                        }
                    }
                    
                    if (mOnStartFinishListener != null) {
                        mOnStartFinishListener.onFinish();
                    }
                }
                    
                return results;
            }
        }
        
        @SuppressWarnings("unchecked")
        public synchronized void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values == null) {
                malData = new CopyOnWriteArrayList<ThreadListAdapterItem>(malDataBack);
            }
            else {
                // The cast holds because malDataBack and every filter result are
                // CopyOnWriteArrayList. Changing either of them to another List type breaks it.
                malData = (CopyOnWriteArrayList<ThreadListAdapterItem>)results.values;
            }
            
            mnDataCount = malData.size();
            if (mnDataCount > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
    
    public void abortParseAllLowPriority() {
        if (mParseAllThread != null) {
            mParseAllThread.mbAbort = true;
            try {
                // Raising the priority lets a minimum-priority thread reach its abort check
                // sooner. join then blocks the caller until the thread ends, and an interrupt ends
                // the wait early and is ignored.
                mParseAllThread.setPriority(9);
                mParseAllThread.join();
            }
            catch (InterruptedException e) {
            }
        }
    }
    
    public void setFontSize(int nFontSize, int nFontSizeNumber, float fX, float fY) {
        mnFontSize = nFontSize;
        mnFontSizeNumber = nFontSizeNumber;
        
        // Both number columns get the width of "+1001." at the number text size times fX * fY. A
        // size of 0 keeps the previous widths.
        if (mnFontSizeNumber != 0) {
            Paint p = new Paint();
            p.setTextSize(mnFontSizeNumber);
            
            mnWidthNumber = (int)(p.measureText("+1001.") * fX * fY);
            mnWidthNumberNew = (int)(p.measureText("+1001.") * fX * fY);
        }
    }
    
    public void setPaddingSize(int nPaddingSize, int nPaddingSizeWidth) {
        mnPaddingSize = nPaddingSize;
        mnPaddingSizeWidth = nPaddingSizeWidth;
    }
    
    public void setSortMode(int nSortMode) {
        mnSortMode = nSortMode;
    }
    
    public void sort() {
        // An unknown mode sorts nothing but still notifies.
        switch (mnSortMode) {
        case 0:
            sortByGrowth();
            break;
            
        case 1:
            sortByResCount();
            break;
            
        case 2:
            sortByDownloaded();
            break;
            
        case 3:
            sortByNumber();
            break;
            
        case 4:
            sortByServerOrder();
            break;
        }
        
        notifyDataSetChanged();
    }
    
    public void sortByServerOrder() {
        // The background parse is stopped before reordering and restarted afterwards, because it
        // walks malData by index.
        abortParseAllLowPriority();
        
        sordByServerOrderMain();
        startParseAllLowPriority();
    }
    
    public void sortByGrowth() {
        abortParseAllLowPriority();
    
        sortByGrowthMain();
        startParseAllLowPriority();
    }
    
    public void sortByResCount() {
        abortParseAllLowPriority();
    
        sortByResCountMain();
        startParseAllLowPriority();
    }
    
    public void sortByDownloaded() {
        // mstrDownloaded is set only by parse, so unparsed rows would otherwise sort as 0
        // downloaded.
        if (!mbAllParsed) {
            parseAll();
        }
        
        List<ThreadListAdapterItem> tmp = new ArrayList<ThreadListAdapterItem>();
        tmp.addAll(malData);
        // Sorts in descending order of downloaded count. A null counts as 0, and a non-numeric
        // value makes the pair compare as equal. Collections.sort is stable, so ties keep their
        // previous order.
        Collections.sort(tmp, new Comparator<ThreadListAdapterItem>() {
            public int compare(ThreadListAdapterItem x, ThreadListAdapterItem y) {
                try {
                    long l1;
                    long l2;
                    
                    if (x.mstrDownloaded == null) {
                        l1 = 0;
                    } else {
                        l1 = Long.parseLong(x.mstrDownloaded);
                    }
                    
                    if (y.mstrDownloaded == null) {
                        l2 = 0;
                    } else {
                        l2 = Long.parseLong(y.mstrDownloaded);
                    }
                    
                    if (l1 > l2) {
                        return -1;
                    } else if (l1 < l2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } catch (NumberFormatException e) {
                }
    
                return 0;
            }
        });
        
        malData.clear();
        malData.addAll(tmp);
    }
    
    public void sortByNumber() {
        abortParseAllLowPriority();
        
        sortByNumberMain();
        startParseAllLowPriority();
    }
    
    private void sordByServerOrderMain() {
        List<ThreadListAdapterItem> tmp = new ArrayList<ThreadListAdapterItem>();
        tmp.addAll(malData);
        // Ascending server order restores the list to the order the server sent it.
        Collections.sort(tmp, new Comparator<ThreadListAdapterItem>() {
            public int compare(ThreadListAdapterItem x, ThreadListAdapterItem y) {
                if (x.mnServerOrder < y.mnServerOrder) {
                    return -1;
                } else if (x.mnServerOrder > y.mnServerOrder) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        
        // clear and addAll are two separate steps, so a reader on another thread can briefly see
        // an empty or partial list. updateView catches the out-of-range access this causes.
        malData.clear();
        malData.addAll(tmp);
    }
    
    private void sortByGrowthMain() {
        List<ThreadListAdapterItem> tmp = new ArrayList<ThreadListAdapterItem>();
        tmp.addAll(malData);
        // Sorts in descending order of growth. The catch cannot trigger, since only ints are
        // compared.
        Collections.sort(tmp, new Comparator<ThreadListAdapterItem>() {
            public int compare(ThreadListAdapterItem x, ThreadListAdapterItem y) {
                try {
                    if (x.mnGrowth > y.mnGrowth) {
                        return -1;
                    } else if (x.mnGrowth < y.mnGrowth) {
                        return 1;
                    } else {
                        return 0;
                    }
                } catch (NumberFormatException e) {
                }
    
                return 0;
            }
        });
    
        malData.clear();
        malData.addAll(tmp);
    }
    
    private void sortByNumberMain() {
        List<ThreadListAdapterItem> tmp = new ArrayList<ThreadListAdapterItem>();
        tmp.addAll(malData);
        // Sorts in descending order of thread number, which puts the newest threads first. A null
        // counts as 0, and a non-numeric value compares as equal.
        Collections.sort(tmp, new Comparator<ThreadListAdapterItem>() {
            public int compare(ThreadListAdapterItem x, ThreadListAdapterItem y) {
                try {
                    long l1;
                    long l2;
                    
                    if (x.mstrThreadNumber == null) {
                        l1 = 0;
                    } else {
                        l1 = Long.parseLong(x.mstrThreadNumber);
                    }
                    
                    if (y.mstrThreadNumber == null) {
                        l2 = 0;
                    } else {
                        l2 = Long.parseLong(y.mstrThreadNumber);
                    }
                    
                    if (l1 > l2) {
                        return -1;
                    } else if (l1 < l2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } catch (NumberFormatException e) {
                }
    
                return 0;
            }
        });
        
        malData.clear();
        malData.addAll(tmp);
    }
    
    private void sortByResCountMain() {
        List<ThreadListAdapterItem> tmp = new ArrayList<ThreadListAdapterItem>();
        tmp.addAll(malData);
        // Sorts in descending order of response count. A null counts as 0, and a non-numeric value
        // compares as equal.
        Collections.sort(tmp, new Comparator<ThreadListAdapterItem>() {
            public int compare(ThreadListAdapterItem x, ThreadListAdapterItem y) {
                try {
                    long l1;
                    long l2;
                    
                    if (x.mstrCurrent == null) {
                        l1 = 0;
                    } else {
                        l1 = Long.parseLong(x.mstrCurrent);
                    }
                    
                    if (y.mstrCurrent == null) {
                        l2 = 0;
                    } else {
                        l2 = Long.parseLong(y.mstrCurrent);
                    }
                    
                    if (l1 > l2) {
                        return -1;
                    } else if (l1 < l2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } catch (NumberFormatException e) {
                }
                
                return 0;
            }
        });
            
        malData.clear();
        malData.addAll(tmp);
    }
    
    // タイトルの形式は「1442601668.dat<>ハルヒ Part1521(1001)」。
    // spannedTitleも作る。
    public void parse(ThreadListAdapterItem item) {
        // Results are cached in the item. A non-null mspannedTitle marks the item as parsed, and
        // updateView, the filter and ParseAllThread all rely on that to skip it.
        if (item.mstrDataRaw == null) {
            return;
        }
        
        int iThreadNumberEnd = item.mstrDataRaw.indexOf(".");
        int iTitleBegin = item.mstrDataRaw.indexOf("<>", iThreadNumberEnd);
        int iCountEnd = item.mstrDataRaw.lastIndexOf(")");
        int iCountBegin = item.mstrDataRaw.lastIndexOf("(", iCountEnd);
        int iCount = 0;
        
        // Without a '.', the title stays null, so the row is parsed again every time it is drawn.
        if (iThreadNumberEnd < 0) {
            return;
        }
        
        item.mstrThreadNumber = item.mstrDataRaw.substring(0, iThreadNumberEnd);
        
        try {
            item.mlThreadNumber = Long.parseLong(item.mstrThreadNumber);
        }
        catch (NumberFormatException e) {
            item.mlThreadNumber = 0;
        }
        
        // For the example above this gives thread number "1442601668", the title from after "<>"
        // to the last "(" ("ハルヒ Part1521"), and current count "1001".
        if (iTitleBegin >= 0 && iCountBegin >= 0 && iCountEnd >= 0) {
            item.mspannedTitle = HtmlParser.fromHtml(item.mstrDataRaw.substring(iTitleBegin + 2, iCountBegin), null, null);
            item.mstrCurrent = item.mstrDataRaw.substring(iCountBegin + 1, iCountEnd);
            
            try {
                iCount = Integer.parseInt(item.mstrCurrent);
            }
            catch (NumberFormatException e) {
            }
        }
        
        // 勢い: 1日あたりのレス数の10倍。
        long lDiff = 0;
        
        try {
            lDiff = (System.currentTimeMillis() / 1000) - Long.parseLong(item.mstrThreadNumber);
        }
        catch (NumberFormatException e) {
            // 無視。
        }
        
        // If the thread number is in the future or cannot be parsed, mstrGrowth and mnGrowth are
        // left as they were, which is null and 0 for a fresh item.
        if (lDiff > 0) {
            // Growth is ten times the responses per day since the thread number, read as Unix
            // seconds. For example, 100 responses over 172800 s gives 100 * 864000 / 172800 = 500,
            // shown as "50.0".
            int nGrowth = (int)((long) iCount * 24 * 60 * 60 * 10 / lDiff);
            // With two integer digits the text shows one decimal ("50.0" from 500), and with one
            // digit it also shows one decimal ("3.5" from 35). With three or more digits only the
            // integer part is shown, so 1234 becomes "123".
            String strGrowth = Integer.toString(nGrowth / 10);
            
            int nWidth = strGrowth.length();
            if (nWidth == 2) {
                strGrowth = Float.toString(nGrowth / 10f).substring(0, 4);
            }
            else if (nWidth == 1) {
                strGrowth = Float.toString(nGrowth / 10f).substring(0, 3);
            }
            
            item.mstrGrowth = strGrowth;
            item.mnGrowth = nGrowth;
        }
        
        if (malDownloadedThreads != null) {
            int nSize = malDownloadedThreads.size();
            for (int i = 0; i < nSize; ++i) {
                if (item.mstrThreadNumber.equals(malDownloadedThreads.get(i).mstrThreadNumber)) {
                    item.mstrDownloaded = Integer.toString(malDownloadedThreads.get(i).mnDownloaded);
                    // A matched record is removed, so each downloaded entry is used up by the
                    // first item with that thread number. A later parse of the same item keeps
                    // mstrDownloaded, because this method never clears it.
                    malDownloadedThreads.remove(i);
                    
                    break;
                }
            }
        }
        
        if (mstraHighlight != null && mstraHighlight.length > 0) {
            String strHighlight;
            SpannableString spannable;
            int nHighlightLength;
            int nFind;
            for (int i = 0, nLength = mstraHighlight.length; i < nLength; ++i) {
                strHighlight = mstraHighlight[i];
                
                if (strHighlight.length() != 0) {
                    nHighlightLength = strHighlight.length();
                    
                    if (item.mspannedTitle != null) {
                        String strTitle = item.mspannedTitle.toString();
                        // The words are lowercased in setHighlightWord and the title is lowercased
                        // here, so matching ignores case while the spans go on the original title.
                        // Each word rewraps the current title, which keeps the spans from earlier
                        // words.
                        if ((nFind = strTitle.toLowerCase().indexOf(strHighlight)) >= 0) {
                            spannable = new SpannableString(item.mspannedTitle);
                            
                            BackgroundColorSpan bgSpan;
                            ForegroundColorSpan fgSpan;
                            
                            while (nFind >= 0) {
                                bgSpan = new BackgroundColorSpan(COLOR_BG_HIGHLIGHT_WORD);
                                spannable.setSpan(bgSpan, nFind, nFind + nHighlightLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                
                                fgSpan = new ForegroundColorSpan(COLOR_FG_HIGHLIGHT_WORD);
                                spannable.setSpan(fgSpan, nFind, nFind + nHighlightLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                
                                nFind = strTitle.toLowerCase().indexOf(strHighlight, nFind + nHighlightLength);
                            }
                            
                            item.mspannedTitle = spannable;
                        }
                    }
                }
            }
        }
    }
    
    private void parseAll() {
    	abortParseAllLowPriority();
    	
        // Runs a full parse at priority 2 and waits for it. The caller blocks until every item is
        // parsed.
        mParseAllThread = new ParseAllThread();
        mParseAllThread.setPriority(2);
        mParseAllThread.start();
        
        try {
    		mParseAllThread.join();
    	}
    	catch (InterruptedException e) {
    		// 無視。
    	}
    }
    
    public class ParseAllThread extends Thread {
        public volatile boolean mbAbort;
        public volatile boolean mbAborted;

        private ParseAllThread() {
        }
        
        /**
         * This locks the thread object, not the adapter. The size is read once, so items added
         * later are not parsed by this run.
         */
        public synchronized void run() {
            int nSize = malData.size();
            ThreadListAdapterItem item;
            for (int i = 0; i < nSize; ++i) {
                // Yields every ten items so that other threads get the CPU during a long list.
                if (i % 10 == 0) {
                	Thread.yield();
                }
                
                if (mbAbort) {
                    mbAborted = true;
                    break;
                }
                
                item = malData.get(i);
                if (item != null && item.mspannedTitle == null) {
                    parse(item);
                }
            }
            
            // An aborted run leaves mbAllParsed as it was, so sortByDownloaded will parse again.
            if (!mbAborted) {
                mbAllParsed = true;
            }
        }
    }
    
    public void startParseAllLowPriority() {
    	mParseAllThread = new ParseAllThread();
        mParseAllThread.setPriority(Thread.MIN_PRIORITY);
        mParseAllThread.start();
    }
    
    public void setOnStartFinishListener(OnStartFinishListener listener) {
        mOnStartFinishListener = listener;
    }
    
    public synchronized ThreadListAdapterItem getItemFromView(int nPos) {
        return malData.get(nPos);
    }
    
    public synchronized void copyFromBack() {
        final int iSize = malDataBack.size();
        
        // Only items past mnCopied are new. Each one is parsed before it is shown, so its counts
        // and highlights are ready.
        for (int i = mnCopied; i < iSize; ++i) {
            ThreadListAdapterItem item = malDataBack.get(i);
            
            parse(item);
            malData.add(item);
        }
        
        // その都度ソートする。
        switch (mnSortMode) {
        case 0:
            sortByGrowthMain();
            break;
        case 1:
            sortByResCountMain();
            break;
        // Mode 2 may block while parseAll runs. Mode 4 is not re-sorted here, so new items stay
        // after the existing ones.
        case 2:
            sortByDownloaded();
            break;
        case 3:
            sortByNumberMain();
            break;
        }
        
        mnCopied = iSize;
        // The displayed count follows the back list, not malData.
        mnDataCount = iSize;
        notifyDataSetChanged();
    }
    
    public synchronized void clearAll() {
        // Both old lists are emptied before being replaced, so references held elsewhere, such as
        // a published filter result, see them as empty too.
        malData.clear();
        malData = new CopyOnWriteArrayList<ThreadListAdapterItem>();
        malDataBack.clear();
        malDataBack = new CopyOnWriteArrayList<ThreadListAdapterItem>();
        // The counters are reset so that the next copyFromBack starts from index 0.
        mnCopied = 0;
        mnDataCount = 0;
    }
    
    public void setTimeStampPrev(long lTimeStampPrev) {
        mlTimeStampPrev = lTimeStampPrev;
    }
    
    /**
     * nPos indexes malData, which may hold filtered clones. The matching malDataBack entry, found
     * by raw line and current count, is updated as well. The shortcut flag is written only to the
     * back entry.
     */
    public synchronized void updateDownloaded(int nPos, int nDownloaded, boolean bShortcut) {
        ThreadListAdapterItem item;
        if (nPos < malData.size()) {
            item = malData.get(nPos);
            
            if (item != null) {
                item.mstrDownloaded = Integer.toString(nDownloaded);
            }
            
            int iSize = malDataBack.size();
            ThreadListAdapterItem itemBack;
            for (int i = 0; i < iSize; ++i) {
                itemBack = malDataBack.get(i);
                if (itemBack.mstrDataRaw.equals(item.mstrDataRaw) && itemBack.mstrCurrent.equals(item.mstrCurrent)) {
                    itemBack.mstrDownloaded = Integer.toString(nDownloaded);
                    itemBack.mbShortcut = bShortcut;
                    break;
                }
            }
        }
        
        // Only the downloaded-count order depends on this value, so other modes are left as they
        // are.
        if (mnSortMode == 2) {
            sort();
        }
    }
    
    public void updateDownloadedCounts(String strBoard) {
        if (mHistoryDatabase != null) {
            malDownloadedThreads = mHistoryDatabase.getDownloadedArrayList(strBoard);
        }
    }
    
    public void updateHighlightWords(String strHighlightWordsOrig) {
        setHighlightWord(strHighlightWordsOrig);
        // Clearing mspannedTitle marks every shown item as unparsed, so the background thread
        // reapplies the highlights. With null, titles that were already parsed keep their spans.
        if (mstrHighlight != null) {
            synchronized (this) {
                for (ThreadListAdapterItem item: malData) {
                    item.mspannedTitle = null;
                }
            }
            
            startParseAllLowPriority();
        }
    }
    
    private void setHighlightWord(String strHighlightWordsOrig) {
        if (strHighlightWordsOrig != null) {
            mstrHighlight = strHighlightWordsOrig.toLowerCase();
            // Commas split the words and the spaces around them are trimmed, so "Foo , bar" gives
            // {"foo", "bar"}. Spaces at the very start or end stay, and an empty string yields one
            // empty word, which parse skips.
            mstraHighlight = mstrHighlight.split("\\s*,\\s*");
        }
        else {
            mstrHighlight = null;
            mstraHighlight = null;
        }
    }
}

package ms.salt.en2ch2.boardlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.R;
import ms.salt.en2ch2.colorsettings.ColorItems;

/**
 * List adapter for the board history. A reader thread fills malDataBack, and copyFromBack appends
 * the new entries to malData, which getView reads. Each row is a LinearLayout that holds one
 * TextView, with a star drawn before shortcut titles and even and odd rows in different background
 * colours. getCount reports only the entries copied so far, not the size of the back list.
 */
public class BoardListBoardHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private final static String TAG = "Salt BLBHAd";
    // For styles
    private int mnFontSize = 13;
    private int mnPaddingSize = 10;
    // Colors
    private final int BOARDHISTORY_FG, BOARDHISTORY_BG_EVEN, BOARDHISTORY_BG_ODD;
    // Board data
    private List<BoardListAdapterItem> malData = new CopyOnWriteArrayList<BoardListAdapterItem>();
    /**
     * Back list, appended to by other threads and moved across by copyFromBack.
     */
    public List<BoardListAdapterItem> malDataBack = new CopyOnWriteArrayList<BoardListAdapterItem>();
    /**
     * mnCopied is how many back entries have already been appended to malData, so copyFromBack
     * copies only newer ones.
     */
    private int mnCopied = 0, mnDataCount = 0;
    private Drawable mDrawableShortcut;
    public static class BoardListAdapterItem {
        public String mstrTitle, mstrURL;
        public boolean mbShortcut;
    }

    public BoardListBoardHistoryAdapter(Context context, ColorItems G) {
        mContext = context;
        mDrawableShortcut = mContext.getResources().getDrawable(R.drawable.rate_star_small_on);
        float density = mContext.getResources().getDisplayMetrics().density;
        // setCompoundDrawables needs explicit bounds; 16 by 14 dp at density 2.0 gives 32 by 28
        // pixels.
        mDrawableShortcut.setBounds(0, 0, (int)(16*density), (int)(14*density));
        BOARDHISTORY_FG = G.getColor(1);
        BOARDHISTORY_BG_EVEN = G.getColor(4);
        BOARDHISTORY_BG_ODD = G.getColor(5);
    }

    @Override
    public int getCount() {
        return mnDataCount;
    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view must come from createView, because updateView casts it to LinearLayout
        // and reads child 0 as the TextView.
        View retval = convertView;
        if (retval == null)
            retval = createView(position);
        else
            updateView(position, retval);
        return retval;
    }

    /**
     * Font and padding sizes apply only to rows created afterwards; recycled rows keep their old
     * values.
     */
    public void setFontSize(int TextSize) {
        mnFontSize = TextSize;
    }

    public void setPaddingSize(int PaddingSize) {
        mnPaddingSize = PaddingSize;
    }
    private View createView(int position) {
        LinearLayout view = new LinearLayout(mContext);
        view.setBaselineAligned(false);
        TextView tv = new TextView(mContext);
        int padding = mnPaddingSize;
        tv.setPadding(0, padding, 0, padding);
        tv.setTextSize(mnFontSize);
        tv.setTextColor(BOARDHISTORY_FG);
        view.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        updateView(position, view);
        return view;
    }

    private void updateView(int position, View view) {
        LinearLayout ll = (LinearLayout)view;
        // The row stays transparent; the alternating colour is set on the TextView instead.
        ll.setBackgroundColor(0);
        // OK Now construct data
        TextView tv = (TextView)(ll.getChildAt(0));
        try {
            BoardListAdapterItem e = malData.get(position);
            tv.setText(e.mstrTitle);
            if(e.mbShortcut)
                tv.setCompoundDrawables(mDrawableShortcut, null, null, null);
            else
                tv.setCompoundDrawables(null, null, null, null);
        }
        catch(IndexOutOfBoundsException e) { tv.setText("error"); }

        // Row 0 gets the even colour, row 1 the odd colour, and so on.
        if (position % 2 == 0)
            tv.setBackgroundColor(BOARDHISTORY_BG_EVEN);
        else
            tv.setBackgroundColor(BOARDHISTORY_BG_ODD);
    }

    /**
     * Replaces both lists and resets both counters, so the next copyFromBack starts again from
     * index 0.
     */
    public void clearAll() {
        malData.clear();
        malData = new CopyOnWriteArrayList<BoardListAdapterItem>();
        malDataBack.clear();
        malDataBack = new CopyOnWriteArrayList<BoardListAdapterItem>();
        mnCopied = 0;
        mnDataCount = 0;
        notifyDataSetChanged();
    }

    /**
     * If 10 entries were copied before and the back list now holds 25, this appends entries 10 to
     * 24 and sets the count to 25.
     */
    public synchronized void copyFromBack() {
        int i=0 ,size = malDataBack.size();
        for(i=mnCopied;i<size;i++)
            malData.add(malDataBack.get(i));
        mnCopied = size;
        mnDataCount = size;
        notifyDataSetChanged();
    }
}

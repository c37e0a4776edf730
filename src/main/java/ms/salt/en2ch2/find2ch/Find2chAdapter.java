/*
 * Shows search-result threads as list rows, each built in code as a title TextView beside a column
 * with the downloaded count above the current count. Items arrive in malData, which another thread
 * may append to while the list reads it. Each item holds only raw strings until it is first
 * displayed. At that point updateView calls parse, which builds the highlighted title, derives the
 * thread key and base URL from the raw URL, looks up the downloaded count in the history database
 * and caches the results in the item.
 */
package ms.salt.en2ch2.find2ch;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.HtmlParser;
import ms.salt.en2ch2.database.HistoryDatabase;

public class Find2chAdapter extends BaseAdapter {
    /**
     * Filled by the reader thread and read on the UI thread; the copy-on-write list lets add run
     * while getCount and get are in progress, each add copying the backing array.
     */
    public volatile List<Find2chAdapterItem> malData = new CopyOnWriteArrayList<>();

    private Context mContext;
    private HistoryDatabase mHistoryDatabase;
    /**
     * Parent width, refreshed on every getView; the title column gets this minus mnWidthNumber.
     */
    private int mnWidthView;
    /**
     * Pixel width of the count column, computed in setFontSize; it stays 0 until that runs with a
     * non-zero number size.
     */
    private int mnWidthNumber;
    public OnStartFinishListener mOnStartFinishListener;
    /**
     * The theme-dependent colors are chosen into these fields in the constructor and then copied
     * into the final fields below, which are the ones the views read.
     */
    private int mFIND2CH_FG;
    private int mFIND2CH_BG_EVEN;
    private int mFIND2CH_BG_ODD;
    private int mFIND2CH_FG_NUMBER_DOWNLOADED;
    private int mFIND2CH_FG_NUMBER_CURRENT;
    private int mFIND2CH_FG_NUMBER_GROWTH;
    private int mFIND2CH_FG_NUMBER_NEW;
    private final int FIND2CH_FG;
    private final int FIND2CH_BG_EVEN;
    private final int FIND2CH_BG_ODD;
    private final int FIND2CH_FG_NUMBER_DOWNLOADED;
    private final int FIND2CH_FG_NUMBER_CURRENT;
    private final int FIND2CH_FG_NUMBER_GROWTH;
    private final int FIND2CH_FG_NUMBER_NEW;

    /**
     * Sizes in the TextView default unit (scaled pixels), replaced by setFontSize.
     */
    private int mnFontSize = 13;
    private int mnFontSizeNumber = 10;

    /**
     * Space-separated words to highlight; parse lowercases it, so it must be non-null before any
     * row whose item has a title is shown.
     */
    private String mstrSearchKey;

    /**
     * One search hit: the mstrDataRaw fields come from the reader thread, and the rest are filled
     * lazily by parse or updateDownloaded. mspannedTitle doubles as the parsed flag, because
     * updateView calls parse only while it is null.
     */
    public static class Find2chAdapterItem implements Cloneable {
        public String mstrDataRawURL;
        public String mstrDataRawThreadName;
        public String mstrDataRawResNum;
        public String mstrDataRawBoardName;
        public CharSequence mspannedTitle;
        public String mstrCurrent;
        public String mstrDownloaded;
        public String mstrThreadNumber;
        public String mstrURLBase;
        public String mstrState;
        public String mstrGrowth;
        public boolean mbTranslated;

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError(e.getMessage());
            }
        }

    }

    public interface OnStartFinishListener {
        public void onStart();

        public void onFinish();

        public void onFinishAll();
    }

    /**
     * When bDarkTheme is true, rows get near-opaque white backgrounds with dark text; when it is
     * false, rows are transparent or translucent grey with light text. In both cases even and odd
     * rows alternate between the two backgrounds.
     */
    public Find2chAdapter(Context context, HistoryDatabase hd, boolean bDarkTheme) {
        mContext = context;
        mHistoryDatabase = hd;

        if (bDarkTheme) {
            mFIND2CH_FG = 0xDF000000;
            mFIND2CH_BG_EVEN = 0xE8FFFFFF;
            mFIND2CH_BG_ODD = 0xE0FFFFFF;
            mFIND2CH_FG_NUMBER_DOWNLOADED = 0xFFD0B000;
            mFIND2CH_FG_NUMBER_CURRENT = 0xFF000000;
            mFIND2CH_FG_NUMBER_GROWTH = 0xFFB00000;
            mFIND2CH_FG_NUMBER_NEW = 0xFF00B000;
        } else {
            mFIND2CH_FG = 0xD0FFFFFF;
            mFIND2CH_BG_EVEN = 0x00000000;
            mFIND2CH_BG_ODD = 0x40606060;
            mFIND2CH_FG_NUMBER_DOWNLOADED = 0xFFFFFF00;
            mFIND2CH_FG_NUMBER_CURRENT = 0xFFFFFFFF;
            mFIND2CH_FG_NUMBER_GROWTH = 0xFFFF0000;
            mFIND2CH_FG_NUMBER_NEW = 0xFF00FF00;
        }

        FIND2CH_FG = mFIND2CH_FG;
        FIND2CH_BG_EVEN = mFIND2CH_BG_EVEN;
        FIND2CH_BG_ODD = mFIND2CH_BG_ODD;
        FIND2CH_FG_NUMBER_DOWNLOADED = mFIND2CH_FG_NUMBER_DOWNLOADED;
        FIND2CH_FG_NUMBER_CURRENT = mFIND2CH_FG_NUMBER_CURRENT;
        FIND2CH_FG_NUMBER_GROWTH = mFIND2CH_FG_NUMBER_GROWTH;
        FIND2CH_FG_NUMBER_NEW = mFIND2CH_FG_NUMBER_NEW;
    }

    /**
     * Child 0 is the title and child 1 a vertical box holding the downloaded count over the
     * current count. updateView finds views by these child indexes, so the addView order matters.
     * The title width is the parent width minus the number column, e.g. 1080 − 180 = 900 px.
     */
    private View createView(int position) {
        LinearLayout BaseLayout = new LinearLayout(mContext);
        BaseLayout.setBaselineAligned(false);

        TextView vTitle = new TextView(mContext);
        vTitle.setTextSize(mnFontSize);
        vTitle.setTextColor(FIND2CH_FG);
        BaseLayout.addView(vTitle, new ViewGroup.LayoutParams(mnWidthView - mnWidthNumber, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout NumViewBox = new LinearLayout(mContext);
        NumViewBox.setOrientation(LinearLayout.VERTICAL);

        TextView vDownloaded = new TextView(mContext);
        vDownloaded.setTextSize(mnFontSizeNumber);
        vDownloaded.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        vDownloaded.setTextColor(FIND2CH_FG_NUMBER_DOWNLOADED);

        NumViewBox.addView(vDownloaded);

        TextView vCurrent = new TextView(mContext);
        vCurrent.setTextSize(mnFontSizeNumber);
        vCurrent.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        vCurrent.setTextColor(FIND2CH_FG_NUMBER_CURRENT);

        NumViewBox.addView(vCurrent, new ViewGroup.LayoutParams(mnWidthNumber, ViewGroup.LayoutParams.MATCH_PARENT));

        BaseLayout.addView(NumViewBox, new ViewGroup.LayoutParams(mnWidthNumber, ViewGroup.LayoutParams.MATCH_PARENT));

        updateView(position, BaseLayout);
        return BaseLayout;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed, not the item; the data is read from malData.
        return position;
    }

    @Override
    public int getCount() {
        if (malData != null)
            return malData.size();
        else
            return 0;
    }

    /**
     * Drops the first seven characters of the URL, then takes the text between the last two
     * slashes as the thread key and everything before the earlier slash as the base, cutting a
     * "test/read.cgi/" segment out of the base. Example: "host/test/read.cgi/board/1234/" gives
     * key "1234" and base "host/test/read.cgi/board"; test is 5, so the base becomes "host/" +
     * "board".
     */
    private void parse(Find2chAdapterItem chain) {
        String url = chain.mstrDataRawURL.substring(7);
        String title = chain.mstrDataRawThreadName;
        String resnumPost = chain.mstrDataRawResNum;
        String mstrBoardName = chain.mstrDataRawBoardName;
        if (title != null) {
            if (mstrBoardName != null) {
                // The board name goes in brackets on its own line before the thread name, so it
                // can be highlighted too.
                title = "【" + mstrBoardName + "】\n" + title;
            }
            // fromHtml decodes the raw title markup, and matches are searched in a lowercased copy
            // whose offsets are then used on the span string.
            SpannableString sstrSB = new SpannableString(HtmlParser.fromHtml(title, null, null));
            String target = sstrSB.toString().toLowerCase();
            // highlight every search word found in the title
            for (String key : mstrSearchKey.toLowerCase().split(" ")) {
                // Only the first occurrence of each word is marked.
                int startSS = target.indexOf(key);
                if (startSS >= 0) {
                    sstrSB.setSpan(new BackgroundColorSpan(0xffffd0ff), startSS, startSS + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sstrSB.setSpan(new ForegroundColorSpan(0xff000000), startSS, startSS + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            chain.mspannedTitle = sstrSB;
        }

        chain.mstrCurrent = resnumPost;

        {
            if (url != null) {
                int end = url.lastIndexOf('/', url.length());
                if (end >= 0) {
                    // end - 1 steps past the slash just found; when end is 0 this searches from -1
                    // and yields -1.
                    int start = url.lastIndexOf('/', end - 1);
                    if (start >= 0) {
                        String key = url.substring(start + 1, end);
                        String rawUrl = url.substring(0, start);

                        // test is an index into url but is used on rawUrl, which works because
                        // rawUrl is a prefix of url and the segment lies before start; 14 is the
                        // 13 characters of test/read.cgi plus the slash after it.
                        int test = url.indexOf("test/read.cgi");
                        if (test >= 0) {
                            String rawUrl1 = rawUrl.substring(0, test);
                            String rawUrl2 = rawUrl.substring(test + 14);
                            rawUrl = rawUrl1 + rawUrl2;
                        }

                        // Only a non-negative count is stored; otherwise mstrDownloaded keeps any
                        // earlier value, such as one from updateDownloaded.
                        int resNumNow = mHistoryDatabase.getDownloaded(rawUrl, key);
                        if (resNumNow >= 0) {
                            chain.mstrDownloaded = Integer.toString(resNumNow);
                        }
                        chain.mstrThreadNumber = key;
                        chain.mstrURLBase = rawUrl;
                    }
                }
            }
        }
        // The placeholder also stops updateView from calling parse again for an item without a
        // title.
        if (chain.mspannedTitle == null)
            chain.mspannedTitle = new SpannableString("Error!");
    }

    /**
     * Binds one item to a row made by createView, parsing the item on first display; a current
     * count starting with '+' gets the new-count color.
     */
    private void updateView(int position, View view) {
        LinearLayout baseLayout = (LinearLayout) view;
        TextView vTitle = (TextView) baseLayout.getChildAt(0);

        LinearLayout numBase = (LinearLayout) baseLayout.getChildAt(1);
        LinearLayout stateBase = (LinearLayout) baseLayout.getChildAt(2);

        TextView vDownloaded = (TextView) numBase.getChildAt(0);
        TextView vCurrent = (TextView) numBase.getChildAt(1);

        // If position is no longer in malData the row shows error text instead of failing.
        try {
            Find2chAdapterItem chain = malData.get(position);

            if (chain.mspannedTitle == null) {
                parse(chain);
            }

            vTitle.setText(chain.mspannedTitle);
            vDownloaded.setText(chain.mstrDownloaded);
            vCurrent.setText(chain.mstrCurrent);

            String current = chain.mstrCurrent;
            if (current != null) {
                int plusIndex = current.indexOf('+');
                if (plusIndex == 0) {
                    vCurrent.setTextColor(FIND2CH_FG_NUMBER_NEW);
                } else {
                    vCurrent.setTextColor(FIND2CH_FG_NUMBER_CURRENT);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            vTitle.setText("error");
            vDownloaded.setText("error");
            vCurrent.setText("error");
        }
        // Row parity picks the background so neighbouring rows stand apart.
        if (position % 2 == 0) {
            vTitle.setBackgroundColor(FIND2CH_BG_EVEN);
            vDownloaded.setBackgroundColor(FIND2CH_BG_EVEN);
            vCurrent.setBackgroundColor(FIND2CH_BG_EVEN);
        } else {
            vTitle.setBackgroundColor(FIND2CH_BG_ODD);
            vDownloaded.setBackgroundColor(FIND2CH_BG_ODD);
            vCurrent.setBackgroundColor(FIND2CH_BG_ODD);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        mnWidthView = parent.getWidth();
        View rv = null;
        if ((view != null) && (position != 0)) {
            updateView(position, view);
            rv = view;
        } else {
            rv = createView(position);
        }

        return rv;
    }

    /**
     * When sizeNumber is non-zero, the count column width becomes the measured width of "+1001."
     * at that size, times density and boost. For example, a measured width of 30 with density 2
     * and boost 1.5 gives 90 px. When sizeNumber is 0, the old width stays.
     */
    public void setFontSize(int sizeTitle, int sizeNumber, float density, float boost) {
        mnFontSize = sizeTitle;
        mnFontSizeNumber = sizeNumber;

        if (mnFontSizeNumber != 0) {
            Paint pnt = new Paint();
            pnt.setTextSize(mnFontSizeNumber);
            float charHeight = pnt.measureText("+1001.") * density;
            mnWidthNumber = (int)(charHeight * boost);
        }
    }

    public void setOnStartFinishListener(OnStartFinishListener listener) {
        mOnStartFinishListener = listener;
    }

    public void setSearchKey(String key) {
        mstrSearchKey = key;
    }

    /**
     * An index at or past the end is ignored; the new count appears the next time the row is
     * bound.
     */
    public void updateDownloaded(int index, int resNum) {
        Find2chAdapterItem chain;
        if (index < malData.size()) {
            chain = malData.get(index);
        } else {
            return;
        }
        if (chain != null) {
                chain.mstrDownloaded = Integer.toString(resNum);
        }
    }
}

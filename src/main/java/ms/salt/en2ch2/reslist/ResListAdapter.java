/*
 * Backs a list view of numbered responses: each row shows a title line with colored and linked
 * parts, a body built from raw HTML, and optional image rows. Items live in malDataOrg, which
 * addItem and setAllData fill, and the rows show malDataView, which copyFromBack, setHighlight,
 * clearData or the TextFilter fill. The parse method turns an item's raw title and text into
 * spanned text once. It also applies NG ID and NG word rules, marks ASCII-art bodies, and adds the
 * item's number to the titles of responses it links to. A ParseAllThread runs parse over every
 * item in the background, then appends per-ID post counts to titles. A shared static lock, moLock,
 * orders parse and row binding across threads, and the constructor extracts a font from a bundled
 * zip on a worker thread.
 */
package ms.salt.en2ch2.reslist;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ms.salt.en2ch2.HookLinkMovementMethod;
import ms.salt.en2ch2.HtmlParser;
import ms.salt.en2ch2.ProxySetting;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.colorsettings.ColorItems;

/**
 * getItem and getItemId both return the position itself, so callers that need the data use
 * getItemFromView, which reads from malDataView rather than malDataOrg.
 */
public class ResListAdapter
  extends BaseAdapter
  implements Filterable
{
  /**
   * Chunk size for copying each zip entry in extractZipFile.
   */
  private static final int BUFFER_SIZE = 4096;
  /**
   * Byte length the extracted font file must have; if the file is absent or has any other length,
   * the constructor extracts it again.
   */
  private static final long SIZE_MONA_TTF = 1985408L;
  private static final String TAG = "Salt RLAdapter";
  /**
   * Number of large image views created for each row; updateView skips any URL past this count
   * because getChildAt returns null there.
   */
  private final int MAX_IMAGE = 40;
  /**
   * Number of small image views created for each row, handled the same way as MAX_IMAGE.
   */
  private final int MAX_IMAGE_SSP = 4;
  private final boolean mbAutoDownloadImages;
  /**
   * Set only through setFontSize; while false, parse marks every item as not ASCII art.
   */
  private boolean mbCheckAA = false;
  private final boolean mbShowImages;
  /**
   * Set by resetAllHookLinkMovementMethod and cleared by setAllHookLinkMovementMethod, so movement
   * methods are rebuilt only after a reset.
   */
  private boolean mbResetAllHookLinkMovementMethod;
  private final Context mContext;
  private Filter mFilter;
  private int mnFontSize = 13;
  /**
   * Stays 0 until setFontSize is called, and it is used only for items whose mbAA is true.
   */
  private int mnFontSizeAA = 0;
  private int mnFontSizeTitle = 9;
  private final int mnImageSize;
  private final int mnImageSizeSssp;
  /**
   * View positions at or above this value get the "new" title background in updateView.
   */
  private int mnDownloaded;
  public OnClickLinkListener mOnClickLinkListener;
  public OnFinishParsingListener mOnFinishParsingListener;
  public OnStartFinishListener mOnStartFinishListener;
  /**
   * Static, so parse, updateView and the title rewrite in ParseAllThread are serialized across
   * every adapter instance, not just this one.
   */
  private static final Object moLock = new Object();
  public final ProxySetting mProxySetting;
  /**
   * View positions at or above this value, but below mnDownloaded, get the "unread" title
   * background.
   */
  private int mnRead;
  /**
   * Holds only the thread most recently started by parseAllLowPriority, so
   * abortParseAllLowPriority can stop and join only that one.
   */
  public ResListAdapter.ParseAllThread mParseAllThread;
  
  /**
   * Appends a sentinel row numbered 9999 whose body reports how many matches came before it. The
   * size is read before the add, so with 3 matches the body says "3 responses found." and the list
   * then holds 4 items.
   */
  private void addBottomItem(List<ResListAdapterItem> fal) {
    ResListAdapterItem dummyItem = new ResListAdapterItem();
    dummyItem.mstrTextRaw = "";
    dummyItem.mnResNum = 9999;
    dummyItem.mspannedTitle = "Result";
    dummyItem.mspannedText = ("\n\n\n\n\n" + fal.size() + " responses found.\n\n\n\n\n");
    fal.add(dummyItem);
  }
  
  /**
   * Records that response resnumWhichHasReverseAnchor links to each response in strNumOrRange, a
   * single number or an "a-b" range. Numbers are 1-based, so response i is item i-1 of malDataOrg,
   * and numbers past the end of the list are skipped. For example, "3-5" from response 12 adds 12
   * to the titles of items 2, 3 and 4.
   */
  private void addReverseAnchorToTitle(int resnumWhichHasReverseAnchor, String strNumOrRange){
    // Only ASCII spaces are removed, so "3 - 5" parses the same as "3-5".
    strNumOrRange = strip(strNumOrRange);
    int intEnd = 0;
    int intStart = 0;
    int indexDash = strNumOrRange.indexOf('-');
    if (indexDash >= 0) {
      try {
        intStart = Integer.parseInt(strNumOrRange.substring(0, indexDash));
        intEnd = Integer.parseInt(strNumOrRange.substring(indexDash + 1));
      } catch (NumberFormatException e) {
        intEnd = 0;
      }
      if (intEnd <= 0) {
        intEnd = intStart;
      }
    }
    else if (strNumOrRange.length() != 0) {
      try {
        intStart = intEnd = Integer.parseInt(strNumOrRange);
      } catch (NumberFormatException e) {
        intStart = intEnd = 0;
      }
    }
    // Wide ranges are dropped entirely. For example, "1-100" gives a difference of 99, so it is
    // cleared to 0 and no title changes.
    if (intEnd - intStart >= 99)
    {
      intEnd = 0;
      intStart = 0;
    }
    if (intStart > 0) {
      for (int i = intStart; i <= intEnd; i++) {
        ResListAdapterItem item;
        if (malDataOrg.size() < i) {
            continue;
        }
        item =  malDataOrg.get(i - 1);
        String str1 = item.mstrTitle;
        // Despite the variable name, this is the first colon in the title, which ends the number
        // section that parseTitle colors.
        int indexLastColon = str1.indexOf(':');
        // Looks for the marker character at or before that colon; when there is no colon the start
        // index is -1 and the search returns -1.
        int indexReverseAnchor = str1.lastIndexOf('\u21e0', indexLastColon);// Unicode: 8672
        if (indexReverseAnchor < 0) {
          // First reference to this response: the title goes from "N:..." to "N <marker> 12:...",
          // with a space on each side of the marker.
          StringBuilder sb = new StringBuilder();
          if (indexLastColon>=0) {
            sb.append(str1.substring(0, indexLastColon));
            sb.append(" \u21e0 ");
            sb.append(Integer.toString(resnumWhichHasReverseAnchor));
            sb.append(str1.substring(indexLastColon));
          }
          // When the title has no colon, the builder stays empty and the title becomes an empty
          // string.
          item.mstrTitle = sb.toString();
          // The spanned title is rebuilt so its link and colors cover the new referrer list.
          item.mspannedTitle = parseTitle(item.mstrTitle);
        } else {
          StringBuilder sb = new StringBuilder();
          // Later references: the text from two characters past the marker up to the colon is the
          // comma list of referrers, and insertResNum merges the new number into it in sorted
          // order.
          sb.append(str1.substring(0, indexReverseAnchor + 2));
          sb.append(insertResNum(str1.substring(indexReverseAnchor + 2, indexLastColon), resnumWhichHasReverseAnchor));
          sb.append(str1.substring(indexLastColon));
          item.mstrTitle = sb.toString();
          item.mspannedTitle = parseTitle(item.mstrTitle);
        }
      }
    }
  }
  
  private boolean checkAA(String text){
    if (text == null) {
      return false;
    }

    int count = 0;
    int index;

    // Unlike later blocks, this one assigns count instead of adding to it: three occurrences give
    // 1 and four or more give 4.
    index = text.indexOf('\u22a5');// Unicode 8869
    if (index >= 0) {
      index = text.indexOf('\u22a5', index + 1);
      if (index >= 0) {
        index = text.indexOf('\u22a5', index + 1);
        if (index >= 0) {
          if (text.indexOf('\u22a5', index + 1) >= 0) {
            count = 4;
          } else {
            count = 1;
          }
        }
      }
    }

    index = text.indexOf('\u250c');// Unicode 9484
    if (index >= 0) {
      index = text.indexOf('\u250c', index + 1);
      if (index >= 0) {
        index = text.indexOf('\u250c', index + 1);
        if (index >= 0) {
          count = count + 1;
          if (text.indexOf('\u250c', index + 1) >= 0) {
            count = count + 3;
          }
        }
      }
    }

    index = text.indexOf('\u2510');// Unicode 9488
    if (index >= 0) {
      index = text.indexOf('\u2510', index + 1);
      if (index >= 0) {
        index = text.indexOf('\u2510', index + 1);
        if (index >= 0) {
          count = count + 1;
          if (text.indexOf('\u2510', index + 1) >= 0) {
            count = count + 3;
          }
        }
      }
    }

    index = text.indexOf('\u2014');// Unicode 8212
    if (index >= 0) {
      index = text.indexOf('\u2014', index + 1);
      if (index >= 0) {
        index = text.indexOf('\u2014', index + 1);
        if (index >= 0) {
          count = count + 1;
          if (text.indexOf('\u2014', index + 1) >= 0) {
            count = count + 3;
          }
        }
      }
    }

    index = text.indexOf('\u4e09');// Unicode 19977
    if (index >= 0) {
      index = text.indexOf('\u4e09', index + 1);
      if (index >= 0) {
        count = count + 1;
        if (text.indexOf('\u4e09', index + 1) >= 0) {
          count = count + 2;
        }
      }
    }

    index = text.indexOf('\u5f61');// Unicode 24417
    if (index >= 0) {
      index = text.indexOf('\u5f61', index + 1);
      if (index >= 0) {
        count = count + 2;
        if (text.indexOf('\u5f61', index + 1) >= 0) {
          count = count + 3;
        }
      }
    }

    index = text.indexOf('\u30fd');// Unicode 12541
    if (index >= 0) {
      count = count + 1;
      index = text.indexOf('\u30fd', index + 1);
      if (index >= 0) {
        count = count + 1;
        if (text.indexOf('\u30fd', index + 1) >= 0) {
          count = count + 3;
        }
      }
    }

    index = text.indexOf('\uff40');// Unicode 65344
    if (index >= 0) {
      count = count + 1;
      index = text.indexOf('\uff40', index + 1);
      if (index >= 0) {
        count = count + 1;
        if (text.indexOf('\uff40', index + 1) >= 0) {
          count = count + 2;
        }
      }
    }

    // A vertical bar scores only with four or more occurrences, adding 2, because ordinary text
    // can contain a few.
    index = text.indexOf('|');
    if (index >= 0) {
      index = text.indexOf('|', index + 1);
      if (index >= 0) {
        index = text.indexOf('|', index + 1);
        if ((index >= 0) && (text.indexOf('|', index + 1) >= 0)) {
          count = count + 2;
        }
      }
    }

    index = text.indexOf('\u4ece');// Unicode 20174
    if (index >= 0) {
      count = count + 1;
      index = text.indexOf('\u4ece', index + 1);
      if (index >= 0) {
        count = count + 2;
        if (text.indexOf('\u4ece', index + 1) >= 0) {
          count = count + 3;
        }
      }
    }

    index = text.indexOf('\u03c9');// Unicode 969
    if (index >= 0) {
      index = text.indexOf('\u03c9', index + 1);
      if ((index >= 0) && (text.indexOf('\u03c9', index + 1) >= 0)) {
        count = count + 3;
      }
    }

    index = text.indexOf('\u2227');// Unicode 8743
    if (index >= 0) {
      index = text.indexOf('\u2227', index + 1);
      if (index >= 0) {
        count = count + 2;
        if (text.indexOf('\u2227', index + 1) >= 0) {
          count = count + 3;
        }
      }
    }

    index = text.indexOf('\u2282');// Unicode 8834
    if (index >= 0) {
      index = text.indexOf('\u2282', index + 1);
      if ((index >= 0) && (text.indexOf('\u2282', index + 1) >= 0)) {
        count = count + 2;
      }
    }

    // From here on, each search starts after the last position found by the previous one
    index = text.indexOf('\u2283');// Unicode 8835
    if (index >= 0) {
      index = text.indexOf('\u2283', index + 1);
      if (index >= 0) {
        index = text.indexOf('\u2283', index + 1);
        if (index >= 0) {
          count = count + 2;
        }
      }
    }

    // Starts at index + 1, where index is whatever the previous block left. If that block found
    // nothing, index is -1 and the search covers the whole text; otherwise only occurrences after
    // the last one found count.
    index = text.indexOf('\u2200', index + 1);// Unicode 8704
    if (index >= 0) {
      index = text.indexOf('\u2200', index + 1);
      if (index >= 0) {
        count = count + 2;
        index = text.indexOf('\u2200', index + 1);
        if (index >= 0) {
          count = count + 3;
        }
      }
    }

    // The pair is searched as a two-character sequence, again starting after the position the
    // previous block left in index.
    String halfZenkakuSpace = " \u3000";
    index = text.indexOf(halfZenkakuSpace, index + 1);
    if (index >= 0) {
      index = text.indexOf(halfZenkakuSpace, index + 1);
      if (index >= 0) {
        count = count + 2;
        index = text.indexOf(halfZenkakuSpace, index + 1);
        if (index >= 0) {
          count = count + 3;
        }
      }
    }

    String zenkakuHalfSpace = "\u3000 ";
    index = text.indexOf(zenkakuHalfSpace, index + 1);
    if (index >= 0) {
      index = text.indexOf(zenkakuHalfSpace, index + 1);
      if (index >= 0) {
        count = count + 2;
        if (text.indexOf(zenkakuHalfSpace, index + 1) >= 0) {
          count = count + 3;
        }
      }
    }
    // The threshold needs several blocks to fire; a single block scores at most 5, or 4 for the
    // first block.
    if (count > 6) {
      return true;
    }
    return false;
  }
  
  /**
   * Makes malDataView a separate list over the same item objects, so items added to malDataOrg
   * later do not appear until the list is copied again. The cast requires malDataOrg to be a
   * CopyOnWriteArrayList.
   */
  private void copyAllDataPointerFromOrgToView()
  {
    malDataView = (List)((CopyOnWriteArrayList)malDataOrg).clone();

    notifyDataSetChanged();
  }
  
  /**
   * Builds a row as a vertical layout: title, an optional column of small image views, the body,
   * then an optional column of large image views. All image views start hidden. The ViewHolder is
   * stored as the layout's tag so updateView can fill this row now and again when the row is
   * recycled.
   */
  private View createView(int fnPosition){
    int mnTitle;
    LinearLayout llAll;
    TextView tvTitle;
    LinearLayout llImagesSssp;
    TextView tvBody;
    HookLinkMovementMethod lmm;
    ViewHolder vhHolder;
    LinearLayout llImages;

    llAll = new LinearLayout(mContext);
    llAll.setOrientation(LinearLayout.VERTICAL);
    tvTitle = new TextView(mContext);
    mnTitle = mnFontSizeTitle;

    tvTitle.setTextSize(mnTitle);
    tvTitle.setGravity(Gravity.CENTER_VERTICAL);
    lmm = new HookLinkMovementMethod(mfDensity);
    // The listener reads mOnClickLinkListener only when a link is clicked, so a listener set after
    // rows exist still receives clicks.
    lmm.setOnClickLinkListener(new HookLinkMovementMethod.OnClickLinkListener()
    {
      public void onClickLink(String str)
      {
        if (mOnClickLinkListener != null)
          mOnClickLinkListener.onClickLink(str);
      }
    });
    tvTitle.setMovementMethod(lmm);
    // Every title and body view is recorded here so that resetAllHookLinkMovementMethod and
    // setAllHookLinkMovementMethod can swap their movement methods later.
    malChildView.add(tvTitle);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so text rows take the full width and their own
    // height.
    llAll.addView(tvTitle, new ViewGroup.LayoutParams(-1, -2));
    
    vhHolder = new ViewHolder();
    
    if (mbShowImages)
    {
      llImagesSssp = new LinearLayout(mContext);
      llImagesSssp.setOrientation(LinearLayout.VERTICAL);
      llImagesSssp.setBackgroundColor(RES_BG_BODY);
      llAll.addView(llImagesSssp, new ViewGroup.LayoutParams(-1, -2));
      vhHolder.llImagesSssp = llImagesSssp;  

      GlideImageView imageview;
      int sizeSmallImage = mnImageSizeSssp;

      // The child count fixed here caps how many small images a row can ever show, since
      // updateView only reuses these children.
      for(int i=0;i < MAX_IMAGE_SSP;i++)
      {
        imageview = new GlideImageView(mContext);
        imageview.setVisibility(View.GONE);
        imageview.setBackgroundColor(RES_BG_BODY);
        llImagesSssp.addView(imageview, new ViewGroup.LayoutParams(sizeSmallImage, sizeSmallImage));
      }
    }

    tvBody = new TextView(mContext);
    tvBody.setTextSize(mnFontSize);
    lmm = new HookLinkMovementMethod(mfDensity);
    lmm.setOnClickLinkListener(new HookLinkMovementMethod.OnClickLinkListener()
    {
      public void onClickLink(String str)
      {
        if (mOnClickLinkListener != null)
          mOnClickLinkListener.onClickLink(str);
      }
    });
    tvBody.setMovementMethod(lmm);
    tvBody.setPadding(0, 0, 0, 4);
    malChildView.add(tvBody);
    llAll.addView(tvBody, new ViewGroup.LayoutParams(-1, -2));
    
    vhHolder.tv_1 = tvTitle;
    vhHolder.tv_2 = tvBody;
    
    if (mbShowImages)
    {
      llImages = new LinearLayout(mContext);
      llImages.setOrientation(LinearLayout.VERTICAL);
      llImages.setBackgroundColor(RES_BG_BODY);
      llAll.addView(llImages, new ViewGroup.LayoutParams(-1, -2));
      vhHolder.llImages = llImages;
          int sizeImage = mnImageSize;
         GlideImageView imageview;
          for(int i=0;i < MAX_IMAGE;i++)
           {
         imageview = new GlideImageView(mContext);
         imageview.setVisibility(View.GONE);
         imageview.setBackgroundColor(RES_BG_BODY);
         llImages.addView(imageview, new ViewGroup.LayoutParams(sizeImage, sizeImage));
          }

       }
    
    llAll.setTag(vhHolder);

    
    // A new row is bound right away, so a row returned from getView is always filled.
    updateView(fnPosition, llAll);
    
    return llAll;
  }

  /**
   * Streams a zip from the app assets and writes each entry as a file named by the entry name
   * directly under targetDirectory; subdirectories are not created. Runs on the constructor's
   * worker thread, which is why the error toast is posted to the main looper.
   */
  private void extractZipFile(final Context context, String targetDirectory, String zipFilePath) {
    try {
      InputStream is = context.getAssets().open(zipFilePath, AssetManager.ACCESS_STREAMING);
      ZipInputStream zis = new ZipInputStream(is);
      try {
      ZipEntry ze = zis.getNextEntry();
      while (ze != null) {
        String fileName = ze.getName();
        FileOutputStream fout = new FileOutputStream(targetDirectory+"/"+fileName);
        try {
        byte[] bdata = new byte[BUFFER_SIZE];
        int n;
        // read returns -1 at the end of the current entry, so the loop copies exactly one entry.
        while ((n = zis.read(bdata , 0, BUFFER_SIZE)) > -1) {
          fout.write(bdata, 0, n);
        }
        } finally {
        fout.close();
        }

        // The current entry is closed before the next is read, so getNextEntry starts at a fresh
        // entry header.
        zis.closeEntry();
        ze = zis.getNextEntry();
      }
      } finally {
      zis.close();
      }
    }
    catch (FileNotFoundException e) {
    } catch (IOException e) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        public void run() {
      Toast.makeText(context, "No enough space to extract font...\n\u30d5\u30a9\u30f3\u30c8\u3092\u5c55\u958b\u3059\u308b\u5bb9\u91cf\u304c\u3042\u308a\u307e\u305b\u3093\u3002\u3002\u3002", Toast.LENGTH_LONG).show();
        }
      });
    }
  }
  
  /**
   * Copies an item so the filter can add highlight spans to the copy without changing the shared
   * item in malDataOrg. Strings and spanned text are copied with their spans, and both URL lists
   * are copied into new lists, so both source lists must be non-null. mbParsed and any other
   * fields are not copied.
   */
  private ResListAdapterItem getClone(ResListAdapterItem resListAdapterItem){
    ResListAdapterItem item = new ResListAdapterItem();
    
    item.mnResNum = resListAdapterItem.mnResNum;
    String str1 = resListAdapterItem.mstrTitle;
    if (str1 != null) {
      item.mstrTitle = new String(str1);
    }
    
    CharSequence s2 = resListAdapterItem.mspannedTitle;
    if (s2 != null) {
      s2 = new SpannableString(resListAdapterItem.mspannedTitle);
      // subSequence over the full length gives a new span-carrying copy that keeps every span of
      // the original.
      item.mspannedTitle = ((SpannableString)s2).subSequence(0, ((SpannableString)s2).length());
    }
    
    str1 = resListAdapterItem.mstrTextRaw;
    if (str1 != null) {
      item.mstrTextRaw = new String(str1);
    }
    
    s2 = resListAdapterItem.mspannedText;
    if (s2 != null) {
      s2 = new SpannableString(resListAdapterItem.mspannedText);
      item.mspannedText = ((SpannableString)s2).subSequence(0, ((SpannableString)s2).length());
    }
    
    item.mbAA = resListAdapterItem.mbAA;
    
    CopyOnWriteArrayList listURLImage = (CopyOnWriteArrayList) (item.malstrURLImage = new CopyOnWriteArrayList());
    List listSource = resListAdapterItem.malstrURLImage;
    int j = listSource.size();
    for (int i = 0; i < j; i++) {
      listURLImage.add(listSource.get(i));
    }

    CopyOnWriteArrayList listURLImageSssp = (CopyOnWriteArrayList) (item.malstrURLImageSssp = new CopyOnWriteArrayList());
    listSource = resListAdapterItem.malstrURLImageSssp;
    j = listSource.size();
    for (int i = 0; i < j; i++) {
      listURLImageSssp.add(listSource.get(i));
    }
    
    return item;
  }
  
  /**
   * Merges resNumToBeInserted into a comma list of numbers and returns the list sorted ascending.
   * For example, "3,10" plus 7 gives "3,7,10"; if the number is already present, the input string
   * is returned unchanged.
   */
  private synchronized String insertResNum(String numbersWhichHasReverseAnchor, int resNumToBeInserted){
    List<Integer> listInt = new ArrayList<>();
    int count = 0;
    
    int start1 = 0;
    int start2 = 0;
    int index = numbersWhichHasReverseAnchor.indexOf(',');
    try {
      if (index >= 0) {
        start1 = 0;
        for (; index >= 0; index = numbersWhichHasReverseAnchor.indexOf(',', start1)) {
          // A number that fails to parse ends parsing, but the numbers before it are kept:
          // "3,x,10" plus 7 gives "3,7".
          listInt.add(Integer.parseInt(numbersWhichHasReverseAnchor.substring(start1, index)));
          start1 = index + 1;
        }
        listInt.add(Integer.parseInt(numbersWhichHasReverseAnchor.substring(start1)));
      }
      else {
        // An empty string fails here, so the list stays empty and the result is just the inserted
        // number.
        listInt.add(Integer.parseInt(numbersWhichHasReverseAnchor));
      }
    } catch (NumberFormatException e) {
    }
    
    List listSorted = listInt;
    Collections.sort(listSorted);
    
    List<Integer> listOutput = new CopyOnWriteArrayList<>();
    count = listSorted.size();
    boolean bInserted = false;

    for (int i = 0; i < count; i++) {
      int number = (Integer) listSorted.get(i);
      if (number == resNumToBeInserted) {
        return numbersWhichHasReverseAnchor;
      }
      // Inserts before the first larger number, and bInserted ensures it is inserted once.
      if ((!bInserted) && (number > resNumToBeInserted)) {
        listOutput.add(resNumToBeInserted);
        bInserted = true;
      }
      listOutput.add(number);
    }
    // Covers a number larger than all the others, and the empty list.
    if (!bInserted) {
      listOutput.add(resNumToBeInserted);
    }
    
    StringBuilder sb = new StringBuilder();
    index = listOutput.size();
    count = index - 1;
    for (start2 = 0; start2 < index; start2++) {
      sb.append(Integer.toString((Integer) listOutput.get(start2)));
      if (start2 != count) {
        sb.append(',');
      }
    }

    return sb.toString();
  }
  
  /**
   * Turns a raw title into spanned text. The part up to the first colon is the number, the text
   * from the colon + 2 to just before the last '[' is the name, the bracketed part follows, then
   * the date up to "ID:", then the ID, then an optional "BE:" tail. Each part gets a color, and
   * the number, a short numeric name and the ID also get link spans. Any index error is caught, so
   * a malformed title keeps the spans set before the failure.
   */
  private CharSequence parseTitle(String ftitle){
    int indexzTitle = ftitle.indexOf(":  >");
    // Bold tags and the ">" after the colon are removed only when all three appear, so the later
    // index math runs on plain text.
    if ((indexzTitle >= 0) && (ftitle.indexOf("</b>") >= 0) && (ftitle.indexOf("<b>") >= 0)){
        ftitle = ftitle.replace(":  >", ":  ");
        ftitle = ftitle.replace("</b>", "");
        ftitle = ftitle.replace("<b>", "");
    }
    SpannableString spTitle = new SpannableString(ftitle);
    try{
      indexzTitle = ftitle.indexOf('\u21e0');
      int indexColon = ftitle.indexOf(':');
      int indexOpenSq = ftitle.lastIndexOf('[');
      int indexCloseSq = ftitle.indexOf(']', indexOpenSq);
      int indexID = ftitle.indexOf("ID:", indexCloseSq);
      int indexSP = ftitle.indexOf(" (", indexID);
      int indexBE = ftitle.indexOf("BE:", indexCloseSq);
      int indexEnd = ftitle.length();
      String numTitle;
      // When the title carries the reverse-anchor marker, the number section links to the referrer
      // list. For example, "5 <marker> 12,30: ..." links to "R12,30", which is read from two
      // characters past the marker up to the colon.
      if (indexzTitle >= 0){   
        numTitle=(ftitle.substring(indexzTitle + 2, indexColon));

        URLSpan  numURLSpan = new URLSpan("en2ch://../R" + numTitle);
        spTitle.setSpan(numURLSpan, 0, indexColon + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan  numFooColorSpan = new ForegroundColorSpan(RES_FG_TITLE_NUMBER_REVERSELINK);
        spTitle.setSpan(numFooColorSpan, 0, indexColon + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }else{       
       ForegroundColorSpan  maiTitleSpan = new ForegroundColorSpan(RES_FG_TITLE_NUMBER);
        spTitle.setSpan(maiTitleSpan, 0, indexColon + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      // A short numeric name is treated as an anchor to that response
      int indexNameStart = indexColon + 2;
      int indexNameEnd = indexOpenSq - 1;
      int indexAnchor = -1;
      // Only names of up to 4 characters are tried as numbers, for example "123" becomes an A123
      // link. Parse or substring failures leave indexAnchor at -1, which selects the plain name
      // color.
      if (indexNameEnd - indexNameStart <= 4) {
        try {
          indexAnchor = Integer.parseInt(ftitle.substring(indexNameStart, indexNameEnd));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
        }
      }
    if (indexAnchor > 0){
      numTitle=Integer.toString(indexAnchor);
      
      URLSpan  anchorURLSpan = new URLSpan("en2ch://../A" + numTitle);
     spTitle.setSpan(anchorURLSpan, indexNameStart, indexNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
     ForegroundColorSpan  anchorFooColorSpan = new ForegroundColorSpan(RES_FG_TITLE_NAME_LINK);
     spTitle.setSpan(anchorFooColorSpan, indexNameStart, indexNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }
   else  {  
      ForegroundColorSpan  anchiorFooColorSpan = new ForegroundColorSpan(RES_FG_TITLE_NAME_ID);
     spTitle.setSpan(anchiorFooColorSpan, indexNameStart, indexNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      
    }
    ForegroundColorSpan  mailTitleSpan = new ForegroundColorSpan(RES_FG_TITLE_MAIL);
     spTitle.setSpan(mailTitleSpan, indexOpenSq, indexCloseSq + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
    // With an ID, the date runs from two characters past ']' up to "ID:", and the ID link text
    // starts right after "ID:".
    if (indexID >= 0){
    ForegroundColorSpan  dateTitleSpan = new ForegroundColorSpan(RES_FG_TITLE_DATE);
    spTitle.setSpan(dateTitleSpan, indexCloseSq + 2, indexID, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
    StringBuilder  idTitleStringBuilder = new StringBuilder();
    idTitleStringBuilder.append("en2ch://../I");
    
    // When there is a "BE:" tail, the ID ends at " (" if present, otherwise one character before
    // "BE:"; the BE part is then colored to the end.
    if (indexBE >= 0) {
      if (indexSP >= 0) {
        idTitleStringBuilder.append(ftitle.substring(indexID + 3, indexSP));

        URLSpan  idTitleURLSpan = new URLSpan(idTitleStringBuilder.toString());
        spTitle.setSpan(idTitleURLSpan, indexID, indexSP, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan idTitleForegroundColorSpan = new ForegroundColorSpan(RES_FG_TITLE_NAME_ID);
      spTitle.setSpan(idTitleForegroundColorSpan, indexID, indexSP, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        idTitleStringBuilder.append(ftitle.substring(indexID + 3, indexBE - 1));
        
        URLSpan  idTitleURLSpan = new URLSpan(idTitleStringBuilder.toString());
        spTitle.setSpan(idTitleURLSpan, indexID, indexBE - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        ForegroundColorSpan idTitleForegroundColorSpan = new ForegroundColorSpan(RES_FG_TITLE_NAME_ID);
      spTitle.setSpan(idTitleForegroundColorSpan, indexID, indexBE - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      ForegroundColorSpan idTitleForegroundColorSpan = new ForegroundColorSpan(RES_FG_TITLE_NAME_ID_BE);
      spTitle.setSpan(idTitleForegroundColorSpan, indexBE, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }else if (indexSP >= 0){
      idTitleStringBuilder.append(ftitle.substring(indexID + 3, indexSP));
      URLSpan  idTitleURLSpan = new URLSpan(idTitleStringBuilder.toString());
      spTitle.setSpan(idTitleURLSpan, indexID, indexSP, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      ForegroundColorSpan idTitleForegroundColorSpan = new ForegroundColorSpan(RES_FG_TITLE_NAME_ID);
      spTitle.setSpan(idTitleForegroundColorSpan, indexID, indexSP, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else{
      idTitleStringBuilder.append(ftitle.substring(indexID + 3));
      URLSpan  idTitleURLSpan = new URLSpan(idTitleStringBuilder.toString());
      spTitle.setSpan(idTitleURLSpan, indexID, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ForegroundColorSpan idTitleForegroundColorSpan = new ForegroundColorSpan(RES_FG_TITLE_NAME_ID);
      spTitle.setSpan(idTitleForegroundColorSpan, indexID, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    }else{
      ForegroundColorSpan  dd = new ForegroundColorSpan(RES_FG_TITLE_DATE);
      spTitle.setSpan(dd, indexCloseSq + 2, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    }catch (Exception e) {
    }
    
    // Returns a span-carrying copy of the whole title, which callers store as mspannedTitle.
    return spTitle.subSequence(0, spTitle.length());
  }
  
  // Typeface.createFromFile(File) is looked up by reflection
  public Typeface Typeface_createFromFile(File file) {
    // Returns null on any reflection failure; an InvocationTargetException wraps whatever
    // createFromFile itself threw, for example for a missing file.
    try {
      return (Typeface) Typeface.class.getMethod("createFromFile", File.class).invoke(null, file);
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Removes ASCII spaces only; tabs and other whitespace are kept.
   */
  private String strip(String strText){
    StringBuilder sb = new StringBuilder();
    int i = strText.length();
    for (int j = 0; j < i; j++)
    {
      char c = strText.charAt(j);

      if (c != ' ')
        sb.append(c);
    }
    return sb.toString();
  }
  
  /**
   * Binds the item at a view position to a row while holding moLock, so parse and the title
   * rewrite in ParseAllThread cannot change the item halfway through. It parses on demand, sets
   * text, picks the title background and text style, and shows or hides image views to match the
   * item's URL lists.
   */
  private void updateView(int positiont, View convertView)
  {
    synchronized (moLock) {
      
      ResListAdapterItem item=   malDataView.get(positiont);
      ViewHolder vhHolder = (ViewHolder)convertView.getTag();    
      TextView tvTop = vhHolder.tv_1;
      TextView tvBottom = vhHolder.tv_2;   
      if (item != null) {
        if (item.mspannedText == null) {
         // parse takes the same lock again on this thread. It returns early if the item is already
         // marked parsed, in which case the loop below polls the text.
         parse(item);

         int wait = 1000;

          // Polls up to 1000 times with a yield and a 1 ms sleep each, so about a second or more,
          // then gives up and shows whatever text is there.
          while (item.mspannedText == null) {
            if (--wait <= 0) {
              break;
            }

            Thread.yield();
            try {
              Thread.sleep(1);
            } catch (InterruptedException e) {
            }
          }
        } 
      }

      tvTop.setText(item.mspannedTitle);
      tvBottom.setText(item.mspannedText);
      // A highlight mode wins over read state and uses mnHighlightColor as follows: 0 for link, 1
      // for reverse link, 2 for ID, anything else for name. Otherwise, with mnRead=10 and
      // mnDownloaded=15, position 20 is new, 12 is unread and 5 is read; these are view positions,
      // not response numbers.
      if (((malHighlightPosition != null) && (malHighlightPosition.size() > 0)) || (mstrHighlightID != null) || (mstrHighlightName != null))
      {
        if (mnHighlightColor == 0)
          tvTop.setBackgroundColor(RES_BG_TITLE_LINK);
        else if (mnHighlightColor == 1)
          tvTop.setBackgroundColor(RES_BG_TITLE_REVERSELINK);
        else if (mnHighlightColor == 2)
          tvTop.setBackgroundColor(RES_BG_TITLE_ID);
        else
          tvTop.setBackgroundColor(RES_BG_TITLE_NAME);
      }
      else if (positiont >= mnDownloaded)
        tvTop.setBackgroundColor(RES_BG_TITLE_NEW);
      else if (positiont >= mnRead)
        tvTop.setBackgroundColor(RES_BG_TITLE_UNREAD);
      else {
        tvTop.setBackgroundColor(RES_BG_TITLE_READ);
      }
      tvBottom.setBackgroundColor(RES_BG_BODY);
      tvBottom.setTextColor(RES_FG_BODY);
      // ASCII-art bodies use the separate size and the extracted font, or a monospace face when
      // that font failed to load.
      if (item.mbAA)
      {
        tvBottom.setTextSize(mnFontSizeAA);
        if( mTypeface!=null){
          tvBottom.setTypeface(mTypeface);
        }else {
          tvBottom.setTypeface(Typeface.MONOSPACE);
        }

      }
      else
      {
        tvBottom.setTextSize(mnFontSize);
        tvBottom.setTypeface(Typeface.DEFAULT);
      }

      if (mbShowImages)
      {
        LinearLayout llSSSP = vhHolder.llImagesSssp;
        List<String> listImagesURL;
        int countImagesNewSSSP =0;

        listImagesURL = ((List)item.malstrURLImageSssp);

        if (listImagesURL != null) {
          countImagesNewSSSP = listImagesURL.size();
        }

        int sizeLargeImage = mnImageSize;
        boolean isAutoDLImage = mbAutoDownloadImages;
        // One small view is shown for each URL and handed the URL, the small size and the
        // auto-download flag.
        for (int i = 0; i < countImagesNewSSSP; i++)
        {
          String urlImage = listImagesURL.get(i);

          GlideImageView imageView = (GlideImageView) llSSSP.getChildAt(i);
          if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setUrl(urlImage, mnImageSizeSssp, isAutoDLImage);
          }
        }
        // nImagesSssp remembers how many views the last binding of this recycled row showed. Views
        // from the new count up to the old count are aborted, cleared and hidden, so for old 3 and
        // new 1, views 1 and 2 are reset.
        int countImagesOldSSSP = vhHolder.nImagesSssp;
        vhHolder.nImagesSssp =  countImagesNewSSSP;
        for (int i = countImagesNewSSSP; i < countImagesOldSSSP; i++)
        {
          GlideImageView imageView = (GlideImageView) llSSSP.getChildAt(i);
          if (imageView != null)
          {

            imageView.abort();
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
          }
        }
        LinearLayout ll = vhHolder.llImages;
        List<String>listImages = null;
        int countImagesNew =0;
        listImages = (List) item.malstrURLImage;
        if (listImages != null) {
          countImagesNew = listImages.size();
        }

        sizeLargeImage = mnImageSize;
        isAutoDLImage = mbAutoDownloadImages;
        for (int i = 0; i < countImagesNew; i++)
        {
          String urlImage = listImages.get(i);
          GlideImageView imageView = (GlideImageView) ll.getChildAt(i);
          if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setUrl(urlImage, sizeLargeImage, isAutoDLImage);
          }
        }
        // The same stale-image reset as for the small images, using nImages for the large column.
        int countImagesOld = vhHolder.nImages;
        vhHolder.nImages =  countImagesNew;
        for (int i = countImagesNew; i < countImagesOld; i++)
        {
          GlideImageView imageView = (GlideImageView) ll.getChildAt(i);
          if (imageView != null)
          {
            imageView.abort();
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
          }
        }

      }

    } // synchronized
  }

  /**
   * Colors are read once in the constructor from ColorItems by fixed index, so a color change
   * needs a new adapter.
   */
  private final int RES_FG_TITLE_NUMBER;
  private final int RES_FG_TITLE_NUMBER_REVERSELINK;
  private final int RES_FG_TITLE_NAME_ID;
  private final int RES_FG_TITLE_NAME_LINK;
  private final int RES_FG_TITLE_NAME_ID_BE;
  private final int RES_FG_TITLE_MAIL;
  private final int RES_FG_TITLE_DATE;
  private final int RES_BG_TITLE_READ;
  private final int RES_BG_TITLE_UNREAD;
  private final int RES_BG_TITLE_NEW;
  private final int RES_BG_TITLE_LINK;
  private final int RES_BG_TITLE_REVERSELINK;
  private final int RES_BG_TITLE_NAME;
  private final int RES_BG_TITLE_ID;
  private final int RES_FG_BODY;
  private final int RES_BG_BODY;
  private String mstrFontDirName;
  private final float mfDensity;
  /**
   * setHighlight and TextFilter check these in a fixed priority: ID first, then name, then
   * position ranges.
   */
  private List<ResListHighlightPosition> malHighlightPosition = null;
  private String mstrHighlightID;
  private String mstrHighlightName;
  /**
   * The previous NG strings let setNGIDs and setNGWords re-parse only when the setting actually
   * changed.
   */
  private String mstrNGIDsPrev;
  private String mstrNGWordsPrev;
  private List<String> malstrNGWords;
  private List<String> malstrNGIDs;
  private int mnHighlightColor;
  private String mstrBaseFileName;
  /**
   * malDataView is what the list shows and malDataOrg holds every response. Both are volatile
   * because background threads read them while the UI thread replaces them.
   */
  private volatile List<ResListAdapterItem> malDataView = new CopyOnWriteArrayList();
  private volatile List<ResListAdapterItem> malDataOrg = new CopyOnWriteArrayList();
  private List<TextView> malChildView = new CopyOnWriteArrayList();
  private Typeface mTypeface;
  
  /**
   * Stores settings and reads colors, then starts font extraction if needed and loads the
   * typeface. The small image size is 24 scaled by density: at a density of 2.0 it is 48 pixels.
   */
  public ResListAdapter(Context fcontext, ProxySetting proxySetting, boolean fbShowImages, boolean fbAutoDownloadImages, int fnImageSizeLarge, ColorItems colorItems, String fstrBaseFileName, final float fDensity){
    mContext = fcontext;
    mProxySetting = proxySetting;
    mbShowImages = fbShowImages;
    
    mnImageSize = fnImageSizeLarge;
    mnImageSizeSssp = (int)( 24.0F*fDensity);


    mbAutoDownloadImages = fbAutoDownloadImages;
    mfDensity =fDensity;

    RES_FG_TITLE_NUMBER = colorItems.getColor(22);
    RES_FG_TITLE_NUMBER_REVERSELINK = colorItems.getColor(23);
    RES_FG_TITLE_NAME_ID = colorItems.getColor(24);
    RES_FG_TITLE_NAME_LINK = colorItems.getColor(25);
    RES_FG_TITLE_NAME_ID_BE = colorItems.getColor(26);
    RES_FG_TITLE_MAIL = colorItems.getColor(27);
    RES_FG_TITLE_DATE = colorItems.getColor(28);
    RES_BG_TITLE_READ = colorItems.getColor(29);
    RES_BG_TITLE_UNREAD = colorItems.getColor(30);
    RES_BG_TITLE_NEW = colorItems.getColor(31);
    RES_BG_TITLE_LINK = colorItems.getColor(32);
    RES_BG_TITLE_REVERSELINK = colorItems.getColor(33);
    RES_BG_TITLE_NAME = colorItems.getColor(34);
    RES_BG_TITLE_ID = colorItems.getColor(35);
    RES_FG_BODY = colorItems.getColor(20);
    RES_BG_BODY = colorItems.getColor(21);

      mstrFontDirName = "/data/data/" + fcontext.getPackageName() + "/fonts";
      File file = new File(mstrFontDirName + "/monaya.ttf");
      boolean exists = file.exists();

      // Extraction runs when the font is missing or has a byte length other than SIZE_MONA_TTF, so
      // a partly written file is extracted again on the next construction.
      if ((!exists) || (exists && file.length() != SIZE_MONA_TTF)) {

        // The Handler binds to the constructing thread's looper, so the constructor must run on a
        // thread with a Looper for the start and finish toasts to show.
        final Handler handler = new Handler();
        Runnable r = new Runnable() {
          public void run() {
            handler.post(new Runnable() {
              public void run() {
                Toast toast = Toast.makeText(fcontext, mContext.getString(R.string.extracting_font), Toast.LENGTH_LONG);
                toast.show();
              }
            });

            new File(mstrFontDirName).mkdir();
            extractZipFile(fcontext, mstrFontDirName, "fonts/monaya.zip");
            handler.post(new Runnable() {
              public void run() {
                Toast toast = Toast.makeText(fcontext, mContext.getString(R.string.finished_to_extract_font), Toast.LENGTH_LONG);
                toast.show();
              }
            });

          }
        };
        // Extraction runs off the calling thread, and the toasts are posted back through the
        // handler.
        Thread t = new Thread(null, r, "DownloaderService");
        t.start();
      }
    // Loaded without waiting for the extraction thread; if loading fails, mTypeface is null and
    // updateView uses monospace for ASCII art.
    mTypeface  = Typeface_createFromFile(file);

  }
  
  /**
   * Sets the abort flag, raises the thread's priority so it reaches the check quickly, then blocks
   * until it ends. Only the parse loops check the flag; the ID-count passes and the finish
   * callback still run before join returns.
   */
  public final void abortParseAllLowPriority(){
    if (mParseAllThread != null)
    {

      mParseAllThread.mbAbort = true;
      try {
        mParseAllThread.setPriority(9);
        Thread.yield();
        mParseAllThread.join();
      } catch (InterruptedException e) {
      }
    }
  }
  
  public final void addItem(ResListAdapterItem fData){
    // At most 4096 items are kept and later ones are dropped. Adding does not notify the list; the
    // rows change only after copyFromBack, setHighlight or a filter.
    int MAX_RESPONSE = 4096;
    if (malDataOrg.size() < MAX_RESPONSE){
      malDataOrg.add(fData);
    }
  }
  
  public final void clearData(){
    malDataOrg.clear();
    malDataView.clear();
    
    notifyDataSetChanged();
  }
  
  /**
   * Synchronized on the adapter, not on moLock, so it does not wait for parsing.
   */
  public final synchronized void copyFromBack(){
    malDataView = (List) ((CopyOnWriteArrayList) malDataOrg).clone();
    notifyDataSetChanged();
  }
  
  public final List<ResListAdapterItem> getAllData(){
    // Returns the live list, so changes made by the caller affect the adapter directly.
    return malDataOrg;
  }
  
  public final int getCount(){
    return malDataView.size();
  }
  
  public final Filter getFilter(){
    if (mFilter == null) {
      mFilter = new TextFilter();
    }
    return mFilter;
  }
  
  public final Object getItem(int fnPosition){
    return fnPosition;
  }


  /**
   * An out-of-range position falls back to the first item; with an empty view list, get(0) throws
   * IndexOutOfBoundsException.
   */
  public final ResListAdapterItem getItemFromView(int fnPositin){
    if (fnPositin < malDataView.size()) {
      return  malDataView.get(fnPositin);
    }
    return  malDataView.get(0);
  }
  
  public final long getItemId(int fnPosition){
    return fnPosition;
  }
  
  public final int getSizeOfDataOrg(){
    return malDataOrg.size();
  }
  
  public final int getSizeView(){
    return malDataView.size();
  }
  
  /**
   * A new row is built only when no recycled view is offered; otherwise the recycled row is
   * rebound.
   */
  public final View getView(int fnPosition, View convertView, ViewGroup parent){
    if (convertView == null) {
      convertView = createView(fnPosition);
    } else {
      updateView(fnPosition, convertView);
    }
    return convertView;
  }
  
  /**
   * Parses an item once under moLock. The title is parsed first, then NG IDs and NG words may
   * replace the body with a grey notice, then the ASCII-art check runs, and reverse anchors are
   * added to the titles of linked responses. Raw HTML is converted only when no notice was set.
   * mbParsed is set before any work, so a second call returns at once even while the first is
   * still running on this thread.
   */
  public final void parse(ResListAdapterItem fItem){
    synchronized (moLock) {
      if (fItem.mbParsed) {
        return;
      }
      
      fItem.mbParsed = true;
      fItem.mspannedTitle = parseTitle(fItem.mstrTitle);
      int j = 0;
      int length;
      String strNGID;
      String strNGWord;
      if ((malstrNGIDs != null))
      {
        j = malstrNGIDs.size();
        for (int i = 0; i < j; i++) {
          length = 0;
          // In titles longer than 30 characters the search starts at character 30, so an NG ID in
          // the first 30 characters is not matched. In a 45-character title only characters 30 to
          // 44 are searched.
          if (fItem.mstrTitle.length() > 30) {
            length = 30;
          }
          if (fItem.mstrTitle.indexOf(malstrNGIDs.get(i), length) >= 0)
          {

            strNGID = "NG ID \"" + malstrNGIDs.get(i) + "\"";
            length = strNGID.length();
            SpannableString spannedStr = new SpannableString(strNGID);
            ForegroundColorSpan foreGroundColorSpan = new ForegroundColorSpan(0x80808080);
            spannedStr.setSpan(foreGroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Every match overwrites the body, so the last listed ID that matches decides the
            // notice.
            fItem.mspannedText = spannedStr.subSequence(0, spannedStr.length());
          }
        }
      }
      Thread.yield();
      if ((malstrNGWords != null))
      {
        j = malstrNGWords.size();
        String str3 = fItem.mstrTextRaw;
        for (int i = 0; i < j; i++) {
          // Words are searched in the raw HTML, and an NG word notice replaces any NG ID notice
          // set above.
          if (str3.indexOf(malstrNGWords.get(i)) >= 0)
          {

            strNGWord = "NG Word";
            length = strNGWord.length();

            SpannableString spannedStr = new SpannableString(strNGWord);
            ForegroundColorSpan foreGroundColorSpan = new ForegroundColorSpan(0x80808080);
            spannedStr.setSpan(foreGroundColorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fItem.mspannedText = spannedStr.subSequence(0, spannedStr.length());
          }
        }
      }
      if ((mbCheckAA) && (checkAA(fItem.mstrTextRaw))) {
        fItem.mbAA = true;
        // Response 1 is never marked as ASCII art.
        if (fItem.mnResNum == 1) {
          fItem.mbAA = false;
        }
      }
      else {
        fItem.mbAA = false;
      }
      
      int positiontReverseAnchor = fItem.mnResNum;
      String str1 = fItem.mstrTextRaw;
      int indexAnchor = -1;
      if (str1 != null) {
        // Each anchor whose href starts with two dots is read. The text between its last '/' and
        // the closing quote lists the responses it targets, as numbers, ranges or a comma list.
        // For example, a target of "3,5-6" calls addReverseAnchorToTitle with "3" and then "5-6",
        // adding this item's number to the titles of 3, 5 and 6.
        indexAnchor = str1.indexOf("a href=\"..", 0);

      }
      while (indexAnchor >= 0) {
        int indexNumber = indexAnchor + 10;

        int indexDQ = str1.indexOf("\"", indexNumber);
        
        if (indexDQ >= 0) {
          int indexSlash = str1.lastIndexOf("/", indexDQ);
          
          if (indexSlash >= 0) {
            String strNumberReverseAnchor = str1.substring(indexSlash + 1, indexDQ);
            
            // indexAnchor is reused here for comma positions; it is reset from the raw text at the
            // end of the loop body.
            indexAnchor = strNumberReverseAnchor.indexOf(",");
              if (indexAnchor >= 0){
                j  = 0;
                while (indexAnchor >= 0) {
                  addReverseAnchorToTitle(positiontReverseAnchor, strNumberReverseAnchor.substring(j, indexAnchor));
                  
                  j = indexAnchor + 1;
                  indexAnchor = strNumberReverseAnchor.indexOf(",", j);
                }
                addReverseAnchorToTitle(positiontReverseAnchor, strNumberReverseAnchor.substring(j));
              }else{
                addReverseAnchorToTitle(positiontReverseAnchor, strNumberReverseAnchor);

              }
          }
        }
        // The next search starts at the current anchor's number position, so each anchor is
        // processed once.
        indexAnchor = str1.indexOf("a href=\"..", indexNumber);
      }
      Thread.yield();
      List<String> malstrURLImage = new CopyOnWriteArrayList();

      List<String> malstrURLImageSssp = new CopyOnWriteArrayList();


      // HtmlParser fills the two URL lists while building the body; an item with an NG notice
      // keeps the notice and gets empty lists.
      CharSequence textParsed =null;
      if (fItem.mspannedText == null)
        textParsed=HtmlParser.fromHtml(fItem.mstrTextRaw,malstrURLImage,malstrURLImageSssp);
      else{
        textParsed=fItem.mspannedText;
      }
// URL lists are stored only when images are shown; otherwise the item keeps whatever lists it
// already had.
if (mbShowImages) {
  fItem.malstrURLImage = malstrURLImage;
  fItem.malstrURLImageSssp = malstrURLImageSssp;
}
      fItem.mspannedText = textParsed;
    }
  }
  
  /**
   * Starts a new thread at the lowest priority without stopping any earlier one, so callers such
   * as setNGIDs abort first.
   */
  public final void parseAllLowPriority(int start){
    mParseAllThread = new ParseAllThread(start);
    mParseAllThread.setPriority(1);
    mParseAllThread.start();
  }
  
  /**
   * Clearing the movement method turns off link handling in every recorded view until
   * setAllHookLinkMovementMethod is called.
   */
  public final void resetAllHookLinkMovementMethod(){
    int size = malChildView.size();
    for (int i = 0; i < size; i++) {
      malChildView.get(i).setMovementMethod(null);
    }

    mbResetAllHookLinkMovementMethod = true;
  }
  
  public final void setAllData(List<ResListAdapterItem> fal){
    // Only malDataOrg is replaced; rows keep the old view list until a copy is made, and that copy
    // requires a CopyOnWriteArrayList.
    malDataOrg = fal;
    notifyDataSetChanged();
  }
  
  /**
   * Gives each recorded view a fresh movement method whose clicks go to mOnClickLinkListener; does
   * nothing unless a reset came first.
   */
  public final void setAllHookLinkMovementMethod(){
    if (mbResetAllHookLinkMovementMethod) {
        int i;
        int size;
        TextView tv;
        HookLinkMovementMethod lmm;

        size = malChildView.size();
        for (i = 0; i < size; i++) {
          tv = malChildView.get(i);
          lmm = new HookLinkMovementMethod(mfDensity);
          lmm.setOnClickLinkListener(new HookLinkMovementMethod.OnClickLinkListener()
          {
            public void onClickLink(String str)
            {
              if (mOnClickLinkListener != null)
                mOnClickLinkListener.onClickLink(str);
            }
          });
          tv.setMovementMethod(lmm);
        }
        mbResetAllHookLinkMovementMethod = false;
      }
  }
  
  public void setBaseFileName(String strBaseFileName){
    this.mstrBaseFileName = strBaseFileName;
  }
  
  public final void setFontSize(int fTitleView, int fBodyView, boolean fCheckAA, int fBodyViewAA){
    mnFontSizeTitle = fTitleView;
    mnFontSize = fBodyView;
    mbCheckAA = fCheckAA;
    mnFontSizeAA = fBodyViewAA;
  }
  
  /**
   * Rebuilds malDataView from malDataOrg for one highlight mode, checked in the order ID, name,
   * position ranges, then everything. Unlike the filter results, no sentinel row is added.
   */
  public final void setHighlight(List<ResListHighlightPosition> fal, String fstrID, String fstrName, int fnBackgroundColor){
    malHighlightPosition = fal;
    mstrHighlightID = fstrID;
    mstrHighlightName = fstrName;
    mnHighlightColor = fnBackgroundColor;
    
    malDataView = new CopyOnWriteArrayList();
    ResListAdapterItem cItem;
    int bodySize;
    // ID mode keeps items whose raw title contains the ID anywhere.
    if (mstrHighlightID != null) {
      bodySize = malDataOrg.size();
      for (int i = 0; i < bodySize; i++) {
        cItem = malDataOrg.get(i);
        if (cItem.mstrTitle.indexOf(mstrHighlightID) >= 0)
        {

          malDataView.add(cItem);
        }
      }
      notifyDataSetChanged();
      return;
    }
    if (mstrHighlightName != null) {
      int titlePosition = -1;
      try {
        // A numeric name also selects that response number: "7" keeps item 6 as well as every item
        // whose name contains "7".
        titlePosition = Integer.parseInt(mstrHighlightName) - 1;
      }
      catch (NumberFormatException e) {
      }
      String str2 = null;
      int indexColon = -1;
      int indexOpenSq = -1;
      bodySize = malDataOrg.size();

      for (int i = 0; i < bodySize; i++) {
        cItem = malDataOrg.get(i);
        str2 = cItem.mstrTitle;
        indexColon = str2.indexOf(':');
        indexOpenSq = str2.indexOf('[', indexColon);
        // The name region must be non-empty, so titles without a colon or '[' after it are never
        // matched.
        if ((indexColon >= 0) && (indexOpenSq >= 0) && (indexOpenSq - indexColon > 2))
        {
          str2 = str2.substring(indexColon + 2, indexOpenSq - 1);

          if ((str2.indexOf(mstrHighlightName) >= 0) || (titlePosition == i)){
            malDataView.add(cItem);
          }
        }
      }
      notifyDataSetChanged();
      return;
    }
    if (malHighlightPosition != null) {
      int arrayOrgSize = malDataOrg.size();
      int sizeOfArray = malHighlightPosition.size();
      for (int i = 0; i < sizeOfArray; i++) {
        ResListHighlightPosition item = malHighlightPosition.get(i);

        int start = item.mnStart;
        // Ranges with a negative start are skipped. The end is clamped to the last item, and if
        // start >= end only the end is kept: start 5, end 3 adds item 3 alone. Overlapping ranges
        // add the same item more than once.
        if (start >= 0){

          int end = item.mnEnd;
          if (end >= arrayOrgSize) {
            end = arrayOrgSize - 1;
          }
          if (start >= end) {
            start = end;
          }
          for (int j = start; j <= end; j++) {
            if (j < arrayOrgSize) {
              malDataView.add(malDataOrg.get(j));
            }
          }
        }
      }
      notifyDataSetChanged();
      return;
    }
    copyAllDataPointerFromOrgToView();
  }
  
  /**
   * Disabling the NG ID rule turns it into an empty setting, so switching it on or off counts as a
   * change. Lines are split on the system line separator, and only a line followed by a separator
   * is added: "a\nb\n" gives [a, b], while "a\nb" gives [a]. An empty setting clears the list.
   */
  public final void setNGIDs(String fstrNGIDs, boolean fSetNGID){
    String str2;
    if (!fSetNGID){
      str2 = "";
    }
    else
      str2 = fstrNGIDs;
    boolean bResetView = false;
    if ((str2 != null) || (mstrNGIDsPrev != null)) {
      if ((str2 != null) && (mstrNGIDsPrev != null)) {
        if (!str2.equals(mstrNGIDsPrev)){
          bResetView = true;

        }
      } else {
        bResetView = true;
      }
    }
    mstrNGIDsPrev = str2;
    if ((str2 != null) && (str2.length() > 0))
    {
      malstrNGIDs = new CopyOnWriteArrayList<>();
      int length = str2.length();
      int indexLF = str2.indexOf(System.getProperty("line.separator"));
      int item =0;
      for (; indexLF >= 0; indexLF = str2.indexOf(System.getProperty("line.separator"), item))
      {
        malstrNGIDs.add(str2.substring(item, indexLF));
        item = indexLF + 1;
        if (item >= length) {
          break;
        }
      }
    } else {
      malstrNGIDs = null;
    }
    // On a change, every item is marked unparsed and its body dropped, then background parsing
    // restarts from the first item so the new rules apply everywhere.
    if (bResetView) {
      ResListAdapterItem rListItem;
      int arraySize = malDataOrg.size();
      for (int i = 0; i < arraySize; i++) {
        rListItem = malDataOrg.get(i);
        rListItem.mbParsed = false;
        rListItem.mspannedText = null;
        rListItem.mbAA = false;
      }
      notifyDataSetChanged();
      abortParseAllLowPriority();
      parseAllLowPriority(0);
    }
  }
  
  /**
   * Works the same way as setNGIDs, but for words matched in raw body text.
   */
  public final void setNGWords(String fstrNGWords, boolean fSetNGWord){
    String str2;
    if (!fSetNGWord){
      str2 = "";
    }
    else
      str2 = fstrNGWords;
    boolean bResetView;
    bResetView = false;
    if ((str2 != null) || (mstrNGWordsPrev != null)) {
      if ((str2 != null) && (mstrNGWordsPrev != null)) {
        if (!str2.equals(mstrNGWordsPrev)) {
          bResetView = true;
        }
      } else {
        bResetView = true;
      }
    }
    mstrNGWordsPrev = str2;
    if ((str2 != null) && (str2.length() > 0))
    {
      malstrNGWords = new CopyOnWriteArrayList<>();
      int length = str2.length();
      int indexLF = str2.indexOf(System.getProperty("line.separator"));
      int item =0;
      for (; indexLF >= 0; indexLF = str2.indexOf(System.getProperty("line.separator"), item))
      {
        malstrNGWords.add(str2.substring(item, indexLF));
        item = indexLF + 1;
        if (item >= length) {
          break;
        }
      }
    } else {
      malstrNGWords = null;
    }
    if (bResetView) {
      ResListAdapterItem rListItem;
      int arraySize = malDataOrg.size();
      for (int i = 0; i < arraySize; i++) {
        rListItem = malDataOrg.get(i);
        rListItem.mbParsed = false;
        rListItem.mspannedText = null;
        rListItem.mbAA = false;
      }
      notifyDataSetChanged();
      abortParseAllLowPriority();
      parseAllLowPriority(0);
    }
  }
  
  public void setOnClickLinkListener(OnClickLinkListener fonClickLinkListener){
    mOnClickLinkListener = fonClickLinkListener;
  }
  
  public void setOnFinishParsingListener(OnFinishParsingListener fonFinshParsingListener){
    mOnFinishParsingListener = fonFinshParsingListener;
  }
  
  public void setOnStartFinishListener(OnStartFinishListener fonStartFinishListener){
    mOnStartFinishListener = fonStartFinishListener;
  }
  
  /**
   * Sets the view-position thresholds that updateView uses for the new, unread and read title
   * backgrounds.
   */
  public final void setReadDownloaded(int fRead, int fDownloaded){
    mnRead = fRead;
    mnDownloaded = fDownloaded;
  }

  
  /**
   * Per-row references kept as the row's tag. nImages and nImagesSssp count the image views the
   * last binding showed, which is what lets updateView hide stale ones. tv_1 is the title and tv_2
   * the body.
   */
  public static class ViewHolder
  {
    public int nImages;
    public int nImagesSssp;
    public LinearLayout llImages;
    public LinearLayout llImagesSssp;
    public TextView tv_1;
    public TextView tv_2;
    
    private ViewHolder(){}
  }
  
  /**
   * Parses every item in the background, then counts posts per ID and appends " (k/n)" to the
   * titles of IDs that posted more than once, then calls the finish listener on this thread.
   */
  public final class ParseAllThread
    extends Thread
  {
    public volatile boolean mbAbort;
    public int mnStart;
    
    public ParseAllThread(int fnOffset){
      mnStart = fnOffset;
    }
    
    public void run(){
      // The size is read once, so items added during the run are not visited.
      int mnArrayMaxSize = malDataOrg.size();
      if (mnArrayMaxSize <= 0) {
        return;
      }
      // The start is clamped into [0, size-1]. Parsing runs forward from the start to the end,
      // then backward from start-1 to 0, so rows near the start are ready first. With size 10 and
      // start 4 the order is 4 to 9, then 3 to 0.
      if (mnStart >= mnArrayMaxSize - 1) {
        mnStart = (mnArrayMaxSize - 1);
      }
      if (mnStart < 0) {
        mnStart = 0;
      }

      for (int i = mnStart; i < mnArrayMaxSize; i++) {
        Thread.yield();
        if (mbAbort) {
          break;
        }
        
        ResListAdapterItem rListItem = (ResListAdapterItem)malDataOrg.get(i);
        parse(rListItem);
      }
      if ((mnStart >= 1) && (mnArrayMaxSize >= 1)) {
        for (int i = mnStart - 1; i >= 0; i--) {
          Thread.yield();
          if (mbAbort) {
            break;
          }
          
          ResListAdapterItem rListItem = (ResListAdapterItem)malDataOrg.get(i);
          parse(rListItem);
        }
      }
      
      // Count how many responses each ID posted
      Map<String, Integer> mapIDCount = new HashMap<>();
      int iTitleStart = 0;
      int iTitleEnd = 0;
      for (int i = 0; i < mnArrayMaxSize; i++) {
        String str2 = ((ResListAdapterItem)malDataOrg.get(i)).mstrTitle;
        // The ID is the text after "ID:" up to "BE:" or the end of the title; a title without
        // "ID:" is not counted.
        iTitleStart = str2.indexOf("ID:");
        if (iTitleStart >= 0) {
          iTitleEnd = str2.indexOf("BE:", iTitleStart);
          if (iTitleEnd < 0)
            iTitleEnd = str2.length();
        } else {
          iTitleEnd = -1;
        }

        if (iTitleEnd >= 0) {
          String str3 = str2.substring(iTitleStart + 3, iTitleEnd);
          int idCount = 0;
          if (mapIDCount.containsKey(str3)){
            idCount = (Integer)mapIDCount.get(str3) + 1;
          }else {
            idCount = 1;
          }
          mapIDCount.put(str3, idCount);
        }
      }
      
      // Append " (order/total)" to titles of IDs that posted more than once
      Map<String,Integer> mapIDOrder = new HashMap<>();
      for (int i = 0; i < mnArrayMaxSize; i++) {
        ResListAdapterItem rListItem = (ResListAdapterItem)malDataOrg.get(i);
        // The lock is held for each item so updateView never binds a title while it is being
        // rewritten.
        synchronized (moLock) {
        String str2 = rListItem.mstrTitle;
        
        iTitleStart = str2.indexOf("ID:");
        iTitleEnd = -1;
        if (iTitleStart >= 0) {
          iTitleEnd = str2.indexOf("BE:", iTitleStart);
          if (iTitleEnd < 0)
            iTitleEnd = str2.length();
        } else {
          iTitleEnd = -1;
        }

        if (iTitleEnd < 0) {
          continue;
        }
        String strID = str2.substring(iTitleStart + 3, iTitleEnd);
        if (mapIDCount.containsKey(strID)) {
          int countNumber = (Integer)mapIDCount.get(strID);
          if (countNumber > 1){

            int colID = 0;
            if (mapIDOrder.containsKey(strID)){
              colID= (Integer)mapIDOrder.get(strID) + 1;
            }
            else
              colID = 1;
            mapIDOrder.put(strID, colID);

            String str4 = str2.substring(0, iTitleEnd);
            String str5 = str2.substring(iTitleEnd);

            // For ID abc posting 3 times with no BE part, the second post's title gains " (2/3)"
            // at the end. With a BE part, the count goes between the ID and "BE:".
            if (str5.length() > 0) {
              str2 = str4 + " (" + colID + "/"  +countNumber+ ") "+ str5;
            }else {
              str2 = str4 + " (" + colID + "/"  +countNumber + ")";
            }
            rListItem.mstrTitle = str2;
            // The title is parsed again so the ID link stops at the new " (" and the count is left
            // outside it.
            rListItem.mspannedTitle = ResListAdapter.this.parseTitle(rListItem.mstrTitle);
          }
        }
        }
      }

      // Called on this background thread, so the listener must switch threads before touching
      // views.
      if (mOnFinishParsingListener != null) {
        mOnFinishParsingListener.onFinish();
      }
    }
  }
  
  public static abstract interface OnClickLinkListener
  {
    public abstract void onClickLink(String url);

  }


  /**
   * onFinish is called by ParseAllThread from its own thread after all passes.
   */
  public static abstract interface OnFinishParsingListener
  {
    public abstract void onFinish();
  }
  
  /**
   * TextFilter calls these on the filter's worker thread. onStart runs only before a full-text
   * search, onFinishAll only for an empty query, and onFinish at the end of every filtering pass.
   */
  public static abstract interface OnStartFinishListener
  {
    public abstract void onFinish();

    public abstract void onFinishAll();

    public abstract void onStart();
  }
  
  /**
   * Searches parsed body text case-insensitively within the active highlight scope and returns
   * highlighted copies of matching items, followed by a sentinel row. With an empty query it
   * returns the highlight subset, or the full list when no highlight is active.
   */
  public final class TextFilter
    extends Filter
  {
    private TextFilter(){}
    
    public Filter.FilterResults performFiltering(CharSequence filter)
    {
      Filter.FilterResults result = new Filter.FilterResults();
    String strHiraganaLower=  (filter == null) ? null : filter.toString().toLowerCase();

    if ((strHiraganaLower != null) && (strHiraganaLower.length() > 0)) {
        List<ResListAdapterItem> listFound;
        SpannableString spannedText;
        ForegroundColorSpan foregroundSpan;
      ResListAdapterItem rListItem;
    int arraySizeOrg;
      
        // Stops and waits for the background parse before scanning, because the scan calls parse
        // itself under the same lock.
        abortParseAllLowPriority();
        
        int len_orig = strHiraganaLower.length();
        listFound = new CopyOnWriteArrayList<>();

        if (malHighlightPosition != null) {
          int listRangeSize = malHighlightPosition.size();
          for (int i = 0; i < listRangeSize; i++) {
            ResListHighlightPosition range = (ResListHighlightPosition)malHighlightPosition.get(i);
            int start = range.mnStart;
            if (start >= 0) {
              int end = range.mnEnd;
              if (end >= malDataOrg.size()) {
                end = malDataOrg.size() - 1;
              }
              for (int j = start; j <= end; j++) {
                rListItem = (ResListAdapterItem)malDataOrg.get(j);
                parse(rListItem);
                String str4 = rListItem.mspannedText.toString();
                int p = str4.toLowerCase().indexOf(strHiraganaLower);
                if (p >= 0) {
                  spannedText = new SpannableString(rListItem.mspannedText);

                  BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(-12033);
                  spannedText.setSpan(backgroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  foregroundSpan = new ForegroundColorSpan(-16777216);
                  spannedText.setSpan(foregroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  // Queries shorter than 3 characters mark only the first occurrence. "ab" in
                  // "abab" marks position 0 only, while "abc" in "abcxabc" marks 0 and 4.
                  if (len_orig >= 3) {
                    p += len_orig;
                    while ((p = str4.toLowerCase().indexOf(strHiraganaLower, p)) >= 0)
                    {

                      BackgroundColorSpan backgroundSpan2 = new BackgroundColorSpan(-12033);
                      spannedText.setSpan(backgroundSpan2, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                      foregroundSpan = new ForegroundColorSpan(-16777216);
                      spannedText.setSpan(foregroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                      p += len_orig;
                    }
                  }
                  // Matches go into listFound as clones, so the highlight spans never reach the
                  // items in malDataOrg.
                  spannedText = SpannableString.valueOf(spannedText.subSequence(0, spannedText.length()));
                  ResListAdapterItem clonedItem = getClone(rListItem);
                  clonedItem.mspannedText = spannedText;
                  listFound.add(clonedItem);
                }
              }
            }
          }
        } else if (mstrHighlightID != null) {
          String strTitle = null;
          arraySizeOrg = malDataOrg.size();
          for (int i = 0; i < arraySizeOrg; i++) {
            rListItem = (ResListAdapterItem)malDataOrg.get(i);
            strTitle = rListItem.mstrTitle;
            if (strTitle.indexOf(mstrHighlightID) >= 0)
            {

              parse(rListItem);
              String str4 = rListItem.mspannedText.toString();
              int p = str4.toLowerCase().indexOf(strHiraganaLower);
              if (p >= 0) {
                spannedText = new SpannableString(rListItem.mspannedText);

                BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(-12033);
                spannedText.setSpan(backgroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                foregroundSpan = new ForegroundColorSpan(-16777216);
                spannedText.setSpan(foregroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (len_orig >= 3) {
                  p += len_orig;
                  while ((p = str4.toLowerCase().indexOf(strHiraganaLower, p)) >= 0)
                  {

                    BackgroundColorSpan backgroundSpan2 = new BackgroundColorSpan(-12033);
                    spannedText.setSpan(backgroundSpan2, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    foregroundSpan = new ForegroundColorSpan(-16777216);
                    spannedText.setSpan(foregroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    p += len_orig;
                  }
                }
                spannedText = SpannableString.valueOf(spannedText.subSequence(0, spannedText.length()));
                ResListAdapterItem clonedItem = getClone(rListItem);
                clonedItem.mspannedText = spannedText;
                listFound.add(clonedItem);
              }
            }
          }
        } else if (mstrHighlightName != null) {
          int nNumberNamed = -1;
          try {
            nNumberNamed = Integer.parseInt(mstrHighlightName) - 1;
          }
          catch (NumberFormatException e) {
          }
          String strTitle = null;
          int indexLB = -1;
          int indexRB = -1;
          arraySizeOrg = malDataOrg.size();

          for (int i = 0; i < arraySizeOrg; i++) {
            rListItem = (ResListAdapterItem)malDataOrg.get(i);
            strTitle = rListItem.mstrTitle;
            indexLB = strTitle.indexOf(':');
            indexRB = strTitle.indexOf('[', indexLB);
            if ((indexLB >= 0) && (indexRB >= 0))
            {
              String str3 = strTitle.substring(indexLB + 2, indexRB - 1);

              // Uses the same name rule as setHighlight: the name contains the query name, or the
              // numeric name equals the response number.
              if ((str3.indexOf(mstrHighlightName) >= 0) || (nNumberNamed == i)){

                parse(rListItem);
                String str4 = rListItem.mspannedText.toString();
                int p = str4.toLowerCase().indexOf(strHiraganaLower);
                if (p >= 0) {
                  spannedText = new SpannableString(rListItem.mspannedText);

                  BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(-12033);
                  spannedText.setSpan(backgroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  foregroundSpan = new ForegroundColorSpan(-16777216);
                  spannedText.setSpan(foregroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  if (len_orig >= 3) {
                    p += len_orig;
                    while ((p = str4.toLowerCase().indexOf(strHiraganaLower, p)) >= 0)
                    {

                      BackgroundColorSpan backgroundSpan2 = new BackgroundColorSpan(-12033);
                      spannedText.setSpan(backgroundSpan2, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                      foregroundSpan = new ForegroundColorSpan(-16777216);
                      spannedText.setSpan(foregroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                      p += len_orig;
                    }
                  }
                  ResListAdapterItem clonedItem = getClone(rListItem);
                  clonedItem.mspannedText = spannedText;
                  listFound.add(clonedItem);
                }
              }
            }
          }
        } else {
          if (mOnStartFinishListener != null) {
            mOnStartFinishListener.onStart();
          }
          int arraySizeOrg1 = malDataOrg.size();
          for (int i = 0; i < arraySizeOrg1; i++) {
            rListItem = (ResListAdapterItem)malDataOrg.get(i);
            
            // An unparsed item is first checked against its raw HTML and skipped without parsing
            // when the query is absent. A match in markup alone still leads to parsing, and the
            // parsed text is then checked again.
            if (rListItem.mspannedText == null)
            {
              String strTextRaw = rListItem.mstrTextRaw;
              if(strTextRaw!=null) {
                int p = strTextRaw.toLowerCase().indexOf(strHiraganaLower);
                if (p < 0) {
                  continue;
                }
                parse(rListItem);
              }
            }
            String  str4 = rListItem.mspannedText.toString();
            int p = str4.toLowerCase().indexOf(strHiraganaLower);
            if (p >= 0) {
              spannedText = new SpannableString(rListItem.mspannedText);

              BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(-12033);
              spannedText.setSpan(backgroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              foregroundSpan = new ForegroundColorSpan(-16777216);
              spannedText.setSpan(foregroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              if (len_orig >= 3) {
                p += len_orig;
                while ((p = str4.toLowerCase().indexOf(strHiraganaLower, p)) >= 0)
                {

                  BackgroundColorSpan backgroundSpan2 = new BackgroundColorSpan(-12033);
                  spannedText.setSpan(backgroundSpan2, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  foregroundSpan = new ForegroundColorSpan(-16777216);
                  spannedText.setSpan(foregroundSpan, p, p + len_orig, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  p += len_orig;
                }
              }
              spannedText = SpannableString.valueOf(spannedText.subSequence(0, spannedText.length()));
              ResListAdapterItem clonedItem = getClone(rListItem);
              clonedItem.mspannedText = spannedText;
              listFound.add(clonedItem);
            }
          }
        }
        addBottomItem(listFound);
        
        result.values = listFound;
        result.count = listFound.size();
        
      } else {
          // An empty query rebuilds the current highlight subset with a sentinel row, using the
          // same selection rules as setHighlight.
          if (malHighlightPosition != null) {
            CopyOnWriteArrayList listRange = new CopyOnWriteArrayList();
            int listRangeSize = malHighlightPosition.size();
            for (int i = 0; i < listRangeSize; i++) {
              ResListHighlightPosition range = (ResListHighlightPosition)malHighlightPosition.get(i);
              int start = range.mnStart;
              if (start >= 0) {
                int end = range.mnEnd;
                if (end >= malDataOrg.size()) {
                  end = malDataOrg.size() - 1;
                }
                for (int j = start; j <= end; j++) {
                ResListAdapterItem rListItem = (ResListAdapterItem)malDataOrg.get(j);
                  listRange.add(rListItem);
                }
              }
            }
            addBottomItem(listRange);
            
            result.values = listRange;
            result.count = listRange.size();
          } else if (mstrHighlightID != null) {
            CopyOnWriteArrayList listID = new CopyOnWriteArrayList();
            String strTitle = null;
            int arraySizeOrg = malDataOrg.size();
            for (int i = 0; i < arraySizeOrg; i++) {
              ResListAdapterItem rListItem = (ResListAdapterItem)malDataOrg.get(i);
              strTitle = rListItem.mstrTitle;
              if (strTitle.indexOf(mstrHighlightID) >= 0) {
                listID.add(rListItem);
              }
            }
            addBottomItem(listID);
            
            result.values = listID;
            result.count = listID.size();
          } else if (mstrHighlightName != null) {
            CopyOnWriteArrayList listName = new CopyOnWriteArrayList();
            int nNumberNamed = -1;
            try {
              nNumberNamed = Integer.parseInt(mstrHighlightName) - 1;
            }
            catch (NumberFormatException e) {
            }
            String strTitle = null;
            int indexLB = -1;
            int indexRB = -1;
            int arraySizeOrg = malDataOrg.size();
            for (int i = 0; i < arraySizeOrg; i++) {
              ResListAdapterItem rListItem = (ResListAdapterItem)malDataOrg.get(i);
              strTitle = rListItem.mstrTitle;
              indexLB = strTitle.indexOf(':');
              indexRB = strTitle.indexOf('[', indexLB);
              if ((indexLB >= 0) && (indexRB >= 0))
              {
                String str3 = strTitle.substring(indexLB + 2, indexRB - 1);

                if ((str3.indexOf(mstrHighlightName) >= 0) || (nNumberNamed == i)){
                  listName.add(rListItem);
                }
              }
            }
            addBottomItem(listName);
            
            result.values = listName;
            result.count = listName.size();
          } else {
            // The full list is returned itself, not copied, so after publishing malDataView and
            // malDataOrg are the same list and addItem changes the rows directly.
            result.values = malDataOrg;
            result.count = malDataOrg.size();
          }
          if (mOnStartFinishListener != null){
            mOnStartFinishListener.onFinishAll();
          }
        }
      if (mOnStartFinishListener != null){
        mOnStartFinishListener.onFinish();
      }

      return  result;

    }
    
    /**
     * Runs on the UI thread. Null values fall back to a full copy; otherwise the result list
     * becomes the view list. A positive count sends a change notice and zero invalidates the list;
     * since the sentinel row is always added in highlight modes, those results always count at
     * least 1.
     */
    public final void publishResults(CharSequence contraint, Filter.FilterResults results) {
      Object  obj = results.values;
      if (obj == null) {
          copyAllDataPointerFromOrgToView();
      } else {
          malDataView = ((List) obj);
          notifyDataSetChanged();
      }
      if (results.count > 0){
          notifyDataSetChanged();
      }else{
          notifyDataSetInvalidated();
      }
    }
  }
}

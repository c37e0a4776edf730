/*
 * Adapts a thread's posts for a list view: every loaded post is kept in allItems, and getCount and
 * bindView read only visibleItems, which refreshItems or applyFilter rebuild from allItems. Each
 * post is formatted lazily and only once under the shared LOCK by bindItemText, which colours the
 * header with formatBody, applies NG lists, flags ASCII art and, through markReplies, writes the
 * reply number into the headers of the posts it quotes. getView builds a row hierarchy once per
 * recycled row, and bindView fills it from a post. Changing the NG text marks posts unformatted,
 * and a new background load then starts through stopLoader and startLoading. The constructor also
 * starts a font download and the ad requests.
 */
package app.reslist;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.socdm.adgeneration.ADG;

import app.ads.AdBidListener;
import app.core.BackgroundTask;
import app.download.BbsUtils;
import app.download.ClickableLinkMovement;
import app.suggest.SuggestionFilter;
import app.dispatch2.ListenerHub;
import app.support.ReloadCallback;
import app.theme.ThemeColors;

import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.reslist.GlideImageView;
import ms.salt.en2ch2.reslist.ResListActivity;

public final class ResListAdapter extends BaseAdapter implements Filterable {
  /**
   * Static, so it is shared by every adapter instance; bindItemText and bindView both hold it, so
   * a post is never formatted on one thread while a row shows it on another.
   */
  public static final Object LOCK;

  static {
    LOCK = new Object();
  }

  public ThreadNavigator primaryRef;
  public ThreadNavigator secondaryRef;
  public BidCallback resHandler;
  public int displayMode;
  /**
   * Receives every title and body TextView that getView creates; the shown code only appends to
   * it.
   */
  public final CopyOnWriteArrayList textViews;
  /**
   * Together with searchText and sourceItems it is set by applyFilter; while any of them is set,
   * bindView colours headers by displayMode rather than by post number.
   */
  public String numberFilterText;
  /**
   * In the shown code this only gates ASCII-art detection in bindItemText.
   */
  public boolean ngRulesEnabled;
  /**
   * Built from ngIdText by setNgIds, with one entry per line; null when the text is null or empty,
   * and bindItemText then skips the check.
   */
  public CopyOnWriteArrayList ngIdList;
  public CopyOnWriteArrayList ngWordList;
  public SuggestionFilter filter;
  public String searchText;
  public String ngIdText;
  public String ngWordText;
  public ListUpdateThread sortThread;
  public List sourceItems = null;
  /**
   * The list that the list view indexes, replaced as a whole by refreshItems and applyFilter;
   * allItems is the store that addItem fills.
   */
  public volatile List visibleItems = new CopyOnWriteArrayList();
  public volatile List allItems = new CopyOnWriteArrayList();
  /**
   * addItem ignores posts beyond this many.
   */
  private final int maxResPerThread = 4096;
  /**
   * bindView compares number - 1 against this and against highlightThreshold to pick the header
   * background.
   */
  public int recentThreshold;
  public int highlightThreshold;
  /**
   * Passed to TextView.setTextSize, so the values are in scaled pixels.
   */
  public int titleTextSize = 9;
  public int bodyTextSize = 13;
  public final boolean showImageGrid;
  /**
   * Side of each body image slot, while thumbWidth (24 dp in pixels) sizes the square link slots.
   */
  public final int thumbSize;
  public final int thumbWidth;
  public final boolean animateImages;
  public final int bodyColor;
  public final int linkColor;
  public final int fallbackColor;
  public final int idLinkColor;
  public final int beColor;
  public final int dateColor;
  public final int idColor;
  /**
   * The Old, Mid and Recent colours are chosen by post number when no filter is active; the Type
   * colours are chosen by displayMode when one is.
   */
  public final int bgColorOld;
  public final int bgColorMid;
  public final int bgColorRecent;
  public final int bgColorType0;
  public final int bgColorType1;
  public final int bgColorType3;
  public final int bgColorType2;
  public final int replyTextColor;
  public final int replyBgColor;
  public final LinearLayout.LayoutParams adLayoutParams;
  public DTBAdRequest dtbRequest = null;
  public DTBAdResponse dtbResponse = null;
  /**
   * bindView places the ad view in a row only when both flags are true; the shown code does not
   * set them.
   */
  public boolean adShown = false;
  public boolean adEnabled = false;
  public final HashMap idCache = new HashMap();
  public final ResListActivity activity;
  /**
   * The background thread that startLoading creates; stopLoader cancels it and waits for it.
   */
  public DuplicateIdMarker loaderThread;
  public final ADG adView;
  /**
   * The row container that holds adView at present. A view can have only one parent, so bindView
   * empties this container before adding the ad elsewhere.
   */
  public LinearLayout adHostLayout;
  public final float density;
  public final String fontDir;
  /**
   * Null when the font could not be loaded, and bindView then falls back to monospace.
   */
  public final Typeface typeface;
  /**
   * Text size for ASCII-art bodies; it stays 0 unless it is set from outside.
   */
  public int monoTextSize;
  /**
   * The highest post number that bindView has bound so far.
   */
  public int maxResNumber;
  public boolean active;

  /**
   * Must run on a thread with a Looper, because the no-argument Handler below binds to the current
   * thread's looper.
   */
  public ResListAdapter(
      ResListActivity activity, boolean showImageGrid, boolean animateImages, int thumbSize, ThemeColors theme, float density
  ) {
    Typeface fontTypeface = null;
    this.textViews = new CopyOnWriteArrayList();
    this.activity = activity;
    this.showImageGrid = showImageGrid;
    this.thumbSize = thumbSize;
    // Converts 24 dp to pixels; a density of 2.0 gives 48 px.
    this.thumbWidth = (int) (24.0F * density);
    this.animateImages = animateImages;
    this.density = density;
    this.bodyColor = theme.getColor(22);
    this.linkColor = theme.getColor(23);
    this.fallbackColor = theme.getColor(24);
    this.idLinkColor = theme.getColor(25);
    this.beColor = theme.getColor(26);
    this.dateColor = theme.getColor(27);
    this.idColor = theme.getColor(28);
    this.bgColorOld = theme.getColor(29);
    this.bgColorMid = theme.getColor(30);
    this.bgColorRecent = theme.getColor(31);
    this.bgColorType0 = theme.getColor(32);
    this.bgColorType1 = theme.getColor(33);
    this.bgColorType3 = theme.getColor(34);
    this.bgColorType2 = theme.getColor(35);
    this.replyTextColor = theme.getColor(20);
    this.replyBgColor = theme.getColor(21);
    // Fonts live in a folder under the app's private data directory.
    this.fontDir = "/data/data/" + activity.getPackageName() + "/fonts";
    File fontFile = new File(fontDir + "/monaya.ttf");
    boolean downloadFont = !fontFile.exists();
    // An existing file whose length is not exactly 1985408 bytes is handled like a missing one and
    // downloaded again.
    if (!downloadFont && fontFile.length() != 1985408L) {
      downloadFont = true;
    }
    if (downloadFont) {
      // The task gets this thread's Handler so it can post results back here.
      Handler handler = new Handler();
      BackgroundTask downloader = new BackgroundTask(this, handler, activity, 17);
      Thread fontDownloadThread = new Thread(null, downloader, "DownloaderService");
      fontDownloadThread.start();
    }

    // Called through reflection; any failure, including a font file that is still missing because
    // the download runs concurrently, leaves typeface null. The field is final, so this adapter
    // never picks up a font that arrives later.
    try {
      fontTypeface = (Typeface) Typeface.class.getMethod("createFromFile", File.class).invoke(null, fontFile);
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
    this.typeface = fontTypeface;

    ResListActivity adContext = this.activity;
    String amazonAppKey = "YOUR_AMAZON_APP_KEY";
    String amazonSlotId = "YOUR_AMAZON_SLOT_ID";
    // The app is registered and the MRAID settings are applied before the bid request is built and
    // loaded.
    AdRegistration.getInstance(amazonAppKey, adContext);
    AdRegistration.setMRAIDSupportedVersions(new String[]{
          "1.0",
          "2.0"
      });
    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    this.dtbRequest = new DTBAdRequest();
    this.dtbRequest.setSizes(new DTBAdSize(300, 250, amazonSlotId));
    // The request runs asynchronously, and its outcome goes to an AdBidListener that holds this
    // adapter.
    this.dtbRequest.loadAd(new AdBidListener(24, this));

    AdFailureListener adListener = new AdFailureListener(this);
    // The ADG view begins loading at once; its failures are reported to AdFailureListener.
    this.adView = new ADG(adContext);
    this.adView.setLocationId("YOUR_ADG_LOCATION_ID");
    this.adView.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(300, 250));
    this.adView.setAdListener(adListener);
    this.adView.start();
    // -2 is WRAP_CONTENT; the margins are 32 px above and below the ad.
    this.adLayoutParams = new LinearLayout.LayoutParams(-2, -2);
    adLayoutParams.topMargin = 32;
    adLayoutParams.bottomMargin = 32;
  }

  /**
   * Appends a footer post numbered 9999 whose displayText carries the count. The size is read
   * before the footer is added, so with 12 posts it says "12 responses found.". Because
   * displayText is already set, bindView never formats the footer.
   */
  public static void addResponseCountEntry(ResListAdapter arg, CopyOnWriteArrayList datList) {
    Post foot = new Post();
    foot.body = "";
    foot.number = 9999;
    foot.headerText = "Result";
    foot.displayText = "\n\n\n\n\n" + datList.size() + " responses found.\n\n\n\n\n";
    datList.add(foot);
  }

  /**
   * Orders posts as reply threads. Posts are indexed by number, then grouped by the numbers they
   * reply to. Each post with no reply target that is present in the list becomes a root, and
   * appendChildren then emits it with its descendants. For example, with 1, 2→1, 3→2 and 4→1 the
   * output is 1 (depth 0), 2 (1), 3 (2), 4 (1). A post that replies to two listed posts is emitted
   * under each of them.
   */
  public static CopyOnWriteArrayList buildTree(ResListAdapter arg, List items) {
    HashMap localMap1 = new HashMap();
    HashMap childMap = new HashMap();
    for (Post item : (List<Post>) items) {
      localMap1.put(item.number, item);
    }
    for (Post item : (List<Post>) items) {
      HashSet refs = item.replyTargets;
      if (refs == null) {
        continue;
      }
      // Children keep their order in items, so siblings stay in post order.
      for (Integer refNumber : (HashSet<Integer>) refs) {
        CopyOnWriteArrayList children = (CopyOnWriteArrayList) childMap.get(refNumber);
        if (children == null) {
          children = new CopyOnWriteArrayList();
          childMap.put(refNumber, children);
        }
        children.add(item);
      }
    }
    CopyOnWriteArrayList filtered = new CopyOnWriteArrayList();
    for (Post item : (List<Post>) items) {
      HashSet refs = item.replyTargets;
      if (refs == null || refs.isEmpty()) {
        appendChildren(item, 0, childMap, filtered);
        continue;
      }
      // Posts replying to a post in the list are placed under that post instead
      boolean isSelfOnlyRef = false;
      // One reply target present in the list is enough for the post to be placed only beneath its
      // parents.
      for (Integer ref : (HashSet<Integer>) item.replyTargets) {
        if (localMap1.containsKey(ref)) {
          isSelfOnlyRef = true;
        }
      }
      if (!isSelfOnlyRef) {
        appendChildren(item, 0, childMap, filtered);
      }
    }
    return filtered;
  }

  /**
   * Builds a new Post from number, header, headerText, body, displayText, asciiArt and the two
   * image lists; depth, replyTargets and processed keep their defaults. src.images and
   * src.imageLinks must be non-null, because their size() is read.
   */
  public static Post copyItem(ResListAdapter arg, Post src) {
    int i = 0;
    Post dst = new Post();
    dst.number = src.number;
    if (src.header != null) {
      dst.header = new String(src.header);
    }
    if (src.headerText != null) {
      // Going through SpannableString keeps any spans on the copied header text.
      SpannableString bodyCopy = new SpannableString(src.headerText);
      dst.headerText = bodyCopy.subSequence(0, bodyCopy.length());
    }
    if (src.body != null) {
      dst.body = new String(src.body);
    }
    if (src.displayText != null) {
      SpannableString bodyExtraCopy = new SpannableString(src.displayText);
      dst.displayText = bodyExtraCopy.subSequence(0, bodyExtraCopy.length());
    }
    dst.asciiArt = src.asciiArt;
    dst.images = new CopyOnWriteArrayList();
    CopyOnWriteArrayList srcImgs = src.images;
    int listSize = srcImgs.size();
    while (i < listSize) {
      dst.images.add((String) srcImgs.get(i));
      i += 1;
    }
    dst.imageLinks = new CopyOnWriteArrayList();
    CopyOnWriteArrayList srcImgLinks = src.imageLinks;
    listSize = srcImgLinks.size();
    for (i = 0; i < listSize; i += 1) {
      dst.imageLinks.add((String) srcImgLinks.get(i));
    }
    return dst;
  }

  /**
   * Emits depth-first in pre-order: each node comes before its whole subtree, and that subtree
   * comes before the next sibling. Each emitted node is a clone carrying its nesting level, so the
   * posts in items are never changed.
   */
  public static void appendChildren(
      Post parent, int level, HashMap childMap, CopyOnWriteArrayList result
  ) {
    Post treeNode = parent.clone();
    treeNode.number = parent.number;
    treeNode.replyTargets = parent.replyTargets;
    treeNode.depth = level;
    result.add(treeNode);
    CopyOnWriteArrayList children = (CopyOnWriteArrayList) childMap.get(parent.number);
    if (children != null) {
      for (Post child : (CopyOnWriteArrayList<Post>) children) {
        appendChildren(child, level + 1, childMap, result);
      }
    }
  }

  /**
   * Scores repeated box-drawing and kaomoji characters typical of ASCII art.
   */
  public static boolean isAsciiArt(String body) {
    if (body == null) {
      return false;
    }
    // Each tracked character or pair adds points by how often it occurs, and the body counts as
    // ASCII art when the total exceeds 6. For example, four occurrences of the first character (4)
    // plus four of the second (4) give 8, which is true, while the first alone gives false.
    int score = 0;
    // Exactly three occurrences score 1, four or more score 4, and fewer than three score nothing.
    int pos1 = body.indexOf(8869);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(8869, pos1 + 1);
      if (pos2 >= 0) {
        int pos3 = body.indexOf(8869, pos2 + 1);
        if (pos3 >= 0) {
          if (body.indexOf(8869, pos3 + 1) >= 0) { score = 4; } else { score = 1; }
        }
      }
    }
    pos1 = body.indexOf(9484);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(9484, pos1 + 1);
      if (pos2 >= 0) {
        int pos3 = body.indexOf(9484, pos2 + 1);
        if (pos3 >= 0) {
          if (body.indexOf(9484, pos3 + 1) >= 0) { score += 4; } else { score += 1; }
        }
      }
    }
    pos1 = body.indexOf(9488);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(9488, pos1 + 1);
      if (pos2 >= 0) {
        int pos3 = body.indexOf(9488, pos2 + 1);
        if (pos3 >= 0) {
          if (body.indexOf(9488, pos3 + 1) >= 0) { score += 4; } else { score += 1; }
        }
      }
    }
    pos1 = body.indexOf(8212);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(8212, pos1 + 1);
      if (pos2 >= 0) {
        int pos3 = body.indexOf(8212, pos2 + 1);
        if (pos3 >= 0) {
          if (body.indexOf(8212, pos3 + 1) >= 0) { score += 4; } else { score += 1; }
        }
      }
    }
    // These characters need only two occurrences to score; three or more score higher.
    pos1 = body.indexOf(19977);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(19977, pos1 + 1);
      if (pos2 >= 0) {
        if (body.indexOf(19977, pos2 + 1) >= 0) { score += 3; } else { score += 1; }
      }
    }
    pos1 = body.indexOf(24417);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(24417, pos1 + 1);
      if (pos2 >= 0) {
        if (body.indexOf(24417, pos2 + 1) >= 0) { score += 5; } else { score += 2; }
      }
    }
    // Here even one occurrence adds 1.
    pos1 = body.indexOf(12541);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(12541, pos1 + 1);
      if (pos2 >= 0) {
        if (body.indexOf(12541, pos2 + 1) >= 0) { score += 5; } else { score += 2; }
      } else {
        score += 1;
      }
    }
    pos1 = body.indexOf(65344);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(65344, pos1 + 1);
      if (pos2 >= 0) {
        if (body.indexOf(65344, pos2 + 1) >= 0) { score += 4; } else { score += 2; }
      } else {
        score += 1;
      }
    }
    // Only four or more occurrences count, for 2 points.
    pos1 = body.indexOf(124);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(124, pos1 + 1);
      if (pos2 >= 0) {
        int pos3 = body.indexOf(124, pos2 + 1);
        if (pos3 >= 0 && body.indexOf(124, pos3 + 1) >= 0) {
          score += 2;
        }
      }
    }
    pos1 = body.indexOf(20174);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(20174, pos1 + 1);
      if (pos2 >= 0) {
        if (body.indexOf(20174, pos2 + 1) >= 0) { score += 6; } else { score += 3; }
      } else {
        score += 1;
      }
    }
    pos1 = body.indexOf(969);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(969, pos1 + 1);
      if (pos2 >= 0 && body.indexOf(969, pos2 + 1) >= 0) {
        score += 3;
      }
    }
    pos1 = body.indexOf(8743);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(8743, pos1 + 1);
      if (pos2 >= 0) {
        if (body.indexOf(8743, pos2 + 1) >= 0) { score += 5; } else { score += 2; }
      }
    }
    pos1 = body.indexOf(8834);
    if (pos1 >= 0) {
      int pos2 = body.indexOf(8834, pos1 + 1);
      if (pos2 >= 0 && body.indexOf(8834, pos2 + 1) >= 0) {
        score += 2;
      }
    }
    // The following searches continue from where the previous one stopped
    int chain = body.indexOf(8835);
    // A failed search leaves chain at -1, so the next search starts from index 0; after a third
    // match it starts just past that match.
    if (chain >= 0) {
      chain += 1;
      chain = body.indexOf(8835, chain);
      if (chain >= 0) {
        chain += 1;
        chain = body.indexOf(8835, chain);
        if (chain >= 0) {
          score += 2;
        }
      }
    }
    chain = body.indexOf(8704, chain + 1);
    if (chain >= 0) {
      chain += 1;
      chain = body.indexOf(8704, chain);
      if (chain >= 0) {
        // Two occurrences are worth 2 and three are worth 5.
        int partial = score + 2;
        chain += 1;
        chain = body.indexOf(8704, chain);
        if (chain >= 0) {
          score += 5;
        } else {
          score = partial;
        }
      }
    }
    chain = body.indexOf(" \u3000", chain + 1);
    if (chain >= 0) {
      chain += 1;
      chain = body.indexOf(" \u3000", chain);
      if (chain >= 0) {
        int partial = score + 2;
        chain += 1;
        chain = body.indexOf(" \u3000", chain);
        if (chain >= 0) {
          score += 5;
        } else {
          score = partial;
        }
      }
    }
    // The start index depends on where the previous chain stopped, so earlier matches of this pair
    // are not counted.
    pos1 = body.indexOf("\u3000 ", chain + 1);
    if (pos1 >= 0) {
      int pos2 = body.indexOf("\u3000 ", pos1 + 1);
      if (pos2 >= 0) {
        if (body.indexOf("\u3000 ", pos2 + 1) >= 0) {
          score += 5;
        } else {
          score += 2;
        }
      }
    }

    return score > 6;
  }

  /**
   * Blocks the caller until the loader ends. Its priority is raised to 9 first so it finishes
   * sooner, and an interrupt while waiting is ignored.
   */
  public final void stopLoader() {
    DuplicateIdMarker loader = this.loaderThread;
    if (loader != null) {
      loader.cancelled = true;
      try {
        this.loaderThread.setPriority(9);
        Thread.yield();
        this.loaderThread.join();
      } catch (InterruptedException ignored) {
      }
    }
  }

  public final void addItem(Post post) {
    if (allItems.size() < maxResPerThread) {
      allItems.add(post);
    }
  }

  /**
   * Parses a reference such as "12" or "3-5" and adds the given post number to the
   * header of every referenced post.
   *
   * @param postNumber Number of the post holding the reference
   * @param refstr Reference text
   * @param referList Receives the referenced numbers that are below {@code size}
   * @param size Number of the post holding the reference
   */
  public final void markReplies(int postNumber, String refstr, HashSet referList, int size) {
    // Spaces are dropped so that "3 - 5" parses like "3-5".
    StringBuilder realstr = new StringBuilder();
    int length1 = refstr.length();
    for (int index = 0; index < length1; ++index) {
      char c1 = refstr.charAt(index);
      if (c1 != ' ') {
        realstr.append(c1);
      }
    }

    String str = realstr.toString();
    int index = str.indexOf('-');
    int min;
    int max;
    // "3-5" gives 3 to 5, and "3-" gives max 0, which becomes 3 alone. An unparseable side stays
    // 0, so "x-5" gives min 0 and marks nothing.
    if (index >= 0) {
      max = 0;
      min = 0;
      try {
        min = Integer.parseInt(str.substring(0, index));
        max = Integer.parseInt(str.substring(index + 1));
      } catch (NumberFormatException ignored) {
      }
      if (max <= 0) {
        max = min;
      }
    } else if (str.length() != 0) {
      try {
        max = Integer.parseInt(str);
        min = max;
      } catch (NumberFormatException ignored) {
        max = 0;
        min = 0;
      }
    } else {
      max = 0;
      min = 0;
    }

    // Ranges spanning 99 or more are dropped: "1-100" is ignored, while "1-99" is kept.
    if (max - min >= 99) {
      max = 0;
      min = 0;
    }

    // Post n is read at index n - 1, and only when allItems already holds at least n posts.
    if (min > 0) {
      for (; min <= max; min++) {
        if (allItems.size() >= min) {
          Post post = (Post) allItems.get(min - 1);
          String postAr = post.header;
          int colon = postAr.indexOf(':');
          // Looks for the reply arrow before the first colon. Without one, " ⇠ N" is inserted
          // before the colon, so "3: ..." answered by post 7 becomes "3 ⇠ 7: ...".
          int arrow = postAr.lastIndexOf('\u21e0', colon);
          if (arrow < 0) {
            StringBuilder builder1 = new StringBuilder();
            if (colon >= 0) {
              builder1.append(postAr.substring(0, colon));
              builder1.append(" \u21e0 ");
              builder1.append(Integer.toString(postNumber));
              builder1.append(postAr.substring(colon));
            }
            post.header = builder1.toString();
            post.headerText = this.formatBody(post.header);
          } else {
            StringBuilder builder1 = new StringBuilder();
            // Skips the arrow and its following space, so str2 holds the comma-separated reply
            // list up to the colon.
            arrow += 2;
            builder1.append(postAr.substring(0, arrow));
            String str2 = postAr.substring(arrow, colon);
            synchronized (this) {
              ArrayList list1 = new ArrayList();
              int end2 = str2.indexOf(',');
              try {
                if (end2 >= 0) {
                  int start = 0;
                  for (; end2 >= 0; end2 = str2.indexOf(',', start)) {
                    list1.add(Integer.valueOf(Integer.parseInt(str2.substring(start, end2))));
                    start = end2 + 1;
                  }
                  list1.add(Integer.valueOf(Integer.parseInt(str2.substring(start))));
                } else {
                  list1.add(Integer.valueOf(Integer.parseInt(str2)));
                }
              } catch (NumberFormatException ignored) {
              }

              // The new number is merged into the sorted list: "7,12" with 9 added becomes
              // "7,9,12".
              Collections.sort(list1);
              CopyOnWriteArrayList sortedList = new CopyOnWriteArrayList();
              int listSize = list1.size();
              int k = 0;
              boolean postNumberFound = false;
              while (true) {
                if (k >= listSize) {
                  if (!postNumberFound) {
                    sortedList.add(Integer.valueOf(postNumber));
                  }
                  StringBuilder replyList = new StringBuilder();
                  int count = sortedList.size();
                  int last = count - 1;
                  for (int n = 0; n < count; ++n) {
                    replyList.append(Integer.toString(((Integer) sortedList.get(n)).intValue()));
                    if (n != last) {
                      replyList.append(',');
                    }
                  }
                  str2 = replyList.toString();
                  break;
                }
                Integer refNo = (Integer) list1.get(k);
                int j = refNo;
                // Already listed: keep the header as it is
                if (j == postNumber) {
                  break;
                }
                if (!postNumberFound && j > postNumber) {
                  sortedList.add(Integer.valueOf(postNumber));
                  postNumberFound = true;
                }
                sortedList.add(refNo);
                k++;
              }
            }
            post.header = builder1.append(str2).append(postAr.substring(colon)).toString();
            post.headerText = this.formatBody(post.header);
          }

          // Only numbers below size go into referList; bindItemText passes the quoting post's own
          // number, so only earlier posts are recorded as its reply targets.
          if (min < size) {
            referList.add(min);
          }
        }
      }
    }
  }

  @Override
  public final int getCount() {
    return visibleItems.size();
  }

  @Override
  public final Filter getFilter() {
    // Created on first use and reused afterwards.
    if (filter == null) {
      filter = new SuggestionFilter(this, 3);
    }

    return filter;
  }

  @Override
  public final Object getItem(int pos) {
    // Returns the boxed position, not the Post; getItemAt returns the Post.
    return Integer.valueOf(pos);
  }

  @Override
  public final long getItemId(int pos) {
    return Integer.valueOf(pos).longValue();
  }

  /**
   * A new row is built only when no recycled view is given: a FrameLayout wrapping a vertical
   * LinearLayout with the title, 4 link-thumbnail slots, the body, 40 image slots and an ad
   * container. bindView finds the slots by child index, so these containers must hold only
   * GlideImageViews in this order. URLs beyond the slot counts are not shown.
   */
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      FrameLayout frameLayout = new FrameLayout(this.activity);

      LinearLayout ll = new LinearLayout(this.activity);
      ll.setOrientation(LinearLayout.VERTICAL);
      // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
      ll.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

      frameLayout.addView(ll);

      TextView titleView = new TextView(this.activity);
      titleView.setTextSize(this.titleTextSize);
      titleView.setGravity(Gravity.CENTER_VERTICAL);
      ClickableLinkMovement linkMovement = new ClickableLinkMovement();
      // Taps on links in the header text go to the shared ListenerHub.
      linkMovement.listener = new ListenerHub(22, this);
      titleView.setMovementMethod(linkMovement);
      textViews.add(titleView);
      ll.addView(titleView, new ViewGroup.LayoutParams(-1, -2));

      ResListItemViews resListItemView = new ResListItemViews();
      resListItemView.root = ll;

      int color = replyBgColor;

      if (this.showImageGrid) {
        LinearLayout imgRow = new LinearLayout(this.activity);
        imgRow.setOrientation(LinearLayout.VERTICAL);
        imgRow.setBackgroundColor(color);
        ll.addView(imgRow, new ViewGroup.LayoutParams(-1, -2));
        resListItemView.linkRow = imgRow;

        // Slots stay hidden until bindView gives them a URL.
        for (int j = 0; j < 4; ++j) {
          GlideImageView glideImageView = new GlideImageView(this.activity);
          glideImageView.setVisibility(View.GONE);
          glideImageView.setBackgroundColor(color);
          imgRow.addView(glideImageView, new ViewGroup.LayoutParams(this.thumbWidth, this.thumbWidth));
        }
      }

      TextView bodyView = new TextView(this.activity);
      bodyView.setTextSize(this.bodyTextSize);
      ClickableLinkMovement bodyMovement = new ClickableLinkMovement();
      bodyMovement.listener = new ListenerHub(22, this);
      bodyView.setMovementMethod(bodyMovement);
      bodyView.setPadding(0, 0, 0, 4);
      textViews.add(bodyView);
      ll.addView(bodyView, new ViewGroup.LayoutParams(-1, -2));

      resListItemView.titleView = titleView;
      resListItemView.bodyView = bodyView;

      if (this.showImageGrid) {
        LinearLayout imgRowFull = new LinearLayout(this.activity);
        imgRowFull.setOrientation(LinearLayout.VERTICAL);
        imgRowFull.setBackgroundColor(color);
        ll.addView(imgRowFull, new ViewGroup.LayoutParams(-1, -2));
        resListItemView.imageRow = imgRowFull;

        for (int j = 0; j < 40; ++j) {
          GlideImageView glideImageView = new GlideImageView(this.activity);
          glideImageView.setVisibility(View.GONE);
          glideImageView.setBackgroundColor(color);
          imgRowFull.addView(glideImageView, new ViewGroup.LayoutParams(this.thumbSize, this.thumbSize));
        }
      }

      LinearLayout ll2 = new LinearLayout(this.activity);
      ll.addView(ll2);
      resListItemView.adContainer = ll2;

      // bindView reads the holder back from the tag. The counts it keeps on the holder let it hide
      // slots left over from the previous post.
      frameLayout.setTag(resListItemView);
      bindView(position, frameLayout);
      return frameLayout;
    }

    bindView(position, convertView);

    return convertView;
  }

  /**
   * The clone is a snapshot, so posts added later do not appear until the next refresh. Filter
   * fields are left as they are, so bindView still colours headers by displayMode while a filter
   * is set.
   */
  public final synchronized void refreshItems() {
    CopyOnWriteArrayList allItems = (CopyOnWriteArrayList) this.allItems;
    List<Object> copy = (List<Object>) allItems.clone();
    this.visibleItems = copy;
    this.notifyDataSetChanged();
  }

  /**
   * An out-of-range position falls back to the first visible post.
   */
  public final Post getItemAt(int pos) {
    if (pos >= visibleItems.size()) {
      return (Post) visibleItems.get(0);
    } else {
      return (Post) visibleItems.get(pos);
    }
  }

  /**
   * Runs once per post, guarded by processed under LOCK. NG IDs, then NG words, replace displayText
   * with a grey label. Because displayText is then non-null, htmlToSpanned is skipped and the post ends
   * up with empty image lists.
   */
  public final void bindItemText(Post item) {
    synchronized (LOCK) {
      if (item.processed) {
        return;
      }

      item.processed = true;
      item.headerText = this.formatBody(item.header);

      // When the header is longer than 30 characters, the search starts at index 30. Each match
      // overwrites displayText, so the last matching NG ID decides the label.
      CopyOnWriteArrayList ngIds = this.ngIdList;
      if (ngIds != null) {
        int length2 = ngIds.size();
        for (int j = 0; j < length2; j++) {
          int ngFilterOffset;
          if (item.header.length() > 30) {
            ngFilterOffset = 30;
          } else {
            ngFilterOffset = 0;
          }

          int match = item.header.indexOf((String) ngIds.get(j), ngFilterOffset);
          if (match >= 0) {
            String label = "NG ID \"" + (String) ngIds.get(j) + "\"";
            int labelLength = label.length();
            SpannableString span2 = new SpannableString(label);
            int color = 0x80808080;
            int bgnPos = 0;
            span2.setSpan(new ForegroundColorSpan(color), bgnPos, labelLength, 33);
            item.displayText = span2.subSequence(bgnPos, span2.length());
          }
        }
      }

      // Yields so that other threads can run between the expensive steps.
      Thread.yield();

      CopyOnWriteArrayList ngWords = this.ngWordList;
      if (ngWords != null) {
        int length2 = ngWords.size();
        if (length2 > 0) {
          // A matching NG word runs after the ID check and overwrites any NG ID label.
          String body = item.body;

          for (int i = 0; i < length2; i++) {
            if (body.indexOf((String) ngWords.get(i)) >= 0) {
              String label = "NG Word";
              SpannableString span2 = new SpannableString(label);
              int color = 0x80808080;
              int bgnPos = 0;
              int endPos = 7;
              span2.setSpan(new ForegroundColorSpan(color), bgnPos, endPos, 33);
              item.displayText = span2.subSequence(bgnPos, span2.length());
            }
          }
        }
      }

      if (this.ngRulesEnabled && isAsciiArt(item.body)) {
        item.asciiArt = true;
        // The first post of a thread is never shown as ASCII art.
        if (item.number == 1) {
          item.asciiArt = false;
        }
      } else {
        item.asciiArt = false;
      }

      int thisPost = item.number;
      String body = item.body;
      int pos;
      if (body != null) {
        pos = body.indexOf("a href=\"..", 0);
      } else {
        pos = -1;
      }

      // For each 'a href=".."' in the body, the text between the last '/' and the closing quote is
      // split on commas, and each piece goes to markReplies. For example, a href ending in
      // "/5,7-8" marks 5 and then 7 to 8.
      int searchFrom;
      for (; pos >= 0; pos = body.indexOf("a href=\"..", searchFrom)) {
        // 10 is the length of the search pattern, so the next search starts just past it.
        searchFrom = pos + 10;
        int quote = body.indexOf("\"", searchFrom);
        if (quote >= 0) {
          int slash = body.lastIndexOf("/", quote);
          if (slash >= 0) {
            ++slash;
            String refs = body.substring(slash, quote);
            if (item.replyTargets == null) {
              item.replyTargets = new HashSet();
            }

            int comma = refs.indexOf(",");
            if (pos >= 0) {
              int start = 0;
              for (; comma >= 0; comma = refs.indexOf(",", start)) {
                markReplies(thisPost, refs.substring(start, comma), item.replyTargets, item.number);
                start = comma + 1;
              }
              markReplies(thisPost, refs.substring(start), item.replyTargets, item.number);
            } else {
              markReplies(thisPost, refs, item.replyTargets, item.number);
            }
          }
        }
      }

      Thread.yield();
      CopyOnWriteArrayList imgs = new CopyOnWriteArrayList();
      CopyOnWriteArrayList imgLinks = new CopyOnWriteArrayList();
      // The HTML is converted only when no NG label has already filled displayText; the conversion
      // also collects image and link URLs into the two lists.
      CharSequence spanned = item.displayText == null ? BbsUtils.htmlToSpanned(item.body, imgs, imgLinks) : item.displayText;

      // The URL lists are kept only when rows have image slots to show them.
      if (showImageGrid) {
        item.images = imgs;
        item.imageLinks = imgLinks;
      }

      item.displayText = spanned;
    }
  }

  /**
   * Starts the loader at minimum priority. With complete set, it waits for the loader and then
   * runs a ListUpdateThread and waits for that too; otherwise it returns at once. The callback
   * runs on the calling thread in both cases, and an interrupt is rethrown unchecked.
   */
  public final void startLoading(int cacheLevel, boolean complete, LoadCallback callback) {
    this.loaderThread = new DuplicateIdMarker(this, cacheLevel);
    this.loaderThread.setPriority(Thread.MIN_PRIORITY);
    this.loaderThread.start();
    if (complete) {
      try {
        this.loaderThread.join();
        this.sortThread = new ListUpdateThread(this);
        this.sortThread.setPriority(Thread.MIN_PRIORITY);
        this.sortThread.start();
        this.sortThread.join();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }

    callback.onLoaded();
  }

  /**
   * Strips tags from a post header and colours its parts:
   * number, name, date in brackets, "ID:" and "BE:".
   */
  public final CharSequence formatBody(String body) {
    StringBuilder sb = new StringBuilder();

    // Drops everything from '<' to the next '>', so "<b>3</b>" becomes "3"; an unmatched '<' drops
    // the rest of the text.
    boolean inTag = false;
    for (char ch : body.toCharArray()) {
      if (ch == '<') {
        inTag = true;
      } else if (ch == '>' && inTag) {
        inTag = false;
      } else if (!inTag) {
        sb.append(ch);
      }
    }
    String text = sb.toString();
    // Drop a stray '>' that is not part of a tag
    int pos = text.indexOf(">");
    int pos1 = text.indexOf("<");
    int anchorNumber = -1;
    // Removes the first '>' when no '<' is left, or when the '>' comes before the first '<' and
    // neither is at index 0. For example, "a>b" becomes "ab".
    if (pos1 == -1 && pos >= 0 || pos1 >= 1 && pos >= 1 && pos < pos1) {
      text = text.substring(0, pos) + text.substring(pos + 1);
    }

    SpannableString span = new SpannableString(text);
    int namePos;
    int openBr;
    int closeBr;
    int idPos;
    int parenPos;
    int bePos;
    int length;
    int nameEnd;
    try {
      // Fields are located from the first colon (end of the number part), the last '[' (start of
      // the date), the ']' after it, and "ID:" and "BE:" after that. Any exception, such as a
      // missing colon, returns the text with the spans set so far.
      int arrowPos = text.indexOf('\u21e0');
      namePos = text.indexOf(':');
      openBr = text.lastIndexOf('[');
      closeBr = text.indexOf(']', openBr);
      idPos = text.indexOf("ID:", closeBr);
      parenPos = text.indexOf(" (", idPos);
      bePos = text.indexOf("BE:", closeBr);
      length = text.length();
      // With a reply list, everything up to the colon becomes an R-prefixed link carrying the
      // list, so "3 ⇠ 7,9: ..." links "7,9".
      if (arrowPos >= 0) {
        arrowPos += 2;
        String replies = text.substring(arrowPos, namePos);
        URLSpan u1 = new URLSpan("en2ch://../R" + replies);
        int headEnd = namePos + 1;
        span.setSpan(u1, 0, headEnd, 33);
        span.setSpan(new ForegroundColorSpan(linkColor), 0, headEnd, 33);
      } else {
        span.setSpan(new ForegroundColorSpan(bodyColor), 0, namePos + 1, 33);
      }
      // The name runs from two past the colon to one before '['. A name of at most 4 characters
      // that parses as a number, such as "12", becomes an A-prefixed anchor link.
      namePos += 2;
      nameEnd = openBr - 1;
      if (nameEnd - namePos <= 4) {
        try {
          anchorNumber = Integer.parseInt(text.substring(namePos, nameEnd));
        } catch (NumberFormatException | StringIndexOutOfBoundsException ignored) {
        }
      }
    } catch (Exception e) {
      return span.subSequence(0, span.length());
    }

    int color = fallbackColor;
    try {
      if (anchorNumber > 0) {
        String anchor = Integer.toString(anchorNumber);
        span.setSpan(new URLSpan("en2ch://../A" + anchor), namePos, nameEnd, 33);
        span.setSpan(new ForegroundColorSpan(idLinkColor), namePos, nameEnd, 33);
      } else {
        span.setSpan(new ForegroundColorSpan(color), namePos, nameEnd, 33);
      }
      span.setSpan(new ForegroundColorSpan(dateColor), openBr, closeBr + 1, 33);
    } catch (Exception e) {
      return span.subSequence(0, span.length());
    }

    int color1 = idColor;
    try {
      // The text from two past ']' up to "ID:" takes idColor. The ID link runs to " (" if present,
      // else to one before "BE:", else to the end, and the BE part is coloured to the end.
      // Failures here are ignored and keep the spans already set.
      if (idPos >= 0) {
        ForegroundColorSpan dateSpan = new ForegroundColorSpan(color1);
        closeBr += 2;
        span.setSpan(dateSpan, closeBr, idPos, 33);
        StringBuilder idLink = new StringBuilder();
        idLink.append("en2ch://../I");
        if (bePos >= 0) {
          if (parenPos >= 0) {
            idLink.append(text.substring(idPos + 3, parenPos));
            span.setSpan(new URLSpan(idLink.toString()), idPos, parenPos, 33);
            span.setSpan(new ForegroundColorSpan(color), idPos, parenPos, 33);
          } else {
            int idEnd = bePos - 1;
            idLink.append(text.substring(idPos + 3, idEnd));
            span.setSpan(new URLSpan(idLink.toString()), idPos, idEnd, 33);
            span.setSpan(new ForegroundColorSpan(color), idPos, idEnd, 33);
          }
          span.setSpan(new ForegroundColorSpan(beColor), bePos, length, 33);
        } else if (parenPos >= 0) {
          idLink.append(text.substring(idPos + 3, parenPos));
          span.setSpan(new URLSpan(idLink.toString()), idPos, parenPos, 33);
          span.setSpan(new ForegroundColorSpan(color), idPos, parenPos, 33);
        } else {
          idLink.append(text.substring(idPos + 3));
          span.setSpan(new URLSpan(idLink.toString()), idPos, length, 33);
          span.setSpan(new ForegroundColorSpan(color), idPos, length, 33);
        }
      } else {
        ForegroundColorSpan dateSpan = new ForegroundColorSpan(color1);
        closeBr += 2;
        span.setSpan(dateSpan, closeBr, length, 33);
      }
    } catch (Exception ignored) {
    }
    return span.subSequence(0, span.length());
  }

  /**
   * Only one rule applies, in this order: searchText (substring of the header), then
   * numberFilterText, then the index ranges in sourceItems, and otherwise every post.
   */
  public final void applyFilter(List sourceItems, String searchText, String numberFilterText, int displayMode) {
    this.sourceItems = sourceItems;
    this.searchText = searchText;
    this.numberFilterText = numberFilterText;
    this.displayMode = displayMode;
    visibleItems = new CopyOnWriteArrayList();
    int i = 0;
    if (this.searchText != null) {
      int size = allItems.size();
      for (; i < size; i++) {
        Post post = (Post) allItems.get(i);
        if (post.header.indexOf(this.searchText) >= 0) {
          visibleItems.add(post);
        }
      }
      notifyDataSetChanged();
      return;
    }
    if (this.numberFilterText != null) {
      // A numeric filter also selects by position: "5" matches the post at index 4, as well as any
      // post whose name field contains "5".
      int targetIndex = -1;
      try {
        targetIndex = Integer.parseInt(this.numberFilterText) - 1;
      } catch (NumberFormatException ignored) {
      }
      int size = allItems.size();
      for (; i < size; i++) {
        Post post = (Post) allItems.get(i);
        String header = post.header;
        int colon = header.indexOf(':');
        int bracket = header.indexOf('[', colon);
        if (colon >= 0 && bracket >= 0 && bracket - colon > 2) {
          colon += 2;
          bracket--;
          if (header.substring(colon, bracket).indexOf(this.numberFilterText) >= 0 || targetIndex == i) {
            visibleItems.add(post);
          }
        }
      }
      notifyDataSetChanged();
      return;
    }
    if (this.sourceItems != null) {
      int size = allItems.size();
      int rangeCount = this.sourceItems.size();
      for (; i < rangeCount; i++) {
        IndexRange range = (IndexRange) this.sourceItems.get(i);
        // Ranges are inclusive, and end is clamped to size - 1: with 10 posts, 8..20 shows indices
        // 8 and 9. When start >= end, only index end is shown, and a negative start skips the
        // range.
        int start = range.start;
        if (start >= 0) {
          int end = range.end;
          if (end >= size) {
            end = size - 1;
          }
          if (start >= end) {
            start = end;
          }
          for (; start <= end; start++) {
            if (start < size) {
              visibleItems.add((Post) allItems.get(start));
            }
          }
        }
      }
      notifyDataSetChanged();
      return;
    }
    visibleItems = (List) ((CopyOnWriteArrayList) allItems).clone();
    notifyDataSetChanged();
  }

  public final void setNgIds(String ngIdText, boolean enabled, boolean waitForCompletion) {
    // When disabled, the text becomes empty, which clears the list.
    if (!enabled) {
      ngIdText = "";
    }
    boolean changed;
    // Counts as changed unless both values are null or the texts are equal; going from null to ""
    // is a change and triggers a reload.
    if (ngIdText != null || this.ngIdText != null) {
      changed = true;
      if (ngIdText != null) {
        String previous = this.ngIdText;
        if (previous != null && ngIdText.equals(previous)) {
          changed = false;
        }
      }
    } else {
      changed = false;
    }
    this.ngIdText = ngIdText;
    if (ngIdText != null && ngIdText.length() > 0) {
      ngIdList = new CopyOnWriteArrayList();
      int length = ngIdText.length();
      // The text is split on the platform line separator.
      int lineEnd = ngIdText.indexOf(System.getProperty("line.separator"));
      int start = 0;
      for (; lineEnd >= 0; lineEnd = ngIdText.indexOf(System.getProperty("line.separator"), start)) {
        ngIdList.add(ngIdText.substring(start, lineEnd));
        start = lineEnd + 1;
        if (start >= length) {
          break;
        }
      }
    } else {
      ngIdList = null;
    }
    // Resets each post so that the next bind or load formats it again under the new list, then
    // replaces the running loader.
    if (changed) {
      int size = allItems.size();
      for (int i = 0; i < size; i++) {
        Post post = (Post) allItems.get(i);
        post.processed = false;
        post.displayText = null;
        post.asciiArt = false;
      }
      notifyDataSetChanged();
      stopLoader();
      startLoading(0, waitForCompletion, new ReloadCallback(18));
    }
  }

  /**
   * Follows setNgIds step for step, for the NG word list.
   */
  public final void setNgWords(String ngWordText, boolean enabled, boolean waitForCompletion) {
    if (!enabled) {
      ngWordText = "";
    }
    boolean changed;
    if (ngWordText != null || this.ngWordText != null) {
      changed = true;
      if (ngWordText != null) {
        String previous = this.ngWordText;
        if (previous != null && ngWordText.equals(previous)) {
          changed = false;
        }
      }
    } else {
      changed = false;
    }
    this.ngWordText = ngWordText;
    if (ngWordText != null && ngWordText.length() > 0) {
      ngWordList = new CopyOnWriteArrayList();
      int length = ngWordText.length();
      int lineEnd = ngWordText.indexOf(System.getProperty("line.separator"));
      int start = 0;
      for (; lineEnd >= 0; lineEnd = ngWordText.indexOf(System.getProperty("line.separator"), start)) {
        ngWordList.add(ngWordText.substring(start, lineEnd));
        start = lineEnd + 1;
        if (start >= length) {
          break;
        }
      }
    } else {
      ngWordList = null;
    }
    if (changed) {
      int size = allItems.size();
      for (int i = 0; i < size; i++) {
        Post post = (Post) allItems.get(i);
        post.processed = false;
        post.displayText = null;
        post.asciiArt = false;
      }
      notifyDataSetChanged();
      stopLoader();
      startLoading(0, waitForCompletion, new ReloadCallback(19));
    }
  }

  /**
   * Runs under LOCK, so it waits while a loader formats a post.
   */
  public final void bindView(int position, View view) {
    synchronized (LOCK) {
      Post post = (Post) visibleItems.get(position);
      ResListItemViews holder = (ResListItemViews) view.getTag();
      View root = holder.root;
      try {
        ViewGroup.MarginLayoutParams layoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        // Indents replies by 8 dp per depth level: depth 2 at density 2.0 gives a 32 px margin. A
        // failure to cast the layout params is ignored.
        layoutParams.setMarginStart((int) (post.depth * 8 * density));
        root.setLayoutParams(layoutParams);
      } catch (Exception ignored) {
      }
      TextView titleView = holder.titleView;
      TextView bodyView = holder.bodyView;
      // Formats the post on this thread if no one has yet, then polls up to 999 times at 1 ms for
      // displayText.
      if (post != null && post.displayText == null) {
        bindItemText(post);
        // Wait briefly for the body text to become available
        int retries = 1000;
        while (post.displayText == null && --retries > 0) {
          Thread.yield();
          try {
            Thread.sleep(1L);
          } catch (InterruptedException ignored) {
          }
        }
      }
      titleView.setText(post.headerText);
      bodyView.setText(post.displayText);
      List ranges = this.sourceItems;
      // With a filter active, the title colour follows displayMode. Otherwise it follows the post
      // number at the same position in allItems: with recentThreshold 100 and highlightThreshold
      // 50, post 120 gets the recent colour, 60 the mid colour and 10 the old colour.
      if (ranges != null && ranges.size() > 0 || this.searchText != null || numberFilterText != null) {
        int mode = displayMode;
        if (mode == 0) {
          titleView.setBackgroundColor(bgColorType0);
        } else if (mode == 1) {
          titleView.setBackgroundColor(bgColorType1);
        } else if (mode == 2) {
          titleView.setBackgroundColor(bgColorType2);
        } else {
          titleView.setBackgroundColor(bgColorType3);
        }
      } else if (((Post) allItems.get(position)).number - 1 >= this.recentThreshold) {
        titleView.setBackgroundColor(bgColorRecent);
      } else if (((Post) allItems.get(position)).number - 1 >= highlightThreshold) {
        titleView.setBackgroundColor(bgColorMid);
      } else {
        titleView.setBackgroundColor(bgColorOld);
      }
      bodyView.setBackgroundColor(replyBgColor);
      bodyView.setTextColor(replyTextColor);
      // ASCII art uses monoTextSize with the downloaded font, or the system monospace font when
      // none was loaded.
      if (post.asciiArt) {
        bodyView.setTextSize(monoTextSize);
        Typeface font = this.typeface;
        if (font != null) {
          bodyView.setTypeface(font);
        } else {
          bodyView.setTypeface(Typeface.MONOSPACE);
        }
      } else {
        bodyView.setTextSize(this.bodyTextSize);
        bodyView.setTypeface(Typeface.DEFAULT);
      }
      if (showImageGrid) {
        ViewGroup linkRow = holder.linkRow;
        CopyOnWriteArrayList imageLinks = post.imageLinks;
        int linkCount;
        if (imageLinks == null) {
          linkCount = 0;
        } else {
          linkCount = imageLinks.size();
        }
        int size = this.thumbSize;
        boolean animate = animateImages;
        // The first linkCount slots get URLs; slots beyond the child count return null and are
        // skipped.
        for (int j = 0; j < linkCount; j++) {
          String url = (String) imageLinks.get(j);
          GlideImageView child = (GlideImageView) linkRow.getChildAt(j);
          if (child != null) {
            child.setVisibility(View.VISIBLE);
            child.setUrl(url, this.thumbWidth, animate);
          }
        }
        int previousLinkCount = holder.linkCount;
        holder.linkCount = linkCount;
        // Hides the slots that the previous post in this recycled row used: previously 3 and now 1
        // clears slots 1 and 2. Their Glide requests are cancelled so that an old load cannot land
        // in the reused view.
        for (; linkCount < previousLinkCount; linkCount++) {
          GlideImageView child = (GlideImageView) linkRow.getChildAt(linkCount);
          if (child != null) {
            Glide.with(activity.getApplicationContext()).clear(child);
            child.url = null;
            child.setImageBitmap(null);
            child.setVisibility(View.GONE);
          }
        }
        ViewGroup imageRow = holder.imageRow;
        CopyOnWriteArrayList images = post.images;
        int imageCount;
        if (images == null) {
          imageCount = 0;
        } else {
          imageCount = images.size();
        }
        for (int j = 0; j < imageCount; j++) {
          String url = (String) images.get(j);
          GlideImageView child = (GlideImageView) imageRow.getChildAt(j);
          if (child != null) {
            child.setVisibility(View.VISIBLE);
            child.setUrl(url, size, animate);
          }
        }
        int previousImageCount = holder.imageCount;
        holder.imageCount = imageCount;
        for (; imageCount < previousImageCount; imageCount++) {
          GlideImageView child = (GlideImageView) imageRow.getChildAt(imageCount);
          if (child != null) {
            Glide.with(activity.getApplicationContext()).clear(child);
            child.url = null;
            child.setImageBitmap(null);
            child.setVisibility(View.GONE);
          }
        }
      }
      // Every 100th row hosts the shared ad view
      if (adEnabled && adShown && position % 100 == 0) {
        // Detaches the ad from the row that held it before, because a view can have only one
        // parent. Rows at positions 0, 100, 200 and so on host it.
        ViewGroup host = adHostLayout;
        if (host != null) {
          host.removeAllViews();
          adHostLayout = null;
        }
        LinearLayout container = holder.adContainer;
        container.addView(adView, adLayoutParams);
        DTBAdResponse response = dtbResponse;
        if (response != null) {
          adView.addHeaderBiddingParamsWithAmznAdResponse(response);
        }
        adHostLayout = container;
      } else {
        // Other rows empty their ad container, which also detaches the ad from a recycled row that
        // held it.
        holder.adContainer.removeAllViews();
      }
      int maxRes = this.maxResNumber;
      int number = post.number;
      // Records the highest post number seen.
      if (maxRes < number) {
        this.maxResNumber = number;
      }
    }
  }

}

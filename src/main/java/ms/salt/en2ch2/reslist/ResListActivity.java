/*
 * Shows one bulletin-board thread as a scrolling list of posts, building its whole view tree in
 * code and filling the list from a log file on disk. onCreate reads display, proxy, timeout, login
 * and NG-filter settings, turns the intent's URL or extras into threadUrl, boardUrl and logPath,
 * then calls startDatLoad or startTalkPlatformLoad. Those start a downloader pointed at logPath
 * and a ResponseReader that parses that file into postAdapter. Reloads go through reloadThread,
 * which stops every loader and saves the read position before a new load starts. onPause writes
 * the NG lists, flags and read position back, and onResume restarts auto scrolling.
 */
package ms.salt.en2ch2.reslist;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.library21.custom.SwipeRefreshLayoutBottom;
import android.text.Html;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.DisplayCutout;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ProxyConfig;
import androidx.appcompat.widget.ManualScrollListener;
import androidx.appcompat.widget.FastScrollTouchListener;

import login.LoginInfo;

import anim.AnimationListener;

import app.menu.MenuStore;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.socdm.adgeneration.ADG;

import androidx.core.view.ViewCompat;

import app.download.BbsUtils;
import app.download.DownloadTask;
import app.download.DownloadTask2;

import app.boardlist.SwipeGestureListener;

import app.dispatch2.ListenerHub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import keys.KeyListener;

import ms.salt.en2ch2.BaseActivity;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.find2ch.Find2chActivity;
import ms.salt.en2ch2.post.PostActivity;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

import app.session.LogDownloader;
import app.session.LoginSession;

import app.core.ThreadDatabase;

import theme.ColorPickCallback;
import app.theme.ThemeColors;

import threadview.AutoScrollRunnable;
import app.reslist.BannerAdListener;
import app.reslist.BidCallback;
import app.reslist.DialogClickListener;
import app.reslist.FadeAnimationListener;
import app.reslist.IndexRange;
import app.reslist.ItemLongClickHandler;
import app.reslist.ItemMenuListener;
import app.reslist.LegacyResponseReader;
import app.reslist.ListStateRunnable;
import app.reslist.NavigationState;
import app.reslist.SettingClickListener;
import app.reslist.OrientationListener;
import app.reslist.Post;
import app.reslist.ReloadCountdownTask;
import app.reslist.ResListAction;
import app.reslist.ResListAdapter;
import app.reslist.ResListClickListener;
import app.reslist.ResListLoadListener;
import app.reslist.ResponseReader;
import app.reslist.SearchActionListener;
import app.reslist.ThreadNavigator;

@SuppressLint("NewApi")
public class ResListActivity extends BaseActivity {
    /**
     * Display sizes parsed in onCreate from the default preferences and copied into postAdapter.
     * They are static, so every onCreate overwrites the values that any other reader of these
     * fields sees.
     */
    public static int fontSize;
    public static int bodyFontSize;
    public static boolean highlightEnabled;
    public static int smallFontSize;
    public static int horizontalPadding;
    /**
     * NG word and NG ID lists, one adapter entry per saved line. onCreate rebuilds both from the
     * activity's own preferences, and onPause writes them back through getNgWordsText and
     * getNgIdsText. Each boolean beside a list records whether that filter is switched on.
     */
    public static ArrayAdapter ngWordsAdapter;
    public static boolean ngWordsFilterEnabled;
    public static ArrayAdapter ngIdsAdapter;
    public static boolean ngIdsFilterEnabled;
    /**
     * Built in onCreate from three preferences; when it is enabled and both user name and password
     * are non-null, onCreate skips initAdRegistration.
     */
    public static LoginInfo loginInfo;
    public static boolean autoScrollEnabled;
    /**
     * Persisted in onPause and restored in onCreate together with autoScrollEnabled.
     */
    public static float autoScrollCenter;
    public static boolean extendedViewEnabled;
    /**
     * Stored as 3 minus the preference value, so the default string "1" gives 2 and "3" gives 0.
     */
    public static int scrollSpeedLevel;
    public static int swipeThresholdX = 40;
    public static int swipeThresholdY = 40;
    /**
     * Globals.scrollSpeed scaled by scaledDensity in onCreate, for example 20 at density 2.0 gives
     * 40.
     */
    public static int swipeThreshold;
    /**
     * Set when the screen was opened from intent data, or from extras that carry no thread URL.
     */
    public boolean externalLaunch;
    public boolean touchOnLeftFling;
    public FloatingActionButton fabUpdateButton;
    /**
     * Reset to false and then set only when the active network reports CONNECTED; both load
     * methods and menu item 46 read it to choose between downloading and reading the existing
     * file.
     */
    public volatile boolean isOnline;
    public FloatingActionButton fabAddShortcutButton;
    public boolean reloadRequested;
    public FloatingActionButton fabRemoveShortcutButton;
    public boolean bookmarked;
    /**
     * When true, hideProgress posts ResListAction code 0 to run 800 ms after a load finishes; menu
     * items 3 and 46 clear it before reloading.
     */
    public volatile boolean autoRefreshEnabled;
    public int lineCount;
    /**
     * These flags are volatile so that a write made on one thread is visible to code running on
     * the countdown, reader or auto-scroll threads.
     */
    public volatile boolean isReloading;
    public String threadKey;
    public Menu optionsMenu;
    public String lastUrl;
    /**
     * Starts at 50 scaled pixels in onCreate and is recomputed in onWindowFocusChanged as display
     * height minus rootLayout height plus the top cutout inset.
     */
    public int listHeight;
    public boolean focusModeLink;
    public boolean readOnly;
    public volatile boolean manualScroll;
    public EditText ngEditText;
    public CheckBox ngCheckBox;
    public boolean editingNgWords;
    /**
     * Copied into the edit field when showNgEditDialog opens in NG ID mode.
     */
    public String pendingNgId;
    public volatile boolean reloadQueued;
    public GestureDetector gestureDetector;
    public RelativeLayout mainLayout;
    public LinearLayout rootLayout;
    public boolean isLivedoor;
    public boolean isMachi;
    public volatile boolean isRefetching;
    public boolean skipSaveProgress;
    /**
     * Request timeout in milliseconds; a preference value that does not parse falls back to 20000.
     */
    public int timeout;
    public LinearLayout searchBar;
    public SensorManager sensorManager;
    public Globals appGlobals;
    public float scrollSpeed;
    public SwipeRefreshLayoutBottom swipeRefresh;
    public ListView listView;
    public AutoScrollRunnable autoScrollRunnable;
    public String threadUrl;
    public boolean volumeScroll;
    public String logPath;
    /**
     * Pixels moved by one volume or media key press; recomputed in onWindowFocusChanged as a
     * percentage of the list height.
     */
    public int scrollAmount;
    public String title;
    public String titleBackup;
    public String boardUrl;
    public ReloadCountdownTask countdownTask;
    public String threadId;
    public boolean fabEnabled;
    public ResListAdapter postAdapter;
    public boolean hideNgPosts;
    public DownloadTask2 datDownloader;
    public boolean firstLoad;
    public LogDownloader logDownloader;
    public TranslateAnimation slideInAnimation;
    public LogDownloader secondaryLogDownloader;
    public TranslateAnimation slideOutAnimation;
    public TextView statusText;
    public ResponseReader responseReader;
    public ThreadDatabase database;
    /**
     * Number of posts that were visible before a load re-reads or continues the log.
     */
    public int readStartCount;
    /**
     * Read count stored in the thread table; onCreate copies it to postAdapter.highlightThreshold,
     * and saveReadPosition only writes when the adapter's highest post number exceeds it.
     */
    public int savedReadCount;
    public int downloadedIndex;
    public ADG adView;
    public int readCount;
    public boolean adsTarget;
    public int savedScrollTop;
    public String logDir;
    /**
     * Cleared before every download and consulted by updateMenuState, onActivityResult,
     * onRetainNonConfigurationInstance and showReferencedPosts.
     */
    public volatile boolean isThreadReady;
    public final Handler handler = new Handler();
    /**
     * Ranges parsed from the part of an opened URL after the thread number; stays null when there
     * are none.
     */
    public List responseRanges = null;
    /**
     * Holds NavigationState entries for views stacked over the full list; while it is non-empty
     * updateMenuState disables pull-to-refresh, reload and search, and handleBackPressed pops one
     * entry per back press.
     */
    public final Stack navigationStack = new Stack<>();
    /**
     * Chooses whether setupBannerAd inserts the banner as the first child of rootLayout or between
     * mainLayout and the search bar.
     */
    public boolean bannerAtTop = false;
    public boolean landscape = false;
    public boolean autoScrollRequested = false;
    public OrientationListener orientationListener = null;
    /**
     * One slot per screen-edge position 0 to 5, filled by addButton; a null slot means no button
     * at that position.
     */
    public final ImageButton[] navButtons = new ImageButton[6];
    /**
     * readerListener is attached to every ResponseReader as its progress listener, dispListener is
     * given to postAdapter as secondaryRef.
     */
    public final ThreadNavigator readerListener = new ThreadNavigator(this);
    public final ThreadNavigator dispListener = new ThreadNavigator(this);
    public boolean reportEnabled = false;
    public int adHeight = 0;
    public DTBAdRequest bannerRequest = null;
    public int retryCount = 0;
    /**
     * Top display-cutout inset in pixels; -1 means it has not been measured yet, and
     * onWindowFocusChanged measures it once.
     */
    public int cutoutInset = -1;

    // バナー広告 (ADG) を配置する
    public static void setupBannerAd(ResListActivity activity, DTBAdResponse response) {
        // rootLayout holds exactly mainLayout and the search bar after onCreate, so a child count
        // other than 2 means an older banner is still present at the placement index and is
        // removed and stopped first.
        int childCount = activity.rootLayout.getChildCount();
        if (childCount != 2) {
            // With the banner at the bottom the children are [mainLayout, banner, searchBar], so
            // index 1 is removed; with it at the top the banner is index 0.
            activity.rootLayout.removeViewAt(!activity.bannerAtTop ? 1 : 0);
            childCount = activity.rootLayout.getChildCount();
            ADG oldAdView = activity.adView;
            if (oldAdView != null) {
                oldAdView.stop();
                activity.adView = null;
            }
        }
        // A new banner is created only when exactly two children remain, so a call that finds some
        // other count after the removal adds nothing.
        if (childCount == 2) {
            BannerAdListener listener = new BannerAdListener(activity);
            (activity.adView = new ADG(activity)).setLocationId("YOUR_ADG_LOCATION_ID");
            activity.adView.setAdFrameSize(ADG.AdFrameSize.SP);
            activity.adView.setAdListener(listener);
            // Banner height is 50 scaled pixels, for example 150 px at scaledDensity 3.0; only the
            // top placement records it in adHeight.
            int height = (int) (activity.scaledDensity * 50.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, height);
            params.weight = 1.0F;
            params.gravity = 1;
            // A bid response, when given, is attached to the banner before start; with null the
            // banner is requested without it.
            if (response != null) {
                activity.adView.addHeaderBiddingParamsWithAmznAdResponse(response);
            }
            if (!activity.bannerAtTop) {
                // Index 1 puts the banner below mainLayout and above the search bar, index 0 puts
                // it above everything.
                activity.rootLayout.addView(activity.adView, 1, params);
            } else {
                activity.rootLayout.addView(activity.adView, 0, params);
                activity.adHeight = height;
            }
            activity.adView.start();
        }
    }

    // NGワード / NG ID の編集ダイアログ
    public static void showNgEditDialog(ResListActivity activity) {
        // The same layout serves both lists; editingNgWords picks which static adapter and filter
        // flag the dialog shows and changes.
        View view = LayoutInflater.from(activity).inflate(2131361831, null);
        ListView ngListView = (ListView) view.findViewById(2131230734);
        if (activity.editingNgWords) {
            ngListView.setAdapter(ngWordsAdapter);
        } else {
            ngListView.setAdapter(ngIdsAdapter);
        }
        // Long-pressing an entry is handled by ItemLongClickHandler in mode 1, which the dialog
        // title describes as deleting the entry.
        ngListView.setOnItemLongClickListener(new ItemLongClickHandler(activity, 1));
        // The edit field and the check box are stored on the activity instead of kept local, so
        // code given the activity can read them after this method returns.
        EditText text = activity.ngEditText = (EditText) view.findViewById(2131230733);
        if (!activity.editingNgWords) {
            text.setText(activity.pendingNgId);
        }
        ((Button) view.findViewById(2131230731)).setOnClickListener(new ResListClickListener(activity, 9));
        CheckBox box = (CheckBox) view.findViewById(2131230732);
        activity.ngCheckBox = box;
        if (activity.editingNgWords) {
            box.setChecked(ngWordsFilterEnabled);
            activity.ngCheckBox.setText("Enable filtering by these words");
        } else {
            box.setChecked(ngIdsFilterEnabled);
            activity.ngCheckBox.setText("Enable filtering by these IDs");
        }
        String dialogTitle = activity.editingNgWords ? "Edit NG words\n(Long press to delete)" : "Edit NG IDs\n(Long press to delete)";
        // The dialog is built only while the activity is not finishing, because a dialog cannot be
        // attached to a closing window.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setTitle(dialogTitle).setView(view)
                    .setNeutralButton("OK", new SettingClickListener(activity, 0)).show();
        }
    }

    // .bak からログを書き戻す
    public static void backupLogFile(ResListActivity activity) {
        // The source path is logPath cut at its last '.' and passed with ".bak" to k_2.j, the same
        // expression backupAndDeleteLog uses for its copy target, so this copies that saved file
        // back over logPath. logPath must contain a '.'.
        String path = activity.logPath;
        BbsUtils.copyFile(androidx.fragment.app.k_2.j(path.substring(0, path.lastIndexOf(46)), ".bak"), activity.logPath);
    }

    // レスの長押しメニュー
    public static void showPostActions(ResListActivity activity, int which) {
        // A negative position means no row was hit, and nothing is shown.
        if (which >= 0) {
            Post post = activity.postAdapter.getItemAt(which);
            CopyOnWriteArrayList<String> anchorLinks = new CopyOnWriteArrayList<>();
            CopyOnWriteArrayList<String> webLinks = new CopyOnWriteArrayList<>();
            // Header and body text are bound on demand when either is missing; if either is still
            // null afterwards no menu is shown.
            if (post.headerText == null || post.displayText == null) {
                activity.postAdapter.bindItemText(post);
            }
            // Links in the header count only as in-thread anchors, while body links are split into
            // anchors and plain web links.
            if (post.headerText != null) {
                SpannedString headerText = new SpannedString(post.headerText);
                URLSpan[] spans = headerText.getSpans(0, post.headerText.length(), URLSpan.class);
                for (URLSpan span : spans) {
                    String url = span.getURL();
                    if (url.indexOf("en2ch://../") >= 0) {
                        anchorLinks.add(url);
                    }
                }
                if (post.displayText != null) {
                    URLSpan[] bodySpans = new SpannedString(post.displayText).getSpans(0, post.displayText.length(), URLSpan.class);
                    for (URLSpan span : bodySpans) {
                        String url = span.getURL();
                        if (url.indexOf("en2ch://../") >= 0) {
                            anchorLinks.add(url);
                        } else if (url.indexOf("http://") >= 0) {
                            webLinks.add(url);
                        } else if (url.indexOf("https://") >= 0) {
                            webLinks.add(url);
                        }
                    }
                    // The menu order is five fixed items, then one item per anchor, then one per
                    // web link, then the optional extra item; ItemMenuListener receives
                    // anchorCount and webCount to map a tapped index back, so both must stay in
                    // step with this order.
                    int anchorCount = anchorLinks.size();
                    ArrayList<CharSequence> items = new ArrayList<>();
                    String headerString = post.headerText.toString();
                    // The post number is the header text before whichever of the first space or
                    // first colon comes first, for example "15 Name: ..." gives "15". If either
                    // character is missing, number stays null and the first item carries no ">>"
                    // suffix.
                    int spaceIndex = headerString.indexOf(32);
                    int colonIndex = headerString.indexOf(58);
                    String number;
                    if (spaceIndex >= 0 && colonIndex >= 0) {
                        if (spaceIndex < colonIndex) {
                            number = headerString.substring(0, spaceIndex);
                        } else {
                            number = headerString.substring(0, colonIndex);
                        }
                    } else {
                        number = null;
                    }
                    if (number != null) {
                        items.add(activity.getString(2131558514) + " (>>" + number + ")");
                    } else {
                        items.add(activity.getString(2131558514));
                    }
                    items.add(activity.getString(2131558515));
                    items.add(activity.getString(2131558468));
                    items.add(activity.getString(2131558588));
                    items.add(activity.getString(2131558586));
                    for (int index = 0; index < anchorCount; index++) {
                        String link = anchorLinks.get(index);
                        if (link.indexOf("en2ch://../R") >= 0) {
                            String headerCopy = post.headerText.toString();
                            String label = headerCopy.substring(0, headerCopy.indexOf(32)) + " \u21e0 " + link.substring(12);
                            items.add(String.format(activity.getString(2131558484), label));
                        } else if (link.indexOf("en2ch://../I") >= 0) {
                            String label = link.substring(12);
                            items.add(String.format(activity.getString(2131558485), label));
                        } else if (link.indexOf("en2ch://../A") >= 0) {
                            String label = link.substring(12);
                            items.add(String.format(activity.getString(2131558484), label));
                        } else {
                            String label = ">>" + link.substring(link.lastIndexOf(47) + 1);
                            items.add(String.format(activity.getString(2131558484), label));
                        }
                    }
                    int webCount = webLinks.size();
                    for (int index = 0; index < webCount; index++) {
                        items.add(webLinks.get(index));
                    }
                    // The extra item appears only for threads whose URL contains talk-platform,
                    // since onCreate sets reportEnabled only then.
                    if (activity.reportEnabled) {
                        items.add("\u901a\u5831");
                    }
                    // The list is copied to an array because AlertDialog.Builder.setItems takes a
                    // CharSequence array.
                    CharSequence[] sequences = items.toArray(new CharSequence[items.size()]);
                    if (!activity.isFinishing()) {
                        new AlertDialog.Builder(activity)
                                .setItems(sequences, new ItemMenuListener(activity, which, number, anchorCount, webCount, webLinks, anchorLinks)).show();
                    }
                }
            }
        }
    }

    public static String getNgIdsText() {
        // Each entry is followed by the line separator, including the last one, so two entries "a"
        // and "b" give "a\nb\n" and an empty list gives "". The parser in onCreate relies on that
        // trailing separator.
        StringBuilder builder = new StringBuilder();
        int count = ngIdsAdapter.getCount();
        for (int i = 0; i < count; i++) {
            builder.append((String) ngIdsAdapter.getItem(i));
            builder.append(System.getProperty("line.separator"));
        }
        return builder.toString();
    }

    public static String getNgWordsText() {
        // Same format as getNgIdsText, for the NG word list.
        StringBuilder builder = new StringBuilder();
        int count = ngWordsAdapter.getCount();
        for (int i = 0; i < count; i++) {
            builder.append((String) ngWordsAdapter.getItem(i));
            builder.append(System.getProperty("line.separator"));
        }
        return builder.toString();
    }

    /**
     * Loads a thread from a board whose URL contains talk-platform. When online with a URL it
     * starts a LogDownloader and then reads the log with a ResponseReader. resetList clears the
     * posts and reads the whole file, while false keeps the posts and continues numbering after
     * them. Without a network or URL it reads whatever log file already exists.
     */
    public final void startTalkPlatformLoad(boolean resetList) {
        BidCallback callback = new BidCallback(this);
        ColorPickCallback pickCallback = new ColorPickCallback(this, callback, 17, false);
        if (this.logPath != null) {
            // Clearing allItems before the reader starts means the list is rebuilt from the first
            // post of the file.
            if (resetList) {
                this.postAdapter.allItems.clear();
            }
            String url;
            int result;
            if (isOnline && (url = threadUrl) != null && url.length() > 0) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                boolean useProxy = preferences.getBoolean(getString(2131558555), false);
                String proxyHost = preferences.getString(getString(2131558556), "");
                String proxyPortText = preferences.getString(getString(2131558557), "8080");
                int proxyPort = 8080;
                // A port that does not parse leaves 8080; a timeout that does not parse is set to
                // 20000.
                try {
                    proxyPort = Integer.parseInt(proxyPortText);
                } catch (Exception e1) {}
                String timeoutText = preferences.getString(getString(2131558568), "20000");
                try {
                    timeout = Integer.parseInt(timeoutText);
                } catch (Exception e1) {
                    timeout = 20000;
                }
                // The thread is marked not ready and the menu updated before downloading, which
                // disables reload, search and the update button until loading completes.
                isThreadReady = false;
                updateMenuState();
                Context applicationContext = getApplicationContext();
                (logDownloader = new LogDownloader(applicationContext, threadUrl, this.logPath,
                        new ProxyConfig(proxyHost, proxyPort, useProxy), timeout, loginInfo)).listener = pickCallback;
                showProgress();
                // A negative result from start means the download could not be started; it joins
                // the offline checks below at the same result test.
                result = logDownloader.start(false);
            } else {
                String currentUrl = threadUrl;
                // With a URL but no network the existing file only has to be present; with no URL
                // isValidLogFile also requires its first line to look like a dat line.
                if (currentUrl != null && currentUrl.length() != 0) {
                    Toast.makeText(this, "No network connection...", Toast.LENGTH_LONG).show();
                    File file = new File(this.logPath);
                    if (!file.exists() || !file.isFile()) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                } else {
                    Toast.makeText(this, "No URL information...", Toast.LENGTH_LONG).show();
                    if (!isValidLogFile()) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                }
            }
            // A negative result shows an error dialog and clears the progress display, and no
            // reader is started.
            if (result < 0) {
                if (!isFinishing()) {
                    new AlertDialog.Builder(this).setTitle("En2ch").setMessage(2131558480)
                            .setPositiveButton("OK", new DialogClickListener(10)).show();
                }
                hideProgress();
            } else {
                // The two legacy board types always use LegacyResponseReader, where the last
                // argument 1 selects the livedoor mode and 0 the machi mode; only the other boards
                // can continue a partial read.
                if (isMachi) {
                    this.responseReader = new LegacyResponseReader(this.logPath, this.postAdapter, Globals.autoScroll, 0);
                } else if (isLivedoor) {
                    this.responseReader = new LegacyResponseReader(this.logPath, this.postAdapter, Globals.autoScroll, 1);
                } else if (resetList) {
                    this.responseReader = new ResponseReader(this.logPath, this.postAdapter, Globals.autoScroll);
                } else {
                    // 既存のレスの続きから読み込む
                    long length = new File(this.logPath).length();
                    readStartCount = this.postAdapter.visibleItems.size();
                    int startNumber = this.postAdapter.visibleItems.size() + 1;
                    ResponseReader partialReader = new ResponseReader();
                    partialReader.successCode = 0;
                    partialReader.errorCode = -2;
                    partialReader.active = true;
                    // The partial reader is filled field by field with a 256 KiB buffer, success
                    // code 0, error code -2 and markNew taken from Globals.autoScroll.
                    partialReader.buffer = new byte[262144];
                    partialReader.path = this.logPath;
                    partialReader.adapter = this.postAdapter;
                    partialReader.markNew = Globals.autoScroll;
                    partialReader.postNumber = startNumber;
                    partialReader.bytesRead = length;
                    this.responseReader = partialReader;
                }
                this.responseReader.progressListener = readerListener;
                String readUrl;
                // Without a download the file size is known up front, so it is given as both
                // content length and rate base, and the reader is marked inactive in the same way
                // restartReader prepares a re-read of a local file.
                if (!isOnline || (readUrl = threadUrl) == null || readUrl.length() == 0) {
                    File file = new File(this.logPath);
                    if (file.exists() && file.isFile()) {
                        long length = file.length();
                        ResponseReader reader = this.responseReader;
                        reader.contentLength = length;
                        reader.rateBase = length;
                    }
                    this.responseReader.active = false;
                }
                // The reader is started at priority 4 only when prepare returns zero or more;
                // otherwise nothing reads the log and the progress display stays as it is.
                if (this.responseReader.prepare() >= 0) {
                    this.responseReader.setPriority(4);
                    this.responseReader.start();
                }
            }
        } else if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle("En2ch").setMessage(2131558482)
                    .setPositiveButton("OK", new com.socdm.adgeneration.DialogCloseListener(29)).show();
        }
    }

    /**
     * Loads a thread from a dat-style board: when online it starts a DownloadTask2 on logPath,
     * then always re-reads the whole log file with a fresh reader. The offline and error paths
     * match startTalkPlatformLoad.
     */
    public final void startDatLoad() {
        ResListLoadListener listener = new ResListLoadListener(this);
        if (this.logPath != null) {
            // the whole file is read again; the posts shown so far count as read for "N new"
            readStartCount = postAdapter.visibleItems.size();
            postAdapter.allItems.clear();
            String url;
            int result;
            if (isOnline && (url = threadUrl) != null && url.length() > 0) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                boolean useProxy = preferences.getBoolean(getString(2131558555), false);
                String proxyHost = preferences.getString(getString(2131558556), "");
                String proxyPortText = preferences.getString(getString(2131558557), "8080");
                int proxyPort = 8080;
                try {
                    proxyPort = Integer.parseInt(proxyPortText);
                } catch (Exception e1) {}
                String timeoutText = preferences.getString(getString(2131558568), "20000");
                try {
                    timeout = Integer.parseInt(timeoutText);
                } catch (Exception e1) {
                    timeout = 20000;
                }
                isThreadReady = false;
                updateMenuState();
                (datDownloader = new DownloadTask2(getApplicationContext(), threadUrl, this.logPath,
                        new ProxyConfig(proxyHost, proxyPort, useProxy), true, timeout)).listener2 = listener;
                showProgress();
                // The first argument 3 is passed unchanged to DownloadTask2.start; a negative
                // return means the download did not start and is handled with the offline cases
                // below.
                result = datDownloader.start(3, false);
            } else {
                String currentUrl = threadUrl;
                if (currentUrl != null && currentUrl.length() != 0) {
                    Toast.makeText(this, "No network connection...", Toast.LENGTH_LONG).show();
                    File file = new File(this.logPath);
                    if (!file.exists() || !file.isFile()) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                } else {
                    Toast.makeText(this, "No URL information...", Toast.LENGTH_LONG).show();
                    if (!isValidLogFile()) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                }
            }
            if (result < 0) {
                if (!isFinishing()) {
                    new AlertDialog.Builder(this).setTitle("En2ch").setMessage(2131558480)
                            .setPositiveButton("OK", new DialogClickListener(1)).show();
                }
                hideProgress();
            } else {
                if (isMachi) {
                    this.responseReader = new LegacyResponseReader(this.logPath, postAdapter, Globals.autoScroll, 0);
                } else if (isLivedoor) {
                    this.responseReader = new LegacyResponseReader(this.logPath, postAdapter, Globals.autoScroll, 1);
                } else {
                    this.responseReader = new ResponseReader(this.logPath, postAdapter, Globals.autoScroll);
                }
                // Only readerListener is attached here; the adapter's own listeners were set up
                // once in onCreate.
                this.responseReader.progressListener = readerListener;
                String readUrl;
                if (!isOnline || (readUrl = threadUrl) == null || readUrl.length() == 0) {
                    File file = new File(this.logPath);
                    if (file.exists() && file.isFile()) {
                        long length = file.length();
                        ResponseReader reader = this.responseReader;
                        reader.contentLength = length;
                        reader.rateBase = length;
                    }
                    this.responseReader.active = false;
                }
                if (this.responseReader.prepare() >= 0) {
                    this.responseReader.setPriority(4);
                    this.responseReader.start();
                }
            }
        } else if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle("En2ch").setMessage(2131558482)
                    .setPositiveButton("OK", new DialogClickListener(2)).show();
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector first, and the event is always passed on to
        // super afterwards, so swipe detection never hides a touch from the views.
        gestureDetector.onTouchEvent(event);
        // On each finger-down the edge buttons, which addButton creates invisible, are shown and
        // raised above the list.
        if (countdownTask != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < 6; i++) {
                View button = navButtons[i];
                if (button != null) {
                    button.setVisibility(View.VISIBLE);
                    navButtons[i].bringToFront();
                }
            }
            ReloadCountdownTask task = countdownTask;
            // The countdown is set to 2 and the task's thread is woken under the task's own
            // monitor, the same lock onDestroy uses to stop it.
            synchronized (task) {
                task.countdown = 2;
                task.notify();
            }
            // The floating button menu is raised last so it stays above the edge buttons just
            // brought to the front.
            View menuView = fabMenu;
            if (menuView != null) {
                menuView.bringToFront();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // 読み込みスレッドを止めてログを読み直す
    public final void restartReader() {
        // Stops the current reader, waits for it to finish, and starts a new reader over the whole
        // log file without downloading. It polls finished every 100 ms for at most 20 tries, so
        // the calling thread can block for up to 2 seconds. If the old reader has not finished by
        // then, no new reader is started.
        ResponseReader reader = this.responseReader;
        if (reader != null) {
            reader.active = false;
            for (int i = 0; i < 20 && !this.responseReader.finished; i++) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            if (this.responseReader.finished) {
                this.responseReader = null;
                if (isMachi) {
                    this.responseReader = new LegacyResponseReader(this.logPath, postAdapter, Globals.autoScroll, 0);
                } else if (isLivedoor) {
                    this.responseReader = new LegacyResponseReader(this.logPath, postAdapter, Globals.autoScroll, 1);
                } else {
                    this.responseReader = new ResponseReader(this.logPath, postAdapter, Globals.autoScroll);
                }
                this.responseReader.progressListener = readerListener;
                // Items are cleared only after the old reader has finished, so it cannot add posts
                // to the list after the clear.
                postAdapter.allItems.clear();
                File file = new File(this.logPath);
                if (file.exists() && file.isFile()) {
                    long length = file.length();
                    ResponseReader newReader = this.responseReader;
                    newReader.contentLength = length;
                    newReader.rateBase = length;
                }
                // The reader is marked inactive before start, as in the offline paths of the load
                // methods, so it reads the existing file.
                this.responseReader.active = false;
                if (this.responseReader.prepare() >= 0) {
                    this.responseReader.setPriority(4);
                    this.responseReader.start();
                }
            }
        }
    }

    public final void stopLoaders() {
        // Only sets stop flags on the image loader, the dat downloader, the log downloader and the
        // reader, without waiting for any of them, and yields between steps so their threads get a
        // chance to run. Any of them may be null.
        Thread.yield();
        ResListAdapter listAdapter = this.postAdapter;
        if (listAdapter != null) {
            listAdapter.stopLoader();
        }
        Thread.yield();
        DownloadTask downloader = this.datDownloader;
        if (downloader != null) {
            downloader.stopped = true;
        }
        Thread.yield();
        LogDownloader logLoader = this.logDownloader;
        if (logLoader != null) {
            logLoader.cancelled = true;
        }
        Thread.yield();
        ResponseReader reader = this.responseReader;
        if (reader != null) {
            reader.active = false;
        }
        Thread.yield();
    }

    public final void updateMenuState() {
        // Pull-to-refresh is enabled only when no sub-list is stacked and the search bar is gone.
        if (swipeRefresh != null) {
            if (navigationStack.empty()) {
                if (searchBar.getVisibility() == View.GONE) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            } else {
                swipeRefresh.setEnabled(false);
            }
        }
        if (optionsMenu != null) {
            // Reload (item 3) needs a loaded thread and is also kept off for readOnly; in-thread
            // search (item 11) only needs a loaded thread. Both stay off while a sub-list is
            // shown.
            if (navigationStack.empty()) {
                optionsMenu.findItem(3).setEnabled(isThreadReady & !readOnly);
                optionsMenu.findItem(11).setEnabled(isThreadReady);
            } else {
                optionsMenu.findItem(3).setEnabled(false);
                optionsMenu.findItem(11).setEnabled(false);
            }
            // Each of these pairs is one toggle shown as two menu items, and exactly one item of
            // each pair is visible.
            optionsMenu.findItem(40).setVisible(!focusModeLink);
            optionsMenu.findItem(41).setVisible(focusModeLink);
            optionsMenu.findItem(27).setVisible(!bookmarked);
            optionsMenu.findItem(28).setVisible(bookmarked);
            optionsMenu.findItem(43).setVisible(!autoScrollEnabled);
            optionsMenu.findItem(44).setVisible(autoScrollEnabled);
            optionsMenu.findItem(56).setVisible(!hideNgPosts);
            optionsMenu.findItem(57).setVisible(hideNgPosts);
        }
        // The floating buttons exist only when fabEnabled was true in onCreate, which is why they
        // are touched only under the same flag.
        if (fabEnabled) {
            if (bookmarked) {
                fabRemoveShortcutButton.setVisibility(View.VISIBLE);
                fabAddShortcutButton.setVisibility(View.GONE);
            } else {
                fabRemoveShortcutButton.setVisibility(View.GONE);
                fabAddShortcutButton.setVisibility(View.VISIBLE);
            }
            if (isThreadReady) {
                fabUpdateButton.setEnabled(true);
                return;
            }
            fabUpdateButton.setEnabled(false);
        }
    }

    // 先頭行が dat 形式 (<> 区切り) かどうか
    public final boolean isValidLogFile() {
        // Accepts the log only if it is an existing regular file of at most 10 MiB (10485760
        // bytes) whose first line, decoded as Shift_JIS, contains at least four "<>" separators.
        // For example "name<>mail<>date<>body<>title" passes and a line with three separators does
        // not. A missing file, an empty file or any read error gives false.
        File file = new File(logPath);
        boolean exists = file.exists();
        boolean valid = false;
        if (exists && file.isFile()) {
            File logFile = new File(logPath);
            if (logFile.length() > 10485760L) {
                return false;
            }
            BufferedReader reader = null;
            InputStream stream = null;
            try {
                stream = new FileInputStream(logFile);
            } catch (FileNotFoundException e1) {}
            if (stream != null) {
                try {
                    reader = new BufferedReader(new InputStreamReader(stream, "Shift_JIS"), 65536);
                    try {
                        String line = reader.readLine();
                        if (line != null) {
                            // Each search starts one past the previous match, which cannot match
                            // the same "<>" again because the next character is '>'.
                            int index = line.indexOf("<>");
                            if (index >= 0) {
                                int index1 = line.indexOf("<>", index + 1);
                                if (index1 >= 0) {
                                    int index2 = line.indexOf("<>", index1 + 1);
                                    if (index2 >= 0 && line.indexOf("<>", index2 + 1) >= 0) {
                                        valid = true;
                                    }
                                }
                            }
                        }
                    } catch (IOException e1) {}
                } catch (IOException e1) {}
            }
            // Both reader and stream are closed when they were opened; an error while closing does
            // not change the result.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e1) {}
        }
        return valid;
    }

    public final void updateOnlineState() {
        // The flag is cleared first so that a missing network info object or any state other than
        // CONNECTED leaves it false.
        isOnline = false;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
            isOnline = true;
        }
    }

    public final void hideProgress() {
        // Progress is set to 10000, the full value of the window progress bar, on both the window
        // bar and the activity's own bar, and both are hidden.
        setProgress(10000);
        setSecondaryProgress(10000);
        setProgressBarVisibility(false);
        setProgressBarIndeterminateVisibility(false);
        ProgressBar bar = progressBar;
        if (bar != null) {
            bar.setProgress(10000);
            progressBar.setSecondaryProgress(10000);
            progressBar.setVisibility(View.GONE);
        }
        // Pull-to-refresh is re-enabled here regardless of the navigation stack or search bar; a
        // later updateMenuState call reapplies those rules.
        swipeRefresh.setEnabled(true);
        // With auto refresh on, ResListAction code 0 runs 800 ms after the load finishes.
        if (autoRefreshEnabled) {
            handler.postDelayed(new ResListAction(this, 0), 800L);
        }
    }

    public final void backupAndDeleteLog() {
        // Copies the log to the ".bak" path built the same way backupLogFile reads it, then
        // deletes the log so the next load starts from an empty file. logPath must contain a '.'.
        String path = this.logPath;
        String backupPath = androidx.fragment.app.k_2.j(path.substring(0, path.lastIndexOf(46)), ".bak");
        BbsUtils.copyFile(this.logPath, backupPath);
        File file = new File(this.logPath);
        if (file.exists()) {
            file.delete();
        }
    }

    // 画面端のタッチボタンを配置する
    public final void addButton(int position, int action) {
        // Places or clears the edge button at one of six positions. action 0 leaves the slot null;
        // actions 1 to 5 choose a background and a ResListClickListener whose code is the action
        // minus one. Any other action value still adds a button with neither.
        ImageButton[] buttons = this.navButtons;
        if (action == 0) {
            buttons[position] = null;
            return;
        }
        ImageButton button = new ImageButton(this);
        buttons[position] = button;
        // The id is position plus 3, giving ids 3 to 8, which keeps them apart from mainLayout's
        // id 1.
        button.setId(position + 3);
        // Buttons start invisible; dispatchTouchEvent makes them visible on each finger-down while
        // the countdown task exists.
        button.setVisibility(View.INVISIBLE);
        switch (action) {
            case 1:
                button.setBackgroundResource(2131165271);
                break;
            case 2:
                button.setBackgroundResource(2131165272);
                break;
            case 3:
                button.setBackgroundResource(2131165318);
                break;
            case 4:
                button.setBackgroundResource(2131165319);
                break;
            case 5:
                button.setBackgroundResource(2131165341);
                break;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        // Positions 0 to 2 are top left, centre and right; 3 to 5 are the same along the bottom.
        switch (position) {
            case 0:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                break;
            case 1:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                break;
            case 2:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                break;
            case 3:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                break;
            case 4:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                break;
            case 5:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                break;
        }
        switch (action) {
            case 1:
                button.setOnClickListener(new ResListClickListener(this, 0));
                break;
            case 2:
                button.setOnClickListener(new ResListClickListener(this, 1));
                break;
            case 3:
                button.setOnClickListener(new ResListClickListener(this, 2));
                break;
            case 4:
                button.setBackgroundResource(2131165319);
                button.setOnClickListener(new ResListClickListener(this, 3));
                break;
            case 5:
                button.setBackgroundResource(2131165341);
                button.setOnClickListener(new ResListClickListener(this, 4));
                break;
        }
        // mainLayout must already exist, which is why onCreate creates it before its six addButton
        // calls.
        mainLayout.addView(button, params);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the preference screen started by menu item 1; whatever it returns, the
        // screen is relaunched with the same URL, log path and title and this instance finishes,
        // so the new settings are read by a fresh onCreate.
        if (requestCode != 1) {
            // Request code 123 is the post screen started by openPostScreen; only result code 1234
            // triggers a reload, after one-second sleeps before and after stopping the loaders,
            // both on the calling thread.
            if (requestCode == 123 && resultCode == 1234) {
                reloadRequested = true;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {}
                // The reload happens only when the thread had finished loading; otherwise just
                // reloadRequested is set.
                if (isThreadReady) {
                    stopLoaders();
                    listView.setSelection(0);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e1) {}
                    // reloadRequested is then replaced by Globals.showNewMarkers, as in onCreate,
                    // and the board URL picks the talk-platform or dat loader.
                    if (boardUrl != null) {
                        reloadRequested = Globals.showNewMarkers;
                        if (boardUrl.indexOf("talk-platform") >= 0) {
                            startTalkPlatformLoad(true);
                        } else {
                            startDatLoad();
                        }
                    }
                }
            }
        } else {
            // 設定変更後は画面を開き直す
            Intent restartIntent = new Intent(this, ResListActivity.class);
            restartIntent.putExtra("URL", threadUrl);
            restartIntent.putExtra("LogFullPathName", this.logPath);
            restartIntent.putExtra("Title", title);
            startActivity(restartIntent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        appGlobals = (Globals) getApplication();
        // Globals preferences are loaded first because onCreate reads several Globals fields
        // below.
        Globals.loadPreferences(this);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // These size preferences are parsed without a fallback, so the stored values must be
        // numeric strings.
        fontSize = Integer.parseInt(defaultSharedPreferences.getString(getString(2131558542), "9"));
        bodyFontSize = Integer.parseInt(defaultSharedPreferences.getString(getString(2131558541), "13"));
        highlightEnabled = defaultSharedPreferences.getBoolean(getString(2131558530), true);
        smallFontSize = Integer.parseInt(defaultSharedPreferences.getString(getString(2131558539), "7"));
        horizontalPadding = Integer.parseInt(defaultSharedPreferences.getString(getString(2131558553), "0"));
        fabEnabled = defaultSharedPreferences.getBoolean(getString(2131558538), true);
        logDir = BbsUtils.getLogDir(getApplicationContext());
        boolean useProxy = defaultSharedPreferences.getBoolean(getString(2131558555), false);
        String proxyHost = defaultSharedPreferences.getString(getString(2131558556), "");
        String proxyPortText = defaultSharedPreferences.getString(getString(2131558557), "8080");
        int proxyPort = 8080;
        try {
            proxyPort = Integer.parseInt(proxyPortText);
        } catch (Exception e1) {}
        new ProxyConfig(proxyHost, proxyPort, useProxy);
        String timeoutText = defaultSharedPreferences.getString(getString(2131558568), "20000");
        try {
            timeout = Integer.parseInt(timeoutText);
        } catch (Exception e1) {
            timeout = 20000;
        }
        boolean loginEnabled = defaultSharedPreferences.getBoolean(getString(2131558558), false);
        String userId = defaultSharedPreferences.getString(getString(2131558561), "");
        String password = defaultSharedPreferences.getString(getString(2131558563), "");
        loginInfo = new LoginInfo(userId, password, loginEnabled);
        bannerAtTop = defaultSharedPreferences.getBoolean(getString(2131558559), false);
        // For example the default "1" gives level 2.
        scrollSpeedLevel = 3 - Integer.parseInt(defaultSharedPreferences.getString(getString(2131558565), "1"));
        extendedViewEnabled = defaultSharedPreferences.getBoolean(getString(2131558523), false);
        volumeScroll = Globals.hideEmptyThreads;
        touchOnLeftFling = Globals.showBoardTitles;
        // listHeight is still 0 at this point, so this uses the full display height, for example
        // 2000 px at imageQuality 80 gives 1600; onWindowFocusChanged recomputes it from the
        // list's real height.
        scrollAmount = (getWindow().getWindowManager().getDefaultDisplay().getHeight() - listHeight) * Globals.imageQuality / 100;
        swipeThreshold = (int) (Globals.scrollSpeed * scaledDensity);
        hideNgPosts = defaultSharedPreferences.getBoolean(getString(2131558572), false);
        manualScroll = false;
        reloadQueued = false;
        String foundUrl = null;
        responseRanges = null;
        // The NG adapters are replaced on every onCreate, so the lists always come from this
        // activity's saved preferences.
        firstLoad = true;
        ngWordsAdapter = new ArrayAdapter<>(this, 2131361832);
        ngIdsAdapter = new ArrayAdapter<>(this, 2131361832);
        // getPreferences(0) is the private preference file of this activity, the same one onPause
        // writes.
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            focusModeLink = preferences.getBoolean("mbFocusModeLink", false);
            String ngWords = preferences.getString("strNGWords", "");
            int length = ngWords.length();
            // Only pieces followed by a separator are added, matching the trailing separator
            // getNgWordsText writes; for example "foo\nbar\n" adds "foo" and "bar", while
            // "foo\nbar" adds only "foo". Each step skips exactly one character, which fits a
            // one-character line separator.
            int index = ngWords.indexOf(System.getProperty("line.separator"));
            int start = 0;
            for (; index >= 0; index = ngWords.indexOf(System.getProperty("line.separator"), start)) {
                ngWordsAdapter.add(ngWords.substring(start, index));
                start = index + 1;
                if (start >= length) {
                    break;
                }
            }
            ngWordsFilterEnabled = preferences.getBoolean("mbEnableFilteringByNGWords", true);
            String ngIds = preferences.getString("strNGIDs", "");
            int length1 = ngIds.length();
            int index1 = ngIds.indexOf(System.getProperty("line.separator"));
            int start1 = 0;
            for (; index1 >= 0; index1 = ngIds.indexOf(System.getProperty("line.separator"), start1)) {
                ngIdsAdapter.add(ngIds.substring(start1, index1));
                start1 = index1 + 1;
                if (start1 >= length1) {
                    break;
                }
            }
            ngIdsFilterEnabled = preferences.getBoolean("mbEnableFilteringByNGIDs", true);
            autoScrollEnabled = preferences.getBoolean("mbAutoScrollEnabled", false);
            autoScrollCenter = preferences.getFloat("mfAutoScrollCenter", 0.0F);
        }
        // Orientation is decided once here from the display size: wider than tall counts as
        // landscape.
        if (getWindow().getWindowManager().getDefaultDisplay().getWidth()
                > getWindow().getWindowManager().getDefaultDisplay().getHeight()) {
            landscape = true;
        }
        listHeight = (int) (scaledDensity * 50.0F);
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(4, this));
        (mainLayout = new RelativeLayout(this)).setId(1);
        View view = mainLayout;
        int padding = horizontalPadding;
        view.setPadding(padding, 0, padding, 0);
        (rootLayout = new LinearLayout(this)).setOrientation(1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.weight = 100.0F;
        rootLayout.addView(mainLayout, params);
        setContentView(rootLayout);
        LinearLayout layout = rootLayout;
        ListenerHub insetsListener = new ListenerHub(22, this);
        ViewCompat.setOnApplyWindowInsetsListener(layout, insetsListener);

        // スレッド内検索バー
        searchBar = new LinearLayout(this);
        EditText text = new EditText(this);
        text.setSingleLine(true);
        text.setInputType(1);
        text.setImeOptions(3);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -2);
        params1.weight = 100.0F;
        searchBar.addView(text, params1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, -2);
        params2.weight = 1.0F;
        rootLayout.addView(searchBar, params2);
        // The search bar starts hidden; its visibility is what updateMenuState, handleTouchAt and
        // handleBackPressed test.
        searchBar.setVisibility(View.GONE);
        text.setOnEditorActionListener(new SearchActionListener(this, text, 0));
        // Each of the six positions gets the action code held in the Globals field passed with it.
        addButton(0, Globals.textSize);
        addButton(1, Globals.lineSpacing);
        addButton(2, Globals.marginSize);
        addButton(3, Globals.paddingSize);
        addButton(4, Globals.indentLevel);
        addButton(5, Globals.gapSize);
        // The four floating buttons are added to the menu in this order; updateMenuState later
        // shows only one of the add and remove shortcut buttons.
        if (fabEnabled) {
            FloatingActionButton button = new FloatingActionButton(this);
            button.setSize(1);
            button.setTitle(getResources().getString(2131558513));
            button.setIcon(2131165303);
            button.setOnClickListener(new ResListClickListener(this, 5));
            (fabUpdateButton = new FloatingActionButton(this)).setSize(1);
            fabUpdateButton.setTitle(getResources().getString(2131558586));
            fabUpdateButton.setIcon(2131165304);
            fabUpdateButton.setOnClickListener(new ResListClickListener(this, 6));
            (fabAddShortcutButton = new FloatingActionButton(this)).setSize(1);
            fabAddShortcutButton.setTitle(getResources().getString(2131558439));
            fabAddShortcutButton.setIcon(2131165305);
            fabAddShortcutButton.setOnClickListener(new ResListClickListener(this, 7));
            (fabRemoveShortcutButton = new FloatingActionButton(this)).setSize(1);
            fabRemoveShortcutButton.setTitle(getResources().getString(2131558473));
            fabRemoveShortcutButton.setIcon(2131165306);
            fabRemoveShortcutButton.setOnClickListener(new ResListClickListener(this, 8));
            addFabMenu(mainLayout);
            fabMenu.addButton(button);
            fabMenu.addButton(fabUpdateButton);
            fabMenu.addButton(fabAddShortcutButton);
            fabMenu.addButton(fabRemoveShortcutButton);
        }
        // The countdown thread runs for the activity's lifetime and is stopped in onDestroy.
        countdownTask = new ReloadCountdownTask(this);
        new Thread(countdownTask).start();
        reloadRequested = false;
        // Network state is checked before any load so the load methods can choose between
        // downloading and reading the existing file.
        updateOnlineState();
        (listView = new ListView(this)).setFadingEdgeLength(0);
        ResListLoadListener refreshListener = new ResListLoadListener(this);
        (swipeRefresh = new SwipeRefreshLayoutBottom(this)).setOnRefreshListener(refreshListener);
        swipeRefresh.setColorSchemeResources(2131034209);
        swipeRefresh.addView(listView);
        mainLayout.addView(swipeRefresh);

        // フッター
        (statusText = new TextView(this)).setBackgroundColor(-12033);
        statusText.setTextColor(-16777216);
        statusText.setVisibility(View.GONE);
        (slideInAnimation = new TranslateAnimation(0.0F, 0.0F, 200.0F, 0.0F)).setDuration(500L);
        slideInAnimation.setAnimationListener(new FadeAnimationListener(this, 0));
        (slideOutAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 200.0F)).setDuration(500L);
        slideOutAnimation.setAnimationListener(new FadeAnimationListener(this, 1));
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(-1, -2);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(statusText, params3);
        if (Globals.showToolbar) {
            listView.setFastScrollEnabled(true);
        }
        listView.setSmoothScrollbarEnabled(false);
        // In link focus mode the rows' child views can take focus, as menu item 40 also sets.
        if (focusModeLink) {
            listView.setItemsCanFocus(true);
            listView.setDescendantFocusability(131072);
        }
        listView.setOnScrollListener(new ManualScrollListener(1, this));
        listView.setOnItemLongClickListener(new ItemLongClickHandler(this, 0));
        listView.setOnTouchListener(new FastScrollTouchListener(2, this));
        listView.setOnKeyListener(new KeyListener(this, 1));
        ThemeColors themeColors = ((Globals) getApplication()).getThemeColors(this);
        // The adapter gets the sizes and filters read above; the NG lists are passed in their
        // joined text form together with hideNgPosts.
        ResListAdapter listAdapter = new ResListAdapter(this, Globals.showImageLinks, Globals.autoLoadImages,
                Globals.thumbnailSize, themeColors, scaledDensity);
        this.postAdapter = listAdapter;
        listAdapter.titleTextSize = fontSize;
        listAdapter.bodyTextSize = bodyFontSize;
        listAdapter.ngRulesEnabled = highlightEnabled;
        listAdapter.monoTextSize = smallFontSize;
        listAdapter.primaryRef = new ThreadNavigator(this);
        listAdapter.secondaryRef = dispListener;
        listAdapter.resHandler = new BidCallback(this);
        listAdapter.setNgWords(getNgWordsText(), ngWordsFilterEnabled, hideNgPosts);
        this.postAdapter.setNgIds(getNgIdsText(), ngIdsFilterEnabled, hideNgPosts);
        // runOnUiThread runs the action at once here, because onCreate is already on the UI
        // thread.
        runOnUiThread(new ResListAction(this, 1));

        // A data URI means an external link or file was opened; otherwise the extras from inside
        // the app give URL, log path and title.
        Uri data = getIntent().getData();
        if (data != null) {
            String url = data.toString();
            // The prefix test "http" covers both http and https links.
            if (url.substring(0, 4).equals("http")) {
                // スレッド番号で終わる URL には末尾に / を付ける
                int lastSlash = url.lastIndexOf(47);
                int lastIndex = url.length() - 1;
                if (lastSlash < lastIndex && lastIndex - lastSlash > 9) {
                    int pos = lastSlash + 1;
                    while (true) {
                        if (pos > lastIndex) {
                            url = url.concat("/");
                            break;
                        }
                        if (!Character.isDigit(url.charAt(pos))) {
                            break;
                        }
                        pos++;
                    }
                }
                // A URL that still does not end in '/', such as one ending in "1-10", pushes an
                // empty NavigationState, so the navigation stack starts non-empty.
                int length = url.length();
                if (!url.substring(length - 1, length).equals("/")) {
                    NavigationState state = new NavigationState();
                    state.resList = null;
                    navigationStack.push(state);
                }
                // For machi.to, read.cgi is replaced by offlaw.cgi (8 is the length of
                // "read.cgi"). boardUrl is then the text after "offlaw.cgi/" up to the second '/'
                // that follows, and the log file name is the rest of the URL without its last
                // character.
                if (url.indexOf("machi.to") >= 0) {
                    isMachi = true;
                    int cgiIndex = url.indexOf("read.cgi");
                    if (cgiIndex >= 0) {
                        url = new StringBuilder(url.substring(0, cgiIndex)).append("offlaw.cgi")
                                .append(url.substring(cgiIndex + 8)).toString();
                    }
                    threadUrl = url;
                    int boardStart = url.indexOf("offlaw.cgi");
                    int boardEnd;
                    if (boardStart >= 0) {
                        boardStart += 11;
                        int slash = url.indexOf(47, boardStart);
                        if (slash >= 0) {
                            boardEnd = url.indexOf(47, slash + 1);
                            if (slash >= 0) {
                                boardUrl = url.substring(boardStart, boardEnd);
                            }
                        } else {
                            boardEnd = 0;
                        }
                    } else {
                        boardEnd = 0;
                    }
                    int idStart = boardEnd + 1;
                    int hostStart = url.indexOf("//") + 2;
                    int hostEnd = url.indexOf(47, hostStart);
                    this.logPath = new StringBuilder(logDir).append(url.substring(hostStart, hostEnd)).append("/").append(boardUrl).append("/")
                            .append(url.substring(idStart, url.length() - 1)).append(".dat").toString();
                } else if (url.indexOf("jbbs.livedoor.jp") >= 0) {
                    // The livedoor branch does the same with rawmode.cgi, where 12 is the length
                    // of "rawmode.cgi/".
                    isLivedoor = true;
                    int cgiIndex = url.indexOf("read.cgi");
                    if (cgiIndex >= 0) {
                        url = new StringBuilder(url.substring(0, cgiIndex)).append("rawmode.cgi")
                                .append(url.substring(cgiIndex + 8)).toString();
                    }
                    threadUrl = url;
                    int rawIndex = url.indexOf("rawmode.cgi");
                    int boardEnd;
                    if (rawIndex >= 0) {
                        int boardStart = rawIndex + 12;
                        int slash = url.indexOf(47, boardStart);
                        if (slash >= 0) {
                            boardEnd = url.indexOf(47, slash + 1);
                            if (slash >= 0) {
                                boardUrl = url.substring(boardStart, boardEnd);
                            }
                        } else {
                            boardEnd = 0;
                        }
                    } else {
                        boardEnd = 0;
                    }
                    int idStart = boardEnd + 1;
                    int hostStart = url.indexOf("//") + 2;
                    int hostEnd = url.indexOf(47, hostStart);
                    this.logPath = new StringBuilder(logDir).append(url.substring(hostStart, hostEnd)).append("/").append(boardUrl).append("/")
                            .append(url.substring(idStart, url.length() - 1)).append(".dat").toString();
                } else {
                    int urlLength = url.length();
                    int schemeIndex = url.indexOf("://");
                    int cgiIndex = url.indexOf("test/read.cgi");
                    int idEnd;
                    int boardEnd;
                    if (cgiIndex >= 0) {
                        boardEnd = url.indexOf(47, cgiIndex + 14);
                        if (boardEnd >= 0) {
                            int pos = boardEnd + 1;
                            idEnd = url.indexOf(47, pos);
                            // When no '/' follows the thread number, the number ends at the first
                            // non-digit or at the end of the URL.
                            if (idEnd < 0) {
                                for (; pos < urlLength && Character.isDigit(url.charAt(pos)); pos++) {}
                                idEnd = pos;
                            }
                        } else {
                            idEnd = 0;
                        }
                    } else {
                        idEnd = 0;
                        boardEnd = 0;
                    }
                    if (schemeIndex >= 0 && cgiIndex >= 0 && boardEnd >= 0 && idEnd >= 0) {
                        int hostStart = schemeIndex + 3;
                        String host = url.substring(hostStart, cgiIndex);
                        int boardStart = cgiIndex + 14;
                        threadUrl = "http://" + host + url.substring(boardStart, boardEnd) + "/dat" + url.substring(boardEnd, idEnd)
                                + ".dat";
                        boardUrl = url.substring(hostStart, cgiIndex) + url.substring(boardStart, boardEnd);
                        this.logPath = logDir + url.substring(hostStart, cgiIndex) + url.substring(boardStart, boardEnd) + "/dat"
                                + url.substring(boardEnd, idEnd) + ".dat";
                        // The text after the '/' that ends the thread number is parsed as ranges;
                        // a URL ending in that '/' gives an empty string, which leaves
                        // responseRanges null.
                        if (idEnd < urlLength) {
                            String option = url.substring(idEnd + 1);
                            if (option != null) {
                                parseRanges(option);
                            }
                        }
                    } else if (cgiIndex < 0) {
                        threadUrl = null;
                        boardUrl = null;
                        this.logPath = null;
                    }
                }
                updateBoardInfo();
                // The log path built from URL parts must resolve inside logDir. Canonical paths
                // are compared, so ".." segments are resolved first; otherwise all three fields
                // are cleared and no load starts.
                if (this.logPath != null && !isInsideLogDir(this.logPath)) {
                    threadUrl = null;
                    boardUrl = null;
                    this.logPath = null;
                }
                // With ranges, the stack is reduced to one state whose scrollIndex is the first
                // range's zero-based start, for example 0 for "1-10".
                List list = responseRanges;
                if (list != null) {
                    IndexRange range = (IndexRange) list.get(0);
                    NavigationState state = navigationStack.empty() ? new NavigationState() : (NavigationState) navigationStack.get(0);
                    state.scrollIndex = range.start;
                    navigationStack.clear();
                    navigationStack.push(state);
                }
            } else {
                // ローカルファイルから開いた場合
                threadUrl = null;
                boardUrl = null;
                this.logPath = null;
                int schemeIndex = url.indexOf("://");
                if (schemeIndex >= 0) {
                    int pathStart = url.indexOf(47, schemeIndex + 3);
                    if (pathStart >= 0) {
                        this.logPath = url.substring(pathStart);
                        updateBoardInfo();
                        int lastSlash = this.logPath.lastIndexOf(47);
                        int lastDot = this.logPath.lastIndexOf(46);
                        if (lastSlash >= 0 && lastDot >= 0) {
                            threadId = this.logPath.substring(lastSlash + 1, lastDot);
                        }
                        if (threadId != null) {
                            if (this.database == null) {
                                this.database = new ThreadDatabase(this);
                            }
                            SQLiteOpenHelper helper = this.database;
                            String id = threadId;
                            String path = this.logPath;
                            // The thread table is read under BbsUtils.cacheLock, the same lock
                            // saveReadPosition holds while rewriting rows.
                            synchronized (BbsUtils.cacheLock) {
                                Cursor cursor = helper.getReadableDatabase()
                                        .rawQuery("SELECT url FROM thread WHERE number=? AND fullpath=? LIMIT 1",
                                                new String[]{id, path});
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    foundUrl = cursor.getString(0);
                                }
                                cursor.close();
                            }
                            // A stored URL makes the local log reloadable: it becomes boardUrl,
                            // and BbsUtils.buildDatUrl turns it and the thread number into
                            // threadUrl.
                            if (foundUrl != null && foundUrl.length() != 0) {
                                boardUrl = foundUrl;
                                threadUrl = BbsUtils.buildDatUrl(foundUrl, threadId);
                            }
                        }
                    }
                }
            }
            externalLaunch = true;
        } else {
            // The extras path needs LogFullPathName and Title to be non-null, because their
            // methods are called without checks.
            BaseBundle extras = getIntent().getExtras();
            if (extras != null) {
                threadUrl = extras.getString("URL");
                this.logPath = extras.getString("LogFullPathName");
                title = extras.getString("Title");
                if (this.logPath.indexOf("machi.to") >= 0) {
                    isMachi = true;
                } else if (this.logPath.indexOf("livedoor.jp") >= 0) {
                    isLivedoor = true;
                }
                updateBoardInfo();
                boolean temporary;
                // A title starting with the marker character marks a temporary thread; without
                // Globals.autoScroll its first two characters are removed for display.
                if (title.length() > 1 && title.charAt(0) == '\u21a3') {
                    if (!Globals.autoScroll) {
                        title = title.substring(2);
                    }
                    temporary = true;
                } else {
                    temporary = false;
                }
                setTitle(title);
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    // The action bar shows the title in small text, with a "[5ch] " prefix for
                    // URLs on those hosts; threadUrl must be non-null here whenever an action bar
                    // exists.
                    if (!threadUrl.contains("5ch.net") && !threadUrl.contains("5ch.io")) {
                        actionBar.setTitle(Html.fromHtml("<small>" + title + "</small>"));
                    } else {
                        actionBar.setTitle(Html.fromHtml("<small>[5ch] " + title + "</small>"));
                    }
                }
                if (this.database == null) {
                    this.database = new ThreadDatabase(this);
                }
                String currentUrl = threadUrl;
                if (currentUrl != null && currentUrl.length() > 0) {
                    int idStart;
                    int idEnd;
                    int prevSlash;
                    if (isMachi) {
                        idEnd = threadUrl.lastIndexOf(47);
                        prevSlash = threadUrl.lastIndexOf(47, idEnd - 1);
                        idStart = prevSlash + 1;
                    } else if (!isLivedoor) {
                        idStart = threadUrl.lastIndexOf(47) + 1;
                        idEnd = threadUrl.lastIndexOf(46);
                    } else {
                        idEnd = threadUrl.lastIndexOf(47);
                        prevSlash = threadUrl.lastIndexOf(47, idEnd - 1);
                        idStart = prevSlash + 1;
                    }
                    if (idStart > 0 && idEnd >= 0) {
                        threadId = threadUrl.substring(idStart, idEnd);
                        int boardEnd;
                        int boardStart;
                        if (isMachi) {
                            boardEnd = idStart - 1;
                            boardStart = threadUrl.lastIndexOf(".cgi/");
                            boardStart += 5;
                        } else if (!isLivedoor) {
                            // Searching back from idStart-2 skips the "/dat" segment, so the
                            // example URL gives boardUrl "host/news", matching what the
                            // intent-data path builds.
                            boardEnd = threadUrl.lastIndexOf(47, idStart - 2);
                            boardStart = threadUrl.indexOf("//") + 2;
                        } else {
                            boardEnd = idStart - 1;
                            boardStart = threadUrl.lastIndexOf(".cgi/");
                            boardStart += 5;
                        }
                        if (boardStart >= 0 && boardEnd >= 0) {
                            String boardKey = boardUrl = threadUrl.substring(boardStart, boardEnd);
                            // For a temporary thread the board's name is looked up and stored as
                            // the title for its subject.txt URL, with the marker prefix when
                            // Globals.autoScroll is set.
                            if (temporary) {
                                String boardName = MenuStore.BOARD.findBoardName(boardKey);
                                if (boardName != null) {
                                    if (Globals.autoScroll) {
                                        this.database.setBoardTitle("\u21a3 ".concat(boardName), "http://" + boardUrl + "/subject.txt");
                                    } else {
                                        this.database.setBoardTitle(boardName, "http://" + boardUrl + "/subject.txt");
                                    }
                                }
                            }
                            // The thread row is created or updated before its read count,
                            // downloaded count and first visible position are read back for
                            // highlighting and scroll restore.
                            this.database.upsertThread(boardUrl, threadId, title, this.logPath);
                            this.savedReadCount = this.database.getReadStatus(boardUrl, threadId);
                            this.downloadedIndex = this.database.getDownloaded(boardUrl, threadId);
                            readCount = this.database.getFirstIndex(boardUrl, threadId);
                            savedScrollTop = this.database.getFirstTop(boardUrl, threadId);
                            ResListAdapter currentAdapter = this.postAdapter;
                            currentAdapter.highlightThreshold = this.savedReadCount;
                            currentAdapter.recentThreshold = this.downloadedIndex;
                        }
                    }
                } else {
                    externalLaunch = true;
                }
            }
        }
        String url1 = threadUrl;
        // Ads apply to talk-platform and 5ch threads; the extra report item in showPostActions
        // applies only to talk-platform.
        if (url1 != null && (url1.indexOf("talk-platform") >= 0 || threadUrl.indexOf("5ch.net") >= 0 || threadUrl.indexOf("5ch.io") >= 0)) {
            adsTarget = true;
            this.postAdapter.adEnabled = true;
        }
        String url2 = threadUrl;
        if (url2 != null && url2.indexOf("talk-platform") >= 0) {
            reportEnabled = true;
        }
        if (adsTarget) {
            LoginInfo info = loginInfo;
            // Ads are set up unless login is enabled with both a user name and a password.
            if (!info.enabled || info.userName == null || info.password == null) {
                initAdRegistration();
                this.postAdapter.adShown = true;
            }
        }
        // After a configuration change the previous instance's posts are reused and no download
        // starts; onRetainNonConfigurationInstance hands them over only when they were fully
        // loaded.
        Object lastNonConfigurationInstance = getLastNonConfigurationInstance();
        if (lastNonConfigurationInstance != null) {
            ResListAdapter currentAdapter = this.postAdapter;
            currentAdapter.allItems = (List) lastNonConfigurationInstance;
            currentAdapter.notifyDataSetChanged();
            runOnUiThread(new ResListAction(this, 2));
        } else if (boardUrl != null) {
            // reloadRequested follows Globals.showNewMarkers, and a board URL containing
            // talk-platform picks the log loader over the dat loader.
            reloadRequested = Globals.showNewMarkers;
            if (boardUrl.indexOf("talk-platform") >= 0) {
                startTalkPlatformLoad(true);
            } else {
                startDatLoad();
            }
        }
        updateMenuState();
        // Pull-to-refresh stays off at first; a finished load turns it back on through
        // hideProgress.
        swipeRefresh.setEnabled(false);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        boolean onCreateOptionsMenu = super.onCreateOptionsMenu(menu);
        optionsMenu = menu;
        // The item ids here are the ones updateMenuState and onOptionsItemSelected test. Both
        // items of each toggle pair are added, and updateMenuState hides one.
        menu.add(0, 3, 0, 2131558598).setIcon(2131165314);
        menu.add(0, 11, 0, 2131558499).setIcon(android.R.drawable.ic_menu_search);
        menu.add(0, 45, 0, 2131558487).setIcon(android.R.drawable.ic_menu_search);
        menu.add(0, 50, 0, 2131558513).setIcon(android.R.drawable.ic_menu_edit);
        menu.add(0, 27, 0, 2131558439).setIcon(android.R.drawable.ic_menu_add);
        menu.add(0, 28, 0, 2131558473).setIcon(2131165312);
        menu.add(0, 40, 0, 2131558490).setIcon(2131165308);
        menu.add(0, 41, 0, 2131558489).setIcon(2131165307);
        menu.add(0, 43, 0, 2131558478);
        menu.add(0, 44, 0, 2131558475);
        menu.add(0, 42, 0, 2131558477);
        menu.add(0, 46, 0, 2131558599).setIcon(2131165314);
        menu.add(0, 56, 0, 2131558597);
        menu.add(0, 57, 0, 2131558506);
        menu.add(0, 1, 0, 2131558587).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, 2, 0, 2131558491).setIcon(android.R.drawable.ic_menu_help);
        // The database helper is created lazily here, as in onCreate, because a launch from a
        // local file without a thread number may not have created it.
        if (database == null) {
            database = new ThreadDatabase(this);
        }
        // bookmarked decides which shortcut item and which floating button are shown.
        bookmarked = database.isRegisteredThread(threadId, 0, boardUrl, logPath);
        updateMenuState();
        return onCreateOptionsMenu;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The bid request and the banner are stopped and cleared so no ad callbacks reach a
        // destroyed activity.
        DTBAdRequest request = this.bannerRequest;
        if (request != null) {
            request.stop();
            this.bannerRequest = null;
        }
        ADG banner = this.adView;
        if (banner != null) {
            banner.stop();
            this.adView = null;
        }
        SQLiteOpenHelper helper = this.database;
        if (helper != null) {
            helper.close();
        }
        // stopped is set and the task woken under its monitor so its thread can see the flag and
        // leave.
        ReloadCountdownTask task = countdownTask;
        if (task != null) {
            synchronized (task) {
                task.stopped = true;
                task.notify();
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes the search bar or pops a stacked view; only when neither
                // applies does super handle it.
                if (handleBackPressed()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // With Globals.showBoardTitles, left acts like a touch at the top of the focused
                // row and right acts like back.
                if (Globals.showBoardTitles) {
                    manualScroll = true;
                    Rect rect = new Rect();
                    listView.getFocusedRect(rect);
                    int top = rect.top;
                    if (top >= 0) {
                        handleTouchAt(top);
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (Globals.showBoardTitles) {
                    if (handleBackPressed()) {
                        manualScroll = true;
                        return true;
                    }
                    // 戻れない場合は戻るキーとして扱う
                    keyCode = KeyEvent.KEYCODE_BACK;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys scroll by scrollAmount over 200 ms only when volumeScroll is on;
                // media keys always scroll, over 500 ms.
                if (volumeScroll) {
                    manualScroll = true;
                    listView.smoothScrollBy(-scrollAmount, 200);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeScroll) {
                    manualScroll = true;
                    listView.smoothScrollBy(scrollAmount, 200);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                manualScroll = true;
                listView.smoothScrollBy(scrollAmount, 500);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                manualScroll = true;
                listView.smoothScrollBy(-scrollAmount, 500);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching key-up for a volume key used for scrolling is also consumed, so the system
        // does not act on its release.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && volumeScroll) {
                return true;
            }
        } else if (volumeScroll) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        String fallbackKey = null;
        int i = 0;
        // Ids 1, 2, 3 and 11 are handled by the outer branches below: settings, help, reload and
        // in-thread search.
        if (itemId != 1) {
            if (itemId != 2) {
                if (itemId != 3) {
                    if (itemId != 11) {
                        if (itemId == 50) {
                            // The read position is saved before the post screen opens.
                            // getSelectedItemPosition is -1 when nothing is selected, which makes
                            // openPostScreen start with empty text.
                            saveReadPosition();
                            openPostScreen(listView.getSelectedItemPosition(), 0);
                            return true;
                        }
                        if (itemId == 27) {
                            // The bookmark uses the title, or titleBackup when the title is empty;
                            // with neither, an error dialog is shown and bookmarked stays false.
                            String currentTitle = title;
                            if (currentTitle != null && currentTitle.length() > 0) {
                                database.addBookmark(0, threadId, boardUrl, title, this.logPath);
                                bookmarked = true;
                                updateMenuState();
                                return true;
                            }
                            String backup = titleBackup;
                            if (backup != null && backup.length() > 0) {
                                database.addBookmark(0, threadId, boardUrl, titleBackup, this.logPath);
                                bookmarked = true;
                                updateMenuState();
                                return true;
                            }
                            if (!isFinishing()) {
                                new AlertDialog.Builder(this).setTitle("En2ch")
                                        .setMessage("Failed to add to shortcuts. Please try again from Thread History.\n\nShortcut \u3078\u306e\u8ffd\u52a0\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002Thread History \u304b\u3089\u306e\u8ffd\u52a0\u3092\u8a66\u3057\u3066\u4e0b\u3055\u3044\u3002")
                                        .setPositiveButton("OK", new DialogClickListener(6)).show();
                            }
                            bookmarked = false;
                            updateMenuState();
                            return true;
                        }
                        if (itemId == 28) {
                            // bookmarked is cleared only when the database call reports success.
                            if (database.markBookmarkRead(threadId, 0, boardUrl, this.logPath)) {
                                bookmarked = false;
                                updateMenuState();
                                return true;
                            }
                            return true;
                        }
                        // Both items flip the same flag, save it to the default preferences, and
                        // re-read the log so the adapter rebuilds the list under the new NG
                        // setting.
                        if (itemId == 56 || itemId == 57) {
                            hideNgPosts ^= true;
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putBoolean(getString(2131558572), hideNgPosts);
                            editor.apply();
                            restartReader();
                            updateMenuState();
                            return true;
                        }
                        switch (itemId) {
                            case 40:
                                focusModeLink = true;
                                listView.setItemsCanFocus(true);
                                listView.setDescendantFocusability(131072);
                                listView.setFocusable(true);
                                updateMenuState();
                                return true;
                            case 41:
                                focusModeLink = false;
                                listView.setItemsCanFocus(false);
                                listView.setFocusable(true);
                                updateMenuState();
                                return true;
                            case 42:
                                {
                                    CharSequence[] sequences = {"Edit NG IDs", "Edit NG words"};
                                    if (!isFinishing()) {
                                        new AlertDialog.Builder(this).setTitle(2131558477)
                                                .setItems(sequences, new SettingClickListener(this, 1)).show();
                                        return true;
                                    }
                                    return true;
                                }
                            case 43:
                                // autoScrollEnabled is persisted in onPause, and onResume calls
                                // startAutoScroll again while it is true.
                                autoScrollEnabled = true;
                                updateMenuState();
                                autoScrollRequested = true;
                                startAutoScroll();
                                return true;
                            case 44:
                                {
                                    autoScrollEnabled = false;
                                    updateMenuState();
                                    // Stopping undoes startAutoScroll: the sensor listener is
                                    // unregistered and the auto-scroll runnable is told to end
                                    // through isKill.
                                    SensorManager manager = this.sensorManager;
                                    if (manager != null) {
                                        OrientationListener listener = orientationListener;
                                        if (listener != null) {
                                            manager.unregisterListener(listener);
                                            this.sensorManager = null;
                                            orientationListener = null;
                                        }
                                    }
                                    AutoScrollRunnable runnable = this.autoScrollRunnable;
                                    if (runnable != null) {
                                        runnable.isKill = true;
                                        this.autoScrollRunnable = null;
                                        return true;
                                    }
                                    return true;
                                }
                            case 45:
                                {
                                    // スレタイから検索キーワードを作る
                                    String currentTitle = title;
                                    String lowerTitle;
                                    if (currentTitle != null) {
                                        lowerTitle = currentTitle.toLowerCase();
                                    } else {
                                        String backup = titleBackup;
                                        if (backup != null) {
                                            lowerTitle = backup.toLowerCase();
                                        } else {
                                            lowerTitle = null;
                                        }
                                    }
                                    if (lowerTitle != null) {
                                        // The search key is the lowercased title with leading
                                        // markers removed, cut at the first of three fixed site
                                        // suffixes, and with a fixed 6-character bracketed tag
                                        // removed.
                                        String keyword = BbsUtils.stripLeadingMarkers(lowerTitle);
                                        int index = keyword.indexOf("\u00a92ch.net");
                                        if (index >= 0) {
                                            keyword = keyword.substring(0, index);
                                        }
                                        int index1 = keyword.indexOf("\u00a95ch.net");
                                        if (index1 >= 0) {
                                            keyword = keyword.substring(0, index1);
                                        }
                                        int index2 = keyword.indexOf("\u00a9bbspink.com");
                                        if (index2 >= 0) {
                                            keyword = keyword.substring(0, index2);
                                        }
                                        int index3 = keyword.indexOf("[\u8ee2\u8f09\u7981\u6b62]");
                                        if (index3 >= 0) {
                                            keyword = keyword.substring(0, index3) + keyword.substring(index3 + 6);
                                        }
                                        // A "part N" number is removed first, for example "foo
                                        // part12 bar" becomes "foo  bar". Only when no such part
                                        // is found are the number rules below tried.
                                        Matcher matcher = Pattern.compile("(.*)part\\s*\\d+(.*)").matcher(keyword);
                                        boolean partFound;
                                        if (matcher.matches()) {
                                            keyword = matcher.replaceAll("$1 $2");
                                            partFound = true;
                                        } else {
                                            partFound = false;
                                        }
                                        // The title is split on whitespace and on ASCII and
                                        // full-width bracket characters, so bracketed words become
                                        // separate words.
                                        String[] words = keyword.split("[\\s\u226a\u226b\uff1c\uff1e\u3010\u3011\u300e\u300f\u300c\u300d\u3008\u3009\uff5b\uff5d\uff3b\uff3d\uff08\uff09\u300a\u300b\u3014\u3015\\(\\)<>\\[\\]]");
                                        int length = words.length;
                                        boolean numberRemoved = false;
                                        // Number rules, tried in order until one applies: blank
                                        // the first all-digit word; else blank the last word with
                                        // text before trailing digits; else blank the last word
                                        // with digits before more text; else turn every digit into
                                        // a space. For example "foo 23" keeps "foo".
                                        if (!partFound) {
                                            Pattern pattern = Pattern.compile("^\\d+$");
                                            for (int index4 = 0; index4 < length; index4++) {
                                                if (pattern.matcher(words[index4]).matches()) {
                                                    words[index4] = "";
                                                    numberRemoved = true;
                                                    break;
                                                }
                                            }
                                        }
                                        boolean suffixRemoved = false;
                                        if (!partFound && !numberRemoved) {
                                            Pattern pattern = Pattern.compile("^(.+)\\d+");
                                            for (int index4 = length - 1; index4 >= 0; index4--) {
                                                if (pattern.matcher(words[index4]).matches()) {
                                                    words[index4] = "";
                                                    suffixRemoved = true;
                                                    break;
                                                }
                                            }
                                        }
                                        boolean prefixRemoved = false;
                                        if (!partFound && !numberRemoved && !suffixRemoved) {
                                            Pattern pattern = Pattern.compile("^\\d+(.+)");
                                            for (int index4 = length - 1; index4 >= 0; index4--) {
                                                if (pattern.matcher(words[index4]).matches()) {
                                                    words[index4] = "";
                                                    prefixRemoved = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!partFound && !numberRemoved && !suffixRemoved && !prefixRemoved) {
                                            for (int index4 = 0; index4 < length; index4++) {
                                                words[index4] = words[index4].replaceAll("\\d", " ");
                                            }
                                        }
                                        StringBuilder builder = new StringBuilder();
                                        for (String word : words) {
                                            if (word.length() > 0) {
                                                builder.append(word);
                                                builder.append(' ');
                                            }
                                        }
                                        String searchKey = builder.toString().trim();
                                        // When nothing is left, for example "foo23" blanked by the
                                        // second rule, the search key becomes the whole lowercased
                                        // title.
                                        if (searchKey.length() == 0) {
                                            String title2 = title;
                                            String lowerTitle2;
                                            if (title2 != null) {
                                                lowerTitle2 = title2.toLowerCase();
                                            } else {
                                                String backup = titleBackup;
                                                lowerTitle2 = backup != null ? backup.toLowerCase() : null;
                                            }
                                            String[] rawWords = lowerTitle2.split("[\\s\u226a\u226b\uff1c\uff1e\u3010\u3011\u300e\u300f\u300c\u300d\u3008\u3009\uff5b\uff5d\uff3b\uff3d\uff08\uff09\u300a\u300b\u3014\u3015\\(\\)<>\\[\\]]");
                                            Pattern pattern = Pattern.compile("(\\D*)\\d+(\\D*)");
                                            for (int index4 = length - 1; index4 >= 0; index4--) {
                                                if (pattern.matcher(rawWords[index4]).matches()) {
                                                    rawWords[index4] = pattern.matcher(rawWords[index4]).replaceAll("$1$2");
                                                    break;
                                                }
                                            }
                                            StringBuilder builder1 = new StringBuilder();
                                            int rawLength = rawWords.length;
                                            for (; i < rawLength; i++) {
                                                String rawWord = rawWords[i];
                                                if (rawWord.length() > 0) {
                                                    builder1.append(rawWord);
                                                    builder1.append(' ');
                                                }
                                            }
                                            String title3 = title;
                                            if (title3 != null) {
                                                fallbackKey = title3.toLowerCase();
                                            } else {
                                                String backup = titleBackup;
                                                if (backup != null) {
                                                    fallbackKey = backup.toLowerCase();
                                                }
                                            }
                                            searchKey = fallbackKey;
                                        }
                                        // The similar-thread search screen receives the key as the
                                        // "SearchKey" extra.
                                        Intent intent = new Intent(this, Find2chActivity.class);
                                        intent.putExtra("SearchKey", searchKey);
                                        startActivity(intent);
                                        return true;
                                    }
                                    // Only when both title and titleBackup are null is this error
                                    // dialog shown.
                                    View view = LayoutInflater.from(this).inflate(2131361843, null);
                                    TextView textView = (TextView) view.findViewById(2131230740);
                                    textView.setText(Html.fromHtml("<b>Error..</b><br>"));
                                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                                    if (!isFinishing()) {
                                        new AlertDialog.Builder(this).setTitle("Error").setView(view)
                                                .setNeutralButton("OK", new DialogClickListener(7)).show();
                                        return true;
                                    }
                                    return true;
                                }
                            case 46:
                                // Refetching needs a network: the posts are cleared, the log is
                                // moved to its ".bak" copy and deleted, and isRefetching makes
                                // reloadThread pass true to startTalkPlatformLoad so the list is
                                // reset.
                                updateOnlineState();
                                if (isOnline) {
                                    postAdapter.allItems.clear();
                                    backupAndDeleteLog();
                                    isRefetching = true;
                                    autoRefreshEnabled = false;
                                    reloadThread();
                                    return true;
                                }
                                Toast.makeText(this, "No network connection...", Toast.LENGTH_LONG).show();
                                return true;
                            default:
                                break;
                        }
                    } else if (hideNgPosts) {
                        Toast.makeText(this, getString(2131558448), Toast.LENGTH_LONG).show();
                    } else {
                        searchBar.setVisibility(View.VISIBLE);
                        View childAt = (EditText) searchBar.getChildAt(0);
                        childAt.requestFocus();
                        ((InputMethodManager) getSystemService("input_method")).showSoftInput(childAt, 1);
                        swipeRefresh.setEnabled(false);
                    }
                    return super.onOptionsItemSelected(item);
                }
                // Item 3 is a manual reload, which also switches auto refresh off.
                autoRefreshEnabled = false;
                reloadThread();
                return true;
            }
            View view = LayoutInflater.from(this).inflate(2131361827, null);
            TextView textView = (TextView) view.findViewById(2131230740);
            textView.setText(Html.fromHtml(getString(2131558494)));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            if (!isFinishing()) {
                new AlertDialog.Builder(this).setTitle(2131558491).setIcon(2131165313).setView(view)
                        .setNeutralButton("OK", new DialogClickListener(5)).show();
            }
            return true;
        }
        // Before opening settings the preference cache and the login session key are cleared, so
        // both are fetched again; onActivityResult relaunches the screen when the settings screen
        // returns.
        Globals.prefsLoaded = false;
        LoginSession loginSession = LoginSession.instance;
        loginSession.sessionKey = null;
        loginSession.sessionKeyTime = 0L;
        startActivityForResult(new Intent(this, ResListPreferenceActivity.class), 1);
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        DTBAdRequest request = this.bannerRequest;
        if (request != null) {
            request.pauseAutoRefresh();
        }
        ADG banner = this.adView;
        if (banner != null) {
            banner.pause();
        }
        // Sensor and auto-scroll teardown matches menu item 44; onResume starts them again when
        // autoScrollEnabled is still true.
        SensorManager manager = this.sensorManager;
        if (manager != null) {
            OrientationListener listener = orientationListener;
            if (listener != null) {
                manager.unregisterListener(listener);
                this.sensorManager = null;
                orientationListener = null;
            }
        }
        AutoScrollRunnable runnable = this.autoScrollRunnable;
        if (runnable != null) {
            runnable.isKill = true;
            this.autoScrollRunnable = null;
        }
        // Loaders are only flagged to stop here, without waiting.
        stopLoaders();
        // NG lists and flags go to the same private preference file onCreate reads; commit writes
        // them before onPause continues.
        SharedPreferences.Editor editor = getPreferences(0).edit();
        editor.putBoolean("mbFocusModeLink", focusModeLink);
        editor.putString("strNGWords", getNgWordsText());
        editor.putBoolean("mbEnableFilteringByNGWords", ngWordsFilterEnabled);
        editor.putString("strNGIDs", getNgIdsText());
        editor.putBoolean("mbEnableFilteringByNGIDs", ngIdsFilterEnabled);
        editor.putBoolean("mbAutoScrollEnabled", autoScrollEnabled);
        editor.putFloat("mfAutoScrollCenter", autoScrollCenter);
        editor.commit();
        // skipSaveProgress lets other code skip saving the read position for this pause.
        if (!skipSaveProgress) {
            saveReadPosition();
        }
        ADG banner2 = this.adView;
        if (banner2 != null) {
            banner2.pause();
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        DTBAdRequest request = this.bannerRequest;
        if (request != null) {
            request.resumeAutoRefresh();
        }
        ADG banner = this.adView;
        if (banner != null) {
            banner.start();
        }
        // Globals preferences are reloaded on every resume, so changes made on other screens take
        // effect for later reads.
        appGlobals = (Globals) getApplication();
        Globals.loadPreferences(this);
        if (autoScrollEnabled) {
            startAutoScroll();
        }
        ADG banner2 = this.adView;
        if (banner2 != null) {
            banner2.start();
        }
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        // Posts are handed to the next instance only after a complete load, so a half-read list is
        // never reused and a new load starts instead.
        if (isThreadReady) {
            return postAdapter.allItems;
        }
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public final boolean onSearchRequested() {
        listView.bringToFront();
        listView.requestFocus();
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(listView, 2);
        // Returning false keeps the system search UI from opening; the list is brought forward and
        // focused and the soft keyboard shown instead.
        return false;
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // listHeight becomes the display height minus rootLayout's height plus the top cutout
        // inset.
        listHeight = BbsUtils.getDisplaySize(getWindowManager().getDefaultDisplay()).y - rootLayout.getHeight();
        // The cutout inset is measured once, only on API 28 and above; older versions record 0 so
        // the measurement is not repeated.
        if (cutoutInset < 0) {
            int sdkInt = Build.VERSION.SDK_INT;
            int inset = 0;
            if (sdkInt >= 28) {
                Window window = getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                        if (rootWindowInsets != null) {
                            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                            if (displayCutout != null) {
                                inset = displayCutout.getSafeInsetTop();
                            }
                        }
                    }
                }
            }
            cutoutInset = inset;
        }
        listHeight += cutoutInset;
        // scrollAmount becomes a percentage of the list's real height, for example 1800 px at
        // imageQuality 90 gives 1620. A zero result means layout has not happened yet, so
        // ResListAction code 3 runs again after one second.
        if ((scrollAmount = listView.getHeight() * Globals.imageQuality / 100) == 0) {
            handler.postDelayed(new ResListAction(this, 3), 1000L);
        }
    }

    // タッチ位置付近のレスを探す
    public final void handleTouchAt(int y) {
        // Touches are ignored while the search bar is open.
        if (searchBar.getVisibility() == View.VISIBLE) {
            return;
        }
        // The point x=10 is probed at y and up to 5 pixels lower, so a touch that lands on a
        // divider still finds the row below it; if all six miss, -1 is passed on and nothing is
        // shown.
        int pointToPosition = listView.pointToPosition(10, y);
        if (pointToPosition == -1) {
            pointToPosition = listView.pointToPosition(10, y + 1);
            if (pointToPosition == -1) {
                pointToPosition = listView.pointToPosition(10, y + 2);
                if (pointToPosition == -1) {
                    pointToPosition = listView.pointToPosition(10, y + 3);
                    if (pointToPosition == -1) {
                        pointToPosition = listView.pointToPosition(10, y + 4);
                        if (pointToPosition == -1) {
                            pointToPosition = listView.pointToPosition(10, y + 5);
                        }
                    }
                }
            }
        }
        showReferencedPosts(pointToPosition);
    }

    // レス内のアンカー先をまとめて表示する
    public final void showReferencedPosts(int which) {
        // Needs a loaded thread, and is refused with a toast while NG posts are hidden.
        if (isThreadReady) {
            if (hideNgPosts) {
                Toast.makeText(this, getString(2131558447), Toast.LENGTH_LONG).show();
                return;
            }
            if (which >= 0) {
                Post post = postAdapter.getItemAt(which);
                CopyOnWriteArrayList<String> refList = new CopyOnWriteArrayList<>();
                if (post.displayText != null) {
                    URLSpan[] spans = new SpannedString(post.displayText).getSpans(0, post.displayText.length(), URLSpan.class);
                    for (URLSpan span : spans) {
                        String url = span.getURL();
                        int index = url.indexOf("en2ch://../");
                        if (index >= 0) {
                            index += 11;
                            char c = url.charAt(index);
                            if (c >= '0' && c <= '9') {
                                refList.add(url);
                            }
                        }
                    }
                    int size = refList.size();
                    if (refList.size() >= 1) {
                        StringBuilder builder = new StringBuilder(refList.get(0));
                        for (int index = 1; index < size; index++) {
                            String ref = refList.get(index);
                            builder.append(",");
                            builder.append(ref.substring(ref.lastIndexOf(47) + 1));
                        }
                        Animation animation = new TranslateAnimation(0.0F, -screenWidth, 0.0F, 0.0F);
                        animation.setDuration(200L);
                        animation.setAnimationListener(new AnimationListener(this, builder, 2));
                        listView.startAnimation(animation);
                    }
                }
            }
        }
    }

    public final void startAutoScroll() {
        // A new orientation listener is created on every call. The first sensor of type 1, the
        // accelerometer, is registered at rate 3, the normal delay; with no such sensor the
        // auto-scroll runnable still starts on its own thread.
        orientationListener = new OrientationListener(this);
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService("sensor");
        }
        List<Sensor> sensorList = sensorManager.getSensorList(1);
        if (sensorList.size() > 0) {
            Sensor sensor = sensorList.get(0);
            sensorManager.registerListener(orientationListener, sensor, 3);
        }
        autoScrollRunnable = new AutoScrollRunnable(this);
        new Thread(autoScrollRunnable).start();
    }

    public final void initAdRegistration() {
        // The bid request is created only once per activity; later calls return early while
        // bannerRequest is set.
        rootLayout.getChildCount();
        if (bannerRequest != null) {
            return;
        }
        AdRegistration.getInstance("YOUR_AMAZON_APP_ID", this);
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        (bannerRequest = new DTBAdRequest()).setSizes(new DTBAdSize(320, 50, "YOUR_AMAZON_SLOT_UUID"));
        bannerRequest.setAutoRefresh(60);
        bannerRequest.loadAd(new BidCallback(this));
    }

    public final boolean handleBackPressed() {
        // Closing the search bar also removes the list filter by filtering with null, and turns
        // pull-to-refresh back on.
        if (searchBar.getVisibility() == View.VISIBLE) {
            postAdapter.getFilter().filter(null);
            searchBar.setVisibility(View.GONE);
            swipeRefresh.setEnabled(true);
            return true;
        }
        Stack stack = navigationStack;
        // Popping a stacked view updates the menu for the new depth and queues two
        // ListStateRunnables, modes 0 then 1, to restore the list from the popped state.
        if (!stack.empty()) {
            NavigationState state = (NavigationState) stack.pop();
            updateMenuState();
            runOnUiThread(new ListStateRunnable(this, state, 0));
            runOnUiThread(new ListStateRunnable(this, state, 1));
            return true;
        }
        // False tells the caller that back was not used here.
        return false;
    }

    public final void showProgress() {
        // Progress 0 with secondary 1 marks the start of a load; pull-to-refresh is disabled until
        // hideProgress runs.
        setProgress(0);
        setSecondaryProgress(1);
        setProgressBarVisibility(true);
        setProgressBarIndeterminateVisibility(true);
        ProgressBar bar = progressBar;
        if (bar != null) {
            bar.setProgress(0);
            progressBar.setSecondaryProgress(1);
            progressBar.setVisibility(View.VISIBLE);
        }
        swipeRefresh.setEnabled(false);
    }

    // レス番号の範囲指定 (例: 1-10, l50) を解析する
    public final void parseRanges(String ranges) {
        // Parts are split on commas and spaces, and all results are zero-based post indexes. "l50"
        // gives start -2 and end -50; "-10" gives 0 to 9; "5-10" gives 4 to 9; "10-5" is swapped
        // to 4 to 9; "7" gives 6 to 6. -1 marks a number that did not parse.
        responseRanges = new CopyOnWriteArrayList<>();
        for (String part : ranges.split("[, ]")) {
            if (part.length() > 0) {
                IndexRange range = new IndexRange();
                // Any part containing 'l' is read as a "last N" range: start -2 marks that form
                // and end holds N negated; a bad N makes both -1.
                int index = part.indexOf(108);
                if (index >= 0) {
                    range.start = -2;
                    index++;
                    try {
                        range.end = -Integer.parseInt(part.substring(index));
                    } catch (NumberFormatException e1) {
                        range.start = -1;
                        range.end = -1;
                    }
                } else {
                    int dashIndex = part.indexOf(45);
                    if (dashIndex == 0) {
                        range.start = 0;
                        dashIndex++;
                        try {
                            range.end = Integer.parseInt(part.substring(dashIndex)) - 1;
                        } catch (NumberFormatException e1) {
                            range.end = -1;
                        }
                    } else if (dashIndex > 0) {
                        try {
                            range.start = Integer.parseInt(part.substring(0, dashIndex)) - 1;
                        } catch (NumberFormatException e1) {
                            range.start = -1;
                        }
                        dashIndex++;
                        try {
                            range.end = Integer.parseInt(part.substring(dashIndex)) - 1;
                        } catch (NumberFormatException e1) {
                            range.end = -1;
                        }
                        // An open end such as "5-" fails to parse and becomes 1001.
                        if (range.end == -1) {
                            range.end = 1001;
                        }
                        int first = range.start;
                        // Start and end are swapped only when both parsed, so "abc-5" keeps start
                        // -1.
                        if (first != -1) {
                            int last = range.end;
                            if (last != -1 && first > last) {
                                range.start = last;
                                range.end = first;
                            }
                        }
                    } else {
                        try {
                            range.start = Integer.parseInt(part) - 1;
                        } catch (NumberFormatException e1) {
                            range.start = -1;
                        }
                        range.end = range.start;
                    }
                }
                responseRanges.add(range);
            }
        }
        // A string with no non-empty parts leaves responseRanges null rather than empty, which is
        // what onCreate tests.
        if (responseRanges.size() == 0) {
            responseRanges = null;
        }
    }

    // 既読位置と表示位置を保存する
    public final void saveReadPosition() {
        // The read count is written only when the adapter's highest post number is above the
        // stored one, for example 250 against 200; 200 against 200 writes nothing.
        int maxRes = postAdapter.maxResNumber;
        int currentReadIndex = this.savedReadCount;
        int top = 0;
        if (maxRes > currentReadIndex) {
            SQLiteOpenHelper helper = this.database;
            if (helper != null) {
                String board = this.boardUrl;
                String id = threadId;
                // The row is read and rewritten under BbsUtils.cacheLock: it is deleted and
                // inserted again with read set to the new count and auto_downloaded 0, keeping
                // title, fullpath, downloaded and dropped. With no matching row nothing is
                // written.
                synchronized (BbsUtils.cacheLock) {
                    SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                    String[] args = {String.valueOf(id), String.valueOf(board)};
                    Cursor cursor = writableDatabase.rawQuery("SELECT title,fullpath,downloaded,dropped FROM thread WHERE number=? AND url=? LIMIT 1", args);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        ContentValues values = new ContentValues();
                        values.put("url", board);
                        values.put("number", id);
                        values.put("title", cursor.getString(0));
                        values.put("fullpath", cursor.getString(1));
                        values.put("read", Integer.valueOf(maxRes));
                        values.put("downloaded", cursor.getString(2));
                        values.put("auto_downloaded", Integer.valueOf(0));
                        values.put("dropped", Integer.valueOf(cursor.getInt(3)));
                        writableDatabase.delete("thread", "number=? AND url=?", args);
                        writableDatabase.insert("thread", null, values);
                    }
                    cursor.close();
                }
            }
        }
        // The scroll position is saved every time: the first visible index and that row's pixel
        // top, or 0 when the list has no children.
        AdapterView list = listView;
        if (list != null) {
            int firstVisiblePosition = list.getFirstVisiblePosition();
            View childAt = listView.getChildAt(0);
            if (childAt != null) {
                top = childAt.getTop();
            }
            savedScrollTop = top;
            ThreadDatabase db = this.database;
            if (db != null) {
                db.setFirstPosition(firstVisiblePosition, top, this.boardUrl, threadId);
            }
        }
    }

    private boolean isInsideLogDir(String path) {
        // Canonical paths are compared, and the base gets a trailing separator so that "/logs2/x"
        // does not count as inside "/logs". Any IO error counts as outside.
        try {
            String base = new File(logDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e1) {
            return false;
        }
    }

    public final void updateBoardInfo() {
        if (postAdapter != null && this.logPath != null) {
            int lastSlash = this.logPath.lastIndexOf(47);
            int lastDot = this.logPath.lastIndexOf(46);
            if (lastSlash > 0 && lastDot > 0) {
                String directory = this.logPath.substring(0, lastSlash);
                String path = this.logPath;
                lastSlash++;
                path.substring(lastSlash, lastDot);
                new StringBuilder(directory);
            }
        }
    }

    // 選択中のレスを引用して書き込み画面を開く
    public final void openPostScreen(int which, int overwrite) {
        String text;
        // A negative position opens the post screen with empty text.
        if (which < 0) {
            text = "";
        } else {
            Post post = postAdapter.getItemAt(which);
            int number = post.number;
            String body = post.displayText.toString();
            StringBuilder builder = new StringBuilder();
            String property = System.getProperty("line.separator");
            int start = 0;
            // The quoted text is ">>" plus the post number on its own line, then each body line
            // prefixed with "> ", so post 12 with body "a\nb" gives ">>12\n> a\n> b\n". Each step
            // skips one character, which fits a one-character separator.
            for (int index = body.indexOf(property, 0); index >= 0; index = body.indexOf(System.getProperty("line.separator"),
                    start)) {
                builder.append("> ");
                builder.append(body.substring(start, index));
                builder.append(System.getProperty("line.separator"));
                start = index + 1;
            }
            StringBuilder quote = builder.append("> ").append(body.substring(start))
                    .append(System.getProperty("line.separator"));
            text = ">>" + Integer.toString(number) + System.getProperty("line.separator") + quote.toString();
            Toast.makeText(this, ">>" + Integer.toString(number), Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra("URL", threadUrl);
        intent.putExtra("Text", text);
        String currentTitle = title;
        if (currentTitle != null) {
            intent.putExtra("Title", currentTitle);
        } else {
            intent.putExtra("Title", titleBackup);
        }
        intent.putExtra("Overwrite", overwrite);
        // Request code 123 makes onActivityResult reload the thread when the post screen returns
        // result 1234.
        startActivityForResult(intent, 123);
    }

    public final void reloadThread() {
        // The order matters: loaders are flagged to stop and the read position saved from the
        // current list before any flag is changed and a new load begins. boardUrl must be
        // non-null.
        updateOnlineState();
        stopLoaders();
        saveReadPosition();
        manualScroll = true;
        reloadQueued = true;
        Globals.cacheReady = false;
        isReloading = true;
        isThreadReady = false;
        firstLoad = false;
        reloadRequested = true;
        // talk-platform boards reset the list only when isRefetching was set by menu item 46;
        // other boards always re-read the whole log.
        if (boardUrl.indexOf("talk-platform") >= 0) {
            startTalkPlatformLoad(isRefetching);
            return;
        }
        startDatLoad();
    }
}

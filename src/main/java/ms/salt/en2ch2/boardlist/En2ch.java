/*
 * Runs the app's main screen as a four-tab activity: tab 0 holds two expandable board menus
 * switched by a pair of toggle buttons, and tabs 1 to 3 hold board history, thread history and a
 * drag-to-reorder shortcut list. onCreate builds every view and adapter once. Each refresh shows
 * the window progress bar and hands an adapter, the shared ThreadDatabase and a callback to a
 * worker task, and hideProgress is the matching end step. updateOptionsMenu recomputes item
 * visibility from currentTab, filterMode, downloaderStarted and hideDroppedDat, so every handler
 * that changes one of those calls it afterwards. onPause writes tab, scroll and filter state to
 * the activity's private preferences; onResume reads it back, reloads settings through
 * loadPreferences and re-arms the AlarmManager downloader.
 */
package ms.salt.en2ch2.boardlist;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.ProxyConfig;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.socdm.adgeneration.DialogCloseListener;

import app.boardlist.BackgroundTaskCallback;
import app.boardlist.BoardListAdapter;
import app.boardlist.BoardListAdapter2;
import app.boardlist.BoardListListener;
import app.boardlist.BoardListLoader;
import app.boardlist.BoardListRef;
import app.boardlist.ChildClickHandler;
import app.boardlist.DeleteActionListener;
import app.boardlist.DeleteProgressListener;
import app.boardlist.ExpandableBoardAdapter;
import app.boardlist.InsetsListener;
import app.boardlist.ListItemClickListener;
import app.boardlist.ListItemLongClickListener;
import app.boardlist.LoaderState;
import app.boardlist.MenuDiffLoader;
import app.boardlist.SwipeGestureListener;
import app.boardlist.TabChangeHandler;
import app.boardlist.TabContentProvider;
import app.boardlist.ThreadListAdapter;
import boardui.ToggleClickListener;
import app.menu.MenuStore;
import app.core.ThreadDatabase;
import app.core.BoardLoadTask;
import app.download.BbsUtils;
import app.download.BookmarkScanThread;
import login.LoginInfo;
import app.session.LoginSession;
import app.dispatch.TaskParams;
import app.theme.ThemeColors;
import androidx.core.view.ViewCompat;
import app.task.ActivityWrapper;
import app.task.NetworkTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.BaseTabActivity;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.find2ch.Find2chActivity;
import ms.salt.en2ch2.service.DownloaderService;

// Main activity: tabs for the board menu (5ch / Talk), board history,
// thread history and shortcuts.
@SuppressLint("NewApi")
public class En2ch extends BaseTabActivity
{
	// ── Menu option IDs ───────────────────────────────────────────────────────
	private static final int MENU_REFRESH       = 0;
	/**
	 * These values double as the MenuItem ids passed to menu.add and findItem, so each must stay
	 * unique; 3 and 13 are not assigned here.
	 */
	private static final int MENU_PREFERENCES   = 1;
	private static final int MENU_ABOUT         = 2;
	private static final int MENU_LOG           = 4;
	private static final int MENU_SEARCH_BOARD  = 5;
	private static final int MENU_FILTER        = 6;
	private static final int MENU_FILTER_OFF    = 7;
	private static final int MENU_DELETE_MARKED = 8;
	private static final int MENU_HIDE_DROPPED  = 9;
	private static final int MENU_SHOW_DROPPED  = 10;
	private static final int MENU_SEARCH_THREAD = 11;
	private static final int MENU_RESET_DROPPED = 12;
	private static final int MENU_VERSION       = 14;
	/**
	 * Outside check mode updateOptionsMenu shows exactly one of this pair, chosen by
	 * downloaderStarted.
	 */
	private static final int MENU_DOWNLOAD_START = 30;
	private static final int MENU_DOWNLOAD_STOP  = 31;

	// ── Swipe gesture distance threshold ─────────────────────────────────────
	// 0 means swipe gestures are disabled.
	public static int swipeThreshold;

	// Guards against double-starts of the menu downloads.
	public volatile boolean talkMenuLoading;   // Talk menu being fetched
	/**
	 * When true, onResume on tab 0 skips the automatic refreshBoards and refreshTalkBoards calls.
	 */
	public boolean skipAutoRefresh;
	/**
	 * onResume resets these three to false; while one is false, the matching save*Position method
	 * and onPause do not record that list's scroll position.
	 */
	public boolean hasTab1Position;
	public boolean hasTab2Position;
	public boolean hasTab3Position;

	// Proxy configuration read from SharedPreferences (set in loadPreferences).
	public ProxyConfig proxyConfig;

	// Scroll-within-item offsets (first visible item's top pixel offset).
	public int tab1Offset;
	public int tab2Offset;
	public int tab3Offset;

	/**
	 * Mirrored in private preferences under "mbDownloaderHasStarted", which onResume reads back
	 * and scheduleDownloader checks.
	 */
	public boolean downloaderStarted;   // Whether DownloaderService is scheduled
	/**
	 * The preference is stored in minutes and multiplied by 60000; the default "120" gives
	 * 7,200,000 ms.
	 */
	public int downloadIntervalMs;      // Downloader service interval in ms

	/**
	 * onDestroy sets flags on these three tasks when they are non-null.
	 */
	public BoardListLoader boardMenuTask;
	public LoaderState boardTreeTask;
	public BoardListLoader talkMenuTask;

	/**
	 * The one database helper passed to the thread and shortcut adapters, the refresh tasks and
	 * the download thread; onDestroy closes it.
	 */
	public ThreadDatabase cacheDatabase;

	// filterMode: when true, the thread history tab shows check boxes for deleting threads.
	// checkedCount: number of threads checked in that mode.
	public volatile boolean filterMode;
	/**
	 * MENU_DELETE_MARKED is enabled only while this is above zero; MENU_FILTER resets it to 0.
	 */
	public int checkedCount;
	/**
	 * Persisted as "mbHideDroppedDat" and copied into each BoardLoadTask, so a thread-history
	 * reload honours the current setting.
	 */
	public boolean hideDroppedDat;
	/**
	 * Persisted as "mnBoardIndex"; onCreate falls back to 1 when no value is stored, and
	 * MENU_REFRESH on tab 0 chooses fetchBoardMenu or fetchTalkBoardMenu from it.
	 */
	public int boardIndex;    // Index of board menu source (0=5ch, 1=Talk)

	public GestureDetector gestureDetector;

	/**
	 * findBoardUrl and findMode are set just before Find2chActivity is started.
	 */
	public String pendingUrl;
	public String findKeyword;
	public String findBoardUrl;
	public String menuUrl;  // 5ch board menu URL
	public int findMode;
	public String dataDir;
	/**
	 * Copied from Globals.hideEmptyThreads in loadPreferences; while true, onKeyUp consumes
	 * volume-key releases.
	 */
	public boolean volumeKeyBlocked;

	public TabHost tabHost;
	public int pendingTabIndex;
	public int pendingIndex;
	// Container for each tab's content layout.
	public CopyOnWriteArrayList pageLayouts;
	public ProgressDialog progressDialog;

	// ── Board menu adapters and list views ────────────────────────────────────
	public ExpandableListView boardExpandList;
	public ExpandableBoardAdapter boardAdapter;
	public ExpandableListView talkExpandList;
	public ExpandableBoardAdapter talkAdapter;

	// ── Board-menu source toggle (5ch vs Talk) ────────────────────────────────
	public ToggleButton boardToggle;
	public ToggleButton talkToggle;

	/**
	 * Kept after it finishes; startDownload drops it only once its done flag is set, so at most
	 * one download thread is active at a time.
	 */
	public BookmarkScanThread downloadTask;  // Background dat downloader

	public ListView boardListView;      // "Board history" tab list
	/**
	 * Null until onCreateOptionsMenu runs, and updateOptionsMenu does nothing while it is null.
	 */
	public Menu optionsMenu;
	public BoardListAdapter boardHistoryAdapter;

	public ListView threadListView;     // "Thread history" tab list
	public ThreadListAdapter threadAdapter;

	/**
	 * A TouchListView configured in onCreate with grab/delete sizes, a drop listener and a remove
	 * listener.
	 */
	public TouchListView shortcutListView;  // Drag-to-reorder shortcuts tab list
	public BoardListAdapter2 shortcutAdapter;

	/**
	 * listTextSize, columnPadding and paddingLeftRight come from preferences with defaults 13, 8
	 * and 0, parsed with Integer.parseInt.
	 */
	public int listTextSize;
	public int columnPadding;
	public int paddingLeftRight;
	public int previousTab;
	/**
	 * Used by updateOptionsMenu, MENU_REFRESH and onSearchRequested; saved as "mnCurrentTab" in
	 * onPause.
	 */
	public int currentTab;   // Index (0-3) of the currently displayed tab

	/**
	 * Set by fetchBoardMenu before its download starts; while true, refreshBoards and
	 * fetchBoardMenu return at once and the Back key is consumed.
	 */
	public volatile boolean boardListLoading;  // 5ch menu being fetched

	/**
	 * Created when the activity object is constructed and used to post the delayed retry from
	 * onWindowFocusChanged.
	 */
	public final Handler uiHandler = new Handler();
	public LinearLayout boardTabLayout = null;

	// Saved first-visible positions for each list tab.
	public int tab1FirstVisible = -1;
	/**
	 * -1 marks a list with no saved first-visible position, which is also the default onResume
	 * reads.
	 */
	public int tab2FirstVisible = -1;
	public int tab3FirstVisible = -1;

	// Set when the settings screen is opened; onRestart() then relaunches the activity.
	public boolean restartRequested = false;
	public volatile boolean backgroundLoading = false;

	/**
	 * Kept as fields because check mode swaps in filterClickListener and drops the long-click
	 * listener, and leaving check mode must restore these same instances.
	 */
	public final ListItemClickListener threadClickListener = new ListItemClickListener(this, 0);
	public final ListItemClickListener filterClickListener = new ListItemClickListener(this, 1);
	public final ListItemLongClickListener threadLongClickListener = new ListItemLongClickListener(this, 0);
	public final ListItemLongClickListener shortcutLongClickListener = new ListItemLongClickListener(this, 1);
	// Drag-and-drop handler for the shortcuts tab reordering.
	public final BackgroundTaskCallback shortcutDropListener = new BackgroundTaskCallback(this);
	// Remove handler for the shortcuts tab.
	public final BoardListRef shortcutRemoveListener = new BoardListRef(this);

	// ── Progress bar helpers ──────────────────────────────────────────────────

	public static void hideProgress(final En2ch _this)
	{
		// 10000 is the top of the window progress range, so both bars are set to full before they
		// are hidden; this is static so it can be called with an activity reference.
		_this.setProgress(10000);
		_this.setSecondaryProgress(10000);
		_this.setProgressBarVisibility(false);
		_this.setProgressBarIndeterminateVisibility(false);
	}

	/** Deletes the hidden cache directory that belongs to the given file path. */
	public static void deleteCacheFile(final En2ch _this, final String cacheKey)
	{
		// Turns a file path into the hidden directory beside it, named after the file without its
		// extension. For example, "/storage/logs/board/12345.dat" becomes
		// "/storage/logs/board/.12345", which is deleted recursively.
		int slashIndex = cacheKey.lastIndexOf('/');
		final int lastDotIndex = cacheKey.lastIndexOf('.');
		// A key with no slash, or no dot, after its first character is ignored.
		if (!(slashIndex > 0 && lastDotIndex > 0)) return;

		String path = cacheKey.substring(0, slashIndex) + "/." + cacheKey.substring(slashIndex + 1, lastDotIndex);
		// Derived paths of 20 characters or fewer are left alone: "/x/b/1.dat" gives "/x/b/.1" (7
		// characters), so nothing is deleted.
		if (path.length() > 20) {
			BbsUtils.deleteRecursive(new File(path));
		}
	}

	/**
	 * Records the board-history list's first visible row and that row's top pixel offset so the
	 * scroll position can be restored; the offset is 0 when the list has no child views.
	 */
	public static void saveBoardListPosition(final En2ch _this)
	{
		if (!_this.hasTab1Position) return;
		_this.tab1FirstVisible = _this.boardListView.getFirstVisiblePosition();
		final View v = _this.boardListView.getChildAt(0);
		if (null != v) _this.tab1Offset = v.getTop();
		else _this.tab1Offset = 0;
	}

	/** Updates the visible / enabled state of each option menu item based on
	 *  the current tab and the check mode of the thread history tab. */
	public final void updateOptionsMenu()
	{
		// Every menu item's state is recomputed on each call, so callers only need to change the
		// fields it reads and then call it.
		if (optionsMenu == null) { return; }

		// In check mode on tab 2 only the leave-check-mode and delete-marked items are shown;
		// MENU_VERSION is never changed here and keeps the visibility it was created with.
		if (currentTab == 2 && filterMode)
		{
			optionsMenu.findItem(MENU_REFRESH).setVisible(false);
			optionsMenu.findItem(MENU_SEARCH_BOARD).setVisible(false);
			optionsMenu.findItem(MENU_PREFERENCES).setVisible(false);
			optionsMenu.findItem(MENU_DOWNLOAD_START).setVisible(false);
			optionsMenu.findItem(MENU_DOWNLOAD_STOP).setVisible(false);
			optionsMenu.findItem(MENU_FILTER).setVisible(false);
			optionsMenu.findItem(MENU_FILTER_OFF).setVisible(true);
			optionsMenu.findItem(MENU_DELETE_MARKED).setVisible(true);
			// Deleting is offered only once at least one thread is checked.
			if (checkedCount > 0) {
				optionsMenu.findItem(MENU_DELETE_MARKED).setEnabled(true);
			} else {
				optionsMenu.findItem(MENU_DELETE_MARKED).setEnabled(false);
			}
			optionsMenu.findItem(MENU_HIDE_DROPPED).setVisible(false);
			optionsMenu.findItem(MENU_SHOW_DROPPED).setVisible(false);
			optionsMenu.findItem(MENU_LOG).setVisible(false);
			optionsMenu.findItem(MENU_SEARCH_THREAD).setVisible(false);
			optionsMenu.findItem(MENU_ABOUT).setVisible(false);
			optionsMenu.findItem(MENU_RESET_DROPPED).setVisible(false);
			return;
		}

		optionsMenu.findItem(MENU_REFRESH).setVisible(true);
		optionsMenu.findItem(MENU_SEARCH_BOARD).setVisible(true);
		optionsMenu.findItem(MENU_PREFERENCES).setVisible(true);
		// Only one of the start/stop pair is ever visible; the pair follows downloaderStarted.
		if (downloaderStarted) {
			optionsMenu.findItem(MENU_DOWNLOAD_START).setVisible(false);
			optionsMenu.findItem(MENU_DOWNLOAD_STOP).setVisible(true);
		} else {
			optionsMenu.findItem(MENU_DOWNLOAD_START).setVisible(true);
			optionsMenu.findItem(MENU_DOWNLOAD_STOP).setVisible(false);
		}
		if (currentTab == 2) {
			optionsMenu.findItem(MENU_FILTER).setVisible(true);
			optionsMenu.findItem(MENU_FILTER_OFF).setVisible(false);
			optionsMenu.findItem(MENU_DELETE_MARKED).setVisible(false);
			// Hide and show of dropped threads are exclusive: with hideDroppedDat true only the
			// show item appears.
			if (hideDroppedDat) {
				optionsMenu.findItem(MENU_HIDE_DROPPED).setVisible(false);
				optionsMenu.findItem(MENU_SHOW_DROPPED).setVisible(true);
			} else {
				optionsMenu.findItem(MENU_HIDE_DROPPED).setVisible(true);
				optionsMenu.findItem(MENU_SHOW_DROPPED).setVisible(false);
			}
			optionsMenu.findItem(MENU_SEARCH_THREAD).setVisible(true);
			optionsMenu.findItem(MENU_RESET_DROPPED).setVisible(true);
		} else {
			optionsMenu.findItem(MENU_FILTER).setVisible(false);
			optionsMenu.findItem(MENU_FILTER_OFF).setVisible(false);
			optionsMenu.findItem(MENU_DELETE_MARKED).setVisible(false);
			optionsMenu.findItem(MENU_HIDE_DROPPED).setVisible(false);
			optionsMenu.findItem(MENU_SHOW_DROPPED).setVisible(false);
			optionsMenu.findItem(MENU_SEARCH_THREAD).setVisible(false);
			optionsMenu.findItem(MENU_RESET_DROPPED).setVisible(false);
		}
		optionsMenu.findItem(MENU_LOG).setVisible(true);
		optionsMenu.findItem(MENU_ABOUT).setVisible(true);

		// Refresh item: reloads the board menu on tab 0, downloads threads on tabs 2 and 3.
		if (currentTab == 0) {
			// Tab 0 uses this title, and the item is disabled while fetchBoardMenu's download is
			// in progress.
			optionsMenu.findItem(MENU_REFRESH).setTitle(2131558580);
			if (!boardListLoading) {
				optionsMenu.findItem(MENU_REFRESH).setEnabled(true);
			} else {
				optionsMenu.findItem(MENU_REFRESH).setEnabled(false);
			}
			return;
		}
		// Tab 1 shows the same title, with the item disabled.
		if (currentTab != 3 && currentTab != 2) {
			optionsMenu.findItem(MENU_REFRESH).setTitle(2131558580);
			optionsMenu.findItem(MENU_REFRESH).setEnabled(false);
			return;
		}
		// Tabs 2 and 3 switch the item to a second title; onOptionsItemSelected then starts a dat
		// download instead of a menu reload.
		optionsMenu.findItem(MENU_REFRESH).setTitle(2131558476);
		optionsMenu.findItem(MENU_REFRESH).setEnabled(true);
	}

	/**
	 * When the detector reports a handled gesture the event is consumed, so the lists and tabs
	 * never see that touch.
	 */
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event)
	{
		// gestureDetector is created in onCreate only when swipeThreshold is non-zero there, and
		// onResume can change the threshold later, so the detector is checked for null as well.
		if (swipeThreshold != 0 && gestureDetector != null && gestureDetector.onTouchEvent(event))
			return true;
		else
			return super.dispatchTouchEvent(event);
	}

	// ── Download trigger ──────────────────────────────────────────────────────

	/**
	 * Start downloading dat files for threads in the current tab.
	 *
	 * @param fromBookmarks true=download shortcuts (tab 3);
	 *                      false=download thread history (tab 2)
	 */
	public final void startDownload(final boolean fromBookmarks)
	{
		// Check network before launching the download task.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, and that case gets
		// the same toast as a disconnected one.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null || info.getState() != NetworkInfo.State.CONNECTED)
		{
			Toast.makeText(this, "No network connection...", Toast.LENGTH_LONG).show();
			return;
		}

		// A finished thread is discarded so a new one can be created, since a Java Thread cannot
		// be started twice; a running one only produces the toast and the check below then skips
		// creating another.
		if(null != downloadTask){
			if(downloadTask.done){
				downloadTask = null;
			}else{
				Toast.makeText(this, "Now downloading...", Toast.LENGTH_LONG).show();
			}
		}
		if(null == downloadTask){
			downloadTask = new BookmarkScanThread(getApplicationContext(), cacheDatabase , fromBookmarks, proxyConfig);
			// The callback wrapper receives the same bookmarks flag the thread was built with.
			downloadTask.callback = new ActivityWrapper(this, fromBookmarks, 2);
			// MIN_PRIORITY + 1 is 2, which keeps the dat download below the UI thread's normal
			// priority of 5.
			downloadTask.setPriority(Thread.MIN_PRIORITY + 1);
			downloadTask.start();
		}
	}

	// ── Thread filter mode helpers ────────────────────────────────────────────

	/** Exit check mode and restore the normal thread list display. */
	public final void showThreadFilterOff()
	{
		// Undoes what MENU_FILTER set up: it clears the flag first so updateOptionsMenu restores
		// the normal items, then drops the check marks and reattaches the normal click listeners.
		filterMode = false;
		updateOptionsMenu();
		setTitle("En2ch");
		ActionBar actionBar = this.getActionBar();
		if(null != actionBar){
			actionBar.setTitle(Html.fromHtml("<small>En2ch</small>"));
		}
		threadAdapter.clearSelection(false);
		threadListView.invalidateViews();
		threadListView.setOnItemClickListener(threadClickListener);
		threadListView.setOnItemLongClickListener(threadLongClickListener);
		threadListView.setTextFilterEnabled(true);
		threadListView.setFocusableInTouchMode(true);
		threadListView.bringToFront();
		threadListView.requestFocus();
		threadListView.setTextFilterEnabled(true);
	}

	// ── List refreshes (run on worker threads) ────────────────────────────────

	public final void refreshBoardHistory()
	{
		// Every list refresh follows this order: show the progress bar, reset the list on the UI
		// thread, redraw it, then load the data on a NetworkTask thread whose callback reports
		// back.
		showProgress();
		// The MenuDiffLoader reset runs only when the adapter already holds items; runOnUiThread
		// runs it at once when called from the UI thread.
		if (boardHistoryAdapter.items != null) {
			runOnUiThread(new MenuDiffLoader(this, 9));
		}
		boardListView.invalidateViews();
		TaskParams params = new TaskParams(13, false);
		params.adapter = boardHistoryAdapter;
		params.source = cacheDatabase;
		params.callback = new BoardListRef(this);
		new NetworkTask(5, params).start();
	}

	public final void refreshBoards()
	{
		// Skipped while fetchBoardMenu's download is in progress, so the stored menu is not
		// reloaded under it.
		if (boardListLoading) return;
		showProgress();
		ExpandableBoardAdapter adapter = boardAdapter;
		if (adapter != null) {
			CopyOnWriteArrayList groups = adapter.groups;
			if (groups != null) {
				int size = groups.size();
				// Each group of the current data is collapsed before the adapter's contents are
				// replaced.
				for (int g = 0; g < size; g++) {
					boardExpandList.collapseGroup(g);
				}
			}
			runOnUiThread(new MenuDiffLoader(this, 2));
			boardExpandList.invalidateViews();
		}
		boardExpandList.invalidateViews();
		LoaderState state = new LoaderState();
		state.adapter = boardAdapter;
		state.activity = this;
		// Kept in boardTreeTask so onDestroy can still reach the running load.
		boardTreeTask = state;
		state.loader = new BoardListListener(this);
		new NetworkTask(3, state).start();
	}

	public final void refreshTalkBoards()
	{
		// Guarded by the Talk download flag, as refreshBoards is by boardListLoading.
		if (talkMenuLoading) return;
		showProgress();
		ExpandableBoardAdapter adapter = talkAdapter;
		if (adapter != null) {
			CopyOnWriteArrayList groups = adapter.groups;
			if (groups != null) {
				int size = groups.size();
				for (int g = 0; g < size; g++) {
					talkExpandList.collapseGroup(g);
				}
			}
			runOnUiThread(new MenuDiffLoader(this, 7));
			talkExpandList.invalidateViews();
		}
		talkExpandList.invalidateViews();
		TaskParams params = new TaskParams(12, false);
		params.adapter = talkAdapter;
		params.source = this;
		// Unlike the other refreshes, this task gets the activity as its source rather than the
		// database.
		params.callback = new BoardListRef(this);
		new NetworkTask(4, params).start();
	}

	/**
	 * Like refreshThreadHistory, it first cancels the notification posted with id 0, then reloads
	 * the shortcut list from the database on a NetworkTask thread.
	 */
	public final void refreshShortcuts()
	{
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
		showProgress();
		runOnUiThread(new MenuDiffLoader(this, 1));
		shortcutListView.invalidateViews();
		TaskParams params = new TaskParams(14, false);
		params.adapter = shortcutAdapter;
		params.source = cacheDatabase;
		params.callback = new InsetsListener(this);
		new NetworkTask(6, params).start();
	}

	/**
	 * Synchronized on the activity, so two callers cannot set up and start this reload at the same
	 * moment.
	 */
	public final synchronized void refreshThreadHistory()
	{
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
		showProgress();
		runOnUiThread(new MenuDiffLoader(this, 0));
		threadListView.invalidateViews();
		BoardLoadTask query = new BoardLoadTask();
		query.adapter = threadAdapter;
		query.database = cacheDatabase;
		// The hide-dropped setting is copied at call time; changing hideDroppedDat afterwards does
		// not affect a query already started.
		query.hideDropped = hideDroppedDat;
		query.callback = new BoardListListener(this);
		new NetworkTask(7, query).start();
	}

	public final void showProgress()
	{
		// Progress 0 plus the indeterminate spinner stays visible until hideProgress sets both
		// bars to full and hides them.
		setProgress(0);
		setProgressBarVisibility(true);
		setProgressBarIndeterminateVisibility(true);
	}

	/** Reads the preference values used by this activity. */
	public final void loadPreferences()
	{
		// Runs from both onCreate and onResume, so changed settings take effect the next time the
		// activity resumes.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The menu address is fixed here rather than read from preferences.
		menuUrl = "http://menu.5ch.net/bbsmenu.html";
		dataDir = BbsUtils.getLogDir(getApplicationContext());
		prefs.getBoolean(getString(2131558538), true);
		// These three sizes are parsed without a fallback; only the proxy port below keeps 8080
		// when its stored text is not a number.
		listTextSize = Integer.parseInt(prefs.getString(getString(2131558540), "13"));
		columnPadding = Integer.parseInt(prefs.getString(getString(2131558550), "8"));
		paddingLeftRight = Integer.parseInt(prefs.getString(getString(2131558552), "0"));
		boolean proxyEnabled = prefs.getBoolean(getString(2131558555), false);
		String proxyHost = prefs.getString(getString(2131558556), "");
		String proxyPortText = prefs.getString(getString(2131558557), "8080");
		// For example, a stored port of "abc" makes parseInt throw, the exception is ignored, and
		// the port stays 8080.
		int proxyPort = 8080;
		try {
			proxyPort = Integer.parseInt(proxyPortText);
		} catch (Exception e) {}
		proxyConfig = new ProxyConfig(proxyHost, proxyPort, proxyEnabled);
		// For example, a stored "30" becomes 30 * 60000 = 1,800,000 ms.
		downloadIntervalMs = Integer.parseInt(prefs.getString(getString(2131558535), "120")) * 60000;
		volumeKeyBlocked = Globals.hideEmptyThreads;
		getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// Truncated to int; for example, a scroll speed of 30 with scaledDensity 2.0 gives 60, and
		// a result of 0 turns swipe handling off in dispatchTouchEvent.
		swipeThreshold = (int) (Globals.scrollSpeed * this.scaledDensity);
		boolean loginEnabled = prefs.getBoolean(getString(2131558558), false);
		String loginId = prefs.getString(getString(2131558561), "");
		String loginPassword = prefs.getString(getString(2131558563), "");
		new LoginInfo(loginId, loginPassword, loginEnabled);
		{
			// The session's proxy is static: an enabled config installs an HTTP proxy for the
			// configured host and port, a disabled one clears it.
			LoginSession session = LoginSession.instance;
			getApplicationContext();
			ProxyConfig proxy = proxyConfig;
			if (proxy != null) {
				if (proxy.enabled) {
					LoginSession.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port));
				} else {
					LoginSession.proxy = null;
				}
			}
			// Credentials are pushed into the session only when login is enabled; otherwise the
			// session keeps whatever it already had.
			if (loginEnabled) session.setCredentials(loginId, loginPassword);
		}
	}

	/** Downloads the 5ch board menu. */
	public final void fetchBoardMenu()
	{
		// The flag is set before any other work, so a second call made while the download runs
		// returns here.
		if (boardListLoading) return;
		boardListLoading = true;
		// Setting the flag first lets updateOptionsMenu disable the refresh item on tab 0 during
		// the download.
		updateOptionsMenu();
		ExpandableBoardAdapter adapter = boardAdapter;
		if (adapter != null) {
			CopyOnWriteArrayList groups = adapter.groups;
			if (groups != null) {
				int size = groups.size();
				for (int g = 0; g < size; g++) {
					boardExpandList.collapseGroup(g);
				}
			}
			runOnUiThread(new MenuDiffLoader(this, 5));
			boardExpandList.invalidateViews();
		}
		String url = menuUrl;
		// The trailing argument is 0 here and 1 for the Talk loader in fetchTalkBoardMenu.
		BoardListLoader loader = new BoardListLoader(url, proxyConfig, 0);
		loader.htmlFormat = true;
		loader.store = MenuStore.BOARD;
		loader.progress = 0;
		loader.handler = new Handler();
		loader.app = this;
		// Only an .html menu is parsed as HTML.
		int dotIndex = url.lastIndexOf('.');
		if (dotIndex > 0) {
			if (url.substring(dotIndex + 1).equalsIgnoreCase("html")) {
				loader.htmlFormat = true;
			} else {
				loader.htmlFormat = false;
			}
		}
		// Fresh lists for each download, so names, titles and URLs from an earlier run are not
		// mixed in.
		loader.boardNames = new CopyOnWriteArrayList<>();
		loader.boardTitles = new CopyOnWriteArrayList<>();
		loader.boardUrls = new CopyOnWriteArrayList<>();
		boardMenuTask = loader;
		loader.listener = new BackgroundTaskCallback(this);
		setProgress(0);
		// Primary progress at 0 with secondary at 1 before the download starts, with both bars and
		// the spinner visible.
		setSecondaryProgress(1);
		setProgressBarVisibility(true);
		setProgressBarIndeterminateVisibility(true);
		// The loader was stored in boardMenuTask first, so onDestroy can set its stopped flag
		// while this download runs.
		boardMenuTask.startDownload(2);
	}

	/** Downloads the Talk board menu. */
	public final void fetchTalkBoardMenu()
	{
		// Mirrors fetchBoardMenu for the Talk source, except that the URL is fixed and always
		// parsed as HTML, results go to MenuStore.TALK, and BoardListListener receives the result.
		if (talkMenuLoading) return;
		talkMenuLoading = true;
		updateOptionsMenu();
		ExpandableBoardAdapter adapter = talkAdapter;
		if (adapter != null) {
			CopyOnWriteArrayList groups = adapter.groups;
			if (groups != null) {
				int size = groups.size();
				for (int g = 0; g < size; g++) {
					talkExpandList.collapseGroup(g);
				}
			}
			runOnUiThread(new MenuDiffLoader(this, 8));
			talkExpandList.invalidateViews();
		}
		BoardListLoader loader = new BoardListLoader("https://classic.talk-platform.com/bbsmenu.html", proxyConfig, 1);
		loader.htmlFormat = true;
		loader.store = MenuStore.TALK;
		loader.progress = 0;
		loader.handler = new Handler();
		loader.app = this;
		loader.htmlFormat = true;
		loader.boardNames = new CopyOnWriteArrayList<>();
		loader.boardTitles = new CopyOnWriteArrayList<>();
		loader.boardUrls = new CopyOnWriteArrayList<>();
		talkMenuTask = loader;
		loader.listener = new BoardListListener(this);
		setProgress(0);
		setSecondaryProgress(1);
		setProgressBarVisibility(true);
		setProgressBarIndeterminateVisibility(true);
		talkMenuTask.startDownload(2);
	}

	// =========================================================================
	//  Lifecycle methods
	// =========================================================================

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		// Builds all four tab pages, adapters and listeners once; onResume then restores the
		// selected tab and scroll state and starts the first refresh.
		super.onCreate(savedInstanceState);
		// Globals holds static configuration values shared across all activities.
		Globals application = (Globals) this.getApplication();

		// The Globals statics are loaded first because loadPreferences reads
		// Globals.hideEmptyThreads and Globals.scrollSpeed.
		Globals.loadPreferences(this);

		// Must run before any view is built, because the text sizes, paddings and swipeThreshold
		// used below come from it.
		loadPreferences();

		// Mode 0 is MODE_PRIVATE, the same activity-private file that onPause writes.
		SharedPreferences prefs = this.getPreferences(0);
		if(null != prefs){
			// hideDroppedDat controls whether to filter out dropped (archived) threads
			hideDroppedDat = prefs.getBoolean("mbHideDroppedDat", false);
			boardIndex = prefs.getInt("mnBoardIndex", 1); // 0=5ch, 1=Talk
		}

	FirebaseAnalytics.getInstance(this);
	// データベースを開く
	cacheDatabase = new ThreadDatabase(this);

	// These two loaders run on plain background threads, not the UI thread, and start before the
	// tab views below exist.
	new Thread(new MenuDiffLoader(this, 3)).start();
	new Thread(new MenuDiffLoader(this, 4)).start();

	// ── Create the TabHost and its four tabs ──────────────────────────────
	tabHost = getTabHost();
	// The TabHost is set up before any tab is added and before it becomes the content view.
	tabHost.setup();

	setContentView(tabHost);

	ViewCompat.setOnApplyWindowInsetsListener(tabHost, new InsetsListener(this));

	// Create the container LinearLayouts for each tab's content.
	pageLayouts = new CopyOnWriteArrayList();
	// Four vertical pages are made in all, indexed 0 to 3 to match the tab numbers; each gets the
	// same left and right padding.
	LinearLayout firstPageLayout = new LinearLayout(this.getApplication());
	firstPageLayout.setOrientation(LinearLayout.VERTICAL);
	firstPageLayout.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
	pageLayouts.add(firstPageLayout);

	// Inflate a sample row to read the default left padding,
	// then multiply by 9/10 for the child indent of the board menus.
	TextView dummyTextView = (TextView)((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(2131361842, firstPageLayout, false);
	// For example, a sample row with 20 px left padding gives 20 * 9 / 10 = 18 px, using integer
	// division.
	int groupLeftMargin = dummyTextView.getPaddingLeft() * 9 / 10;

	for(int p = 1; p < 4; p++){
		LinearLayout pageLayout = new LinearLayout(this.getApplication());
		pageLayout.setOrientation(LinearLayout.VERTICAL);
		pageLayout.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
		pageLayouts.add(pageLayout);
	}

	ThemeColors themeColors = ((Globals) this.getApplication()).getThemeColors(this);
	int padding = columnPadding;
	int textSize = listTextSize;

	// ── Tab 0: Board menus (5ch / Talk) ───────────────────────────────────
	ExpandableBoardAdapter fiveChAdapter = new ExpandableBoardAdapter(this, themeColors);
	boardAdapter = fiveChAdapter;
	fiveChAdapter.textSize = textSize;
	fiveChAdapter.paddingTop = padding;
	fiveChAdapter.paddingLeft = groupLeftMargin;
	boardExpandList = new ExpandableListView(this);
	boardExpandList.setAdapter(boardAdapter);

	ExpandableBoardAdapter talkMenuAdapter = new ExpandableBoardAdapter(this, themeColors);
	talkAdapter = talkMenuAdapter;
	talkMenuAdapter.textSize = textSize;
	talkMenuAdapter.paddingTop = padding;
	talkMenuAdapter.paddingLeft = groupLeftMargin;
	talkExpandList = new ExpandableListView(this);
	talkExpandList.setAdapter(talkAdapter);

	LinearLayout tabLayout = new LinearLayout(this);
	tabLayout.setOrientation(LinearLayout.HORIZONTAL);

	// ── 5ch toggle ────
	boardToggle = new ToggleButton(this);
	boardToggle.setText("5ch");
	boardToggle.setTextOn("5ch");
	boardToggle.setTextOff("5ch");
	boardToggle.setOnClickListener(new ToggleClickListener(this, 0));

	// Both toggles share a weight of 1.0, so they split the row's width equally.
	LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

	// ── Talk toggle ────
	talkToggle = new ToggleButton(this);
	talkToggle.setText("Talk");
	talkToggle.setTextOn("Talk");
	talkToggle.setTextOff("Talk");
	talkToggle.setOnClickListener(new ToggleClickListener(this, 1));

	// The Talk toggle is added first, so it sits to the left of the other toggle.
	tabLayout.addView(talkToggle, countParams);
	tabLayout.addView(boardToggle, countParams);

	// Main layout
	boardTabLayout = new LinearLayout(this);
	boardTabLayout.setOrientation(LinearLayout.VERTICAL);

	boardTabLayout.addView(tabLayout);
	boardTabLayout.addView(boardExpandList);
	boardTabLayout.addView(talkExpandList);

	// Both menu lists start GONE; the performClick below runs the saved source's toggle listener.
	boardExpandList.setVisibility(View.GONE);
	talkExpandList.setVisibility(View.GONE);

	((LinearLayout) pageLayouts.get(0)).addView(boardTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	// Restore saved menu source selection
	if(boardIndex == 0){
		// A boardIndex other than 0 or 1 clicks neither toggle, leaving both lists hidden.
		boardToggle.performClick();
	}else if(boardIndex == 1){
		talkToggle.performClick();
	}

	// Tab 1: Board history list
	boardHistoryAdapter = new BoardListAdapter(this, themeColors);
	// The board-history adapter gets the same text size and padding as the menu adapters.
	boardHistoryAdapter.textSize = textSize;
	boardHistoryAdapter.padding = padding;
	boardListView = new ListView(this);
	boardListView.setAdapter(boardHistoryAdapter);
	((LinearLayout) pageLayouts.get(1)).addView(boardListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	// Tab 2: Thread history
	// The meta-text is smaller than titles: the smaller of the two estimates below.
	int metaTextSize = (listTextSize + columnPadding + columnPadding) / 2;
	int scaledTextSize = (int)((float) listTextSize * 0.8);
	if(scaledTextSize <= metaTextSize)
	{
		metaTextSize = scaledTextSize;
	}
	threadAdapter = new ThreadListAdapter(this, cacheDatabase, themeColors);
	// Font size scaling: device density and Android font scale factor.
	float fontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
	{
		float density = this.scaledDensity;
		threadAdapter.titleTextSize = listTextSize;
		threadAdapter.metaTextSize = metaTextSize;
		// With a meta text size of 0 no measuring is done, and dateWidth and rowHeight keep the
		// adapter's own defaults.
		if(metaTextSize != 0)
		{
			// Width needed to display "+1001." and the height of one digit row.
			Paint paint = new Paint();
			paint.setTextSize(threadAdapter.metaTextSize);
			// The width of "+1001." at the meta size is scaled by density and the system font
			// scale; for example, 40 px * 2.0 * 1.0 = 80.
			threadAdapter.dateWidth = (int) (paint.measureText("+1001.") * density * fontScale);
			Rect rect = new Rect();
			paint.getTextBounds("9", 0, 1, rect);
			// Row height is 1.5 times the drawn height of one digit, scaled the same way; for
			// example, a digit 8 px high gives 8 * 1.5 * 2.0 * 1.0 = 24.
			threadAdapter.rowHeight = (int) ((rect.bottom - rect.top) * 1.5 * density * fontScale);
		}
	}
	threadAdapter.verticalPadding = columnPadding;
	threadListView = new ListView(this);
	threadListView.setAdapter(threadAdapter);
	((LinearLayout) pageLayouts.get(2)).addView(threadListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	// Tab 3: Drag-to-reorder shortcuts list.
	shortcutAdapter = new BoardListAdapter2(this, cacheDatabase, themeColors);
	{
		// The same measurements as for the thread adapter, stored in the shortcut adapter's
		// metaWidth and rowHeight fields.
		float density = this.scaledDensity;
		shortcutAdapter.titleTextSize = listTextSize;
		shortcutAdapter.smallTextSize = metaTextSize;
		if(metaTextSize != 0)
		{
			Paint paint = new Paint();
			paint.setTextSize(shortcutAdapter.smallTextSize);
			shortcutAdapter.metaWidth = (int) (paint.measureText("+1001.") * density * fontScale);
			Rect r = new Rect();
			paint.getTextBounds("9", 0, 1, r);
			shortcutAdapter.rowHeight = (int) ((r.bottom - r.top) * 1.5 * density * fontScale);
		}
	}
	shortcutAdapter.rowPadding = columnPadding;
	shortcutListView = new TouchListView(this);
	// The first value is 32 scaled by scaledDensity and the second is two thirds of screenWidth;
	// for example, a 1080 px screen gives 720.
	shortcutListView.setGrabDelete((int)(this.scaledDensity * 32.0f), screenWidth * 2 / 3);
	shortcutListView.setAdapter(shortcutAdapter);
	shortcutListView.setDropListener(shortcutDropListener);
	shortcutListView.setRemoveListener(shortcutRemoveListener);
	// An opaque dark grey one-pixel divider between shortcut rows.
	ColorDrawable sage = new ColorDrawable(0xFF303030);
	shortcutListView.setDivider(sage);
	shortcutListView.setDividerHeight(1);
	((LinearLayout) pageLayouts.get(3)).addView(shortcutListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


	// ── TabHost tab definitions ───────────────────────────
	tabHost.addTab(tabHost.newTabSpec("tab0")
			.setIndicator("Boards")
			.setContent(new TabContentProvider(this, 0)));

	// Each TabContentProvider gets its tab's index, matching the order of the pages in
	// pageLayouts.
	tabHost.addTab(tabHost.newTabSpec("tab1")
			.setIndicator("Board history")
			.setContent(new TabContentProvider(this, 1)));

	tabHost.addTab(tabHost.newTabSpec("tab2")
			.setIndicator("Thread history")
			.setContent(new TabContentProvider(this, 2)));

	tabHost.addTab(tabHost.newTabSpec("tab3")
			.setIndicator("Shortcuts")
			.setContent(new TabContentProvider(this, 3)));

	// TabChangeHandler receives every tab switch made after this point.
	tabHost.setOnTabChangedListener(new TabChangeHandler(this));

	// The second argument tells the shared handler class which menu list was clicked: 0 for the
	// first source, 1 for Talk.
	boardExpandList.setOnChildClickListener(new ChildClickHandler(this, 0));
	talkExpandList.setOnChildClickListener(new ChildClickHandler(this, 1));

	// ── Set item click / long-click listeners ─────────────────────────────────
	boardListView.setOnItemClickListener(new ListItemClickListener(this, 2));
	// The board-history list gets index 2 for both listeners, and the shortcut list gets 3 for
	// clicks; the thread list uses the shared field instances so check mode can swap them.
	boardListView.setOnItemLongClickListener(new ListItemLongClickListener(this, 2));

	threadListView.setOnItemClickListener(this.threadClickListener);
	threadListView.setOnItemLongClickListener(this.threadLongClickListener);

	shortcutListView.setOnItemClickListener(new ListItemClickListener(this, 3));
	shortcutListView.setOnItemLongClickListener(this.shortcutLongClickListener);

	// ── Swipe detector ───────────────────
	if(swipeThreshold != 0){
		// The detector is created only if the threshold is non-zero at creation time; a threshold
		// enabled later in onResume finds no detector.
		this.gestureDetector = new GestureDetector(this, new SwipeGestureListener(0, this));
	}
}

/**
 * Creates all menu items; visibility/enabled state is managed by updateOptionsMenu().
 */
@Override
public final boolean onCreateOptionsMenu(final Menu menu)
{
	// Creates all items once; updateOptionsMenu then changes only their visibility, enablement and
	// titles.
	boolean result = super.onCreateOptionsMenu(menu);
	// Keep a reference so we can toggle item visibility in updateOptionsMenu().
	optionsMenu = menu;

	// Every item uses group 0 and order 0, so items appear in the order they are added.
	menu.add(0, MENU_REFRESH, 0, 2131558580).setIcon(2131165314);
	menu.add(0, MENU_SEARCH_BOARD, 0, 2131558584).setIcon(android.R.drawable.ic_menu_search);
	menu.add(0, MENU_DOWNLOAD_START, 0, 2131558593).setIcon(2131165343);
	menu.add(0, MENU_DOWNLOAD_STOP, 0, 2131558595).setIcon(2131165345);
	menu.add(0, MENU_FILTER, 0, 2131558474).setIcon(android.R.drawable.ic_menu_delete);
	menu.add(0, MENU_FILTER_OFF, 0, 2131558582).setIcon(android.R.drawable.ic_menu_revert);
	menu.add(0, MENU_DELETE_MARKED, 0, 2131558472).setIcon(android.R.drawable.ic_menu_delete);
	menu.add(0, MENU_HIDE_DROPPED, 0, 2131558496);
	menu.add(0, MENU_SHOW_DROPPED, 0, 2131558591);
	menu.add(0, MENU_LOG, 0, 2131558590).setIcon(android.R.drawable.ic_menu_info_details);
	menu.add(0, MENU_SEARCH_THREAD, 0, 2131558499).setIcon(android.R.drawable.ic_menu_search);
	menu.add(0, MENU_PREFERENCES, 0, 2131558587).setIcon(android.R.drawable.ic_menu_preferences);
	menu.add(0, MENU_ABOUT, 0, 2131558491).setIcon(android.R.drawable.ic_menu_help);
	menu.add(0, MENU_RESET_DROPPED, 0, 2131558449);
	menu.add(0, MENU_VERSION, 0, 2131558579);
	// Called here because optionsMenu was null until this point, so earlier calls did nothing.
	updateOptionsMenu();

	return result;
}

	/**
	 * Signals the background tasks through their flags and closes the database last.
	 */
	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		if(null != boardMenuTask){
			// The menu loader, the tree loader and the download thread are each flagged only when
			// one was created.
			boardMenuTask.stopped = true;
		}

		if(null != boardTreeTask){
			boardTreeTask.running = true;
		}

		if (null != downloadTask)
		{
			downloadTask.cancelled = true;
		}

		// The database is closed after the download thread has been flagged.
		if (null != cacheDatabase) cacheDatabase.close();
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		switch (keyCode)
		{
		case (KeyEvent.KEYCODE_BACK):
			// Back in check mode leaves check mode and is consumed, so the activity is not closed;
			// unlike showThreadFilterOff, focus and z-order are not changed.
			if (filterMode)
			{
				filterMode = false;
				updateOptionsMenu();
				setTitle("En2ch");
				ActionBar actionBar = this.getActionBar();
				if(null != actionBar){
					actionBar.setTitle(Html.fromHtml("<small>En2ch</small>"));
				}
				threadAdapter.clearSelection(false);
				threadListView.invalidateViews();
				threadListView.setOnItemClickListener(threadClickListener);
				threadListView.setOnItemLongClickListener(threadLongClickListener);
				threadListView.setTextFilterEnabled(true);
				return true;
			}
			// Back while the board menu is downloading is also consumed, with a toast, so the
			// activity stays open until the download ends.
			if (boardListLoading)
			{
				Toast.makeText(this, "En2ch: 板リスト更新中。。。", Toast.LENGTH_LONG).show();
				return true;
			}
			break;
		// Both media skip keys are always consumed, on every tab.
		case (KeyEvent.KEYCODE_MEDIA_NEXT):
		case (KeyEvent.KEYCODE_MEDIA_PREVIOUS):
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		switch (keyCode)
		{
		// Only key releases are consumed here; volume key presses still reach the superclass.
		case (KeyEvent.KEYCODE_VOLUME_UP):
			if (volumeKeyBlocked) return true;
			break;
		case (KeyEvent.KEYCODE_VOLUME_DOWN):
			if (volumeKeyBlocked) return true;
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
		case (MENU_REFRESH):
			{
				// On tab 3 the shortcuts' threads are downloaded and on tab 2 the history's, each
				// after saving the list position; on other tabs the menu source chosen by
				// boardIndex is reloaded.
				if (currentTab == 3)
				{
					saveShortcutPosition();
					startDownload(true);
					return true;
				}
				else if (currentTab == 2)
				{
					saveThreadListPosition();
					startDownload(false);
					return true;
				}
				else if (boardIndex == 0)
				{
					fetchBoardMenu();
				}
				else if (boardIndex == 1)
				{
					fetchTalkBoardMenu();
				}
			}
			return true;
		case (MENU_PREFERENCES):
			{
				restartRequested = true; // 復帰時に activity を再起動してプリファレンスを再読み込み
				// Globals.prefsLoaded is cleared and the session token and its time are reset, so
				// settings and login are read again after the settings screen.
				Globals.prefsLoaded = false;
				// Reset the login session so account changes take effect.
				LoginSession session = LoginSession.instance;
				session.token = null;
				session.tokenTime = 0L;
				startActivity(new Intent(this, En2chPreferenceActivity.class));
			}
			return true;
		case (MENU_ABOUT):
			{
				// The About and Version dialogs share one layout; they differ only in title, icon
				// and appended strings.
				String versionInfo = BbsUtils.getAppVersionName(this);
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				final View view = layoutInflater.inflate(2131361827, null);
				final TextView textView = (TextView) view.findViewById(2131230740);
				textView.setText(Html.fromHtml("<b>En2ch Ver."
						+ versionInfo
						+ " / Programmed by Example Dev</b>"
						+ "<br><br>"
						+ getString(2131558492)
						+ getString(2131558493)));
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				// A dialog is shown only while the activity is not finishing, since showing one on
				// a finishing activity's window can fail.
				if (!this.isFinishing())
				{
					new AlertDialog.Builder(this).setTitle(2131558491).setIcon(2131165313).setView(view)
							.setNeutralButton("OK", new DialogCloseListener(7)).show();
				}
			}
			return true;
		case (MENU_VERSION):
			{
				String versionInfo = BbsUtils.getAppVersionName(this);
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				final View view = layoutInflater.inflate(2131361827, null);
				final TextView textView = (TextView) view.findViewById(2131230740);
				textView.setText(Html.fromHtml("<b>En2ch Ver."
						+ versionInfo
						+ " / Programmed by Example Dev</b>"
						+ "<br><br>"
						+ getString(2131558578)));
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				if (!this.isFinishing())
				{
					new AlertDialog.Builder(this).setTitle(2131558579).setView(view)
							.setNeutralButton("OK", new DialogCloseListener(8)).show();
				}
			}
			return true;
		case (MENU_DOWNLOAD_START):
			// The flag is set before scheduleDownloader so that it is the value written to
			// "mbDownloaderHasStarted".
			downloaderStarted = true;
			updateOptionsMenu();
			scheduleDownloader(true);
			return true;
		case (MENU_DOWNLOAD_STOP):
			{
				downloaderStarted = false;
				updateOptionsMenu();
				Intent downloadIntent = new Intent(this, DownloaderService.class);
				// Same target, request code 0 and flags as in scheduleDownloader, so this
				// PendingIntent matches the scheduled alarm and cancel removes it.
				PendingIntent downloadPI = PendingIntent.getService(this, 0, downloadIntent, PendingIntent.FLAG_IMMUTABLE);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.cancel(downloadPI);
				Toast.makeText(this, "Stopped the downloader", Toast.LENGTH_LONG).show();
				// Both the private flag and the shared "bDownloaderEnabled" option are cleared,
				// keeping the two stores in agreement.
				SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor prefsEd = prefs.edit();
				prefsEd.putBoolean("mbDownloaderHasStarted", downloaderStarted);
				prefsEd.commit();

				SharedPreferences optionsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = optionsPrefs.edit();
				editor.putBoolean("bDownloaderEnabled", false);
				editor.commit();
			}
			return true;
		case (MENU_LOG):
			{
				// The log is read from the app's private data directory, built from the package
				// name.
				String logPath = "/data/data/" + this.getPackageName() + "/downloader.log";
				final StringBuilder stringBuilder = new StringBuilder();
				File file = new File(logPath);
				if(file.exists() && file.isFile()){
					BufferedReader bufferedReader = null;
					Reader reader = null;

					try {
						reader = new FileReader(file);
						bufferedReader = new BufferedReader(reader, 65536);

						String lineSeparator = System.getProperty("line.separator");
						String line = null;

						// Lines are joined with the platform line separator; a file that cannot be
						// read leaves the builder as it was, and an empty result then shows "no
						// logs".
						while ((line = bufferedReader.readLine()) != null) {
							stringBuilder.append(line);
							stringBuilder.append(lineSeparator);
						}
					} catch (IOException e) {
						// An unreadable log is shown as empty.
					} finally {
						// Both readers are closed in finally; errors from closing are ignored.
						try {
							if (bufferedReader != null) {
								bufferedReader.close();
							}
							if(null != reader) reader.close();
						} catch(IOException e) {}
					}
				}
				if(stringBuilder.length() == 0){
					stringBuilder.append("no logs");
				}
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				final View view = layoutInflater.inflate(2131361828, null);
				final TextView textView = (TextView) view.findViewById(2131230729);
				textView.setText(stringBuilder.toString());
				if(!this.isFinishing()){
					new AlertDialog.Builder(this)
					.setTitle("Downloader log")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(view)
					.setNeutralButton("OK", new DialogCloseListener(9))
					.setNegativeButton("Delete log", new DeleteActionListener(this, 3))
					.show();
				}
			}
			// Cases ending in break return the superclass's result, while the earlier cases return
			// true.
			break;
		case (MENU_SEARCH_BOARD):
			{
				Intent findIntent = new Intent(this, Find2chActivity.class);
				// The search screen is opened with findBoardUrl cleared and findMode 2.
				findBoardUrl = null;
				findMode = 2;
				this.startActivity(findIntent);
			}
			break;
		case (MENU_FILTER):
			// Check mode clears any typed text filter first, so check marks apply to the full
			// list; the long-click listener is removed until check mode ends.
			filterMode = true;
			threadListView.clearTextFilter();
			threadListView.setTextFilterEnabled(false);
			checkedCount = 0;
			updateOptionsMenu();
			threadAdapter.clearSelection(true);
			threadListView.invalidateViews();
			threadListView.setOnItemClickListener(filterClickListener);
			threadListView.setOnItemLongClickListener(null);
			break;
		case (MENU_FILTER_OFF):
			showThreadFilterOff();
			break;
		case (MENU_DELETE_MARKED):
			{
				// The count comes from threadAdapter.countUnread() and is used in both the message
				// and DeleteProgressListener.
				int totalCount = threadAdapter.countUnread();
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				final View view = layoutInflater.inflate(2131361843, null);
				final TextView textView = (TextView) view.findViewById(2131230740);
				textView.setText(Html.fromHtml("Is it OK to delete "
						+ Integer.toString(totalCount)
						+ " threads you checked?"
						+ "<br><br>チェックした "
						+ Integer.toString(totalCount)
						+ " 個のログファイルと履歴を削除していいですか？"
						+ "<br><br>"));

				if(!this.isFinishing())
				{
					new AlertDialog.Builder(this).setTitle("En2ch").setView(view)
							.setPositiveButton(2131558471, new DeleteProgressListener(this, totalCount))
							.setNegativeButton("Cancel", new DialogCloseListener(5))
							.show();
				}
			}
			break;
		case (MENU_HIDE_DROPPED):
			// Each change redraws the menu first and then reloads thread history with the new
			// setting.
			hideDroppedDat = true;
			updateOptionsMenu();
			refreshThreadHistory();
			break;
		case (MENU_SHOW_DROPPED):
			hideDroppedDat = false;
			updateOptionsMenu();
			refreshThreadHistory();
			break;
		case (MENU_SEARCH_THREAD):
			{
				threadListView.bringToFront();
				threadListView.requestFocus();
				final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// A forced soft keyboard with the thread list focused sends typed text to the
				// list's text filter.
				imm.showSoftInput(threadListView, InputMethodManager.SHOW_FORCED);
			}
			break;
		case (MENU_RESET_DROPPED):
			{
				// Mark every thread and bookmark as not dropped.
				SQLiteOpenHelper helper = cacheDatabase;
				if (helper != null)
				{
					// The two updates run under BbsUtils.cacheLock so they do not interleave with
					// other writers that use the same lock.
					synchronized (BbsUtils.cacheLock)
					{
						SQLiteDatabase db = helper.getWritableDatabase();
						db.execSQL("UPDATE  thread SET dropped=0");
						db.execSQL("UPDATE  bookmark SET dropped=0");
					}
					// The list is reloaded after the lock is released, so the reload runs without
					// holding it.
					refreshThreadHistory();
				}
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause()
	{
		// The scroll offsets are written only when the list has a first child, so an empty list
		// keeps its previously saved offset.
		super.onPause();

		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor prefsEd = prefs.edit();
		prefsEd.putInt("mnCurrentTab", currentTab);
		if (hasTab1Position)
		{
			prefsEd.putInt("mnFirstVisiblePositionTab1", boardListView.getFirstVisiblePosition());
			View v = boardListView.getChildAt(0);
			if (null != v) prefsEd.putInt("mnFirstVisiblePositionDotTab1", v.getTop());
		}
		if (hasTab2Position)
		{
			prefsEd.putInt("mnFirstVisiblePositionTab2", threadListView.getFirstVisiblePosition());
			View v = threadListView.getChildAt(0);
			if (null != v) prefsEd.putInt("mnFirstVisiblePositionDotTab2", v.getTop());
		}
		if (hasTab3Position)
		{
			prefsEd.putInt("mnFirstVisiblePositionTab3", shortcutListView.getFirstVisiblePosition());
			View v = shortcutListView.getChildAt(0);
			if (null != v) prefsEd.putInt("mnFirstVisiblePositionDotTab3", v.getTop());
		}
		prefsEd.putBoolean("mbHideDroppedDat", hideDroppedDat);
		prefsEd.putInt("mnBoardIndex", boardIndex);
		// commit writes synchronously, so the state is stored before the activity can be stopped.
		prefsEd.commit();
	}

	/**
	 * Refreshes the selected list tab and relaunches this activity if the
	 * settings screen was opened (restartRequested=true).
	 */
	@Override
	public final void onRestart()
	{
		// Only tabs 1 to 3 are reloaded here; tab 0 is reloaded by onResume, which runs right
		// after.
		super.onRestart();
		// Refresh only the currently selected tab
		int currentTabIndex = tabHost.getCurrentTab();
		if(currentTabIndex == 1){
			refreshBoardHistory();
		}else if(currentTabIndex == 2){
			refreshThreadHistory();
		}else if(currentTabIndex == 3){
			refreshShortcuts();
		}
		// A settings change rebuilds the whole activity, so onCreate runs again with the new
		// preference values.
		if(restartRequested){
			Intent intent = new Intent(this, En2ch.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public final void onResume()
	{
		// Settings are reloaded each time the activity resumes, before the saved tab state is
		// applied.
		super.onResume();
		Globals application = (Globals) this.getApplication();
		Globals.loadPreferences(this);

		loadPreferences();

		// Restore the last viewed tab index and first-visible scroll positions.
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (null != prefs)
		{
			currentTab = prefs.getInt("mnCurrentTab", 0);
			tab1FirstVisible = prefs.getInt("mnFirstVisiblePositionTab1", -1);
			tab2FirstVisible = prefs.getInt("mnFirstVisiblePositionTab2", -1);
			tab3FirstVisible = prefs.getInt("mnFirstVisiblePositionTab3", -1);
			tab1Offset = prefs.getInt("mnFirstVisiblePositionDotTab1", 0);
			tab2Offset = prefs.getInt("mnFirstVisiblePositionDotTab2", 0);
			tab3Offset = prefs.getInt("mnFirstVisiblePositionDotTab3", 0);
			downloaderStarted = prefs.getBoolean("mbDownloaderHasStarted", false);
			// A false argument re-arms the alarm only when the downloader was started and its
			// interval has changed since the last schedule.
			scheduleDownloader(false);
		}
		// Position saving is turned off here and is re-enabled only by code elsewhere that sets
		// these flags.
		hasTab1Position = false;
		hasTab2Position = false;
		hasTab3Position = false;

		updateOptionsMenu();

		// The tab is selected first; tab 0 then reloads both menus from storage unless
		// skipAutoRefresh is set.
		tabHost.setCurrentTab(currentTab);
		if (currentTab == 0 && !skipAutoRefresh)
		{
			this.setSecondaryProgress(0);
			refreshBoards();
			refreshTalkBoards();
		}

		// Show the current tab's view.
		int currentTabIndex = tabHost.getCurrentTab();
		// Only the page of the selected tab is made visible here; the other pages are not changed.
		if(currentTabIndex == 0){
			if(boardTabLayout != null) boardTabLayout.setVisibility(View.VISIBLE);
		}else if(currentTabIndex == 1){
			if(boardListView != null) boardListView.setVisibility(View.VISIBLE);
		}else if(currentTabIndex == 2){
			if(threadListView != null) threadListView.setVisibility(View.VISIBLE);
		}else if(currentTabIndex == 3){
			if(shortcutListView != null) shortcutListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final boolean onSearchRequested()
	{
		// Search is consumed on every tab, but only tab 2 opens the keyboard for its filter.
		if (currentTab == 2)
		{
			threadListView.bringToFront();
			threadListView.requestFocus();
			final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(threadListView, InputMethodManager.SHOW_FORCED);
		}
		return true;
	}

	@Override
	public final void onStop()
	{
		super.onStop();
	}

	@Override
	public final void onWindowFocusChanged(final boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		BbsUtils.getDisplaySize(this.getWindowManager().getDefaultDisplay());

		this.tabHost.getHeight();
		final int historyViewHeight = this.boardListView.getHeight();
		final int refViewHeight = this.threadListView.getHeight();
		final int shortcutViewHeight = this.shortcutListView.getHeight();
		// The tallest of the three list views decides whether the lists have been laid out yet.
		final int tabListHeight = Math.max(Math.max(historyViewHeight, refViewHeight), shortcutViewHeight);

		// Lists not laid out yet: try again a second later.
		if((tabListHeight * Globals.imageQuality) / 100 == 0){
			uiHandler.postDelayed(new MenuDiffLoader(this, 6), 1000L);
		}
	}

	/**
	 * Schedules the periodic downloader service.
	 *
	 * @param startNow  If true, schedule an immediate first run followed by
	 *                   periodic runs; if false, only schedule if the downloader
	 *                   was started and the interval has changed.
	 */
	public final void scheduleDownloader(boolean startNow)
	{
			// Schedules a repeating alarm that starts DownloaderService, shows the interval in a
			// toast, and records the interval so a later call can tell whether it changed.
			SharedPreferences prefs;
			if(!startNow)
			{
				prefs = this.getPreferences(MODE_PRIVATE);
				boolean downloadEnabled = false;
				int lastPeriod = -1;
				if (null != prefs)
				{
					downloadEnabled = prefs.getBoolean("mbDownloaderHasStarted", false);
					lastPeriod = prefs.getInt("mnDownloaderInterval", -1);
				}
				if (downloadEnabled == false) return;
				// For example, a stored 7,200,000 and a current 7,200,000 return here, so resuming
				// with an unchanged interval sets no new alarm and shows no toast.
				if (lastPeriod == downloadIntervalMs) return;
			}
			Intent downloadIntent = new Intent(this, DownloaderService.class);
			PendingIntent downloadPI = PendingIntent.getService(this, 0,
					downloadIntent, PendingIntent.FLAG_IMMUTABLE);
			// The first run comes 2 seconds from now when started from the menu, or one full
			// interval from now when re-armed on resume.
			long firstRuntime = SystemClock.elapsedRealtime() + ((startNow) ? 2000L : downloadIntervalMs); // start in 2 seconds if startNow=true
			{
				String infoMessage;
				// For example, 7,200,000 ms is 120 minutes, so the toast says 2 hours; 90 minutes
				// also says 1 hour because of integer division, and below 60 minutes the minute
				// count is shown.
				int minutes = downloadIntervalMs / 60000;
				if(minutes >= 60)
				{
					int hours = minutes / 60;
					if(hours == 1)
					{
						infoMessage = "Set downloader interval to " + Integer.toString(hours) + " hour";
					}
					else
					{
						infoMessage = "Set downloader interval to " + Integer.toString(hours) + " hours";
					}
				}
				else
				{
					if(minutes == 1)
					{
						infoMessage = "Set downloader interval to " + Integer.toString(minutes) + " minute";
					}
					else infoMessage = "Set downloader interval to " + Integer.toString(minutes) + " minutes";
				}

				Toast.makeText(this, infoMessage, Toast.LENGTH_LONG).show();
			}
			AlarmManager am = (AlarmManager) this
					.getSystemService(ALARM_SERVICE);
			// ELAPSED_REALTIME_WAKEUP counts from boot and can wake the device; a new alarm with
			// the same PendingIntent replaces the earlier one.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstRuntime,
					downloadIntervalMs, downloadPI);

			prefs = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor prefsEd = prefs.edit();
			// Storing the interval lets the unchanged-interval check above skip the next call.
			prefsEd.putBoolean("mbDownloaderHasStarted", downloaderStarted);
			prefsEd.putInt("mnDownloaderInterval", downloadIntervalMs);
			prefsEd.commit();

			SharedPreferences optionsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = optionsPrefs.edit();
			editor.putBoolean("bDownloaderEnabled", true);
			editor.commit();
	}

	/**
	 * Same as saveBoardListPosition for the thread-history list; the offset falls back to 0 when
	 * no row is laid out.
	 */
	public final void saveThreadListPosition()
	{
		if (!hasTab2Position) return;

		tab2FirstVisible = threadListView.getFirstVisiblePosition();
		final View v = threadListView.getChildAt(0);
		if (null != v) tab2Offset = v.getTop();
		else tab2Offset = 0;
	}

	/**
	 * Same as saveBoardListPosition for the shortcut list; called before a shortcut download from
	 * the refresh item.
	 */
	public final void saveShortcutPosition()
	{
		if (!hasTab3Position) return;

		tab3FirstVisible = shortcutListView.getFirstVisiblePosition();
		final View v = shortcutListView.getChildAt(0);
		if (null != v) tab3Offset = v.getTop();
		else tab3Offset = 0;
	}
}

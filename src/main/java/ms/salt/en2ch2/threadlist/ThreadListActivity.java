/*
 * Shows the entries of one board's subject.txt log in a pull-to-refresh list, with a hidden search
 * bar, a sort dialog, highlight words, favorite toggling, floating buttons and a banner ad.
 * onCreate reads preferences, builds the views, works out the remote URL and local log path from
 * the intent, creates the adapter, and then either reuses a retained item list or calls
 * loadThreadList. loadThreadList refreshes the log through DownloadTask2 when online. It then
 * hands the file to a ThreadLoader as Shift_JIS text, along with filter words from the database.
 * The loading flag allows only one load at a time, and stopTasks raises stop flags on running work
 * before a new load and when the activity stops.
 */
package ms.salt.en2ch2.threadlist;

import app.markup.MarkupClickListener;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.library21.custom.SwipeRefreshLayoutTop;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ProxyConfig;
import androidx.appcompat.widget.ThreadRowClickListener;

import login.LoginInfo;
import app.boardlist.SwipeGestureListener;
import app.core.ThreadDatabase;
import app.dialog.DeleteConfirmListener;
import app.download.BbsUtils;
import app.download.DownloadTask2;
import app.reslist.DialogClickListener;
import app.reslist.SearchActionListener;
import app.session.LoginSession;
import app.session.LoginTask;
import app.theme.ThemeColors;
import app.threadlist.ThreadItem;
import app.threadlist.ThreadListAdListener;
import app.threadlist.ThreadListAdapter;
import app.threadlist.ThreadListBidCallback;
import app.threadlist.ThreadListDialogClickListener;
import app.threadlist.ThreadListMenuClickListener;
import app.threadlist.ThreadListProgressListener;
import app.threadlist.ThreadListUpdateTask;
import app.threadlist.ThreadListWindowListener;
import app.threadlist.ThreadLoader;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.socdm.adgeneration.ADG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.BaseActivity;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.R;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

import androidx.core.view.ViewCompat;

/**
 * NewApi lint is suppressed for the whole class, so API-level checks on the calls below are not
 * flagged.
 */
@SuppressLint("NewApi")
public class ThreadListActivity extends BaseActivity {

	/**
	 * Holds swipeRefresh, which wraps the list, and, when fabEnabled, the floating button menu; it
	 * is always the first child of mainLayout.
	 */
	public RelativeLayout rootLayout;
	/**
	 * Content view and vertical column: rootLayout with weight 100, searchBar with weight 1, and,
	 * after attachAdView, the banner at index 0 or 1 depending on adAtTop.
	 */
	public LinearLayout mainLayout;
	public ListView listView;

	/**
	 * Minimum swipe distance in pixels, Globals.scrollSpeed times scaledDensity; zero turns the
	 * gesture detector off. Being static, the value written by the newest onCreate is seen by
	 * every instance.
	 */
	public static int swipeThreshold;

	/**
	 * Proxy host, port and enabled flag from preferences, passed to each DownloadTask2.
	 */
	public ProxyConfig proxySettings;
	/**
	 * Network timeout in milliseconds; 20000 when the preference is not a number.
	 */
	public int timeoutMillis;

	public LinearLayout searchBar;
	public GestureDetector gestureDetector;
	public ADG adView;
	public SwipeRefreshLayoutTop swipeRefresh;
	public FloatingActionButton fabAdd;
	public FloatingActionButton fabRemove;

	public Globals globals;
	public ThreadListAdapter adapter;
	public Menu optionsMenu;
	public ThreadDatabase database;
	/**
	 * Current log reader; a new one replaces it on each load, and stopTasks clears its running
	 * flag.
	 */
	public ThreadLoader loadTask;
	public int spareInt1;
	public long spareLong1;
	public long spareLong2;
	public String baseDir;

	public String boardPath;
	public String threadTitle;
	public String threadUrl;
	/**
	 * Current download into logPath; null until the first online load.
	 */
	public DownloadTask2 loader;

	public int fontSize;
	public int filterMode;
	public int displayLimit;
	public int listPadding;
	/**
	 * Modification time of the log file in whole seconds, or 0 if the file is absent; copied to
	 * the adapter's lastVisitTime before each load.
	 */
	public long logLastModified;

	/**
	 * Set at the start of a load. While true it blocks a second loadThreadList, disables the
	 * refresh and sort items, and stops onRetainNonConfigurationInstance from handing over a
	 * half-filled list.
	 */
	public boolean loading;
	/**
	 * Index of the selected entry in the sort dialog; saved in onPause and read back in onCreate,
	 * with 4 on first run.
	 */
	public int sortMode;
	/**
	 * Working copy of sortMode while the sort dialog is open.
	 */
	public int pendingSortMode;
	/**
	 * Whether the list URL is registered with type 1 in the database; it selects which of the add
	 * and remove menu items and buttons is shown.
	 */
	public boolean isFavorite;

	public String forwardTarget;
	public String spareText2;
	public boolean networkConnected;
	/**
	 * Extra lock on the refresh and sort items, combined with loading in updateMenuEnabled.
	 */
	public boolean menuLocked;

	/**
	 * Local file the list is read from; when it is null, loadThreadList does nothing.
	 */
	public String logPath;

	/**
	 * Static, so the credentials read by the latest onCreate are shared by all instances.
	 */
	public static LoginInfo accountInfo;
	/**
	 * Non-null once loadAd has run, which stops a second request; onDestroy stops it and sets it
	 * back to null.
	 */
	public DTBAdRequest bannerRequest = null;

	public boolean fabEnabled;
	public boolean adAtTop;
	public boolean volumeKeyScroll;
	/**
	 * Comma-separated words given to the adapter; saved with sortMode in onPause.
	 */
	public String highlightWords;
	/**
	 * Volatile, so a write from another thread is seen by resetLoadingState on the UI thread.
	 */
	public volatile boolean refreshPending;

	public String spareText3;

	/**
	 * Position in the adapter's filtered items to refresh in onRestart; -1 means nothing to
	 * refresh.
	 */
	public int restoreIndex = -1;
	/**
	 * Keys passed to the database in onRestart, together with boardPath, to reread one entry's
	 * count and mark.
	 */
	public String lastRecordKey;
	public String lastLogKey;
	/**
	 * Created while the activity is constructed on the main thread, so its tasks run on the main
	 * looper.
	 */
	public final Handler uiHandler = new Handler();

	/**
	 * Only raises stop flags on the sorting, download and log-reading work, and returns without
	 * waiting, so that work may run on briefly. Each reference is checked for null because any of
	 * them may not exist yet, for example before the first load. The yields just let other threads
	 * run between steps.
	 */
	public final void stopTasks() {
		Thread.yield();
		if (adapter != null) {
			adapter.stopSorting();
		}
		Thread.yield();
		if (loader != null) {
			loader.stopped = true;
		}
		Thread.yield();
		if (loadTask != null) {
			loadTask.running = false;
		}
		Thread.yield();
	}

	// Replaces the banner in the main layout, passing on the Amazon bid if there is one
	public static void attachAdView(ThreadListActivity activity,
			DTBAdResponse dtbAdResponse) {
		// mainLayout holds only rootLayout and searchBar, so more than two children means a banner
		// is already present. It sits where it was added: index 0 at the top, index 1 between the
		// list and the search bar at the bottom. Example with adAtTop true: [ad, root, search]
		// loses index 0 and becomes [root, search].
		int childCount = activity.mainLayout.getChildCount();
		if (childCount > 2) {
			boolean atTop = activity.adAtTop;
			int indexToRemove = 0;
			if (atTop) {
				indexToRemove = 0;
			} else {
				indexToRemove = 1;
			}
			activity.mainLayout.removeViewAt(indexToRemove);
			childCount = activity.mainLayout.getChildCount();
			// The old banner is stopped before its reference is dropped, so it stops refreshing.
			if (activity.adView != null) {
				activity.adView.stop();
				activity.adView = null;
			}
		}
		// A new banner is built only when exactly the two fixed children remain.
		if (childCount == 2) {
			ThreadListAdListener adListener = new ThreadListAdListener(
					activity);
			activity.adView = new ADG(activity);
			activity.adView.setLocationId("YOUR_ADG_LOCATION_ID");
			activity.adView
					.setAdFrameSize(ADG.AdFrameSize.SP);
			activity.adView.setAdListener(adListener);
			// 50 dp in pixels; at scaledDensity 2.0 the banner is 100 px high.
			int adHeightPx = (int) (50.0F * activity.scaledDensity);
			LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, adHeightPx);
			adLayoutParams.weight = 1.0F;
			adLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			// Without a bid response the banner still loads, just without header bidding
			// parameters.
			if (dtbAdResponse != null) {
				activity.adView.addHeaderBiddingParamsWithAmznAdResponse(dtbAdResponse);
			}
			if (!activity.adAtTop) {
				activity.mainLayout.addView(activity.adView, 1,
						adLayoutParams);
			} else {
				activity.mainLayout.addView(activity.adView, 0,
						adLayoutParams);
			}
			// If start throws, the exception is printed and the banner view stays in the layout.
			try {
				activity.adView.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Items 0 and 1 are refresh and sort only because onCreateOptionsMenu adds them first;
	 * reordering the menu changes what this disables. Does nothing before the menu exists.
	 */
	public final void updateMenuEnabled() {
		if (optionsMenu == null)
			return;
		optionsMenu.getItem(0).setEnabled(!loading && !menuLocked);
		optionsMenu.getItem(1).setEnabled(!loading && !menuLocked);
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// gestureDetector is created only when swipeThreshold is non-zero at this instance's
		// onCreate, so it is checked for null as well. A swipe the detector consumes never
		// reaches the views.
		if ((swipeThreshold != 0) && (gestureDetector != null)
				&& gestureDetector.onTouchEvent(motionEvent)) {
			return true;
		} else if (super.dispatchTouchEvent(motionEvent)) {
			return true;
		}
		return false;
	}

	/**
	 * Items 2 and 3 are add-favorite and remove-favorite in menu order, and exactly one of them is
	 * shown. The buttons are updated only when fabEnabled, because fabAdd and fabRemove are
	 * created only then.
	 */
	public final void updateMenuVisibility() {
		if (optionsMenu != null) {
			if (isFavorite) {
				optionsMenu.getItem(2).setVisible(false);
				optionsMenu.getItem(3).setVisible(true);
			} else {
				optionsMenu.getItem(2).setVisible(true);
				optionsMenu.getItem(3).setVisible(false);
			}
		}
		if (fabEnabled) {
			if (isFavorite) {
				fabRemove.setVisibility(View.VISIBLE);
				fabAdd.setVisibility(View.GONE);
			} else {
				fabRemove.setVisibility(View.GONE);
				fabAdd.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Ends a load's visible state. It fills both progress values to the activity maximum of 10000,
	 * hides the indicators, and re-enables the pull-to-refresh and the list that loadThreadList
	 * disabled. It does not clear the loading flag.
	 */
	public final void resetLoadingState() {
		final int MAX = 10000;
		setProgress(MAX);
		setSecondaryProgress(MAX);
		setProgressBarVisibility(false);
		setProgressBarIndeterminateVisibility(false);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(MAX);
			progressBar.setSecondaryProgress(MAX);
		}
		swipeRefresh.setEnabled(true);
		// When refreshPending is set, update task 3 is posted one millisecond later, so it runs
		// after this call returns.
		if (refreshPending) {
			Runnable finishTask = new ThreadListUpdateTask(
					ThreadListActivity.this, 3);
			uiHandler.postDelayed(finishTask, 1);
		}
		listView.setEnabled(true);
	}

	// Starts the Amazon header bidding request for the banner
	public final void loadAd() {
		int adCount = mainLayout.getChildCount();
		// Only one bid request per activity instance.
		if ((bannerRequest != null)) {
			return;
		}
		String strAppKey = "YOUR_AMAZON_APP_KEY";
		AdRegistration.getInstance(strAppKey, this);
		AdRegistration.setMRAIDSupportedVersions(new String[] { "1.0", "2.0" });
		AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
		bannerRequest = new DTBAdRequest();
		// The 320x50 slot matches the 50 dp banner that attachAdView builds; ThreadListBidCallback
		// receives the result.
		bannerRequest.setSizes(new DTBAdSize(320, 50, "YOUR_AMAZON_SLOT_UUID"));
		bannerRequest.setAutoRefresh(60);
		ThreadListBidCallback adRequestCallback = new ThreadListBidCallback(
				ThreadListActivity.this);
		bannerRequest.loadAd(adRequestCallback);
	}

	/**
	 * Downloads the remote file into logPath when online, or else falls back to the file already
	 * on disk, then prepares a ThreadLoader to read it. Returns at once while a load is running.
	 */
	public final void loadThreadList() {
		int loadResult;
		if (loading) {
			return;
		}

		// Earlier work is told to stop before new objects replace loader and loadTask.
		stopTasks();

		// Connectivity is checked again on each load because it can change after onCreate.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
			Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED)) {
			networkConnected = true;
		} else {
			networkConnected = false;
		}
		if (logPath != null) {
			// Set before any work so a second call, for example from pull-to-refresh, returns
			// early; the error path below clears it again.
			loading = true;
			updateMenuEnabled();
			runOnUiThread(new ThreadListUpdateTask(this, 4));
			File logFile = new File(logPath);
			if (logFile.exists() && logFile.isFile()) {
				// Seconds, not milliseconds: a value of 12,345 ms becomes 12.
				logLastModified = logFile.lastModified() / 1000;
			} else {
				logLastModified = 0;
			}
			adapter.lastVisitTime = logLastModified;
			String boardUrl = boardPath;
			adapter.loadDownloads(boardUrl);
			String logFilePath = logPath;
			ThreadListAdapter adapter2 = adapter;
			ThreadDatabase db = database;
			// The negative fields are separate status codes that are copied into logSize when a
			// step below fails: -2 for a missing file, -4 for an unsupported encoding, -1 for a
			// failed close. pageCount 0 is the success value.
			ThreadLoader logReader = new ThreadLoader();
			logReader.pageCount = 0;
			logReader.sizeKey = -1;
			logReader.maxSize = -2;
			logReader.readCount = -4;
			logReader.running = true;
			logReader.ngWords = new CopyOnWriteArrayList<String>();
			logReader.partialLine = null;
			logReader.url = logFilePath;
			logReader.adapter = adapter2;
			logReader.bytesRead = 0;
			logReader.dbHelper = db;
			loadTask = logReader;
			logReader.progressHolder = new MarkupClickListener(25,
					this);
			// Online: the progress is shown and the list and pull-to-refresh are disabled;
			// resetLoadingState undoes this.
			if (networkConnected) {
				Context appContext = getApplicationContext();
				String threadUrl = this.threadUrl;
				String logFile1 = logPath;
				ProxyConfig proxySettings2 = proxySettings;
				int timeout = timeoutMillis;
				DownloadTask2 downloader = new DownloadTask2(
					appContext, threadUrl, logFile1,
					proxySettings2, false, timeout);
				loader = downloader;
				downloader.listener2 = new ThreadListProgressListener(
						this);
				setProgress(0);
				setSecondaryProgress(1);
				setProgressBarVisibility(true);
				setProgressBarIndeterminateVisibility(true);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(0);
					progressBar.setSecondaryProgress(1);
				}
				swipeRefresh.setEnabled(false);
				listView.setEnabled(false);
				// A negative result from start leads to the error dialog below.
				loadResult = loader.start(2, true);
			} else {
				// Offline: the log already on disk is used as is, and its length is recorded as
				// both the total and the expected size.
				Toast.makeText(this, "No network connection...",
					Toast.LENGTH_LONG).show();
				String logFilePath2 = logPath;
				File logFile2 = new File(logFilePath2);
				if (logFile2.exists() && logFile2.isFile()) {
					loadResult = 0;
					long size = logFile2.length();
					ThreadLoader loadTask2 = loadTask;
					loadTask2.totalBytes = size;
					loadTask2.contentLength = size;
					loadTask.running = false;
				} else {
					// -1 means there is neither a download nor a local file.
					loadResult = -1;
				}
			}
			// The dialog is shown only while the activity is not finishing; the loading state is
			// reset either way so a later refresh can run.
			if (loadResult < 0) {
				if (!isFinishing()) {
					new AlertDialog.Builder(this)
							.setTitle("En2ch")
							.setMessage(
									R.string.errmsg_loadthreadlist)
							.setPositiveButton("OK",
									new DialogClickListener(15))
							.show();
				}
				resetLoadingState();
				// nothing is loading now, so a later refresh may start
				loading = false;
				updateMenuEnabled();
				return;
			}
			// Opens logPath as Shift_JIS with a 64 KiB buffer. Each failing step replaces logSize
			// with its negative code. Example: a missing file leaves the stream null, logSize
			// becomes -2, and the reader is never started.
			ThreadLoader log = loadTask;
			ThreadDatabase db2 = log.dbHelper;
			int logSize = log.pageCount;
			String logPath2 = log.url;
			File logFile1 = new File(logPath2);
			log.inputStream = null;
			try {
				log.inputStream = new FileInputStream(logFile1);
			} catch (FileNotFoundException e) {
				logSize = log.maxSize;
			}
			log.reader = null;
			if (log.inputStream != null) {
				try {
					InputStreamReader inputStreamReader = new InputStreamReader(
							log.inputStream, "Shift_JIS");
					log.reader = new BufferedReader(
							inputStreamReader, 65536);
				} catch (UnsupportedEncodingException e1) {
					logSize = log.readCount;
				}
			}
			// Without a reader, a stream that did open is closed so the file handle is released.
			if (log.reader == null) {
				try {
					if (log.inputStream != null) {
						log.inputStream.close();
					}
				} catch (IOException e2) {
					logSize = log.sizeKey;
				}
				log.inputStream = null;
			}
			// Rows whose column 9 holds 0 add their column 2 text to the reader's ngWords; other
			// rows are skipped. The cursor is closed after the scan, and a null cursor is skipped.
			Cursor bookmarkFilters = db2.getBookmarks();
			if (bookmarkFilters != null) {
				int bcCount = bookmarkFilters.getCount();
				if (bcCount > 0) {
					bookmarkFilters.moveToFirst();
					int bcIdx = 0;
					while (bcIdx < bcCount) {
						int bcType = bookmarkFilters.getInt(9);
						if (bcType == 0) {
							log.ngWords.add(
									bookmarkFilters.getString(2));
						}
						bookmarkFilters.moveToNext();
						++bcIdx;
					}
				}
				bookmarkFilters.close();
			}
			// Reading starts only when every open step succeeded.
			if (logSize >= 0) {
				loadTask.start();
			}
		}
	}

	/**
	 * Code 1 is the preferences screen opened from the menu. When it returns, the activity
	 * relaunches itself with the same URL, log path and title and finishes, so the new onCreate
	 * reads the changed settings.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			final Intent newAct = new Intent(this, ThreadListActivity.class);
			newAct.putExtra("URL", threadUrl);
			newAct.putExtra("LogFullPathName", logPath);
			newAct.putExtra("Title", threadTitle);
			startActivity(newAct);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globals = (Globals) getApplication();
		// Shared settings are loaded before the Globals fields are read below.
		Globals.loadPreferences(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// List preferences are stored as strings and parsed; the defaults 13, 10, 0 and 0 apply
		// when a key is absent.
		displayLimit = Integer.parseInt(prefs.getString(
				getString(R.string.prkey_threadlist_displaylimit), "13"));
		fontSize = Integer.parseInt(prefs.getString(
				getString(R.string.prkey_threadlist_fontsize), "10"));
		filterMode = Integer.parseInt(prefs.getString(
				getString(R.string.prkey_threadlist_filter), "0"));
		listPadding = Integer.parseInt(prefs.getString(
				getString(R.string.prkey_threadlist_padding), "0"));
		fabEnabled = prefs.getBoolean(getString(R.string.prkey_general_fab_enabled), true);
		boolean proxyEnabled = prefs.getBoolean(getString(R.string.prkey_network_proxyenabled), false);
		String proxyHost = prefs.getString(getString(R.string.prkey_network_proxyaddress), "");
		String proxyPortStr = prefs.getString(getString(R.string.prkey_network_proxyport), "8080");
		// 0x1F90 is 8080, the same as the default string; it is used when the stored port is not a
		// number.
		int proxyPort = 0x1F90;
		try {
			proxyPort = Integer.parseInt(proxyPortStr);
		} catch (Exception e) {
			proxyPort = 0x1F90;
		}
		proxySettings = new ProxyConfig(proxyHost, proxyPort, proxyEnabled);
		// The same local variable now holds the timeout text; a value that is not a number falls
		// back to 20000 ms.
		proxyPortStr = prefs.getString(getString(R.string.prkey_network_timeout), "20000");
		try {
			timeoutMillis = Integer.parseInt(proxyPortStr);
		} catch (Exception e) {
			timeoutMillis = 20000;
		}
		volumeKeyScroll = Globals.hideEmptyThreads;
		boolean cacheReady = Globals.cacheReady;
		getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// Example: scrollSpeed 40 at scaledDensity 2.0 gives 80 px; a result of 0 means no gesture
		// detector is created later.
		swipeThreshold = (int) (Globals.scrollSpeed * this.scaledDensity);
		boolean remember = prefs.getBoolean(getString(R.string.prkey_threadlist_rememberlogin), false);
		String loginId = prefs.getString(getString(R.string.prkey_threadlist_loginid), "");
		String loginPw = prefs.getString(getString(R.string.prkey_threadlist_loginpw), "");
		accountInfo = new LoginInfo(loginId, loginPw, remember);
		adAtTop = prefs.getBoolean(getString(R.string.prkey_threadlist_adattop), false);
		baseDir = BbsUtils.getLogDir(getApplicationContext());
		// mainLayout is the content view. rootLayout, with weight 100, holds the list inside
		// swipeRefresh, searchBar with weight 1 follows it, and attachAdView later inserts the
		// banner.
		rootLayout = new RelativeLayout(this);
		rootLayout.setId(1);
		mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 100;
		mainLayout.addView(rootLayout, lp);
		setContentView(mainLayout);
		ThreadListWindowListener customListener = new ThreadListWindowListener(
				this);
		ViewCompat.setOnApplyWindowInsetsListener(mainLayout, customListener);
		// Activity-private preferences hold the sort mode and highlight words saved in onPause; on
		// first run the sort mode is 4 and a default comma-separated word list is used.
		SharedPreferences firstParam = getPreferences(0);
		if (firstParam != null) {
			int storedSort = firstParam.getInt("mnSortMode", 4);
			sortMode = storedSort;
			String defaultKeywords = "Sony,ソニー,Xperia,エクスペリア";
			String kwPref = firstParam.getString("mstrHighlight",
					defaultKeywords);
			highlightWords = kwPref;
		}
		// Only ever set to true here; loadThreadList checks the network again for itself.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if ((info != null)
				&& (info.getState() == NetworkInfo.State.CONNECTED)) {
			networkConnected = true;
		}
		LoginSession loginSession = LoginSession.instance;
		getApplicationContext();
		// LoginSession.instance is shared, so credentials are set or cleared on each creation to
		// match this activity's account settings.
		if (accountInfo.enabled) {
			String param1 = (String) accountInfo.userName;
			String param2 = (String) accountInfo.password;
			loginSession.setCredentials(param1, param2);
		} else {
			loginSession.setCredentials((String) null,
					(String) null);
		}
		ListView lv = new ListView(this);
		listView = lv;
		lv.setPadding(listPadding, 0, listPadding, 0);
		swipeRefresh = new SwipeRefreshLayoutTop(this);
		ThreadListBidCallback refreshListener = new ThreadListBidCallback(
				this);
		swipeRefresh.setOnRefreshListener(refreshListener);
		swipeRefresh.setColorScheme(R.color.holo_orange_light);
		swipeRefresh.addView(lv);
		rootLayout.addView(swipeRefresh);
		// Built hidden; menu item 11 shows it and the back key hides it again.
		searchBar = new LinearLayout(this);
		EditText searchEdit = new EditText(this);
		searchEdit.setSingleLine(true);
		searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparam.weight = 100;
		searchBar.addView(searchEdit, lparam);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.weight = 1;
		mainLayout.addView(searchBar, lp2);
		searchBar.setVisibility(View.GONE);
		SearchActionListener searchListener = new SearchActionListener(
				this, searchEdit, 1);
		searchEdit.setOnEditorActionListener(searchListener);
		listView.setFastScrollEnabled(true);
		listView.setSmoothScrollbarEnabled(false);
		listView.setFocusableInTouchMode(true);
		listView
				.setOnItemClickListener(new ThreadRowClickListener(2,
						this));
		// One listener type handles all three buttons through codes 0, 1 and 2. When fabEnabled is
		// false, fabAdd and fabRemove stay null.
		if (fabEnabled) {
			FloatingActionButton btnHome = new FloatingActionButton(
					this);
			btnHome.setSize(FloatingActionButton.SIZE_MINI);
			btnHome.setTitle(getResources().getString(
					R.string.home_board_menu));
			btnHome.setIcon(R.drawable.sym_setting_home);
			ThreadListMenuClickListener clickListener = new ThreadListMenuClickListener(
					this, 0);
			btnHome.setOnClickListener(clickListener);
			fabAdd = new FloatingActionButton(this);
			fabAdd.setSize(FloatingActionButton.SIZE_MINI);
			fabAdd.setTitle(getResources().getString(
					R.string.reslist_add_favorite_title));
			fabAdd.setIcon(R.drawable.sym_bend);
			ThreadListMenuClickListener addClick = new ThreadListMenuClickListener(
					this, 1);
			fabAdd.setOnClickListener(addClick);
			fabRemove = new FloatingActionButton(this);
			fabRemove.setSize(FloatingActionButton.SIZE_MINI);
			fabRemove.setTitle(getResources().getString(
					R.string.threadlist_remove_bookmark));
			fabRemove.setIcon(R.drawable.sym_favorite_on);
			ThreadListMenuClickListener removeClick = new ThreadListMenuClickListener(
					this, 2);
			fabRemove.setOnClickListener(removeClick);
			addFabMenu(rootLayout);
			fabMenu.addButton(btnHome);
			fabMenu.addButton(fabAdd);
			fabMenu.addButton(fabRemove);
		}
		Intent launchIntent = getIntent();
		Bundle intentExtras = launchIntent.getExtras();
		// Extras carry the URL, log path and title directly, as the relaunch in onActivityResult
		// supplies them.
		if (intentExtras != null) {
			threadUrl = intentExtras.getString("URL");
			logPath = intentExtras
					.getString("LogFullPathName");
			threadTitle = intentExtras.getString("Title");
		} else {
			// Opened from a board URL: derive the subject.txt log path and URL
			Uri data = launchIntent.getData();
			if (data != null) {
				String pathVal = data.getPath();
				boolean hasSubject = pathVal
						.contains("subject.txt");
				// A URI that already names subject.txt maps straight to baseDir + host + path, and
				// the URI itself becomes the URL.
				if (hasSubject) {
					String dir = baseDir;
					dir += data.getAuthority();
					pathVal = data.getPath();
					dir = dir + pathVal;
					logPath = dir;
					String uriStr = data
							.toString();
					threadUrl = uriStr;
				} else {
					// Otherwise subject.txt is appended to both. Example: host h with path /board/
					// gives baseDir + "h/board/subject.txt" and a URL ending in
					// /board/subject.txt.
					String dir = baseDir;
					dir += data.getAuthority();
					dir += data.getPath();
					dir += "subject.txt";
					logPath = dir;
					Uri subPath = Uri
							.withAppendedPath(data,
									"subject.txt");
					String uriStr = subPath.toString();
					threadUrl = uriStr;
				}
				threadTitle = "No title";
				// The path is built from URI parts, so a path with .. segments could leave
				// baseDir; such a path is dropped, leaving logPath null so loadThreadList does
				// nothing.
				if (!isInsideDir(baseDir, logPath)) {
					logPath = null;
				}
			}
		}
		// With no URL, the title, boardPath and database are all skipped, so database stays null.
		if (threadUrl != null) {
			setTitle(threadTitle);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				// URLs on the two hosts checked get a bracketed tag in front of the title; both
				// versions render as small text through Html.fromHtml.
				if (threadUrl.contains("5ch.net")
						|| threadUrl.contains("5ch.io")) {
					String title = "<small>[5ch] "
							+ threadTitle + "</small>";
					actionBar.setTitle(Html.fromHtml(title));
				} else {
					String title = "<small>" + threadTitle
							+ "</small>";
					actionBar.setTitle(Html.fromHtml(title));
				}
			}
			String value = threadUrl;
			if (value != null && value.length() > 7) {
				boardPath = threadUrl.substring(7, threadUrl.lastIndexOf('/'));
			}
			database = new ThreadDatabase(this);
			database.setBoardTitle(threadTitle, threadUrl);
		}
		ThemeColors themeColors = ((Globals) this
				.getApplication()).getThemeColors(this);
		adapter = new ThreadListAdapter(this, database,
				boardPath, themeColors, highlightWords);
		// Column widths come from measuring a sample string at the body text size, scaled by
		// density and the system font scale. Example: a 30 px measurement at density 2.0 and scale
		// 1.0 gives 60. With a font size of 0 the widths are not set.
		float fontScale = Settings.System.getFloat(
				getContentResolver(), Settings.System.FONT_SCALE, 1);
		ThreadListAdapter adp = adapter;
		int dispLimit = displayLimit;
		int fontPx = fontSize;
		float density = this.scaledDensity;
		// The preference values are copied into the adapter fields shown here; how each is used is
		// up to the adapter.
		adp.titleTextSize = dispLimit;
		adp.bodyTextSize = fontPx;
		if (fontPx != 0) {
			Paint paint = new Paint();
			float textSizePx = adp.bodyTextSize;
			paint.setTextSize(textSizePx);
			String sample1 = "+1001.";
			float textWidth = paint.measureText(sample1);
			adp.col1Width = (int) (textWidth
				* density * fontScale);
			String sample2 = "+1001.";
			textWidth = paint.measureText(sample2);
			adp.col2Width = (int) (textWidth
				* density * fontScale);
		}
		ThreadListAdapter listAdp = adapter;
		int filterVal = filterMode;
		int paddingVal = listPadding;
		listAdp.verticalPadding = filterVal;
		listAdp.spacing = paddingVal;
		listAdp.sortMode = sortMode;
		adapter.helper = new ThreadListProgressListener(
				this);
		// runOnUiThread runs the task at once, because onCreate is already on the UI thread.
		runOnUiThread(new ThreadListUpdateTask(this, 0));
		Object nonConfigData = getLastNonConfigurationInstance();
		// A list retained across a configuration change is reused instead of reloading. It becomes
		// the adapter's full list, the views are refreshed, sorting restarts, and loading is
		// cleared so the menu items are enabled.
		if (nonConfigData != null) {
			adapter.allItems = (CopyOnWriteArrayList) nonConfigData;
			runOnUiThread(new ThreadListUpdateTask(
					this, 1));
			listView.invalidateViews();
			listView
					.setFocusableInTouchMode(true);
			listView.bringToFront();
			listView.requestFocus();
			adapter.startSortThread();
			loading = false;
			updateMenuEnabled();
		} else {
			loadThreadList();
		}
		// Created after the load starts; until then dispatchTouchEvent sees a null detector and
		// passes touches on.
		if (swipeThreshold != 0) {
			gestureDetector = new GestureDetector(this,
					new SwipeGestureListener(5, this));
		}
		LoginInfo account = accountInfo;
		// With enabled credentials and no session key, a background login starts and no ad is
		// requested here. An existing non-premium session, or login turned off, requests the
		// banner bid at once; a premium session gets no request.
		if (account.enabled && (String) account.userName != null
				&& (String) account.password != null) {
			if (loginSession.getSessionKey() == null) {
				ThreadListWindowListener loginListener = new ThreadListWindowListener(
						this);
				Thread loginThread = new Thread(
						new LoginTask(
								loginSession,
								false,
								loginListener));
				loginThread.start();
			} else if (!loginSession.premium) {
				loadAd();
			}
		} else {
			loadAd();
		}
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. The base must be followed by
	 * a separator, so /logs2/x does not count as inside /logs. A null dir is treated as the empty
	 * path, and any IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir == null ? "" : dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base
					: base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Refresh, sort, add and remove must stay the first four items, because updateMenuEnabled and
	 * updateMenuVisibility address them by index 0 to 3. The favorite state is read from the
	 * database each time the menu is built.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		boolean showMenu = super.onCreateOptionsMenu(menu);
		optionsMenu = menu;
		menu.add(0, 0, 0, R.string.reslist_opmenu_refresh).setIcon(R.drawable.ic_menu_reload);
		menu.add(0, 20, 0, R.string.menu_boardlist_sort).setIcon(android.R.drawable.ic_menu_sort_by_size);
		menu.add(0, 27, 0, R.string.reslist_add_favorite_title).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, 28, 0, R.string.threadlist_remove_bookmark).setIcon(R.drawable.sym_favorite_off);
		menu.add(0, 11, 0, R.string.all_postlist_search).setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 13, 0, R.string.threadlist_highlight_menu).setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 1, 0, R.string.opmenu_preferences).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 2, 0, R.string.opmenu_howto).setIcon(android.R.drawable.ic_menu_help);
		if (database != null) {
			isFavorite = database.isRegisteredThread("",
					1, threadUrl, "");
		}
		updateMenuVisibility();
		updateMenuEnabled();
		return showMenu;
	}

	/**
	 * Stops the bid's auto refresh and the banner, raises the stop flags, then closes the
	 * database, which is null when no URL was found.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		DTBAdRequest bannerReq = bannerRequest;
		if (bannerReq != null) {
			bannerReq.stop();
			bannerRequest = null;
		}
		if (adView != null) {
			adView.stop();
			adView = null;
		}
		stopTasks();
		if (database != null) {
			database.close();
		}
	}

	/**
	 * Back first closes an open search bar, clearing the filter and re-enabling pull-to-refresh;
	 * only a second back reaches the default handling. Media next and previous keys are consumed
	 * and do nothing.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)
					|| (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)) {
				return true;
			}
		} else if (searchBar.getVisibility() == View.VISIBLE) {
			adapter.getFilter().filter((CharSequence) null);
			searchBar.setVisibility(View.GONE);
			swipeRefresh.setEnabled(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When volumeKeyScroll is set, releasing volume up or volume down is consumed here instead of
	 * reaching the default handler.
	 */
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (volumeKeyScroll) {
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && volumeKeyScroll) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Dispatches on the ids given in onCreateOptionsMenu; refresh and sort go on to the
		// superclass return, and the others return true.
		int itemId = item.getItemId();
		if (itemId == 0) {
			loadThreadList();
		} else if (itemId == 1) {
			// Cleared before the preferences screen opens; its result under code 1 relaunches this
			// activity in onActivityResult.
			Globals.prefsLoaded = false;
			Intent settingsIntent = new Intent(
					ThreadListActivity.this,
					ThreadListPreferenceActivity.class);
			startActivityForResult(settingsIntent, 1);
			return true;
		} else if (itemId == 2) {
			LayoutInflater inf = LayoutInflater
					.from(this);
			View inflatedView = inf.inflate(R.layout.dlg_howto, null);
			TextView howToText = (TextView) inflatedView
					.findViewById(R.id.textview_dlg_howto);
			String helpHtml = getString(R.string.howto_threadlist);
			howToText.setText(Html.fromHtml(helpHtml));
			howToText.setMovementMethod(LinkMovementMethod.getInstance());
			if (!isFinishing()) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.opmenu_howto)
						.setIcon(R.drawable.ic_sym_btn_info)
						.setView(inflatedView)
						.setNeutralButton("OK", new DialogClickListener(12))
						.show();
			}
			return true;
		} else if (itemId == 11) {
			// Showing the search bar disables pull-to-refresh until the back key hides the bar.
			searchBar.setVisibility(View.VISIBLE);
			EditText sbox = (EditText) searchBar.getChildAt(0);
			sbox.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(sbox, InputMethodManager.SHOW_IMPLICIT);
			swipeRefresh.setEnabled(false);
			return true;
		} else if (itemId == 13) {
			// The edit box starts with the current highlight words and is passed to the OK
			// listener.
			EditText edit = new EditText(this);
			edit.setMaxLines(1);
			edit.setMinLines(1);
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
			edit.setText(highlightWords);
			if (!isFinishing()) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.threadlist_highlight_title)
						.setView(edit)
						.setPositiveButton("OK",
								new DeleteConfirmListener(this, edit, 5))
						.setNegativeButton("Cancel",
								new DialogClickListener(13))
						.show();
				return true;
			}
			return true;
		} else if (itemId == 20) {
			CharSequence[] items = {
					getResources().getText(R.string.threadlist_sort_idx),
					getResources().getText(R.string.threadlist_sort_title),
					getResources().getText(R.string.threadlist_sort_msgcount),
					getResources().getText(R.string.threadlist_sort_createdate),
					getResources().getText(R.string.threadlist_sort_unread) };
			// The dialog's checked entry is sortMode, and pendingSortMode restarts from the same
			// value each time the dialog opens.
			pendingSortMode = sortMode;
			if (!isFinishing()) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.menu_boardlist_sort)
						.setSingleChoiceItems(items, sortMode,
								new ThreadListDialogClickListener(this, 1))
						.setPositiveButton("Ok",
								new ThreadListDialogClickListener(this, 0))
						.setNegativeButton("Cancel",
								new DialogClickListener(11))
						.show();
			}
		} else if (itemId == 27) {
			// Uses type 1 and the list URL, the same arguments that isRegisteredThread checks in
			// onCreateOptionsMenu.
			database.addBookmark(1, "", threadUrl, threadTitle, "");
			isFavorite = true;
			updateMenuVisibility();
			return true;
		} else if (itemId == 28) {
			String targetUrl = threadUrl;
			// The favorite state changes only when the call returns true; the item counts as
			// handled either way.
			boolean removed = database.markBookmarkRead("", 1, targetUrl, "");
			if (removed) {
				isFavorite = false;
				updateMenuVisibility();
				return true;
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pauses the bid refresh and the banner, then writes the sort mode and highlight words under
	 * the keys onCreate reads; commit writes them synchronously.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		DTBAdRequest bannerReq = bannerRequest;
		if (bannerReq != null) {
			bannerReq.pauseAutoRefresh();
		}
		if (adView != null) {
			adView.pause();
		}
		SharedPreferences prefs = getPreferences(0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("mnSortMode", sortMode);
		String highlight = highlightWords;
		editor.putString("mstrHighlight", highlight);
		editor.commit();
	}

	@Override
	public final void onRestart() {
		super.onRestart();
		int threadCount;
		// If restoreIndex marks an entry, its download count and mark are reread and written to
		// that entry and to its copy in the full list, holding the adapter's lock. A negative
		// count leaves the items unchanged, and restoreIndex is reset in both cases.
		if (restoreIndex >= 0) {
			threadCount = database.getDownloaded(boardPath, lastLogKey);
			boolean isBookmarked = database.isRegisteredThread(lastLogKey, 0, boardPath,
					lastRecordKey);
			if (threadCount >= 0) {
				ThreadListAdapter listAdapter = adapter;
				int restoreIndex2 = restoreIndex;
				synchronized (listAdapter) {
					// The index is checked against the filtered list, which may be shorter than
					// the full one.
					if (restoreIndex2 < listAdapter.items.size()) {
						ThreadItem selectedItem = (ThreadItem) listAdapter.items
								.get(restoreIndex2);
						if (selectedItem != null) {
							selectedItem.downloadedText = Integer
									.toString(threadCount);
						}
						// Update the same thread in the unfiltered list
						int allItemsSize = listAdapter.allItems.size();
						for (int loopIndex = 0; loopIndex < allItemsSize; loopIndex++) {
							ThreadItem targetItem = (ThreadItem) listAdapter.allItems
									.get(loopIndex);
							// Entries match on raw line and reply text, and only the first match
							// is updated.
							if (targetItem.rawLine.equals(selectedItem.rawLine)
									&& targetItem.replyText.equals(selectedItem.replyText)) {
								targetItem.downloadedText = Integer
										.toString(threadCount);
								targetItem.marked = isBookmarked;
								break;
							}
						}
					}
					// Sort mode 2, the third choice in the sort dialog, is resorted after the
					// counts change.
					if (listAdapter.sortMode == 2) {
						listAdapter.resort();
					}
				}
				listView.invalidateViews();
			}
			restoreIndex = -1;
		}
		// When swipe gestures are on, the list is made visible again.
		if (swipeThreshold != 0) {
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onResume() {
		// Resumes the bid refresh and restarts the banner, then reloads the shared settings, which
		// may have changed while this activity was in the background.
		super.onResume();
		DTBAdRequest bannerReq = bannerRequest;
		if (bannerReq != null) {
			bannerReq.resumeAutoRefresh();
		}
		if (adView != null) {
			adView.start();
		}
		globals = (Globals) getApplication();
		Globals.loadPreferences(this);
	}

	@Override
	public final Object onRetainNonConfigurationInstance() {
		// The full item list goes to the next instance only when no load is running, and onCreate
		// then skips loading.
		if (!loading) {
			return adapter.allItems;
		}
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public final boolean onSearchRequested() {
		// Uses the list's own text filter with a forced soft keyboard; returning false tells the
		// system not to open its search UI.
		View searchView = listView;
		searchView.bringToFront();
		listView.setFocusableInTouchMode(true);
		listView.setTextFilterEnabled(true);
		listView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(listView,
				InputMethodManager.SHOW_FORCED);
		return false;
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Raises the stop flags whenever the activity leaves the screen.
		stopTasks();
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The display size and root height are read here, but only the list height affects the
		// retry below.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = BbsUtils.getDisplaySize(display);
		int realH = size.y;
		rootLayout.getHeight();
		// Retry the layout later while the list has no usable height yet
		if (listView.getHeight() * Globals.imageQuality / 100 == 0) {
			// Integer division makes small heights count as zero: a height of 50 with imageQuality
			// 1 gives 50/100 = 0, so task 2 is posted again after 1000 ms.
			Runnable retryTask = new ThreadListUpdateTask(this, 2);
			uiHandler.postDelayed(retryTask, 1000);
		}
	}

}

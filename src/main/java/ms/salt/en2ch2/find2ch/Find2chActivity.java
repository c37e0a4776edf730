/*
 * Runs a thread search screen: a text box with a drop-down of past queries sends each query,
 * URL-encoded, to a web search page shown in an embedded WebView. search() is the one path used by
 * the Enter key, the search button and a key passed in the launching intent. It also maintains the
 * fixed-size history array, which onCreate fills from the activity's private preferences and
 * onPause writes back as newline-joined text. The options menu adds or removes the current text as
 * a shortcut in ThreadDatabase and shows only the item that fits its registered state. A gesture
 * detector, made only when the scaled swipe threshold is non-zero, sees touches before normal
 * dispatch.
 */
package ms.salt.en2ch2.find2ch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.socdm.adgeneration.AdWebChromeClient;
import com.socdm.adgeneration.AdWebViewClient;
import com.socdm.adgeneration.DialogCloseListener;

import app.core.ThreadDatabase;

import app.download.BbsUtils;

import app.boardlist.SwipeGestureListener;

import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.R;

import app.dispatch2.ListenerHub;

import androidx.core.view.ViewCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Find2chActivity extends Activity {
	public Find2chActivity() {
		new Handler();
	}

	public View contentView;
	public WebView webView;
	public ProgressBar progressBar;
	public AutoCompleteTextView searchInput;
	/**
	 * Holds at most 100 queries and backs the autocomplete adapter as a whole; onCreate sets the
	 * slots after the loaded lines to empty strings.
	 */
	public final String[] searchHistory = new String[100];
	/**
	 * Number of queries counted as stored; while below capacity it is also the slot where search()
	 * writes the next new query.
	 */
	public int historyCount;

	public ThreadDatabase historyDb;
	public Menu optionsMenu;
	public String searchKey;
	/**
	 * Pixels derived from the scroll-speed setting; it is static, so the most recent onCreate sets
	 * it for every instance.
	 */
	public static int swipeThreshold;

	public GestureDetector gestureDetector;
	/**
	 * -1 means nothing is pending; onRestart treats any value of 0 or more as a pending refresh
	 * and then resets it to -1.
	 */
	public int pendingReload = -1;
	public int slideDistance;
	public float density;

	/**
	 * Records a new query in history and then loads its results. A query already in history, or
	 * one shorter than two characters, is not added but is still searched.
	 */
	public void search(String query) {
		int historyIdx = -1;
		// Exact-match scan that stops at the first equal entry.
		for (int idx = 0; idx < searchHistory.length; idx++) {
			if (searchHistory[idx].equals(query)) {
				historyIdx = idx;
				break;
			}
		}
		if (historyIdx >= 0) {
		} else if (query.length() >= 2) {
			if (historyCount < searchHistory.length) {
				searchHistory[historyCount] = query;
				historyCount++;
			} else {
				// History is full, so the oldest entry at index 0 is dropped by shifting each
				// entry one slot left, and the new query fills the last slot (historyCount - 1,
				// which is 99).
				for (int idx = 1; idx < searchHistory.length; idx++)
					searchHistory[idx - 1] = searchHistory[idx];
				searchHistory[historyCount - 1] = query;
			}
			// A fresh adapter is set so the drop-down reflects the changed array.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, searchHistory);
			searchInput.setAdapter(adapter);
		}

		String enc = null;
		try {
			// UTF-8 form encoding turns spaces into '+' and escapes reserved characters, so "c++"
			// becomes "c%2B%2B".
			enc = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// If encoding threw, enc stays null and no page is loaded.
		if (enc != null) {
			String url = "http://find.5ch.io/search?q=" + enc;
			webView.loadUrl(url);
			webView.requestFocus();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// swipeThreshold is shared by every instance, so gestureDetector may be unset here even
		// when it is non-zero. When the detector consumes an event, normal dispatch is skipped.
		return (swipeThreshold != 0 && gestureDetector != null
				&& gestureDetector.onTouchEvent(event))
				|| super.dispatchTouchEvent(event);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Globals application = (Globals) getApplication();
		Globals.loadPreferences(this);

		// Window features must be requested before setContentView; both indicators are hidden
		// again once the layout is set.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screen width in pixels, kept as the distance for a slide.
		slideDistance = displayMetrics.widthPixels;
		density = displayMetrics.scaledDensity;

		// 設定
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean showEscapeDialog = pref.getBoolean(
				this.getString(R.string.show_escape_dialog_key), true);

		BbsUtils.init(getApplicationContext());

		// オフライン (default: false)
		String isOffline = getString(R.string.offline_key);
		boolean isOfflineB = pref.getBoolean(isOffline, false);

		// HTTPプロキシ設定('' : 使用なし)
		String proxyAdr = pref.getString(getString(R.string.proxy_adr), "");
		String proxyPortStr = pref.getString(getString(R.string.proxy_port),
				"8080");
		int proxyPortInt = 8080;
		// A non-numeric port leaves the 8080 default.
		try {
			proxyPortInt = Integer.parseInt(proxyPortStr);
		} catch (Exception e) {
		}

		// タイムアウト値
		String timeoutValStr = pref.getString(
				getString(R.string.time_out_val_key), "20000");
		int timeoutVal = 20000;
		try {
			// A non-numeric timeout leaves the 20000 default.
			timeoutVal = Integer.parseInt(timeoutValStr);
		} catch (Exception e) {
		}

		String nichanurl = getString(R.string.nichan_url_key);
		boolean nichanUrlEnabled = pref.getBoolean(nichanurl, true);

		// For example, a scroll speed of 10 at density 2.0 gives 20 pixels; a result of 0 turns
		// swipe handling off, both in dispatchTouchEvent and below.
		swipeThreshold = (int) (Globals.scrollSpeed * density);

		setContentView(R.layout.find2ch);

		// The whole screen; a right swipe slides it away.
		contentView = findViewById(R.id.Layout);
		ViewCompat.setOnApplyWindowInsetsListener(contentView,
				new ListenerHub(17, this));

		setProgressBarVisibility(false);
		setProgressBarIndeterminateVisibility(false);

		// Opened here and closed in onDestroy; the menu handlers and onRestart use it in between.
		this.historyDb = new ThreadDatabase(getApplicationContext());

		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);

		webView = (WebView) findViewById(R.id.WebView);

		final AdWebChromeClient wcc = new AdWebChromeClient(this, 1);
		webView.setWebChromeClient(wcc);
		WebSettings settings = webView.getSettings();
		// JavaScript is enabled, and the wide viewport with overview mode shows pages fitted to
		// the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		final AdWebViewClient wvc = new AdWebViewClient(this, 1);
		webView.setWebViewClient(wvc);

		searchInput = (AutoCompleteTextView) findViewById(R.id.SearchInput);
		searchInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Only key-down of Enter or D-pad center runs a search and consumes the event;
				// every other key returns false so normal editing continues.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						String query = searchInput.getEditableText().toString();
						search(query);
						return true;
					}
				}
				return false;
			}
		});
		// History is stored under "alstrSearchHistory" as newline-separated text; when that key is
		// absent, a ten-word default list seeds it.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			String histories = prefs
					.getString("alstrSearchHistory",
							"android\nboost\nc++\ndonut\neclair\nfran\nglobals++\nhsp\nintel\njava");
			String lines[] = histories.split("\n");
			historyCount = 0;
			int linCount = lines.length;
			// More than 100 stored lines are cut to the first 100.
			if (linCount >= searchHistory.length)
				linCount = searchHistory.length;
			for (int idx = 0; idx < linCount; idx++) {
				String line = lines[idx];
				// Empty lines leave their slot untouched and are not counted in historyCount.
				if (line == null || line.length() <= 0)
					continue;
				searchHistory[idx] = lines[idx];
				historyCount++;
			}
			// Slots past the loaded lines are set to empty strings.
			for (int idx = linCount; idx < searchHistory.length; idx++)
				searchHistory[idx] = "";
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, searchHistory);
		searchInput.setAdapter(adapter);

		ImageButton searchButton = (ImageButton) findViewById(R.id.SearchButton);
		searchButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				String query = searchInput.getEditableText().toString();
				search(query);
			}});

		// A "SearchKey" extra fills the box and runs that search at once.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			searchKey = extras.getString("SearchKey");
			searchInput.setText(searchKey);
			search(searchKey);
		}

		// Only created when the threshold is non-zero, matching the check in dispatchTouchEvent.
		if (swipeThreshold != 0)
			gestureDetector = new GestureDetector(this,
					new SwipeGestureListener(2, this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// Kept so onPrepareOptionsMenu can change item visibility.
		optionsMenu = menu;

		// Ids 27 (add), 28 (delete) and 2 (help); this add order puts the add item at index 0 and
		// the delete item at index 1, which onPrepareOptionsMenu relies on.
		MenuItem menuAdd = menu.add(0, 27, 0,
				"Add to shortcuts");
		menuAdd.setIcon(android.R.drawable.ic_menu_add);

		MenuItem menuDelete = menu.add(0, 28, 0,
				"Delete from shortcuts");
		menuDelete.setIcon(R.drawable.ic_menu_delete);

		MenuItem menuHelp = menu.add(0, 2, 0, "Help");
		menuHelp.setIcon(android.R.drawable.ic_menu_help);

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(historyDb != null) {
			historyDb.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Delete item: passes the current text as both key arguments with kind 2, the same kind
		// used by the add and lookup calls.
		case 28:
			searchKey = searchInput.getText().toString();

			this.historyDb.markBookmarkRead("",
					2, searchKey, searchKey);

			return true;
		case 27:
			searchKey = searchInput.getText().toString();

			// Empty text is never stored as a shortcut.
			if (searchKey.length() > 0) {
				this.historyDb.addBookmark(2, "", "",
						searchKey, searchKey);
			}

			return true;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			final View helpView = factory.inflate(R.layout.help_find, null);
			TextView helpText = (TextView) helpView.findViewById(R.id.TextView1);
			helpText.setText(Html
					.fromHtml("<font color='#D0D0D0'>Search threads by <a href=\"http://find.5ch.net/\">http://find.5ch.net/</a>.</font><br>"
							+ "<font color='#D0D0D0'>You can create a shortcut by word.</font><br><br>"
							+ "<font color='#D0D0D0'><a href=\"http://find.2ch.net/\">http://find.2ch.net/</a> "
							+ "\u3067\u30b9\u30ec\u30c3\u30c9\u3092\u691c\u7d22\u3057\u307e\u3059\u3002</font><br>"
							+ "<font color='#D0D0D0'>\u691c\u7d22\u6587\u5b57\u5217\u3067\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3"
							+ "\u30c8\u306b\u767b\u9332\u3067\u304d\u307e\u3059\u3002</font><br><br>"
							+ "<b>Contact:</b><br>"
							+ "<a href=\"http://app-support.example/help.htm\">http://app-support.example/help.htm</a>"
							+ "<br><a href=\"mailto:contact@app-support.example\">mailto:contact@app-support.example</a>"));
			// Makes the links in the HTML help text respond to taps.
			helpText.setMovementMethod(LinkMovementMethod.getInstance());
			// The dialog is skipped once the activity is finishing.
			if (!this.isFinishing()) {
				new AlertDialog.Builder(Find2chActivity.this)
						.setTitle("Help")
						.setIcon(R.drawable.help)
						.setView(helpView)
						.setNeutralButton("OK",
								new DialogCloseListener(17)).show();
			}
			return true;
		}
		// Ids other than 27, 28 and 2 go to default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the current text under "strSearchWord" and the history as entries each followed by
		// a newline, so ["a","b","",...] becomes "a\nb\n". The split in onCreate drops the
		// trailing empty string, and an empty history saves "", which loads as one skipped empty
		// line and a count of 0.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString("strSearchWord", searchInput.getText().toString());

		StringBuilder sb = new StringBuilder();
		int linCount = searchHistory.length;
		if (linCount >= searchHistory.length)
			linCount = searchHistory.length;
		for (int idx = 0; idx < linCount; idx++) {
			String sel = searchHistory[idx];
			// Null and empty slots are left out of the saved text.
			if (sel == null || sel.length() <= 0)
				continue;
			sb.append(searchHistory[idx]);
			sb.append("\n");
		}
		edt.putString("alstrSearchHistory", sb.toString());
		// commit writes synchronously, so the data is stored before the pause completes.
		edt.commit();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		searchKey = searchInput.getText().toString();

		// Looks up the current text with kind 2. If it is registered, only the delete item (index
		// 1) shows; otherwise only the add item (index 0) shows.
		boolean isBookmark = this.historyDb.isRegisteredThread("",
				2, "", searchKey);

		if (isBookmark) {
			optionsMenu.getItem(0).setVisible(false);
			optionsMenu.getItem(1).setVisible(true);
		} else {
			optionsMenu.getItem(0).setVisible(true);
			optionsMenu.getItem(1).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// With a refresh pending, the web view is redrawn only when getDownloaded reports more
		// than zero; the flag is cleared either way.
		if (pendingReload >= 0) {
			if (this.historyDb.getDownloaded(null, null) > 0)
				webView.invalidate();
			pendingReload = -1;
		}
		// With swiping enabled, the web view is made visible again when the activity returns.
		if (swipeThreshold != 0 && webView != null)
			webView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		Globals application = (Globals) getApplication();
		// Reloads the shared Globals preferences each time the activity comes forward.
		Globals.loadPreferences(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Refreshes the stored display size on every focus change.
		BbsUtils.getDisplaySize(getWindowManager()
				.getDefaultDisplay());
		LinearLayout searchLayout = (LinearLayout) findViewById(R.id.SearchLayout);
		searchLayout.getHeight();
	}
}

/*
 * Exercises the search screen under Robolectric, with a local board server set as the app's proxy.
 * The search button and a SearchKey extra both load a search page into the WebView, and entered
 * queries feed the input's suggestions. Thread links in the results start the reader, menu items
 * add and remove a keyword shortcut that the main screen's shortcut tab lists, and a rightward
 * swipe finishes the activity. Tests that need the main screen go through openMain(), which stores
 * its controller so the shared teardown destroys it before the server closes.
 */
package ms.salt.en2ch2.find2ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;

import app.boardlist.HistoryItem;
import app.core.ThreadDatabase;
import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.reslist.ResListActivity;
import stub.server.BoardServer;
import stub.server.ProxyPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search (WebView load), history, keyword shortcut, help, swipe to close. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
		shadows = {ms.salt.en2ch2.RealTabs.RealTabActivity.class, ms.salt.en2ch2.RealTabs.RealTabHost.class,
				ms.salt.en2ch2.RealTabs.RealTabSpec.class})
public class Find2chActivityTest {
	private BoardServer server;
	// Set only by openMain(); it stays null in tests that never open the main screen, which the
	// teardown checks.
	private ActivityController<En2ch> main;

	@Before
	public void startServer() throws Exception {
		// the main screen downloads the Talk menu at its first start
		server = BoardServer.start();
		// Points the app's proxy setting at the local server so the main screen's downloads go
		// there.
		ProxyPrefs.use(RuntimeEnvironment.getApplication(), server.port());
	}

	@After
	public void stopServer() throws Exception {
		if (main != null) main.pause().stop().destroy();
		server.close();
	}

	private En2ch openMain() throws Exception {
		main = Robolectric.buildActivity(En2ch.class).setup();
		En2ch a = main.get();
		// The main screen loads the board list and the Talk menu in the background; tests go on
		// only after both flags drop.
		waitFor(() -> !a.boardListLoading && !a.talkMenuLoading);
		return a;
	}

	private interface Condition {
		boolean holds();
	}

	// Polls until the condition holds, idling the main looper on each pass so results posted from
	// background threads get delivered; fails after about 15 seconds.
	private static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static ActivityController<Find2chActivity> open(Intent intent) {
		return Robolectric.buildActivity(Find2chActivity.class, intent).setup().visible();
	}

	private static ActivityController<Find2chActivity> open() {
		return open(new Intent(RuntimeEnvironment.getApplication(), Find2chActivity.class));
	}

	// Exact match against every entry of the input's suggestion adapter, which is how remembered
	// queries are offered.
	private static boolean offers(Find2chActivity activity, String word) {
		ListAdapter adapter = activity.searchInput.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (word.equals(adapter.getItem(i))) return true;
		}
		return false;
	}

	@Test
	public void searchFromTheMainMenuLoadsTheQueryAndKeepsIt() throws Exception {
		En2ch a = openMain();
		// Main menu item 5 starts the search screen; the started intent is replayed into a new
		// controller.
		shadowOf((Activity) a).clickMenuItem(5);
		Intent intent = shadowOf((Activity) a).getNextStartedActivity();
		ActivityController<Find2chActivity> controller = open(intent);
		Find2chActivity activity = controller.get();
		activity.searchInput.setText("テスト スレ");
		activity.findViewById(R.id.SearchButton).performClick();
		// URLEncoder turns the space into '+' and the Japanese characters into UTF-8 percent
		// escapes.
		assertEquals("http://find.5ch.io/search?q=" + URLEncoder.encode("テスト スレ", "UTF-8"),
				shadowOf(activity.webView).getLastLoadedUrl());
		// one character is searched but not remembered
		activity.searchInput.setText("x");
		activity.findViewById(R.id.SearchButton).performClick();
		assertEquals("http://find.5ch.io/search?q=x", shadowOf(activity.webView).getLastLoadedUrl());
		// The first instance is destroyed before the second opens, so remembered queries must
		// outlast the instance.
		controller.pause().stop().destroy();

		Find2chActivity next = open().get();
		assertTrue(offers(next, "テスト スレ"));
		assertFalse(offers(next, "x"));
	}

	@Test
	public void threadLinkOfTheResultsOpensTheReader() {
		Find2chActivity activity = open().get();
		WebViewClient client = shadowOf(activity.webView).getWebViewClient();
		// Further result pages return false and stay in the WebView; only thread links are taken
		// over.
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, "http://find.5ch.io/search?q=ab&p=2"));
		String thread = "http://news.5ch.io/test/read.cgi/news/1700000000/";
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, thread));
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResListActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(Uri.parse(thread), reader.getData());
	}

	@Test
	public void keywordShortcutIsAddedShownAndRemoved() throws Exception {
		// as a kind-2 shortcut or the reader's find-next-thread opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Find2chActivity.class)
				.putExtra("SearchKey", "ニュース");
		ActivityController<Find2chActivity> controller = open(intent);
		Find2chActivity activity = controller.get();
		// The SearchKey extra alone starts the search when the screen opens, with no button press.
		assertEquals("http://find.5ch.io/search?q=%E3%83%8B%E3%83%A5%E3%83%BC%E3%82%B9",
				shadowOf(activity.webView).getLastLoadedUrl());
		// Item 27 adds the keyword as a shortcut; once it is added, the menu shows 28 instead,
		// which removes it.
		shadowOf(activity).clickMenuItem(27);
		activity.onPrepareOptionsMenu(activity.optionsMenu);
		assertFalse(activity.optionsMenu.findItem(27).isVisible());
		assertTrue(activity.optionsMenu.findItem(28).isVisible());
		// Stopped but not destroyed, so the same instance can be resumed later for the removal.
		controller.pause().stop();

		En2ch a = openMain();
		// Tab 3 lists shortcuts and fills asynchronously, hence the wait for exactly one item.
		a.tabHost.setCurrentTab(3);
		waitFor(() -> a.shortcutAdapter.items.size() == 1);
		HistoryItem shortcut = (HistoryItem) a.shortcutAdapter.items.get(0);
		assertEquals(2, shortcut.kind);
		assertEquals("ニュース", shortcut.title.toString());

		controller.restart().resume();
		shadowOf(activity).clickMenuItem(28);
		ThreadDatabase db = new ThreadDatabase(RuntimeEnvironment.getApplication());
		// The removal is checked in the database directly, as a kind-2 entry keyed only by the
		// keyword.
		assertFalse(db.isRegisteredThread("", 2, "", "ニュース"));
		db.close();
		activity.onPrepareOptionsMenu(activity.optionsMenu);
		assertTrue(activity.optionsMenu.findItem(27).isVisible());
	}

	@Test
	public void helpShowsTheSearchHelp() {
		Find2chActivity activity = open().get();
		assertTrue(shadowOf(activity).clickMenuItem(2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		TextView text = (TextView) dialog.findViewById(R.id.TextView1);
		assertTrue(text.getText().toString().contains("http://find.5ch.net/"));
	}

	@Test
	public void swipeRightCloses() {
		Find2chActivity activity = open().get();
		// The threshold is set when the screen starts; the 250-pixel drag below is expected to
		// pass it.
		assertTrue(Find2chActivity.swipeThreshold > 0);
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves of 50 pixels each carry x from 20 to 270 at a constant y, so the gesture
			// is purely horizontal.
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 50, 200, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 270, 200, 0));
		// A second of simulated time lets any delayed close run before finishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
	}
}

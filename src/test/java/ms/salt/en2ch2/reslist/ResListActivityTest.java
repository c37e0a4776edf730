/*
 * Drives ResListActivity under Robolectric against a local board server that serves thread logs,
 * and checks what the reader shows, stores and starts. Each test gets a fresh server from start(),
 * whose port is handed to ProxyPrefs, then opens the activity through one of the open helpers.
 * Loading and list refills finish on worker threads, so the helpers poll the main looper until
 * isThreadReady or an expected list state appears. Assertions read PostAdapter items, the server's
 * request log, ThreadDatabase and the intents the activity starts. stop() tears the activity down
 * before closing the server and clears the static login proxy.
 */
package ms.salt.en2ch2.reslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import app.core.ThreadDatabase;
import app.download.BbsUtils;
import app.download.ClickableLinkMovement;
import app.reslist.Post;
import app.session.LoginSession;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.time.Duration;
import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.find2ch.Find2chActivity;
import ms.salt.en2ch2.imageviewer.ImageViewerActivity;
import ms.salt.en2ch2.post.PostActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import stub.server.BoardServer;
import stub.server.ProxyPrefs;

/**
 * The thread reader against the board-server stand-in, opened as the thread list, the history or a
 * browser opens it.
 */
@RunWith(AppTestRunner.class)
public class ResListActivityTest {
    /**
     * Board in host/board form: it goes into the dat URL, the local log path and every
     * ThreadDatabase lookup.
     */
    private static final String BOARD = "news.5ch.io/news";
    /**
     * Thread key, naming the dat file both on the server (news/dat/KEY.dat, as appendPost writes
     * it) and in the local log directory.
     */
    private static final String KEY = "1700000000";

    /**
     * Started anew before every test; appendPost and the talk test append lines to files in its
     * data directory so the next fetch finds new posts.
     */
    private BoardServer server;
    private Context context;
    /**
     * Null until open(Intent) builds an activity, so stop() skips the lifecycle teardown when none
     * was built.
     */
    private ActivityController<ResListActivity> controller;

    @Before
    public void start() throws Exception {
        server = BoardServer.start();
        context = RuntimeEnvironment.getApplication();
        // Runs before any open() call, because setup() already starts the first download.
        ProxyPrefs.use(context, server.port());
    }

    @After
    public void stop() throws Exception {
        if (controller != null) {
            // Pause, stop and destroy run in lifecycle order so the activity's own shutdown runs
            // while the server is still up.
            controller.pause().stop().destroy();
        }
        server.close();
        // The proxy is a static field that only the talk test sets; clearing it keeps it from
        // reaching later tests.
        LoginSession.proxy = null;
    }

    private String logPath(String board, String key) {
        // The local log the activity is expected to use, e.g.
        // <logdir>news.5ch.io/news/dat/1700000000.dat; the only ".dat" in it is the extension,
        // which the backup check relies on when it swaps in ".bak".
        return BbsUtils.getLogDir(context) + board + "/dat/" + key + ".dat";
    }

    /** Opens a thread with the extras the thread list and the history give. */
    private ResListActivity open(String board, String key, String title) throws Exception {
        // The dat URL, the log path and the title are the three extras this path supplies; the
        // read.cgi tests show the activity deriving the log path itself when they are absent.
        return open(new Intent(context, ResListActivity.class)
                .putExtra("URL", "http://" + board + "/dat/" + key + ".dat")
                .putExtra("LogFullPathName", logPath(board, key))
                .putExtra("Title", title));
    }

    private ResListActivity open(Intent intent) throws Exception {
        // setup() runs create, start and resume; visible() attaches the window so the list is laid
        // out, which the scroll, touch and thumbnail tests need.
        controller = Robolectric.buildActivity(ResListActivity.class, intent).setup().visible();
        return waitReady(controller.get());
    }

    private static void idle() {
        // Runs every task already queued on the main looper, which is how results posted back from
        // worker threads reach the views here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ResListActivity waitReady(ResListActivity activity) throws Exception {
        // Up to 400 rounds of 25 ms, about 10 s; each round idles first so a completion posted by
        // the loader can set isThreadReady.
        for (int i = 0; i < 400 && !activity.isThreadReady; i++) {
            idle();
            Thread.sleep(25);
        }
        // One more idle flushes anything posted during the last sleep before the assertion.
        idle();
        assertTrue("thread loaded", activity.isThreadReady);
        return activity;
    }

    /** The list is filled again on a worker thread: waits up to 10 s for the expected text. */
    private static String displayTextOnceShown(ResListActivity activity, int position, String expected) throws Exception {
        String shown = null;
        for (int i = 0; i < 400; i++) {
            idle();
            // The bounds check is needed because the adapter can be shorter, or empty, while a
            // refill is in progress.
            Post post = position < activity.postAdapter.getCount() ? activity.postAdapter.getItemAt(position) : null;
            shown = post == null || post.displayText == null ? null : post.displayText.toString();
            if (expected.equals(shown)) {
                break;
            }
            Thread.sleep(25);
        }
        // Returns the last text seen even without a match, so the caller's assertEquals reports
        // what was actually shown.
        return shown;
    }

    private static void menu(ResListActivity activity, int id) {
        // The RoboMenuItem carries only the id and no menu is inflated; the idle lets main-thread
        // work from the item run, while downloads still need waitReady.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private static String text(ResListActivity activity, int position) {
        Post post = activity.postAdapter.getItemAt(position);
        // Header and body joined by a newline, so a check such as startsWith("1 ⇠ 2: 名無しさん") tests
        // the header and contains(">>1 乙") tests the body.
        return post.headerText + "\n" + post.displayText;
    }

    private void appendPost(String body) throws Exception {
        // The true argument opens the server's dat in append mode, so earlier posts stay and the
        // thread grows by one.
        try (FileOutputStream out = new FileOutputStream(new File(server.dataDir(), "news/dat/" + KEY + ".dat"), true)) {
            // One dat line with fields separated by <>, an empty second field and a trailing
            // newline, encoded as Shift_JIS; the body is written as given, so entities such as
            // &gt; stay as the dat holds them.
            out.write(("名無しさん<><>2023/11/15(水) 09:00:00.00 ID:Zz9Yy8Xx<> " + body + " <>\n")
                    .getBytes(Charset.forName("Shift_JIS")));
        }
    }

    @Test
    public void readsAThreadWithNumbersIdsAndAnchorsAndKeepsTheReadPosition() throws Exception {
        ResListActivity activity = open(BOARD, KEY, "テストのニュース");

        // The server's thread has three posts; every later count is measured against this.
        assertEquals(3, activity.postAdapter.getCount());
        // post 1 is answered by post 2, and its ID is one of two
        String first = text(activity, 0);
        assertTrue(first, first.startsWith("1 ⇠ 2: 名無しさん"));
        // (1/2) marks the first of two posts sharing that ID, and post 3 carries (2/2).
        assertTrue(first, first.contains("ID:Q2tX8aLm (1/2)"));
        assertTrue(text(activity, 2), text(activity, 2).contains("ID:Q2tX8aLm (2/2)"));
        assertTrue(text(activity, 1), text(activity, 1).contains(">>1 乙"));
        // Log entries read "scheme method host/path status"; 200 means the whole file was sent.
        assertTrue(server.log().contains("http GET " + BOARD + "/dat/" + KEY + ".dat 200"));

        // the last post seen is the read position
        activity.listView.setSelection(2);
        idle();
        // The database is read while the activity is paused, and resume() afterwards gives stop()
        // a resumed activity to pause again.
        controller.pause();
        ThreadDatabase db = new ThreadDatabase(context);
        assertEquals(3, db.getDownloaded(BOARD, KEY));
        // setSelection(2) selects the third row, so the read status is post 3, equal to the
        // download count of 3.
        assertEquals(3, db.getReadStatus(BOARD, KEY));
        db.close();
        controller.resume();
    }

    @Test
    public void opensAReadCgiUrlWithARange() throws Exception {
        // A browser-style ACTION_VIEW whose path is /test/read.cgi/<board>/<key>/<range>; range
        // 2-3 limits the view to posts 2 and 3.
        ResListActivity activity = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://news.5ch.io/test/read.cgi/news/" + KEY + "/2-3"), context, ResListActivity.class));

        // The board and key are taken from the read.cgi path, so this lands on the same local log
        // as a thread opened from the list.
        assertEquals(logPath(BOARD, KEY), activity.logPath);
        assertEquals(2, activity.postAdapter.getCount());
        assertEquals(2, activity.postAdapter.getItemAt(0).number);
        // the history gets the thread under the title of its dat, marked as new
        assertEquals("⇢ テストのニュース", activity.titleBackup);
        ThreadDatabase db = new ThreadDatabase(context);
        // Only two posts are shown, yet all three were downloaded and recorded.
        assertEquals(3, db.getDownloaded(BOARD, KEY));
        db.close();

        // back shows the whole thread
        assertTrue(activity.handleBackPressed());
        idle();
        assertEquals(3, activity.postAdapter.getCount());
    }

    @Test
    public void aRangeWithATrailingSlashPastTheLastPostOpensAndIsSearched() throws Exception {
        // The range 2-5 runs past the last post (3) and ends with a slash; the view still opens
        // from post 2.
        ResListActivity activity = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://news.5ch.io/test/read.cgi/news/" + KEY + "/2-5/"), context, ResListActivity.class));
        assertEquals(2, activity.postAdapter.getItemAt(0).number);

        // The same item that searchesInTheThread shows to make the search bar visible; its first
        // child is the text box.
        menu(activity, 11);
        EditText box = (EditText) activity.searchBar.getChildAt(0);
        box.setText("ありがとう");
        // Sends the keyboard's search action, which is what starts the search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Sleeps before idling, up to about 10 s, until the first row becomes post 3, the only
        // match.
        for (int i = 0; i < 400 && activity.postAdapter.getItemAt(0).number != 3; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(3, activity.postAdapter.getItemAt(0).number);
        assertTrue(text(activity, 1).contains("1 responses found."));
    }

    @Test
    public void pullUpShowsTheNewPostsAndReDownloadKeepsABackup() throws Exception {
        ResListActivity activity = open(BOARD, KEY, "テストのニュース");
        // Appended before the gesture so that the update finds a fourth post.
        appendPost("新しいレス");

        // scrolled to the end of the thread, a finger pulls it up
        activity.listView.scrollListBy(activity.listView.getHeight());
        View layout = activity.swipeRefresh;
        // The finger starts at the centre line, 80% of the way down; each move raises it by y/8,
        // so with a height of 1000 it goes 800, 700, 600, 500, 400, 300 and lifts at 300.
        float x = layout.getWidth() / 2f, y = layout.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        // obtain(downTime, eventTime, action, x, y, metaState): all events share one down time and
        // step 10 ms apart.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * y / 8, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 5 * y / 8, 0));
        // Checked straight after the up event, before any idle lets the refresh finish.
        assertTrue(activity.swipeRefresh.refreshing);
        idle();
        waitReady(activity);
        // idleFor also advances the looper clock by one second, so tasks posted with a delay run
        // before the status checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(4, activity.postAdapter.getCount());
        // 206 shows that only the appended part of the dat was fetched instead of the whole file.
        assertTrue(server.log().contains("http GET " + BOARD + "/dat/" + KEY + ".dat 206"));
        assertEquals("1件の新着", activity.statusText.getText().toString());

        // Fetches the thread again in full (the talk test shows it renumbering from 1); the count
        // stays 4 and the old log is kept beside it with a .bak extension.
        menu(activity, 46);
        waitReady(activity);
        assertEquals(4, activity.postAdapter.getCount());
        assertTrue(new File(logPath(BOARD, KEY).replace(".dat", ".bak")).exists());
    }

    @Test
    public void readsATalkPlatformThreadThroughTheApi() throws Exception {
        // the main screen sets the login's proxy when the app starts
        LoginSession.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        ResListActivity activity = open("classic.talk-platform.com/talk", "1700010800", "トークのテスト");

        assertEquals(2, activity.postAdapter.getCount());
        assertTrue(text(activity, 1), text(activity, 1).contains(">>1 よろしく"));
        // The log shows an https POST to the API host, not a GET of the dat.
        assertTrue(server.log().toString(), server.log().contains("https POST api.talk-platform.com/v1/classic/talk/1700010800 200"));

        // an update asks the API for the rest and reads on from the posts shown
        try (FileOutputStream out = new FileOutputStream(new File(server.dataDir(), "talk/dat/1700010800.dat"), true)) {
            // Written by hand because appendPost only targets the news board's file.
            out.write("名無しさん<><>2023/11/15(水) 11:00:00.00 ID:Tt1Tt2Tt<> 三つ目 <>\n".getBytes(Charset.forName("Shift_JIS")));
        }
        menu(activity, 3);
        waitReady(activity);
        assertEquals(3, activity.postAdapter.getCount());
        // The new post is numbered 3, continuing from the two already shown.
        assertEquals(3, activity.postAdapter.getItemAt(2).number);
        // 206 again: the API returned only the part after what was already shown.
        assertTrue(server.log().toString(), server.log().contains("https POST api.talk-platform.com/v1/classic/talk/1700010800 206"));

        // a re-download numbers the whole thread again from 1
        menu(activity, 46);
        waitReady(activity);
        assertEquals(1, activity.postAdapter.getItemAt(0).number);
        assertEquals(3, activity.postAdapter.getCount());
    }

    @Test
    public void searchesInTheThread() throws Exception {
        ResListActivity activity = open(BOARD, KEY, "テストのニュース");
        menu(activity, 11);
        // The item makes the search bar visible, which the later GONE check reverses.
        assertEquals(View.VISIBLE, activity.searchBar.getVisibility());

        EditText box = (EditText) activity.searchBar.getChildAt(0);
        box.setText("ありがとう");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits up to about 2 s while the full list of three is still showing.
        for (int i = 0; i < 200 && activity.postAdapter.getCount() == 3; i++) {
            Thread.sleep(10);
            idle();
        }
        // the match, then the count row
        assertEquals(2, activity.postAdapter.getCount());
        // Post 3 is the only post containing the search word.
        assertEquals(3, activity.postAdapter.getItemAt(0).number);
        assertTrue(text(activity, 1).contains("1 responses found."));

        // Back closes the search bar and restores the full thread, which is refilled
        // asynchronously, hence the wait below.
        assertTrue(activity.handleBackPressed());
        for (int i = 0; i < 200 && activity.postAdapter.getCount() != 3; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.GONE, activity.searchBar.getVisibility());
        assertEquals(3, activity.postAdapter.getCount());
    }

    @Test
    public void addsAndRemovesTheShortcut() throws Exception {
        ResListActivity activity = open(BOARD, KEY, "テストのニュース");
        ThreadDatabase db = new ThreadDatabase(context);

        // Both checks read the database after the item runs, so the shortcut state is written at
        // once rather than on pause.
        menu(activity, 27);
        assertTrue(activity.bookmarked);
        assertTrue(db.isRegisteredThread(KEY, 0, BOARD, logPath(BOARD, KEY)));
        menu(activity, 28);
        assertFalse(activity.bookmarked);
        assertFalse(db.isRegisteredThread(KEY, 0, BOARD, logPath(BOARD, KEY)));
        db.close();
    }

    @Test
    public void ngWordsAndIdsHidePosts() throws Exception {
        ResListActivity activity = open(BOARD, KEY, "テストのニュース");
        // menu: NG words and IDs -> "Edit NG words" -> type, Add, OK
        menu(activity, 42);
        // The latest dialog is the chooser; item 1 is its second entry.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(1);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // ngEditText is the activity's field for the box inside the newly shown dialog.
        activity.ngEditText.setText("乙");
        dialog.findViewById(2131230731).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Post 2's body ">>1 乙" contains the word, so row 1 now shows "NG Word" instead of its
        // text.
        assertEquals("NG Word", displayTextOnceShown(activity, 1, "NG Word"));

        // The ID goes straight into the static ngIdsAdapter, skipping the chooser; the edit dialog
        // is then shown with editingNgWords cleared and confirmed with its neutral button.
        ResListActivity.ngIdsAdapter.add("Q2tX8aLm");
        activity.editingNgWords = false;
        ResListActivity.showNgEditDialog(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("NG ID \"Q2tX8aLm\"", displayTextOnceShown(activity, 0, "NG ID \"Q2tX8aLm\""));
        // Post 3 carries the same ID as post 1, so both rows are replaced by the NG ID text.
        assertEquals("NG ID \"Q2tX8aLm\"", activity.postAdapter.getItemAt(2).displayText.toString());
    }

    @Test
    public void treeModeShowsRepliesUnderTheirPosts() throws Exception {
        // Appended before opening, so the thread has four posts from the start; the dat holds >>
        // as &gt;&gt;.
        appendPost("&gt;&gt;1 二つ目の返事");
        ResListActivity activity = open(BOARD, KEY, "テストのニュース");
        menu(activity, 56);
        // Waits until the second row is post 2 indented one level, the sign that the tree has been
        // built.
        for (int i = 0; i < 400 && activity.postAdapter.getItemAt(1).number != 2
                || activity.postAdapter.getItemAt(1).depth != 1; i++) {
            Thread.sleep(10);
            idle();
        }
        // 1, its replies 2 (and 2's reply 3) and 4
        int[] numbers = new int[4];
        int[] depths = new int[4];
        for (int i = 0; i < 4; i++) {
            numbers[i] = activity.postAdapter.getItemAt(i).number;
            depths[i] = activity.postAdapter.getItemAt(i).depth;
        }
        assertEquals("1 2 3 4", numbers[0] + " " + numbers[1] + " " + numbers[2] + " " + numbers[3]);
        // Depth counts reply levels: post 1 is a root, 2 and 4 answer it, and 3 answers 2.
        assertEquals("0 1 2 1", depths[0] + " " + depths[1] + " " + depths[2] + " " + depths[3]);
        assertTrue(activity.hideNgPosts);
    }

    @Test
    public void findNextThreadSearchesForTheTitle() throws Exception {
        ResListActivity activity = open(BOARD, KEY, "テストのニュース part3");
        menu(activity, 45);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Find2chActivity.class.getName(), search.getComponent().getClassName());
        // The title "テストのニュース part3" is searched without its " part3" suffix, giving "テストのニュース".
        assertEquals("テストのニュース", search.getStringExtra("SearchKey"));
    }

    @Test
    public void thePostMenuQuotesThePostItShows() throws Exception {
        ResListActivity activity = open(BOARD, KEY, "テストのニュース");
        // Position 1 is post 2, so the menu is built for that post.
        ResListActivity.showPostActions(activity, 1);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // reply, quote, copy, share, word search, then the header's reply and ID links and the body's >>1
        assertEquals(8, menu.getListView().getCount());
        // The first entry, reply, names the post it answers as (>>2).
        assertTrue(menu.getListView().getItemAtPosition(0).toString().contains("(>>2)"));

        shadowOf(menu).clickOnItem(1);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        // Quote: the anchor line >>2, then the body after a "> " prefix; the body keeps its
        // surrounding spaces, giving ">  >>1 乙 ".
        assertEquals(">>2\n>  >>1 乙 \n", post.getStringExtra("Text"));
        assertEquals(2, post.getIntExtra("Overwrite", 0));
        // a post sent from there reloads the thread
        appendPost("返信しました");
        // The post is appended before the result is delivered, so the reload this triggers finds
        // four posts.
        shadowOf(activity).receiveResult(post, 1234, null);
        waitReady(activity);
        assertEquals(4, activity.postAdapter.getCount());

        ResListActivity.showPostActions(activity, 1);
        // Item 7 is the eighth and last entry, the body's >>1 anchor.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(7);
        idle();
        // the anchor >>1 shows post 1 alone
        assertEquals(1, activity.postAdapter.getCount());
        assertEquals(1, activity.postAdapter.getItemAt(0).number);
    }

    @Test
    public void referencedPostsAndLinksNarrowTheListAndBackReturns() throws Exception {
        ResListActivity activity = open(BOARD, KEY, "テストのニュース");
        // without the long-press menu, a long press shows the posts that post 3 refers to
        Globals.confirmDelete = false;
        try {
            // Position and id 2 are the third row, post 3, which refers to post 2.
            activity.listView.getOnItemLongClickListener().onItemLongClick(activity.listView, null, 2, 2);
        } finally {
            // Restored in finally so later tests see the long-press menu again even if the call
            // throws.
            Globals.confirmDelete = true;
        }
        // Advances the clock by 500 ms so delayed work from the long press runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, activity.postAdapter.getCount());
        assertEquals(2, activity.postAdapter.getItemAt(0).number);

        // the ID link in a header shows the posts of that ID
        android.widget.TextView header = (android.widget.TextView) activity.postAdapter.textViews.get(0);
        ((ClickableLinkMovement) header.getMovementMethod()).listener.onLinkClick("en2ch://../IQ2tX8aLm");
        idle();
        assertEquals(2, activity.postAdapter.getCount());
        assertEquals(3, activity.postAdapter.getItemAt(1).number);

        // Back undoes one narrowing at a time: the ID list goes back to the single post, then the
        // whole thread, and a third back is not consumed.
        assertTrue(activity.handleBackPressed());
        idle();
        assertEquals(1, activity.postAdapter.getCount());
        assertTrue(activity.handleBackPressed());
        idle();
        assertEquals(3, activity.postAdapter.getCount());
        assertFalse(activity.handleBackPressed());
    }

    @Test
    public void aThumbnailOpensTheImageViewer() throws Exception {
        ResListActivity activity = open(BOARD, KEY, "テストのニュース");
        // Selecting the first row makes sure its thumbnail view is laid out before the search.
        activity.listView.setSelection(0);
        idle();
        GlideImageView thumbnail = findThumbnail(activity.listView);
        assertNotNull(thumbnail);
        // The thumbnail URL points at the local server's port.
        assertEquals("http://127.0.0.1:" + server.port() + "/img/red.png", thumbnail.url);
        // Up to about 2 s for the image request to show in the server log.
        for (int i = 0; i < 200 && !server.log().contains("http GET 127.0.0.1/img/red.png 200"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(server.log().toString(), server.log().contains("http GET 127.0.0.1/img/red.png 200"));

        thumbnail.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is handed the thumbnail's own URL.
        assertEquals(thumbnail.url, viewer.getStringExtra("URL"));
    }

    /**
     * Depth-first search for the first visible GlideImageView; only the view's own visibility is
     * checked, not its parents'. Returns null when none is found.
     */
    private static GlideImageView findThumbnail(View view) {
        if (view instanceof GlideImageView && view.getVisibility() == View.VISIBLE) {
            return (GlideImageView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GlideImageView found = findThumbnail(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void touchButtonsLinkFocusTiltAndKeysMoveTheList() throws Exception {
        ResListActivity activity = open(BOARD, KEY, "テストのニュース");
        // a touch shows the buttons; bottom left goes to the end of the thread
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, activity.navButtons[3].getVisibility());
        activity.navButtons[3].performClick();
        // moved by hand: a finished load keeps this place
        assertTrue(activity.manualScroll);

        menu(activity, 40);
        // After this item, rows can take focus, so links can be reached with keys.
        assertTrue(activity.listView.getItemsCanFocus());

        // true means the media-previous key was handled instead of passed on.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PREVIOUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));

        // tilt: the first reading is the centre, tilting away from it scrolls
        menu(activity, 43);
        android.hardware.Sensor sensor = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        // Two accelerometer readings: {0, 5, 5} becomes the centre, then {0, 1, 9} tilts away from
        // it, which sets the scroll direction to 1.
        activity.orientationListener.onSensorChanged(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {0f, 5f, 5f}).build());
        activity.orientationListener.onSensorChanged(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {0f, 1f, 9f}).build());
        assertEquals(1, activity.autoScrollRunnable.direction);
        // Kept in a local so the check reads this runnable after the next item stops tilt
        // scrolling.
        threadview.AutoScrollRunnable scroller = activity.autoScrollRunnable;
        menu(activity, 44);
        assertTrue(scroller.isKill);
    }

    @Test
    public void helpAndTheSettingsScreen() throws Exception {
        ResListActivity activity = open(BOARD, KEY, "テストのニュース");
        menu(activity, 2);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());

        menu(activity, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ResListPreferenceActivity.class.getName(), settings.intent.getComponent().getClassName());
        // A separate settings activity is built to check that it lists at least one preference.
        assertTrue(Robolectric.buildActivity(ResListPreferenceActivity.class).setup().get().getListView().getCount() > 0);
        // back from the settings, the reader opens the thread again with them
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(logPath(BOARD, KEY), again.getStringExtra("LogFullPathName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstThreadExtractsTheAsciiArtFont() throws Exception {
        // Emptying the fonts folder before opening makes this the first thread, so the font has to
        // be written again.
        File fonts = new File("/data/data/" + context.getPackageName() + "/fonts");
        fonts.getParentFile().mkdirs();
        BbsUtils.deleteRecursive(fonts);
        open(BOARD, KEY, "テストのニュース");
        File font = new File(fonts, "monaya.ttf");
        // Polls for at most about 4 s (200 × 20 ms) until the file's length matches; the loop only
        // sleeps and never idles the looper.
        for (int i = 0; i < 200 && font.length() != 1985408L; i++) {
            Thread.sleep(20);
        }
        assertEquals(1985408L, font.length());
    }
}

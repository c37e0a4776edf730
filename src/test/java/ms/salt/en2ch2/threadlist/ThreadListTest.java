/*
 * Exercises ThreadListActivity against a local BoardServer reached through the proxy preference.
 * The tests cover opening a board from an intent or from En2ch, falling back offline to the saved
 * subject.txt, sort modes kept across starts, filter, highlight, favourites, opening a thread,
 * pull-to-refresh, swipe-to-close, help and remembered login. SortComparator and ThreadLoader are
 * also tested directly. Downloads and the log reader run on their own threads, so tests block in
 * await(), which idles the main looper until a condition holds or 20 s pass. Each controller built
 * is kept in controllers so tearDown can destroy it before the server closes. setUp clears
 * LoginSession's key so no test inherits a login.
 */
package ms.salt.en2ch2.threadlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.ThreadDatabase;
import app.download.BbsUtils;
import app.markup.MarkupClickListener;
import app.menu.MenuItemEvent;
import app.session.LoginSession;
import app.threadlist.ThreadItem;
import app.threadlist.ThreadListUpdateTask;
import app.threadlist.ThreadLoader;
import app.util.SortComparator;
import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.RealTabs;
import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.reslist.ResListActivity;
import stub.server.BoardServer;
import stub.server.ProxyPrefs;

/** The thread list of a board (ThreadListActivity) against the board-server stand-in. */
@RunWith(AppTestRunner.class)
public class ThreadListTest {
    /**
     * subject.txt and dat files are Shift_JIS, and board() writes them and the log asserts read
     * them with this charset.
     */
    private static final Charset SJIS = Charset.forName("Shift_JIS");
    private static final String BOARD = "news.5ch.io/news";
    /**
     * The favourites row is keyed on this URL, as isRegisteredThread is queried with it.
     */
    private static final String SUBJECT = "http://" + BOARD + "/subject.txt";

    private Application app;
    private BoardServer server;
    /**
     * Controllers built by the tests are listed here so tearDown can shut each of them down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BoardServer.start();
        ProxyPrefs.use(app, server.port());
        LoginSession.instance.sessionKey = null;
        LoginSession.instance.sessionKeyTime = 0;
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : controllers) {
            try {
                // A controller the test already shut down throws here. That is ignored so the rest
                // are still torn down and the server is still closed.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        server.close();
    }

    /** The intent En2ch gives when a board is tapped (ChildClickHandler). */
    private Intent boardIntent(String board) {
        Intent intent = new Intent(app, ThreadListActivity.class);
        intent.putExtra("URL", "http://" + board + "/subject.txt");
        // The board's subject.txt under the log directory, the file other tests write for offline
        // use or read back.
        intent.putExtra("LogFullPathName", BbsUtils.getLogDir(app) + board + "/subject.txt");
        intent.putExtra("Title", "ニュース  −  ニュース速報");
        return intent;
    }

    private ActivityController<ThreadListActivity> build(Intent intent) {
        ActivityController<ThreadListActivity> c = Robolectric.buildActivity(ThreadListActivity.class, intent).setup();
        controllers.add(c);
        return c;
    }

    private ThreadListActivity open() {
        ThreadListActivity a = build(boardIntent(BOARD)).get();
        // open() returns only after the first load of the list has ended.
        await(() -> !a.loading);
        return a;
    }

    /** Runs the main looper until the condition holds (the downloads and the log reader run on their own threads). */
    private static void await(BooleanSupplier condition) {
        // The deadline is 20 s. The condition is checked right after each idle, so one that
        // already holds returns without sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            SystemClock.sleep(20);
        }
    }

    /** The rows as the list draws them: "title|downloaded|replies". */
    private static List<String> rows(ThreadListActivity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.adapter.getCount(); i++) {
            // A null convertView builds a fresh row each time. Child 1 is the title; child 2 holds
            // the downloaded and reply counts, so an unread thread gives "title||n".
            LinearLayout row = (LinearLayout) a.adapter.getView(i, null, a.listView);
            LinearLayout counts = (LinearLayout) row.getChildAt(2);
            out.add(((TextView) row.getChildAt(1)).getText().toString().trim() + "|"
                    + ((TextView) counts.getChildAt(0)).getText() + "|" + ((TextView) counts.getChildAt(1)).getText());
        }
        return out;
    }

    /** Replaces the stand-in's news board by these threads: {key, title, posts}, the first listed first by the server. */
    private void board(Object[]... threads) throws IOException {
        // Every dat file is deleted before the new threads are written, so the board holds only
        // these.
        File dir = new File(server.dataDir(), "news/dat");
        for (File f : dir.listFiles()) {
            f.delete();
        }
        long modified = System.currentTimeMillis() - 1000;
        for (Object[] t : threads) {
            StringBuilder s = new StringBuilder();
            // t[2] must be an Integer. It gives the number of lines, and only the first line
            // carries the title.
            for (int i = 0; i < (Integer) t[2]; i++) {
                s.append("名無しさん<><>2024/01/01(月) 00:00:00.00 ID:test<> 本文").append(i).append(" <>")
                        .append(i == 0 ? t[1] : "").append('\n');
            }
            File f = new File(dir, t[0] + ".dat");
            Files.write(f.toPath(), s.toString().getBytes(SJIS));
            // Times start 1 s in the past and step back one minute per thread, so the first thread
            // given is the newest file.
            f.setLastModified(modified);
            modified -= 60000;
        }
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static long subjectRequests(BoardServer server) {
        // Counts successful GETs of this board's subject.txt in the server log, which shows how
        // many real downloads a test caused.
        return server.log().stream().filter(l -> l.contains("GET " + BOARD + "/subject.txt 200")).count();
    }

    @Test
    @Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class })
    public void aBoardOpenedFromTheMainScreenListsItsThreadsWithTheirCounts() throws Exception {
        // The directory is created so En2ch can write its menus. The menu files are removed after
        // the list loads so no later test finds them.
        File menus = new File("/data/data/" + app.getPackageName()); // where En2ch keeps its menus
        menus.mkdirs();
        ActivityController<En2ch> main = Robolectric.buildActivity(En2ch.class).setup();
        controllers.add(main);
        En2ch home = main.get();
        // Both of En2ch's first loads must end before the toggle and the menu item are used.
        await(() -> !home.boardListLoading && !home.talkMenuLoading);
        home.boardToggle.performClick();
        shadowOf((android.app.Activity) home).clickMenuItem(0); // download the 5ch menu
        await(() -> !home.boardListLoading && home.boardAdapter.groups.size() == 2);
        home.boardExpandList.expandGroup(0);
        // The flat position of group 0, child 0 is the first board. Clicking it makes En2ch start
        // ThreadListActivity, and that intent is then built here.
        home.boardExpandList.performItemClick(null,
                home.boardExpandList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        ThreadListActivity a = build(shadowOf((android.app.Activity) home).getNextStartedActivity()).get();
        await(() -> !a.loading);
        for (File f : menus.listFiles((dir, name) -> name.startsWith("menu"))) {
            f.delete();
        }

        // Neither thread is read, so the middle field is empty, and exactly one subject download
        // was made.
        assertEquals(List.of("ニュースの続報||2", "テストのニュース||3"), rows(a));
        assertEquals(1, subjectRequests(server));
        // the log kept for offline use
        File log = new File(BbsUtils.getLogDir(app) + BOARD + "/subject.txt");
        // The log keeps each thread as "key.dat<>title (count)".
        assertTrue(new String(Files.readAllBytes(log.toPath()), SJIS).contains("1700000000.dat<>テストのニュース (3)"));
    }

    @Test
    public void offlineTheSavedLogIsShownAndWithoutOneAnErrorDialogThenRefreshStillWorks() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network means offline. The old value is kept so the network can be
        // restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        File log = new File(BbsUtils.getLogDir(app) + BOARD + "/subject.txt");
        log.getParentFile().mkdirs();
        // A saved log with one thread of 7 replies.
        Files.write(log.toPath(), "1600000000.dat<>保存したスレ (7)\n".getBytes(SJIS));

        ThreadListActivity saved = open();
        assertEquals(List.of("保存したスレ||7"), rows(saved));
        assertEquals("No network connection...", ShadowToast.getTextOfLatestToast());

        log.delete();
        ThreadListActivity none = open();
        // With no log there is an error dialog and an empty list, and no request reached the
        // server.
        assertEquals(app.getString(R.string.errmsg_loadthreadlist),
                shadowOf(latestDialog()).getMessage().toString());
        assertEquals(0, none.adapter.getCount());
        assertTrue(server.log().isEmpty());

        // a failed start leaves the list free to refresh once the network is back
        shadowOf(cm).setActiveNetworkInfo(network);
        // Item 0 is passed straight to onOptionsItemSelected as the refresh.
        none.onOptionsItemSelected(new MenuItemEvent(none, 0, ""));
        await(() -> !none.loading);
        assertEquals(List.of("ニュースの続報||2", "テストのニュース||3"), rows(none));
    }

    @Test
    public void aRefreshAfterTheNetworkIsLostShowsTheSavedLog() throws Exception {
        ThreadListActivity a = open();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        a.onOptionsItemSelected(new MenuItemEvent(a, 0, ""));
        await(() -> !a.loading);
        assertEquals("No network connection...", ShadowToast.getTextOfLatestToast());
        // Still one download, the one from open(), so the rows come from the log that download
        // wrote.
        assertEquals(1, subjectRequests(server));
        assertEquals(List.of("ニュースの続報||2", "テストのニュース||3"), rows(a));
    }

    @Test
    public void eachSortModeOrdersTheRowsAndTheModeIsKeptAcrossStarts() throws Exception {
        // Keys are now in seconds minus an age, at 86400 s per day.
        long now = System.currentTimeMillis() / 1000;
        // server order: two days old (10 posts), ten days old (200 posts), one hour old (3 posts)
        board(new Object[] { now - 2 * 86400, "二日前", 10 }, new Object[] { now - 10 * 86400, "十日前", 200 },
                new Object[] { now - 3600, "一時間前", 3 });
        ThreadDatabase db = new ThreadDatabase(app);
        // The two-day and one-hour threads are marked read by writing downloaded into the thread
        // table. The ten-day thread stays unread.
        for (Object[] read : new Object[][] { { now - 2 * 86400, 10 }, { now - 3600, 3 } }) {
            db.upsertThread(BOARD, read[0].toString(), "", "/logs/" + read[0] + ".dat");
            db.getWritableDatabase().execSQL("UPDATE thread SET downloaded=? WHERE number=?",
                    new Object[] { read[1], read[0].toString() });
        }
        db.close();
        ActivityController<ThreadListActivity> c = build(boardIntent(BOARD));
        ThreadListActivity a = c.get();
        await(() -> !a.loading);
        // Server order, with the downloaded count shown only for the two read threads.
        assertEquals(List.of("二日前|10|10", "十日前||200", "一時間前|3|3"), rows(a));

        // Mode 0 worked through: 3 posts in one hour is 72 a day, 200 in ten days is 20, and 10 in
        // two days is 5. Mode 2 ranks 10, then 3, then none.
        String[][] expected = {
                { "一時間前", "十日前", "二日前" }, // 0: replies per day
                { "十日前", "二日前", "一時間前" }, // 1: replies
                { "二日前", "一時間前", "十日前" }, // 2: downloaded
                { "一時間前", "二日前", "十日前" }, // 3: newest first
                { "二日前", "十日前", "一時間前" }, // 4: the server's order
        };
        String[] labels = { "勢い順", "レス数順", "読込順", "スレ番号順", "サーバ順" };
        // The loop ends on mode 1, so the mode saved for the next start is replies. The checks
        // below look for it and for 十日前 at the top.
        for (int mode : new int[] { 0, 2, 3, 4, 1 }) {
            // Item 20 opens the sort dialog. The label at the mode's index is checked, then that
            // item and OK are clicked, and idling lets the resort run.
            shadowOf(a).clickMenuItem(20);
            AlertDialog dialog = latestDialog();
            assertEquals(labels[mode], shadowOf(dialog).getItems()[mode].toString());
            shadowOf(dialog).clickOnItem(mode);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            List<String> titles = new ArrayList<>();
            for (String row : rows(a)) {
                titles.add(row.substring(0, row.indexOf('|')));
            }
            assertEquals("mode " + mode, Arrays.asList(expected[mode]), titles);
        }

        // Removed from controllers so tearDown does not shut it down twice. The fresh open then
        // reads the saved mode.
        c.pause().stop().destroy();
        controllers.remove(c);
        ThreadListActivity again = open();
        assertEquals(1, again.sortMode);
        assertEquals("十日前||200", rows(again).get(0));
    }

    @Test
    public void theFilterShowsMatchingTitlesAndBackClosesIt() {
        ThreadListActivity a = open();

        // Item 11 shows the search bar. The IME search action filters the list to the match plus a
        // row reading "1 threads found.".
        shadowOf(a).clickMenuItem(11);
        assertEquals(View.VISIBLE, a.searchBar.getVisibility());
        EditText edit = (EditText) a.searchBar.getChildAt(0);
        edit.setText("続報");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> a.adapter.getCount() == 2);
        List<String> rows = rows(a);
        assertEquals("ニュースの続報||2", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains("1 threads found."));

        // With the bar shown, Back restores the two unfiltered rows and hides the bar instead of
        // finishing the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> a.adapter.getCount() == 2 && !rows(a).get(1).contains("found"));
        assertEquals(View.GONE, a.searchBar.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void highlightWordsMarkTheTitlesAndAreKept() {
        ActivityController<ThreadListActivity> c = build(boardIntent(BOARD));
        ThreadListActivity a = c.get();
        await(() -> !a.loading);

        // Item 13 opens a dialog whose whole view is the EditText for the words.
        shadowOf(a).clickMenuItem(13);
        AlertDialog dialog = latestDialog();
        EditText words = (EditText) shadowOf(dialog).getView();
        words.setText("続報");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !a.loading);

        // The first row's title is a Spanned with exactly one background span, and that span
        // covers just "続報".
        Spanned title = (Spanned) ((ThreadItem) a.adapter.items.get(0)).title;
        BackgroundColorSpan[] spans = title.getSpans(0, title.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("続報", title.subSequence(title.getSpanStart(spans[0]), title.getSpanEnd(spans[0])).toString());
        // After pause the words are found in the activity's preferences under mstrHighlight.
        c.pause();
        assertEquals("続報", a.getPreferences(0).getString("mstrHighlight", null));
    }

    @Test
    public void theBoardIsAddedToAndRemovedFromTheFavourites() {
        ThreadListActivity a = open();
        ThreadDatabase db = new ThreadDatabase(app);

        // Item 27 adds the board and item 28 removes it, and only the item that applies stays
        // visible.
        shadowOf(a).clickMenuItem(27);
        assertTrue(db.isRegisteredThread("", 1, SUBJECT, ""));
        assertFalse(a.optionsMenu.findItem(27).isVisible());
        assertTrue(a.optionsMenu.findItem(28).isVisible());

        shadowOf(a).clickMenuItem(28);
        assertFalse(db.isRegisteredThread("", 1, SUBJECT, ""));
        assertTrue(a.optionsMenu.findItem(27).isVisible());
        db.close();
    }

    @Test
    public void tappingARowOpensTheThreadAndOnReturnTheRowShowsTheReadCount() {
        ActivityController<ThreadListActivity> c = build(boardIntent(BOARD));
        ThreadListActivity a = c.get();
        await(() -> !a.loading);

        // Position 1 is the second row, the three-post thread. Its intent carries the dat URL and
        // a log path under dat/.
        a.listView.performItemClick(a.listView, 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ResListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://" + BOARD + "/dat/1700000000.dat", open.getStringExtra("URL"));
        assertEquals(BbsUtils.getLogDir(app) + BOARD + "/dat/1700000000.dat", open.getStringExtra("LogFullPathName"));
        assertEquals("テストのニュース", open.getStringExtra("Title").trim());

        // The reader activity downloads the thread, and the wait ends when the history shows 3
        // posts downloaded.
        ActivityController<ResListActivity> reader = Robolectric.buildActivity(ResListActivity.class, open).setup();
        ThreadDatabase db = new ThreadDatabase(app);
        await(() -> db.getDownloaded(BOARD, "1700000000") == 3);
        db.close();
        reader.pause().stop().destroy();

        // The stop and restart cycle must bring the read count into the row, which shows "3|3".
        c.pause().stop().restart().start().resume();
        assertEquals("テストのニュース|3|3", rows(a).get(1));
    }

    @Test
    public void pullingTheListDownReloadsIt() throws Exception {
        ThreadListActivity a = open();
        assertEquals(2, a.adapter.getCount());
        // The server's board is changed: a new thread is added and one existing thread is kept.
        board(new Object[] { 1700009000L, "新しいスレ", 1 }, new Object[] { 1700003600L, "ニュースの続報", 2 });

        long t = SystemClock.uptimeMillis();
        // The drag starts at the horizontal middle and moves down from y 10 to 640 in 100-pixel
        // steps over 700 ms before lifting.
        float x = a.swipeRefresh.getWidth() / 2f;
        a.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 100) {
            a.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        a.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        // The list must make a second subject download and finish loading.
        await(() -> subjectRequests(server) == 2 && !a.loading);

        assertEquals(List.of("新しいスレ||1", "ニュースの続報||2"), rows(a));
        // The pull indicator must clear once the reload ends.
        await(() -> !a.swipeRefresh.refreshing);
    }

    @Test
    public void aSwipeToTheRightClosesTheList() {
        ThreadListActivity a = open();

        long t = SystemClock.uptimeMillis();
        // The finger moves right from x 20 to 400 in 30 ms while y drifts only 5 pixels, and the
        // activity finishes.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 302, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 280, 304, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 400, 305, 0));
        await(a::isFinishing);
    }

    @Test
    public void theHowToDialogShowsTheHelp() {
        ThreadListActivity a = open();

        shadowOf(a).clickMenuItem(2);
        View view = shadowOf(latestDialog()).getView();
        TextView text = view.findViewById(R.id.textview_dlg_howto);
        // Both sides are reduced to plain text through Html.fromHtml before comparing.
        assertEquals(android.text.Html.fromHtml(app.getString(R.string.howto_threadlist)).toString(),
                text.getText().toString());
    }

    @Test
    public void aRememberedLoginRuns() {
        // A remembered id and password. The static proxy below sends LoginSession's requests to
        // the local server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.prkey_threadlist_rememberlogin), true)
                .putString(app.getString(R.string.prkey_threadlist_loginid), "user")
                .putString(app.getString(R.string.prkey_threadlist_loginpw), "pass").commit();
        // as En2ch sets it from the same proxy settings at its start
        LoginSession.proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                new java.net.InetSocketAddress("127.0.0.1", server.port()));
        try {
            ThreadListActivity a = open();
            // The session key is checked only after adView is set.
            await(() -> a.adView != null);

            assertNotNull(LoginSession.instance.getSessionKey());
            // The server log is the failure message, and it must show the login request.
            assertTrue(server.log().toString(), server.log().stream().anyMatch(l -> l.contains("api.talk-platform.com/v1/login/")));
        } finally {
            // The static proxy is cleared even on failure so later tests do not use it.
            LoginSession.proxy = null;
        }
    }

    @Test
    public void sortComparatorModes() {
        // Fields are index, key, reply text, downloaded text and rate. b's replies "x" do not
        // parse, and a has no downloaded count.
        ThreadItem a = item(0, "1000", "5", null, 30);
        ThreadItem b = item(1, "3000", "x", "7", 10);
        ThreadItem c = item(2, "2000", "40", "2", 20);
        // These mode numbers are not the dialog's indexes. Mode 2 puts the higher rate first (30,
        // 20, 10), mode 3 the larger key, mode 4 downloaded (7, 2, 0), mode 5 replies (40 before
        // 5), and mode 6 index order.
        assertEquals(List.of(a, c, b), sorted(2, b, c, a)); // replies per day
        assertEquals(List.of(b, c, a), sorted(3, a, c, b)); // newest first
        assertEquals(List.of(b, c, a), sorted(4, a, c, b)); // downloaded; none counts as 0
        assertEquals(List.of(c, a), sorted(5, a, c)); // replies
        assertEquals(0, new SortComparator(5).compare(a, b)); // a count that does not parse ties
        assertEquals(List.of(a, b, c), sorted(6, c, a, b)); // the server's order
    }

    private static ThreadItem item(int index, String id, String replies, String downloaded, int rate) {
        ThreadItem item = new ThreadItem();
        item.index = index;
        item.idNumber = Long.parseLong(id);
        item.replyText = replies;
        item.downloadedText = downloaded;
        item.rateValue = rate;
        return item;
    }

    private static List<ThreadItem> sorted(int mode, ThreadItem... items) {
        List<ThreadItem> list = new ArrayList<>(Arrays.asList(items));
        Collections.sort(list, new SortComparator(mode));
        return list;
    }

    @Test
    public void subjectLinesWithParenthesesAndLinesSplitAcrossReadsAreParsed() throws Exception {
        ThreadListActivity a = open();
        File log = new File(BbsUtils.getLogDir(app), "split.txt");
        // The first write ends partway through a title, and flush makes that partial line readable
        // before the rest exists.
        FileOutputStream out = new FileOutputStream(log);
        out.write("1700000000.dat<>括弧(かっこ)の".getBytes(SJIS));
        out.flush();

        // the log reader as loadThreadList sets it up, tailing a log that is still being written
        new ThreadListUpdateTask(a, 4).run(); // clears the list
        // The fields are set by hand to match what the existing comment describes for
        // loadThreadList. The reader uses a 65536-char buffer over the still-open file.
        ThreadLoader reader = new ThreadLoader();
        reader.adapter = a.adapter;
        reader.ngWords = new CopyOnWriteArrayList<String>();
        reader.running = true;
        reader.inputStream = new FileInputStream(log);
        reader.reader = new BufferedReader(new InputStreamReader(reader.inputStream, SJIS), 65536);
        reader.progressHolder = new MarkupClickListener(25, a);
        // No load started here, so loading is set by hand, and the wait below ends only when the
        // loader clears it.
        a.loading = true;
        reader.start();
        // The reader gets 700 ms to reach the partial line. The rest of the line is then written
        // and the file closed, and after another 700 ms running is cleared.
        SystemClock.sleep(700);
        out.write("テスト (12)\n".getBytes(SJIS));
        out.close();
        SystemClock.sleep(700);
        reader.running = false;
        await(() -> !a.loading);

        // One row joins both writes. The parentheses inside the title stay, and only the trailing
        // "(12)" becomes the count.
        assertEquals(List.of("括弧(かっこ)のテスト||12"), rows(a));
    }
}

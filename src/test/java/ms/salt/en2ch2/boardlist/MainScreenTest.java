/*
 * Drives the main activity under Robolectric against a local BoardServer whose port each test sets
 * as the app's proxy, so menu and thread downloads reach that server. setUp removes saved menu
 * files from the private folder and starts the server. Each test seeds ThreadDatabase rows and log
 * files, opens the activity, switches tabs and selects menu items. waitFor idles the main looper
 * and polls until the worker threads have posted their results. tearDown destroys the activity,
 * closes every database handed out by db(), stops the server and deletes the menu files again.
 */
package ms.salt.en2ch2.boardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.boardlist.HistoryEntry;
import app.boardlist.HistoryItem;
import app.boardlist.ThreadItem;
import app.core.ThreadDatabase;
import app.download.BbsUtils;
import app.session.LoginSession;
import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.find2ch.Find2chActivity;
import ms.salt.en2ch2.reslist.ResListActivity;
import ms.salt.en2ch2.threadlist.ThreadListActivity;
import stub.server.BoardServer;
import stub.server.ProxyPrefs;

/** The main screen's jobs, from its start, against the board-server stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ms.salt.en2ch2.RealTabs.RealTabActivity.class, ms.salt.en2ch2.RealTabs.RealTabHost.class, ms.salt.en2ch2.RealTabs.RealTabSpec.class})
public class MainScreenTest {
    /** The app's private folder, where it keeps its menus (a host folder under Robolectric). */
    private static final File PRIVATE = new File("/data/data/ms.salt.en2ch2");
    // Relative to the working directory; serve starts the server from it, and the server-move test
    // copies its top-level files into a new folder.
    private static final String SEED = "stubs/stub/server/seed";

    // Replaced by serve when a test restarts the server; tearDown closes whichever one is current.
    private BoardServer server;
    private Context app;
    // Kept so tearDown can destroy the last activity opened; open() overwrites it, which is why a
    // test closes the old activity itself before opening a second one.
    private ActivityController<En2ch> controller;
    // Every handle from db() is collected here so tearDown can close it even when an assertion
    // fails first.
    private final List<ThreadDatabase> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The folder may not exist on the host yet; listFiles on it would return null.
        PRIVATE.mkdirs();
        clearMenus();
        app = RuntimeEnvironment.getApplication();
        // Starting the server also points the app's proxy at its port, so this must run before any
        // activity is opened.
        serve(new File(SEED));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        for (ThreadDatabase db : opened) db.close();
        server.close();
        clearMenus();
    }

    private void serve(File seed) throws Exception {
        // Closing the old server first frees it before the new one is created and the proxy moves
        // to the new port.
        if (server != null) server.close();
        // The TLS keystore and its password come from system properties set by the build, so the
        // server can answer HTTPS requests too.
        server = new BoardServer(seed, System.getProperty("stub.tls.keystore"), System.getProperty("stub.tls.pass"));
        ProxyPrefs.use(app, server.port());
    }

    private static void clearMenus() {
        // Deletes only files whose names start with "menu", so each test starts with no saved
        // board or talk menu; a missing folder gives null, which is treated as empty.
        File[] files = PRIVATE.listFiles((dir, name) -> name.startsWith("menu"));
        for (File f : files == null ? new File[0] : files) f.delete();
    }

    /** Runs the main looper and lets the worker threads run until cond holds (at most 15 s). */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs whatever the workers posted to the main thread, and only then is
            // the condition checked, so state the workers change on the main thread is visible.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // Fails with "timed out" once 15 000 ms have passed since the call; the 20 ms sleep
            // lets the worker threads run between rounds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private En2ch open() throws InterruptedException {
        // setup() runs create, start, post-create, resume and visible, so the menu loads begin
        // here.
        controller = Robolectric.buildActivity(En2ch.class).setup();
        En2ch a = controller.get();
        // Both menu loads must have finished before a test touches the lists, otherwise their
        // results could land in the middle of the test.
        waitFor(() -> !a.boardListLoading && !a.talkMenuLoading);
        return a;
    }

    private static En2ch tab(En2ch a, int index) throws InterruptedException {
        a.tabHost.setCurrentTab(index);
        // Changing tabs may start a board-list load, so the wait comes before the extra idles.
        waitFor(() -> !a.boardListLoading);
        shadowOf(Looper.getMainLooper()).idle();
        // The second idle after a short sleep picks up results that a worker posts slightly after
        // the tab switch.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void menu(En2ch a, int id) throws InterruptedException {
        // clickMenuItem runs the options-item handler for this id directly; the idle then runs
        // anything the handler posted.
        shadowOf((Activity) a).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(En2ch a) {
        // Each call removes the intent it returns, so successive calls return the activities in
        // the order they were started, and null when none is left.
        return shadowOf((Activity) a).getNextStartedActivity();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> groups(app.boardlist.ExpandableBoardAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (Object g : adapter.groups) names.add((String) g);
        return names;
    }

    private static List<String> rows(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object o : items) {
            // Formats history entries as type and title, items as kind and title, and anything
            // else as a thread title, so one list of strings can describe mixed rows.
            if (o instanceof HistoryEntry) out.add(((HistoryEntry) o).type + " " + ((HistoryEntry) o).title);
            else if (o instanceof HistoryItem) out.add(((HistoryItem) o).kind + " " + ((HistoryItem) o).title);
            else out.add(((ThreadItem) o).title);
        }
        return out;
    }

    /** Taps child c of group g of a menu list. */
    private static void tapChild(ExpandableListView list, int g, int c) {
        // The group must be expanded first, otherwise the child has no flat position in the list.
        list.expandGroup(g);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
        // The view may be null because the listener is found by position, not by the row view.
        list.performItemClick(null, flat, 0);
    }

    private ThreadDatabase db() {
        ThreadDatabase db = new ThreadDatabase(app);
        // Registered so tearDown closes it.
        opened.add(db);
        return db;
    }

    /** Adds a thread of history (board host/board) with a log file of one post. */
    private static String thread(ThreadDatabase db, String board, String number, String title) throws Exception {
        // The path is the app's log folder plus host/board/dat/number.dat, e.g. news.5ch.io/news
        // and 1700000000 give .../news.5ch.io/news/dat/1700000000.dat.
        File log = new File(BbsUtils.getLogDir(RuntimeEnvironment.getApplication()) + board + "/dat/" + number + ".dat");
        log.getParentFile().mkdirs();
        // One post in the "<>" separated format; its last field is the thread title.
        Files.write(log.toPath(), ("name<>sage<>2024/01/01<> hello <>" + title + "\n").getBytes(StandardCharsets.UTF_8));
        db.upsertThread(board, number, title, log.getPath());
        return log.getPath();
    }

    @Test
    public void opensWithFourTabsAndTheTalkMenuFirst() throws Exception {
        En2ch a = open();
        assertEquals(4, a.tabHost.getTabWidget().getTabCount());
        assertEquals("Boards", ((TextView) a.tabHost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title)).getText());
        // no menu saved yet: Talk is the first source, with the "download" placeholder
        assertEquals(1, a.boardIndex);
        assertEquals(View.VISIBLE, a.talkExpandList.getVisibility());
        assertEquals(View.GONE, a.boardExpandList.getVisibility());
        assertEquals(List.of(a.getString(0x7f0d0061)), groups(a.talkAdapter));
        assertEquals("!!!", ((List<?>) a.talkAdapter.childUrlSource.get(0)).get(0));
        // with login off, the login session's requests still go through the proxy setting
        assertEquals(new InetSocketAddress("127.0.0.1", server.port()), LoginSession.proxy.address());
    }

    @Test
    public void toggleShowsOneMenuAndIsKept() throws Exception {
        En2ch a = open();
        a.boardToggle.performClick();
        assertEquals(0, a.boardIndex);
        assertTrue(a.boardToggle.isChecked());
        assertFalse(a.talkToggle.isChecked());
        assertEquals(View.VISIBLE, a.boardExpandList.getVisibility());
        assertEquals(View.GONE, a.talkExpandList.getVisibility());
        // The first activity is destroyed before open() replaces controller, so the second
        // instance has to read the choice back from what was saved.
        controller.pause().stop().destroy();
        En2ch b = open();
        assertEquals(0, b.boardIndex);
        assertEquals(View.VISIBLE, b.boardExpandList.getVisibility());
    }

    @Test
    public void downloadsBothMenusAndResumeKeepsThemOnce() throws Exception {
        En2ch a = open();
        a.boardToggle.performClick();
        // Menu item 0 on the Boards tab downloads the board menu from the server.
        menu(a, 0);   // refresh: the 5ch menu
        waitFor(() -> !a.boardListLoading && a.boardAdapter.groups.size() == 2);
        assertEquals(List.of("ニュース", "雑談"), groups(a.boardAdapter));
        assertEquals(List.of("ニュース速報"), a.boardAdapter.childTitles.get(0));
        // the Talk menu through its placeholder child
        a.talkToggle.performClick();
        // Tapping the only child of the placeholder group starts the Talk menu download.
        tapChild(a.talkExpandList, 0, 0);
        waitFor(() -> !a.talkMenuLoading && groups(a.talkAdapter).contains("トーク"));
        assertEquals(List.of("トーク"), groups(a.talkAdapter));
        // a resume reloads both menus from their files, once each
        controller.pause().resume();
        waitFor(() -> !a.boardListLoading && a.boardAdapter.groups.size() > 0 && a.talkAdapter.groups.size() > 0);
        // The extra sleep and idle let a second reload land, if one was started; because the group
        // lists are compared exactly, a duplicated reload would show up as repeated names.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ニュース", "雑談"), groups(a.boardAdapter));
        assertEquals(List.of("トーク"), groups(a.talkAdapter));
    }

    @Test
    public void menuDownloadMigratesMovedServers() throws Exception {
        ThreadDatabase db = db();
        // One thread and one board shortcut on news.5ch.io, both of which the menu download must
        // rewrite to the new host.
        thread(db, "news.5ch.io/news", "1700000000", "old thread");
        db.addBookmark(1, "", "http://news.5ch.io/news/subject.txt", "News", "");
        En2ch a = open();
        a.boardToggle.performClick();
        menu(a, 0);
        waitFor(() -> !a.boardListLoading && a.boardAdapter.groups.size() == 2);
        // Opening tab 3 and going back to tab 0 loads the shortcuts list before the move, so the
        // final check also covers a list that was already shown.
        tab(tab(a, 3), 0);   // the shortcuts are loaded before the move
        // the board moves to another server
        File seed = Files.createTempDirectory("seed").toFile();
        for (File f : new File(SEED).listFiles()) {
            // Only top-level files are copied; the folder with the edited boards.tsv becomes the
            // new server's seed.
            if (f.isFile()) Files.copy(f.toPath(), new File(seed, f.getName()).toPath());
        }
        File tsv = new File(seed, "boards.tsv");
        // Every occurrence of news.5ch.io in the board table becomes asahi.5ch.io, so the next
        // menu download reports the news board on another host.
        Files.write(tsv.toPath(), new String(Files.readAllBytes(tsv.toPath()), StandardCharsets.UTF_8)
                .replace("news.5ch.io", "asahi.5ch.io").getBytes(StandardCharsets.UTF_8));
        serve(seed);
        // The new server listens on a different port, and the activity only uses it after
        // loadPreferences has read the proxy setting again.
        a.loadPreferences();   // the new proxy port
        menu(a, 0);
        waitFor(() -> !a.boardListLoading);
        // The migration runs on a worker thread, so the first thread-history row is polled until
        // its board reads asahi.5ch.io/news instead of news.5ch.io/news.
        waitFor(() -> {
            Cursor c = db.getThreads(false, false);
            c.moveToFirst();
            String url = c.getString(1);
            c.close();
            return url.equals("asahi.5ch.io/news");
        });
        Cursor c = db.getBookmarks();
        c.moveToFirst();
        assertEquals("http://asahi.5ch.io/news/subject.txt", c.getString(1));
        c.close();
        // the loaded shortcuts tab shows the new host too
        tab(a, 3);
        assertEquals("http://asahi.5ch.io/news/subject.txt", ((HistoryItem) a.shortcutAdapter.items.get(0)).url);
    }

    @Test
    public void menuChildOpensTheBoard() throws Exception {
        En2ch a = open();
        a.boardToggle.performClick();
        menu(a, 0);
        waitFor(() -> !a.boardListLoading && a.boardAdapter.groups.size() == 2);
        tapChild(a.boardExpandList, 0, 0);
        Intent i = started(a);
        assertEquals(ThreadListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://news.5ch.io/news/subject.txt", i.getStringExtra("URL"));
        assertEquals("ニュース  −  ニュース速報", i.getStringExtra("Title"));
        // The log path is the activity's dataDir plus the host, board and subject.txt taken from
        // the board URL.
        assertEquals(a.dataDir + "news.5ch.io/news/subject.txt", i.getStringExtra("LogFullPathName"));
    }

    @Test
    public void boardHistoryOpensAddsShortcutAndDeletes() throws Exception {
        // Storing a board title puts one row into the board history that tab 1 lists.
        db().setBoardTitle("ニュース  −  ニュース速報", "http://news.5ch.io/news/subject.txt");
        En2ch a = tab(open(), 1);
        waitFor(() -> a.boardHistoryAdapter.items.size() == 1);
        a.boardListView.getOnItemClickListener().onItemClick(a.boardListView, null, 0, 0);
        assertEquals("http://news.5ch.io/news/subject.txt", started(a).getStringExtra("URL"));
        // long press: add shortcut, then the item offers to remove it
        a.boardListView.getOnItemLongClickListener().onItemLongClick(a.boardListView, null, 0, 0);
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(a.cacheDatabase.isRegisteredThread("", 1, "http://news.5ch.io/news/subject.txt", ""));
        waitFor(() -> a.boardHistoryAdapter.items.size() == 1);
        a.boardListView.getOnItemLongClickListener().onItemLongClick(a.boardListView, null, 0, 0);
        // Once the shortcut exists, the same first item carries a different resource string, and
        // choosing it removes the shortcut.
        assertEquals(a.getText(0x7f0d0049).toString(), shadowOf((AlertDialog) dialog()).getItems()[0].toString());
        shadowOf(dialog()).clickOnItem(0);
        assertFalse(a.cacheDatabase.isRegisteredThread("", 1, "http://news.5ch.io/news/subject.txt", ""));
        waitFor(() -> a.boardHistoryAdapter.items.size() == 1);
        // delete, confirmed
        a.boardListView.getOnItemLongClickListener().onItemLongClick(a.boardListView, null, 0, 0);
        // Item 1 is delete; it only takes effect after the confirmation's positive button.
        shadowOf(dialog()).clickOnItem(1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.boardHistoryAdapter.items.isEmpty() && a.cacheDatabase.getBoards().getCount() == 0);
    }

    @Test
    public void threadHistoryIsGroupedUnderBoardHeadings() throws Exception {
        ThreadDatabase db = db();
        db.setBoardTitle("ニュース  −  ニュース速報", "http://news.5ch.io/news/subject.txt");
        thread(db, "news.5ch.io/news", "1700000000", "first");
        thread(db, "hayabusa.5ch.io/chat", "1700007200", "chat thread");
        thread(db, "news.5ch.io/news", "1700003600", "second");
        En2ch a = tab(open(), 2);
        // Five rows: two board headings and three threads.
        waitFor(() -> a.threadAdapter.items.size() == 5);
        // sorted by board, newest first; a board not in the board history is named by its host/board
        assertEquals(List.of("B hayabusa.5ch.io/chat", "hayabusa.5ch.io/chat chat thread",
                "B ニュース速報", "news.5ch.io/news second", "news.5ch.io/news first"), rows(a.threadAdapter.items));
    }

    @Test
    public void aThreadWithAnEmptyTitleIsListed() throws Exception {
        thread(db(), "news.5ch.io/news", "1700000000", "");
        En2ch a = tab(open(), 2);
        waitFor(() -> a.threadAdapter.items.size() == 2);
        // Row 0 is the heading; the thread row still appears, and its string ends in a space
        // because the title is empty.
        assertEquals("news.5ch.io/news ", rows(a.threadAdapter.items).get(1));
    }

    @Test
    public void threadHistoryOpensCopiesSharesAndDeletes() throws Exception {
        ThreadDatabase db = db();
        db.setBoardTitle("ニュース  −  ニュース速報", "http://news.5ch.io/news/subject.txt");
        String log = thread(db, "news.5ch.io/news", "1700000000", "first");
        En2ch a = tab(open(), 2);
        waitFor(() -> a.threadAdapter.items.size() == 2);
        // the thread opens in the reader, its heading opens the board
        a.threadListView.getOnItemClickListener().onItemClick(a.threadListView, null, 1, 1);
        Intent read = started(a);
        assertEquals(ResListActivity.class.getName(), read.getComponent().getClassName());
        // The reader is given the dat URL built from board and number, together with the log path
        // that thread() returned.
        assertEquals(BbsUtils.buildDatUrl("news.5ch.io/news", "1700000000"), read.getStringExtra("URL"));
        assertEquals(log, read.getStringExtra("LogFullPathName"));
        a.threadListView.getOnItemClickListener().onItemClick(a.threadListView, null, 0, 0);
        assertEquals("http://news.5ch.io/news/subject.txt", started(a).getStringExtra("URL"));
        // long press items: copy title and URL, share, add a shortcut, delete
        String readUrl = BbsUtils.buildReadUrl("news.5ch.io/news", "1700000000");
        a.threadListView.getOnItemLongClickListener().onItemLongClick(a.threadListView, null, 1, 1);
        // Long-press item 1 copies the title and the read URL, joined by a newline, to the
        // clipboard.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("first\n" + readUrl,
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        a.threadListView.getOnItemLongClickListener().onItemLongClick(a.threadListView, null, 1, 1);
        shadowOf(dialog()).clickOnItem(2);
        // Item 2 starts an intent that carries the share intent in EXTRA_INTENT, as a chooser
        // does; its text is the same title and URL.
        Intent share = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("first\n" + readUrl, share.getStringExtra(Intent.EXTRA_TEXT));
        a.threadListView.getOnItemLongClickListener().onItemLongClick(a.threadListView, null, 1, 1);
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(a.cacheDatabase.isRegisteredThread("1700000000", 0, "news.5ch.io/news", log));
        // After the shortcut is added, the history row is rebuilt with marked set.
        waitFor(() -> a.threadAdapter.items.size() == 2 && ((HistoryEntry) a.threadAdapter.items.get(1)).marked);
        a.threadListView.getOnItemLongClickListener().onItemLongClick(a.threadListView, null, 1, 1);
        // Item 4 deletes; after confirmation both the log file and the database row are gone.
        shadowOf(dialog()).clickOnItem(4);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.threadAdapter.items.isEmpty());
        assertFalse(new File(log).exists());
        assertEquals(0, db.getThreads(false, false).getCount());
    }

    @Test
    public void typingFiltersTheThreadHistoryAndTheShortcuts() throws Exception {
        ThreadDatabase db = db();
        String log = thread(db, "news.5ch.io/news", "1700000000", "apple pie");
        thread(db, "news.5ch.io/news", "1700003600", "banana");
        db.addBookmark(0, "1700000000", "news.5ch.io/news", "apple pie", log);
        db.addBookmark(2, "", "", "apple", "");   // a search keyword has no url
        En2ch a = tab(open(), 2);
        // Three rows: one heading and two threads.
        waitFor(() -> a.threadAdapter.items.size() == 3);
        a.threadListView.setFilterText("apple");
        // Filtering with "apple" leaves the matching thread and a summary row that contains "1
        // items found.".
        waitFor(() -> a.threadAdapter.items.size() == 2);
        assertEquals("apple pie", ((HistoryEntry) a.threadAdapter.items.get(0)).title.toString());
        assertTrue(((HistoryEntry) a.threadAdapter.items.get(1)).title.toString().contains("1 items found."));
        tab(a, 3);
        waitFor(() -> a.shortcutAdapter.items.size() == 2);
        a.shortcutListView.setFilterText("pie");
        // The shortcut filter also ends with a summary row, recognised by its null url.
        waitFor(() -> a.shortcutAdapter.items.size() == 2 && ((HistoryItem) a.shortcutAdapter.items.get(1)).url == null);
        // the rows, the summary row with no url among them, draw
        a.shortcutListView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        a.shortcutListView.layout(0, 0, 720, 1200);
        assertEquals(2, a.shortcutListView.getChildCount());
    }

    @Test
    public void checkModeDeletesTheCheckedThreads() throws Exception {
        ThreadDatabase db = db();
        String first = thread(db, "news.5ch.io/news", "1700000000", "first");
        thread(db, "news.5ch.io/news", "1700003600", "second");
        thread(db, "hayabusa.5ch.io/chat", "1700007200", "chat");
        En2ch a = tab(open(), 2);
        waitFor(() -> a.threadAdapter.items.size() == 5);
        // Menu item 6 turns on check mode, shown by filterMode.
        menu(a, 6);   // check mode
        assertTrue(a.filterMode);
        // a heading checks its whole board
        a.threadListView.getOnItemClickListener().onItemClick(a.threadListView, null, 2, 2);
        assertEquals("En2ch / 2 items selected", a.getTitle().toString());
        // Back leaves check mode, and its checks with it
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.filterMode);
        // Leaving check mode clears every check, and the text filter is enabled again.
        assertEquals(0, a.threadAdapter.countUnread());
        assertTrue(a.threadListView.isTextFilterEnabled());
        menu(a, 6);
        a.threadListView.getOnItemClickListener().onItemClick(a.threadListView, null, 2, 2);
        // the confirmation's Cancel deletes nothing
        menu(a, 8);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, db.getThreads(false, false).getCount());
        menu(a, 8);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.getTitle().toString().equals("En2ch / 2 items deleted"));
        // The two news threads are deleted along with their log files, so one heading and one
        // thread remain.
        waitFor(() -> a.threadAdapter.items.size() == 2);
        assertFalse(new File(first).exists());
        assertEquals(1, db.getThreads(false, false).getCount());
    }

    @Test
    public void droppedThreadsHideShowAndReset() throws Exception {
        ThreadDatabase db = db();
        thread(db, "news.5ch.io/news", "1700000000", "alive");
        thread(db, "news.5ch.io/news", "1700003600", "dropped");
        // Marks the newer thread as dropped, so hiding dropped threads removes exactly one row.
        db.incrementDropped("news.5ch.io/news", "1700003600");
        En2ch a = tab(open(), 2);
        waitFor(() -> a.threadAdapter.items.size() == 3);
        menu(a, 9);   // hide dropped
        waitFor(() -> a.threadAdapter.items.size() == 2);
        menu(a, 10);  // show dropped
        waitFor(() -> a.threadAdapter.items.size() == 3);
        // After the reset, getThreads(false, true) has to return both threads again.
        menu(a, 12);  // reset dropped
        Cursor c = db.getThreads(false, true);
        assertEquals(2, c.getCount());
        c.close();
    }

    @Test
    public void shortcutsOpenByKindReorderAndRemove() throws Exception {
        ThreadDatabase db = db();
        String log = thread(db, "news.5ch.io/news", "1700000000", "a thread");
        // Shortcuts of kind 0 (thread), 1 (board) and 2 (keyword); a tap opens the reader, the
        // thread list or the search screen, in that order.
        db.addBookmark(0, "1700000000", "news.5ch.io/news", "a thread", log);
        db.addBookmark(1, "", "http://news.5ch.io/news/subject.txt", "ニュース速報", "");
        db.addBookmark(2, "", "", "keyword", "");
        En2ch a = tab(open(), 3);
        waitFor(() -> a.shortcutAdapter.items.size() == 3);
        a.shortcutListView.getOnItemClickListener().onItemClick(a.shortcutListView, null, 0, 0);
        assertEquals(ResListActivity.class.getName(), started(a).getComponent().getClassName());
        a.shortcutListView.getOnItemClickListener().onItemClick(a.shortcutListView, null, 1, 1);
        assertEquals(ThreadListActivity.class.getName(), started(a).getComponent().getClassName());
        a.shortcutListView.getOnItemClickListener().onItemClick(a.shortcutListView, null, 2, 2);
        Intent search = started(a);
        assertEquals(Find2chActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("keyword", search.getStringExtra("SearchKey"));
        // drag the keyword by its left edge to the top
        layOut(a.shortcutListView);
        // Dragging row 2 to row 0 by its left edge moves the keyword to the top, giving keyword,
        // thread, board.
        drag(a.shortcutListView, 2, 0, false);
        waitFor(() -> a.shortcutAdapter.items.size() == 3 && ((HistoryItem) a.shortcutAdapter.items.get(0)).kind == 2);
        // drag the thread to the right: removed
        layOut(a.shortcutListView);
        // Row 1 is now the thread; releasing it near the right edge removes it instead of moving
        // it.
        drag(a.shortcutListView, 1, 1, true);
        waitFor(() -> a.shortcutAdapter.items.size() == 2);
        assertEquals(List.of("2 keyword", "1 ニュース速報"), rows(a.shortcutAdapter.items));
        // long press on the board: remove
        a.shortcutListView.getOnItemLongClickListener().onItemLongClick(a.shortcutListView, null, 1, 1);
        shadowOf(dialog()).clickOnItem(0);
        waitFor(() -> a.shortcutAdapter.items.size() == 1);
    }

    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1200);
    }

    private static void drag(TouchListView list, int from, int to, boolean right) {
        View row = list.getChildAt(from);
        View target = list.getChildAt(to);
        // The drag starts at x = 4 in the middle of the dragged row and ends 2 px below the
        // target's top, at the left edge or 2 px inside the right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float toY = target.getTop() + 2;
        float toX = right ? list.getWidth() - 2 : 4;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void downloadUpdatesNowCountsInTheTitle() throws Exception {
        ThreadDatabase db = db();
        db.upsertThread("news.5ch.io/news", "1700000000", "first",
                BbsUtils.getLogDir(app) + "news.5ch.io/news/dat/1700000000.dat");
        En2ch a = tab(open(), 2);
        waitFor(() -> a.threadAdapter.items.size() == 2);
        menu(a, 0);
        waitFor(() -> a.getTitle().toString().endsWith("Downloaded!"));
        // The title shows the counts the update reports for this one thread and ends in
        // "Downloaded!".
        assertEquals("En2ch (D:1 N:0 S:0 / T:1) Downloaded!", a.getTitle().toString());
        assertTrue(new File(BbsUtils.getLogDir(app) + "news.5ch.io/news/dat/1700000000.dat").length() > 0);
    }

    @Test
    public void aboutVersionSearchAndSettings() throws Exception {
        En2ch a = open();
        menu(a, 2);
        // Menu items 2 and 14 both open a dialog whose text view starts with the app name and
        // version.
        assertTrue(((TextView) dialog().findViewById(0x7f080014)).getText().toString().startsWith("En2ch Ver."));
        dialog().dismiss();
        menu(a, 14);
        assertTrue(((TextView) dialog().findViewById(0x7f080014)).getText().toString().startsWith("En2ch Ver."));
        dialog().dismiss();
        menu(a, 5);
        assertEquals(Find2chActivity.class.getName(), started(a).getComponent().getClassName());
        menu(a, 1);
        assertEquals(En2chPreferenceActivity.class.getName(), started(a).getComponent().getClassName());
        // back from the settings, the main screen starts again with them
        controller.pause().stop().restart();
        assertEquals(En2ch.class.getName(), started(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void swipeReopensTheLastBoardAndKeysAreTaken() throws Exception {
        En2ch a = open();
        a.boardToggle.performClick();
        menu(a, 0);
        waitFor(() -> !a.boardListLoading && a.boardAdapter.groups.size() == 2);
        // Opening a board records it as the last one, so the later swipe has something to reopen.
        tapChild(a.boardExpandList, 0, 0);
        Intent first = started(a);
        layOut(a.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // A horizontal swipe from x 650 to 100 at a constant y of 600.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 650, 600, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 600, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 600, 0));
        // the tab slides out on the display's frames, then the board opens again
        View decor = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 6; i++) {
            // Setting the attach info's drawing time to the current time before each draw lets the
            // slide-out animation advance; six frames 50 ms apart cover 300 ms.
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Intent again = started(a);
        // The reopened board has the same URL and log path as the first time.
        assertEquals(first.getStringExtra("URL"), again.getStringExtra("URL"));
        assertEquals(first.getStringExtra("LogFullPathName"), again.getStringExtra("LogFullPathName"));
        // media keys are taken; Back is taken while the 5ch menu downloads
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MEDIA_NEXT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        // The flag is set by hand to stand for a running menu download and then cleared, so
        // tearDown sees no download in progress.
        a.boardListLoading = true;
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        a.boardListLoading = false;
    }
}

package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;
import ms.salt.en2ch2.AppTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** history.db (helper type 2): the rules the history tabs, shortcuts and menu download rest on. */
@RunWith(AppTestRunner.class)
public class ThreadDatabaseTest {
  private static final String BOARD = "news.5ch.net/newsplus";
  private static final String SUBJECT = "http://news.5ch.net/newsplus/subject.txt";
  private ThreadDatabase db;

  @Before
  public void open() {
    db = new ThreadDatabase(RuntimeEnvironment.getApplication());
  }

  @After
  public void close() {
    db.close();
  }

  /** Each row of `SELECT *` as "column1|column2|..." for the given columns. */
  private static List<String> rows(Cursor c, int... columns) {
    List<String> out = new ArrayList<>();
    while (c.moveToNext()) {
      List<String> row = new ArrayList<>();
      for (int col : columns) {
        row.add(c.getString(col));
      }
      out.add(String.join("|", row));
    }
    c.close();
    return out;
  }

  @Test
  public void bookmarksKeepTheirOrderAndRemovalRenumbersTheRest() {
    db.upsertThread(BOARD, "111", "First", "/logs/111.dat");
    db.setBoardTitle("News  −  Newsplus", SUBJECT);

    assertTrue(db.addBookmark(0, "111", BOARD, "First", "/logs/111.dat"));
    assertTrue(db.addBookmark(1, "", SUBJECT, "News  −  Newsplus", ""));
    assertTrue(db.addBookmark(0, "222", BOARD, "", "/logs/222.dat"));
    assertTrue(db.addBookmark(2, "", "", "keyword", "keyword"));
    assertFalse(db.addBookmark(0, "111", BOARD, "First", "/logs/111.dat"));
    // a shortcut made before its history row: the row gets an empty title and no mark
    db.upsertThread(BOARD, "222", "", "/logs/222.dat");
    // bookmark: 1 url, 2 number, 5 read, 9 kind
    assertEquals(List.of("111|0|0", "|1|1", "222|2|0", "|3|2"), rows(db.getBookmarks(), 2, 5, 9));
    // the history rows of a bookmarked thread and board carry the mark
    assertEquals(List.of("", "\u21e1First"), rows(db.getThreads(false, false), 3));
    assertEquals(List.of("\u21e1News  −  Newsplus"), rows(db.getBoards(), 1));

    // the shortcut tab's "remove" by position, and the thread menu's delete (unmarking an empty title)
    db.removeBookmarkByRead(1);
    assertTrue(db.markBookmarkRead("222", 0, BOARD, "/logs/222.dat"));
    assertEquals(List.of("111|0|0", "|1|2"), rows(db.getBookmarks(), 2, 5, 9));
    assertEquals(List.of("News  −  Newsplus"), rows(db.getBoards(), 1));
    assertEquals(List.of("", "\u21e1First"), rows(db.getThreads(false, false), 3));
    assertTrue(db.isRegisteredThread("", 2, "", "keyword"));

    // deleting a thread from the history takes its shortcut along
    db.deleteThread(BOARD, "111", "/logs/111.dat");
    assertEquals(List.of("|0|2"), rows(db.getBookmarks(), 2, 5, 9));
    assertEquals(List.of("222"), rows(db.getThreads(true, false), 2));
  }

  @Test
  public void droppedThreadsAreCountedAndCanBeHidden() {
    db.upsertThread(BOARD, "111", "Gone", "/logs/111.dat");
    db.upsertThread(BOARD, "222", "Alive", "/logs/222.dat");
    db.addBookmark(0, "111", BOARD, "Gone", "/logs/111.dat");
    db.incrementDropped(BOARD, "111");
    db.incrementDropped(BOARD, "111");
    db.setAutoDownloaded(BOARD, 7, "222");

    // thread: 2 number, 7 auto_downloaded, 8 dropped; the bookmark follows its thread
    assertEquals(List.of("222|7|0", "111|0|2"), rows(db.getThreads(true, false), 2, 7, 8));
    assertEquals(List.of("222"), rows(db.getThreads(true, true), 2));
    assertEquals(List.of("111|2"), rows(db.getBookmarks(), 2, 8));
    // a thread bookmarked after it dropped copies the mark
    db.markBookmarkRead("111", 0, BOARD, "/logs/111.dat");
    db.addBookmark(0, "111", BOARD, "Gone", "/logs/111.dat");
    assertEquals(List.of("111|2"), rows(db.getBookmarks(), 2, 8));
  }

  @Test
  public void aStoredBoardTitleWinsAndTheBoardMovesToTheTop() {
    db.setBoardTitle("News  −  Newsplus", SUBJECT);
    db.setBoardTitle("Other  −  Board", "http://other.5ch.net/board/subject.txt");
    db.setBoardTitle("a new title", SUBJECT);
    assertEquals(List.of("News  −  Newsplus|" + SUBJECT, "Other  −  Board|http://other.5ch.net/board/subject.txt"),
        rows(db.getBoards(), 1, 2));
  }

  @Test
  public void replaceUrlMovesEveryRowOfTheOldServer() {
    db.setBoardTitle("News  −  Newsplus", SUBJECT);
    db.upsertThread(BOARD, "111", "First", "/logs/111.dat");
    db.upsertThread("live.5ch.net/livejupiter", "333", "Other", "/logs/333.dat");
    db.addBookmark(0, "111", BOARD, "First", "/logs/111.dat");

    db.replaceUrl("news.5ch.net/newsplus", "asahi.5ch.net/newsplus");

    assertEquals(List.of("http://asahi.5ch.net/newsplus/subject.txt"), rows(db.getBoards(), 2));
    assertEquals(List.of("asahi.5ch.net/newsplus|111", "live.5ch.net/livejupiter|333"), rows(db.getThreads(true, false), 1, 2));
    assertEquals(List.of("asahi.5ch.net/newsplus"), rows(db.getBookmarks(), 1));
    assertTrue(db.isRegisteredThread("111", 0, "asahi.5ch.net/newsplus", "/logs/111.dat"));
  }
}

/*
 * Keeps the app's browsing history in a SQLite file with tables for boards, threads, one cookie
 * row and bookmarks, and offers query and update helpers over them. Every database access runs
 * inside a block synchronized on BbsUtils.cacheLock, and some methods call each other while
 * holding it: addBookmark calls updateTitleMarker, and markBookmarkRead calls
 * removeBookmarkByRead, which calls updateTitleMarker. In the bookmark table, the read column
 * holds each entry's list position: addBookmark appends at the current row count, and
 * removeBookmarkByRead deletes one position and shifts the later ones down. Bookmarking a thread
 * or board prepends a marker character to its stored title, and removing the bookmark strips it
 * again. After writing, methods raise the enabled, threadLoaded and visible flags on BbsUtils, and
 * methods that return a Cursor leave closing it to the caller.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.download.BbsUtils;

/**
 * DB操作
 */
public final class ThreadDatabase extends SQLiteOpenHelper {

  // 0: 計測用DB, 1: 計測用ローカルDB, 2: 履歴DB
  public final int helperType;
  public Object database;

  /**
   * Opens history.db at schema version 3 with helperType fixed to 2, so SQLiteOpenHelper runs
   * onCreate for a new file and onUpgrade for a file at version 1 or 2.
   */
  public ThreadDatabase(Context context) {
    super(context, "history.db", null, 3);
    helperType = 2;
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    // Each lifecycle switch has only a default branch, so every helperType value follows the same
    // path.
    switch (helperType) {
      default:
        return super.getWritableDatabase();
    }
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    switch (helperType) {
      default:
        // Creates the version-3 schema in one step, so a fresh install never runs onUpgrade. With
        // UNIQUE ON CONFLICT REPLACE on board_url, an insert with an existing URL deletes the old
        // row and adds a new one with a new _id.
        db.execSQL("CREATE TABLE board (_id INTEGER PRIMARY KEY NOT NULL, board_title TEXT NOT NULL, board_url TEXT UNIQUE ON CONFLICT REPLACE NOT NULL );");
        // Because fullpath is also UNIQUE ON CONFLICT REPLACE, inserting a thread whose fullpath
        // already exists replaces the whole row. That resets read, downloaded, dropped and the
        // first_* columns to their defaults.
        db.execSQL("CREATE TABLE thread (_id INTEGER PRIMARY KEY NOT NULL, url TEXT NOT NULL DEFAULT '', number TEXT NOT NULL DEFAULT '', title TEXT NOT NULL DEFAULT '', fullpath TEXT UNIQUE ON CONFLICT REPLACE NOT NULL, read INTEGER NOT NULL DEFAULT 0, downloaded INTEGER NOT NULL DEFAULT 0, auto_downloaded INTEGER NOT NULL DEFAULT 0, dropped INTEGER NOT NULL DEFAULT 0, first_index INTEGER NOT NULL DEFAULT 0, first_top INTEGER NOT NULL DEFAULT 0 );");
        db.execSQL("CREATE INDEX thread_index ON thread (number, url, fullpath);");
        db.execSQL("CREATE TABLE cookie (_id INTEGER PRIMARY KEY NOT NULL, server TEXT NOT NULL DEFAULT '', board TEXT NOT NULL DEFAULT '', cookie TEXT NOT NULL DEFAULT '', isp TEXT NOT NULL DEFAULT '' );");
        // Here the read column is the entry's list position, not a read flag: addBookmark fills it
        // with the current row count and getBookmarks sorts by it.
        db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY NOT NULL, url TEXT NOT NULL DEFAULT '', number TEXT NOT NULL DEFAULT '', title TEXT NOT NULL DEFAULT '', fullpath TEXT NOT NULL DEFAULT '', read INTEGER NOT NULL DEFAULT 0, downloaded INTEGER NOT NULL DEFAULT 0, auto_downloaded INTEGER NOT NULL DEFAULT 0, dropped INTEGER NOT NULL DEFAULT 0, kind INTEGER NOT NULL DEFAULT 0, new INTEGER NOT NULL DEFAULT 0 );");
        db.execSQL("CREATE INDEX thread_bookmark ON bookmark (number, url, fullpath);");
        return;
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    switch (helperType) {
      default:
        super.onDowngrade(db, oldVersion, newVersion);
        break;
    }
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    switch (helperType) {
      default:
        super.onOpen(db);
        return;
    }
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    switch (helperType) {
      default:
        // The steps add up: a version-1 file gets the two position columns and then, when the
        // target is 3, the cookie table from the second check, while a version-2 file gets only
        // the cookie table.
        if (oldVersion == 1 && (newVersion == 2 || newVersion == 3)) {
          db.execSQL("ALTER TABLE thread ADD COLUMN first_index integer");
          db.execSQL("ALTER TABLE thread ADD COLUMN first_top integer");
        }
        if ((oldVersion == 1 || oldVersion == 2) && newVersion == 3) {
          db.execSQL("CREATE TABLE cookie (_id INTEGER PRIMARY KEY NOT NULL, server TEXT NOT NULL DEFAULT '', board TEXT NOT NULL DEFAULT '', cookie TEXT NOT NULL DEFAULT '', isp TEXT NOT NULL DEFAULT '' );");
        }
        break;
    }
  }

  // ==================================================================================
  // ここから本格的なDB処理
  // ==================================================================================

  // バインド引数へ変換する（null は文字列 "null" として渡す）
  private static String[] bindArgs(String... values) {
    // The result has the same length and order as the input, so it lines up with the ?
    // placeholders. Since String.valueOf never returns null, a null value can only match a column
    // that holds that literal text.
    String[] args = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      args[i] = String.valueOf(values[i]);
    }
    return args;
  }

  /**
   * しおりへ登録済みチェック.
   */
  public boolean isRegisteredThread(String number, int kind, String url, String fullpath) {

    // Returns false when number, url or fullpath is null, even for kinds whose query uses fewer of
    // them, and also for any kind other than 0, 1 or 2.
    boolean result = false;

    // まずサブジェクトの中身が正常かチェック
    if (fullpath == null || number == null || url == null) {
      return result;
    }

    // The thread lookup matches number, url and fullpath without filtering on kind, while the
    // kind-1 lookup matches url alone, so any bookmark row with that url counts.
    if (kind == 0) { // スレッドの場合

      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("SELECT _id FROM bookmark WHERE ");
      stringBuilder.append(" number=?");
      stringBuilder.append(" AND url=?");
      stringBuilder.append(" AND fullpath=?");
      stringBuilder.append(" LIMIT 1");

      // Java monitors are reentrant, so methods of this class that call each other while holding
      // cacheLock do not block themselves.
      synchronized (BbsUtils.cacheLock) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(stringBuilder.toString(), bindArgs(number, url, fullpath));
        if (c.getCount() > 0) {
          result = true;
        }
        c.close();
      }
    } else if (kind == 1) { // 板の場合

      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("SELECT _id FROM bookmark WHERE ");
      stringBuilder.append("url=?");
      stringBuilder.append(" LIMIT 1");

      synchronized (BbsUtils.cacheLock) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(stringBuilder.toString(), bindArgs(url));
        if (c.getCount() > 0) {
          result = true;
        }
        c.close();
      }
    } else if (kind == 2) {

      // Kind-2 entries are identified by fullpath alone, with the kind value written into the SQL
      // as a literal.
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("SELECT _id FROM bookmark WHERE ");
      stringBuilder.append("kind=");
      stringBuilder.append(kind);
      stringBuilder.append(" AND fullpath=?");
      stringBuilder.append(" LIMIT 1");

      synchronized (BbsUtils.cacheLock) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(stringBuilder.toString(), bindArgs(fullpath));
        if (c.getCount() > 0) {
          result = true;
        }
        c.close();
      }
    }

    return result;
  }

  /**
   * cookie文字列を取得.
   */
  public String getCookie() {

    // Reads the cookie row whose server and board both equal the fixed key that setCookie writes,
    // and returns null when no such row exists.
    String result = null;

    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("SELECT cookie FROM cookie WHERE ");
    stringBuilder.append("server='");
    stringBuilder.append("ninpo");
    stringBuilder.append("' AND board='");
    stringBuilder.append("ninpo");
    stringBuilder.append("' LIMIT 1");

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getReadableDatabase();

      Cursor c = db.rawQuery(stringBuilder.toString(), null);

      if (c.getCount() > 0) {
        c.moveToFirst();
        result = c.getString(0);
      }

      c.close();
    }

    return result;
  }

  /**
   * cookieユーザーセット.
   */
  public void setCookie(String cookieString) {

    // Deletes the first matching row before inserting, so calls made only through this method
    // leave a single row for that key pair, with a fresh _id each time.
    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getWritableDatabase();

      Cursor c = db.rawQuery("SELECT _id FROM cookie WHERE server='" + "ninpo" + "' AND board='" + "ninpo" + "' LIMIT 1",

          null);
      if (c.getCount() > 0) {
        c.moveToFirst();
        int id = c.getInt(0);
        db.delete("cookie", "_id='" + Integer.toString(id) + "'", null);
      }

      ContentValues values = new ContentValues();
      values.put("server", "ninpo");
      values.put("board", "ninpo");
      values.put("cookie", cookieString);

      db.insert("cookie", null, values);

      c.close();
    }
  }

  /**
   * Replaces the board row for url by a delete and an insert, which gives it a higher _id, so
   * getBoards (ordered by _id descending) lists it first.
   */
  public void setBoardTitle(String title, String url) {

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getWritableDatabase();

      Cursor c = db.rawQuery("SELECT " + "board_title"
          + " FROM board WHERE "
          + "board_url"
          + "=?"
          + " LIMIT 1",

          bindArgs(url));
      if (c.getCount() > 0) {
        c.moveToFirst();
        // When the URL is already stored, its saved title overwrites the argument, so the first
        // title stays, including any bookmark marker. For example, a stored "A" with an argument
        // of "B" is reinserted as "A".
        title = c.getString(0);
        db.delete("board", "board_url" + "=?", bindArgs(url));
      }

      ContentValues values = new ContentValues();
      values.put("board_title", title);
      values.put("board_url", url);

      db.insert("board", null, values);

      c.close();
    }
  }

  /**
   * Writes the same auto_downloaded value to the thread row and to any bookmark row with that
   * number and url. The thread update goes through ContentValues, while the bookmark update places
   * the int directly into the SQL text.
   */
  public void setAutoDownloaded(String url, int auto_downloaded, String number) {

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getWritableDatabase();

      ContentValues values = new ContentValues();
      values.put("auto_downloaded", auto_downloaded);

      db.update("thread", values,
          "number=? AND url=?", bindArgs(number, url));

      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("UPDATE ");
      stringBuilder.append("bookmark");
      stringBuilder.append(" SET auto_downloaded=");
      stringBuilder.append(Integer.toString(auto_downloaded));
      stringBuilder.append(" WHERE number=?");
      stringBuilder.append(" AND url=?");
      stringBuilder.append(";");

      db.execSQL(stringBuilder.toString(), bindArgs(number, url));
    }
  }

  /**
   * Returns 1 when a new thread row was inserted and 0 when a row with the same number, url and
   * fullpath already existed. In that second case the update writes back the same three values, so
   * nothing visible changes.
   */
  public int upsertThread(String url, String number, String title, String fullpath) {

    int result = 0;

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getWritableDatabase();

      Cursor c = db.rawQuery("SELECT _id FROM thread WHERE number=? AND url=?" +
          " AND fullpath=? LIMIT 1", bindArgs(number, url, fullpath));

      ContentValues values = new ContentValues();
      values.put("number", number);
      values.put("url", url);
      values.put("fullpath", fullpath);

      if (c.getCount() > 0) {
        db.update("thread", values, "number" + "=?"
            + " AND "
            + "url" + "=?"
            + " AND "
            + "fullpath" + "=?", bindArgs(number, url, fullpath));
      } else {
        // A title is only written when the row is first created; later titles are ignored, so a
        // marker added by updateTitleMarker survives later calls.
        values.put("title", title);
        // 保存自体の処理
        db.insert("thread", null, values);
        result = 1;
      }
      c.close();
    }

    return result;
  }

  /**
   * Adds one to dropped in both tables, matching on number and url only, so every row with that
   * pair is incremented whatever its fullpath.
   */
  public void incrementDropped(String url, String number) {

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getWritableDatabase();

      StringBuilder stringBuilder1 = new StringBuilder();
      stringBuilder1.append("UPDATE ");
      stringBuilder1.append("thread");
      stringBuilder1.append(" SET dropped=dropped+1 WHERE number=?");
      stringBuilder1.append(" AND url=?");
      db.execSQL(stringBuilder1.toString(), bindArgs(number, url));

      StringBuilder stringBuilder2 = new StringBuilder();
      stringBuilder2.append("UPDATE ");
      stringBuilder2.append("bookmark");
      stringBuilder2.append(" SET dropped=dropped+1 WHERE number=?");
      stringBuilder2.append(" AND url=?");
      db.execSQL(stringBuilder2.toString(), bindArgs(number, url));
    }
  }

  /**
   * Returns true only when a new bookmark row was inserted; an entry that is already registered,
   * or a kind other than 0, 1 or 2, returns false.
   */
  public boolean addBookmark(int kind, String number, String url, String title, String fullpath) {
    boolean result = false;

    // 既に登録されているかチェック
    boolean registered = isRegisteredThread(number, kind, url, fullpath);
    if (registered) {
      return result;
    }

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getWritableDatabase();

      title = BbsUtils.stripLeadingMarkers(title);
      int downloaded = 0;
      int auto_downloaded = 0;
      int dropped_status = 0;
      int endIndx = 0;

      // The current row count becomes the new entry's position, so it sorts last. For example,
      // with positions 0, 1 and 2 stored, the new row gets read=3.
      Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM bookmark",
          null);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        endIndx = cursor.getInt(0);
      }
      cursor.close();

      if (kind == 0) {

        StringBuilder stringBuilder3 = new StringBuilder();
        stringBuilder3.append("SELECT downloaded,auto_downloaded,dropped FROM thread WHERE number=?");
        stringBuilder3.append(" AND url=?");
        stringBuilder3.append(" AND fullpath=?");
        stringBuilder3.append(" LIMIT 1");

        // For a thread, the download and dropped state is copied from the matching thread row; if
        // there is no such row, all three stay 0.
        Cursor c3 = db.rawQuery(stringBuilder3.toString(), bindArgs(number, url, fullpath));
        if (c3.getCount() > 0) {
          c3.moveToFirst();
          downloaded = c3.getInt(0);
          auto_downloaded = c3.getInt(1);
          dropped_status = c3.getInt(2);
        }
        c3.close();
      }

      if (kind == 0) { // スレッドの場合
        ContentValues values4 = new ContentValues();
        values4.put("number", number);
        values4.put("url", url);
        values4.put("fullpath", fullpath);
        values4.put("downloaded", downloaded);
        values4.put("auto_downloaded", auto_downloaded);
        values4.put("dropped", dropped_status);
        values4.put("read", endIndx);
        values4.put("kind", kind);
        values4.put("title", title);

        db.insert("bookmark", null, values4);
        // Marks the thread's title in the thread table; kind 1 marks the board title instead, and
        // kind 2 marks no title.
        updateTitleMarker(true, kind, number, url, fullpath);
        // Thread bookmarks raise enabled, board bookmarks raise threadLoaded, and every kind
        // raises visible, the same split that updateTitleMarker and removeBookmarkByRead use.
        BbsUtils.enabled = true;
        BbsUtils.visible = true;

        result = true;

      } else if (kind == 1) { // 板の場合

        // Board bookmarks store no dropped value, so that column keeps its default of 0.
        ContentValues values4 = new ContentValues();
        values4.put("number", number);
        values4.put("url", url);
        values4.put("fullpath", fullpath);
        values4.put("downloaded", downloaded);
        values4.put("auto_downloaded", auto_downloaded);
        values4.put("read", endIndx);
        values4.put("kind", kind);
        values4.put("title", title);

        db.insert("bookmark", null, values4);
        updateTitleMarker(true, kind, number, url, fullpath);

        BbsUtils.threadLoaded = true;
        BbsUtils.visible = true;

        result = true;

      } else if (kind == 2) {

        ContentValues values4 = new ContentValues();
        values4.put("number", number);
        values4.put("url", url);
        values4.put("fullpath", fullpath);
        values4.put("downloaded", downloaded);
        values4.put("auto_downloaded", auto_downloaded);
        values4.put("read", endIndx);
        values4.put("kind", kind);
        values4.put("title", title);
        db.insert("bookmark", null, values4);

        BbsUtils.visible = true;

        result = true;

      } else {
        return result;
      }
    }

    return result;

  }

  /**
   * Sets the saved position on every thread row with this url and number; the bindArgs order must
   * stay url then number to match the WHERE clause.
   */
  public void setFirstPosition(int firstIndx, int firstTop, String url, String number) {

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getWritableDatabase();

      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("url=?");
      stringBuilder.append(" AND number=?");

      ContentValues values = new ContentValues();
      values.put("first_index", firstIndx);
      values.put("first_top", firstTop);

      db.update("thread", values, stringBuilder.toString(), bindArgs(url, number));
    }
  }

  /**
   * Returns 0 both when no row matches and when the stored index is 0, so callers cannot tell
   * these cases apart.
   */
  public int getFirstIndex(String url, String number) {
    int result = 0;

    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("SELECT first_index FROM thread WHERE url=?");
    stringBuilder.append(" AND number=?");
    stringBuilder.append(" LIMIT 1");

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getReadableDatabase();

      Cursor cursor = db.rawQuery(stringBuilder.toString(), bindArgs(url, number));
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        result = cursor.getInt(0);
      }

      cursor.close();
    }

    return result;
  }

  /**
   * Does the same lookup as getFirstIndex, but for the first_top column, with the same fallback to
   * 0.
   */
  public int getFirstTop(String url, String number) {
    int result = 0;

    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("SELECT first_top FROM thread WHERE url=?");
    stringBuilder.append(" AND number=?");
    stringBuilder.append(" LIMIT 1");

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getReadableDatabase();

      Cursor cursor = db.rawQuery(stringBuilder.toString(), bindArgs(url, number));
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        result = cursor.getInt(0);
      }

      cursor.close();
    }

    return result;
  }

  /**
   * SQLite replace() substitutes every occurrence of oldUrl anywhere inside each URL, not only
   * whole values. For example, with oldUrl "old" and newUrl "new", "x/old/y/old" becomes
   * "x/new/y/new". fullpath columns and the cookie row are left as they are.
   */
  public void replaceUrl(String oldUrl, String newUrl) {
    synchronized (BbsUtils.cacheLock) {

      SQLiteDatabase db = getWritableDatabase();
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("UPDATE board SET board_url=replace(board_url, ?, ?);");
      // If the rewrite makes two board_url values equal, the column's ON CONFLICT REPLACE deletes
      // the other row instead of failing the update.
      db.execSQL(stringBuilder.toString(), bindArgs(oldUrl, newUrl));

      stringBuilder.setLength(0);
      stringBuilder.append("UPDATE thread SET url=replace(url, ?, ?);");
      db.execSQL(stringBuilder.toString(), bindArgs(oldUrl, newUrl));

      stringBuilder.setLength(0);
      stringBuilder.append("UPDATE bookmark SET url=replace(url, ?, ?);");
      db.execSQL(stringBuilder.toString(), bindArgs(oldUrl, newUrl));
      // All three flags are raised because boards, threads and bookmarks may all have changed.
      BbsUtils.threadLoaded = true;
      BbsUtils.enabled = true;
      BbsUtils.visible = true;
    }
  }

  public void updateTitleMarker(boolean flag, int linkKind, String number, String url, String fullpath) {

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getReadableDatabase();
      String rawTitle = "";

      if (linkKind == 0) {
        Cursor c = db.rawQuery("SELECT title" +
            " FROM thread WHERE" +
            "  number=? AND url=? AND fullpath=? LIMIT 1", bindArgs(number, url, fullpath));

        if (c.getCount() > 0) {
          c.moveToFirst();
          if (flag) {
            StringBuilder sb = new StringBuilder();
            sb.append("\u21e1");
            sb.append(c.getString(0));
            rawTitle = sb.toString();

          } else {
            String title = c.getString(0);
            int markerLength = 1;
            if (title.length() > 0 && title.charAt(0) == '\u21e1') {
              title = title.substring(markerLength);
            }
            rawTitle = title;
          }

          ContentValues values5 = new ContentValues();
          values5.put("title", rawTitle);
          db.update("thread", values5,
              "number=? AND url=? AND fullpath=?", bindArgs(number, url, fullpath));

          // This branch raises enabled for a thread-title change, while the board branch raises
          // threadLoaded.
          BbsUtils.enabled = true;
        }
        c.close();

      } else if (linkKind == 1) {
        // 板の場合

        Cursor c2 = db.rawQuery("SELECT " + "board_title" + " FROM board WHERE board_url=? LIMIT 1", bindArgs(url));

        // Board rows are matched by board_url alone, since that column is unique.
        if (c2.getCount() > 0) {
          c2.moveToFirst();
          if (flag) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("\u21e1");
            sb2.append(c2.getString(0));
            rawTitle = sb2.toString();
          } else {
            String BTitle = c2.getString(0);
            int markerLength = 1;
            if (BTitle.length() > 0 && BTitle.charAt(0) == '\u21e1') {
              BTitle = BTitle.substring(markerLength);
            }
            rawTitle = BTitle;
          }

          ContentValues values6 = new ContentValues();
          values6.put("board_title", rawTitle);

          db.update("board", values6,
              "board_url" + "=?", bindArgs(url));
          BbsUtils.threadLoaded = true;
        }
        c2.close();
      }
    }
  }

  /**
   * スレッドを履歴から削除する（しおりも外す）.
   * 番号が数字だけでない場合は URL とパスだけで削除する。
   */
  public void deleteThread(String url, String number, String fullpath) {
    // A null number throws NullPointerException here, while an empty number contains no non-digit
    // and so takes the three-column delete below.
    int length = number.length();
    for (int i = 0; i < length; i++) {
      char ch = number.charAt(i);
      // If the number has any non-digit character, the delete matches url and fullpath only, so
      // every thread row sharing those two values is removed whatever its number.
      if (ch < '0' || ch > '9') {
        // Removing the bookmark first strips the marker from the thread title through
        // updateTitleMarker, while the thread row still exists.
        markBookmarkRead(number, 0, url, fullpath);
        synchronized (BbsUtils.cacheLock) {
          getWritableDatabase().delete("thread", "url=? AND fullpath=?", bindArgs(url, fullpath));
        }
        return;
      }
    }
    markBookmarkRead(number, 0, url, fullpath);
    synchronized (BbsUtils.cacheLock) {
      getWritableDatabase().delete("thread", "number=? AND url=? AND fullpath=?", bindArgs(number, url, fullpath));
    }
  }

  /**
   * Deletes the bookmark at position read and closes the gap so the positions stay consecutive.
   * For example, with positions 0, 1, 2 and 3 and read=1, the row at 1 is removed and rows 2 and 3
   * become 1 and 2.
   */
  public void removeBookmarkByRead(int read) {
    synchronized (BbsUtils.cacheLock) {

      SQLiteDatabase db = this.getWritableDatabase();
      int endIndx = 0;

      Cursor cursor1 = db.rawQuery("SELECT COUNT(*) FROM bookmark",
          null);
      if (cursor1.getCount() > 0) {
        cursor1.moveToFirst();
        endIndx = cursor1.getInt(0);
      }
      cursor1.close();

      Cursor cursor = db.rawQuery("SELECT * FROM bookmark " + "WHERE read=" + Integer.toString(read) + " LIMIT 1",
          null);

      if (cursor.getCount() > 0) {

        cursor.moveToFirst();
        // These column indexes follow the column order in the bookmark CREATE TABLE: 1 is url, 2
        // number, 4 fullpath and 9 kind. Changing that order would break these reads.
        int bookmarkKind = cursor.getInt(9); // kind

        // Before the delete, the marker is stripped from the matching thread or board title;
        // kind-2 entries have no marked title.
        if (bookmarkKind == 0 || bookmarkKind == 1) {
          updateTitleMarker(false, bookmarkKind,
              cursor.getString(2),
              cursor.getString(1),
              cursor.getString(4));

          BbsUtils.visible = true;
          if (bookmarkKind == 0) {
            BbsUtils.enabled = true;
          } else {
            BbsUtils.threadLoaded = true;
          }
        }
      }
      cursor.close();

      // Only one row is checked above, but this delete removes every row at this position.
      db.delete("bookmark", "read=" + Integer.toString(read), null);

      BbsUtils.visible = true;

      StringBuilder stringBuilder5 = new StringBuilder();
      stringBuilder5.append("UPDATE ");
      stringBuilder5.append("bookmark");
      // The shift runs after the delete, so read>= catches exactly the rows that came after it;
      // shifting first would move the next row onto the position being deleted.
      stringBuilder5.append(" SET read=read-1 WHERE read>=");
      stringBuilder5.append(Integer.toString(read));

      db.execSQL(stringBuilder5.toString());
    }
  }

  /**
   * 登録済みのしおりを削除する. 削除できれば true.
   */
  public boolean markBookmarkRead(String number, int kind, String url, String fullpath) {

    // Despite its name, this finds the bookmark's position for the given kind and passes it to
    // removeBookmarkByRead. It returns false when isRegisteredThread or the position lookup finds
    // nothing.
    if (!isRegisteredThread(number, kind, url, fullpath)) return false;

    int read;

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getReadableDatabase();
      // -1 means not found, since valid positions start at 0.
      read = -1;

      StringBuilder stringBuilder11;

      if (kind == 0) {
        stringBuilder11 = new StringBuilder();
        stringBuilder11.append("SELECT read FROM bookmark WHERE ");

        stringBuilder11.append(" number=?");
        stringBuilder11.append(" AND url=?");
        stringBuilder11.append(" AND fullpath=?");
        stringBuilder11.append(" LIMIT 1");

        Cursor c11 = db.rawQuery(stringBuilder11.toString(), bindArgs(number, url, fullpath));
        if (c11.getCount() > 0) {
          c11.moveToFirst();
          read = c11.getInt(0);
        }
        c11.close();
      } else if (kind == 1) {
        // This kind-1 lookup also filters on kind=1, unlike the one in isRegisteredThread, so a
        // url registered only under another kind gives -1 and returns false.
        stringBuilder11 = new StringBuilder();
        stringBuilder11.append("SELECT read FROM bookmark WHERE ");

        stringBuilder11.append("kind=");
        stringBuilder11.append(kind);
        stringBuilder11.append(" AND url=?");
        stringBuilder11.append(" LIMIT 1");

        Cursor c11 = db.rawQuery(stringBuilder11.toString(), bindArgs(url));
        if (c11.getCount() > 0) {
          c11.moveToFirst();
          read = c11.getInt(0);
        }
        c11.close();
      } else if (kind == 2) {
        stringBuilder11 = new StringBuilder();
        stringBuilder11.append("SELECT read FROM bookmark WHERE ");

        stringBuilder11.append("kind=");
        stringBuilder11.append(kind);
        stringBuilder11.append(" AND fullpath=?");
        stringBuilder11.append(" LIMIT 1");

        Cursor c11 = db.rawQuery(stringBuilder11.toString(), bindArgs(fullpath));
        if (c11.getCount() > 0) {
          c11.moveToFirst();
          read = c11.getInt(0);
        }
        c11.close();
      }
    }

    if (read >= 0) { // データが存在するので削除
      removeBookmarkByRead(read);
      return true;
    }

    return false;
  }

  /**
   * Returns -1 when no thread row matches, so callers can tell a missing thread from a stored 0.
   */
  public int getDownloaded(String url, String number) {

    int result = -1;

    StringBuilder stringBuilder25 = new StringBuilder();
    stringBuilder25.append("SELECT downloaded FROM thread WHERE url=?");
    stringBuilder25.append(" AND number=?");
    stringBuilder25.append(" LIMIT 1");

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getReadableDatabase();

      Cursor c25 = db.rawQuery(stringBuilder25.toString(), bindArgs(url, number));

      if (c25.getCount() > 0) {
        c25.moveToFirst();
        result = c25.getInt(0);
      }

      c25.close();
    }

    return result;
  }

  /**
   * Uses the same -1 convention for the thread table's read column, which no method in this class
   * writes, so existing rows hold the default of 0.
   */
  public int getReadStatus(String url, String number) {

    int result = -1;

    StringBuilder stringBuilder27 = new StringBuilder();
    stringBuilder27.append("SELECT read FROM thread WHERE url=?");
    stringBuilder27.append(" AND number=?");
    stringBuilder27.append(" LIMIT 1");

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getReadableDatabase();

      Cursor c27 = db.rawQuery(stringBuilder27.toString(), bindArgs(url, number));

      if (c27.getCount() > 0) {
        c27.moveToFirst();
        result = c27.getInt(0);
      }
      c27.close();
    }

    return result;
  }

  /**
   * Returns an open cursor, newest _id first, which the caller must close; returns null only if
   * rawQuery throws IllegalStateException.
   */
  public Cursor getBoards() {

    Cursor cursor = null;

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getReadableDatabase();

      try {
        cursor = db.rawQuery("SELECT * FROM board ORDER BY _id DESC",
            null);
      } catch (IllegalStateException e) {
        return null;
      }
    }

    return cursor;
  }

  /**
   * groupByUrl sorts by url and then by newest _id within each url, and withoutDropped keeps only
   * rows whose dropped counter is still 0. The caller must close the returned cursor.
   */
  public Cursor getThreads(boolean groupByUrl, boolean withoutDropped) {

    Cursor cursor = null;

    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getReadableDatabase();

      if (groupByUrl) {
        if (withoutDropped) {
          cursor = db.rawQuery("SELECT * FROM thread WHERE dropped=0 ORDER BY " + "url" + ",_id DESC",
              null);
        } else {
          cursor = db.rawQuery("SELECT * FROM thread ORDER BY " + "url" + ",_id DESC",
              null);
        }
      } else {
        if (withoutDropped) {
          cursor = db.rawQuery("SELECT * FROM thread WHERE dropped=0 ORDER BY _id DESC",
              null);
        } else {
          cursor = db.rawQuery("SELECT * FROM thread ORDER BY _id DESC", null);
        }
      }
    }
    return cursor;
  }

  /**
   * Returns all bookmarks sorted by position, the order that addBookmark and removeBookmarkByRead
   * maintain; the caller must close the cursor.
   */
  public Cursor getBookmarks() {

    Cursor cursor;
    synchronized (BbsUtils.cacheLock) {
      SQLiteDatabase db = this.getWritableDatabase();
      cursor = db.rawQuery("SELECT * FROM bookmark ORDER BY read",
          null);
    }

    return cursor;
  }
}

/*
 * Stores board history, thread history, a cookie and an ordered shortcut list in one SQLite
 * database through SQLiteOpenHelper, creating the schema at version 3 and upgrading versions 1 and
 * 2. Each public query or update does its database work inside a block synchronized on
 * Lock.database. Thread rows are matched by number and url, often also by fullpath, and shortcut
 * rows copy the downloaded, auto_downloaded and dropped values of their thread rows. In the
 * bookmark table the read column holds each item's list position, and the insert, delete and move
 * methods keep positions 0..n-1 in order when they start that way. Adding or removing a thread or
 * board shortcut also adds or strips a leading arrow in the matching history title and raises the
 * reload flags on Lock. Methods that return a Cursor leave it open for the caller to close.
 */
package ms.salt.en2ch2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ms.salt.en2ch2.CommonUtil;
import ms.salt.en2ch2.Lock;

public class HistoryDatabase extends SQLiteOpenHelper {

	private final static String TAG = "Salt HistDB";

	private final static String mstrDBName = "history.db";

	private final static String TABLE_BOARD = "board";
	private final static String TABLE_THREAD = "thread";
	private final static String INDEX_THREAD = "thread_index";
	private final static String TABLE_SHORTCUT = "bookmark";
	private final static String INDEX_SHORTCUT = "thread_bookmark";
	private final static String TABLE_COOKIE = "cookie";

	/**
	 * Handle from getReadableDatabase, stored by getCursorThreadHistory; it stays set after that
	 * call returns.
	 */
	private SQLiteDatabase mDBGetThreadHistory;
	/**
	 * Set by getCursorBoardHistory to the database its returned cursor reads from.
	 */
	public SQLiteDatabase mDBGetBoardHistory;
	/**
	 * Set by getCursorAllItemFromShortcuts, which opens it with getWritableDatabase.
	 */
	public SQLiteDatabase mDBGetShortcut;
	/**
	 * Set by getCursorThreadsFromShortcuts to the database its returned cursor reads from.
	 */
	public SQLiteDatabase mDBGetThreadsFromShortcut;

	public HistoryDatabase ( Context contxt ) {
		// Version 3 is what SQLiteOpenHelper compares against the stored version to choose between
		// onCreate and onUpgrade; the database is opened on the first getReadableDatabase or
		// getWritableDatabase call.
		super ( contxt, mstrDBName, null, 3 );
	}

	/**
	 * One (thread number, downloaded value) pair filled by getDownloadedArrayList. It is an inner,
	 * non-static class, so each instance needs an enclosing HistoryDatabase.
	 */
	public class DownloadedThread {
		public String mstrThreadNumber;
		public int mnDownloaded;
	}

	// doubles single quotes so the value can be placed inside an SQL string literal
	private static String escapeSQL ( String strValue ) {
		// Null passes through, and Java string concatenation then writes the text null into the
		// SQL. Example: O'Neil becomes O''Neil, which sits inside '...' as one literal.
		if ( strValue == null ) {
			return ( null );
		}
		return ( strValue.replace ( "'", "''" ) );
	}

	public void closeGetThreadHistory () {
	}

	public void closeGetBoardHistory () {
	}

	public void closeGetShortcut () {
	}

	public void closeGetThreadsFromShortcut () {
	}

	/**
	 * Uses SQLite replace() on the board, thread and bookmark URL columns, so every occurrence of
	 * the old text anywhere in a URL is rewritten, not only a prefix. Example: old abc and new xyz
	 * turn abc/1/abc into xyz/1/xyz. The three statements run one after another with no shared
	 * transaction.
	 */
	public void updateServerName ( String strBaseURLOld, String strBaseURLNew ) {
		synchronized (Lock.database) {
			SQLiteDatabase dbTmp = getWritableDatabase();
			StringBuilder sbSQL = new StringBuilder ();
			sbSQL.append ( "UPDATE board SET board_url=replace(board_url, '" );
			sbSQL.append ( escapeSQL ( strBaseURLOld ) );
			sbSQL.append ( "', '" );
			sbSQL.append ( escapeSQL ( strBaseURLNew ) );
			sbSQL.append ( "');" );
			dbTmp.execSQL ( sbSQL.toString() );
			// Empties the builder so it can be reused for the next statement.
			sbSQL.setLength ( 0 );
			sbSQL.append ( "UPDATE thread SET url=replace(url, '" );
			sbSQL.append ( escapeSQL ( strBaseURLOld ) );
			sbSQL.append ( "', '" );
			sbSQL.append ( escapeSQL ( strBaseURLNew ) );
			sbSQL.append ( "');" );
			dbTmp.execSQL ( sbSQL.toString() );
			sbSQL.setLength ( 0 );
			sbSQL.append ( "UPDATE bookmark SET url=replace(url, '" );
			sbSQL.append ( escapeSQL ( strBaseURLOld ) );
			sbSQL.append ( "', '" );
			sbSQL.append ( escapeSQL ( strBaseURLNew ) );
			sbSQL.append ( "');" );
			dbTmp.execSQL ( sbSQL.toString() );
		}
	}

    /**
     * Sets the dropped counter back to 0 on every row of both the thread and the bookmark table.
     */
    public void clearDroppedFlag () {
        synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getWritableDatabase();
            dbTmp.execSQL ( "UPDATE  " + TABLE_THREAD + " SET dropped=0" );
            dbTmp.execSQL ( "UPDATE  " + TABLE_SHORTCUT + " SET dropped=0" );
        }
    }

    /**
     * Adds one to dropped on each row matching number and url in both tables. fullpath is not in
     * the condition, so rows for the same thread under different paths are all incremented.
     */
    public void updateAutoDownlaodedError ( String strBaseURL, String strThreadNumber ) {
        synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getWritableDatabase();
            dbTmp.execSQL ( "UPDATE  " + TABLE_THREAD + " SET dropped=dropped+1 WHERE number='" + escapeSQL ( strThreadNumber ) + "' AND url='" + escapeSQL ( strBaseURL ) + "'" );
            dbTmp.execSQL ( "UPDATE  " + TABLE_SHORTCUT + " SET dropped=dropped+1 WHERE number='" + escapeSQL ( strThreadNumber ) + "' AND url='" + escapeSQL ( strBaseURL ) + "'" );
    	}
    }

	/**
	 * board_url is UNIQUE ON CONFLICT REPLACE, so inserting an existing URL deletes the old row
	 * and gives the new one a fresh, higher _id.
	 */
	private String getSQLCreateTableBoard () {
		return ( "CREATE TABLE " + TABLE_BOARD + " (" +
				"_id INTEGER PRIMARY KEY NOT NULL, " +
				"board_title TEXT NOT NULL, " +
				"board_url TEXT UNIQUE ON CONFLICT REPLACE NOT NULL " +
				");" );
	}

	/**
	 * fullpath is UNIQUE ON CONFLICT REPLACE, so an insert or update that gives one row another
	 * row's path removes that other row.
	 */
	private String getSQLCreateTableThread () {
		return ( "CREATE TABLE " + TABLE_THREAD + " (" +
				"_id INTEGER PRIMARY KEY NOT NULL, " +
				"url TEXT NOT NULL DEFAULT '', " +
				"number TEXT NOT NULL DEFAULT '', " +
				"title TEXT NOT NULL DEFAULT '', " +
				"fullpath TEXT UNIQUE ON CONFLICT REPLACE NOT NULL, " +
				"read INTEGER NOT NULL DEFAULT 0, " +
				"downloaded INTEGER NOT NULL DEFAULT 0, " +
				"auto_downloaded INTEGER NOT NULL DEFAULT 0, " +
				"dropped INTEGER NOT NULL DEFAULT 0, " +
				"first_index INTEGER NOT NULL DEFAULT 0, " +
				"first_top INTEGER NOT NULL DEFAULT 0 " +
				");" );
	}
	
	/**
	 * Cookie rows are kept under a server and board key; this table exists only from schema
	 * version 3.
	 */
	private String getSQLCreateTableCookie () {
		return ( "CREATE TABLE " + TABLE_COOKIE + " (" +
				"_id INTEGER PRIMARY KEY NOT NULL, " +
				"server TEXT NOT NULL DEFAULT '', " +
				"board TEXT NOT NULL DEFAULT '', " +
				"cookie TEXT NOT NULL DEFAULT '', " +
				"isp TEXT NOT NULL DEFAULT '' " +
				");" );
	}

	/**
	 * Here read is the item's position in the shortcut list, and kind marks the entry as thread 0,
	 * board 1 or local file 2. fullpath is not unique in this table.
	 */
	private String getSQLCreateTableShortcut () {
		return ( "CREATE TABLE " + TABLE_SHORTCUT + " (" +
				"_id INTEGER PRIMARY KEY NOT NULL, " +
				"url TEXT NOT NULL DEFAULT '', " +
				"number TEXT NOT NULL DEFAULT '', " +
				"title TEXT NOT NULL DEFAULT '', " +
				"fullpath TEXT NOT NULL DEFAULT '', " +
				"read INTEGER NOT NULL DEFAULT 0, " +
				"downloaded INTEGER NOT NULL DEFAULT 0, " +
				"auto_downloaded INTEGER NOT NULL DEFAULT 0, " +
				"dropped INTEGER NOT NULL DEFAULT 0, " +
				"kind INTEGER NOT NULL DEFAULT 0, " +
				"new INTEGER NOT NULL DEFAULT 0 " +
				");" );
	}

	private String getSQLCreateIndexThread () {
		// Index on (number, url, fullpath), the columns most thread lookups filter on.
		return ( "CREATE INDEX " + INDEX_THREAD + " ON " + TABLE_THREAD + " (number, url, fullpath);" );
	}

	private String getSQLCreateIndexShortcut () {
		return ( "CREATE INDEX " + INDEX_SHORTCUT + " ON " + TABLE_SHORTCUT + " (number, url, fullpath);" );
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table is created before the index built on it.
		db.execSQL ( getSQLCreateTableBoard() );
		db.execSQL ( getSQLCreateTableThread() );
		db.execSQL ( getSQLCreateIndexThread() );
		db.execSQL ( getSQLCreateTableCookie() );
		db.execSQL ( getSQLCreateTableShortcut() );
		db.execSQL ( getSQLCreateIndexShortcut() );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 lacks the saved-position columns. Columns added this way are nullable and have
		// no default, unlike the NOT NULL DEFAULT 0 columns onCreate builds.
		if ( oldVersion == 1 && ( newVersion == 2 || newVersion == 3 ) ) {
			db.execSQL("ALTER TABLE " + TABLE_THREAD + " ADD COLUMN first_index integer");
			db.execSQL("ALTER TABLE " + TABLE_THREAD + " ADD COLUMN first_top integer");
		}
		// Both 1 to 3 and 2 to 3 add the cookie table, so an upgrade from 1 to 3 runs both blocks
		// in turn. Any other version pair changes nothing.
		if ( ( oldVersion == 1 || oldVersion == 2 ) && newVersion == 3 ) {
			db.execSQL ( getSQLCreateTableCookie () );
		}
	}

	public void debugDumpThreadTable () {
	}
	
	/**
	 * Picks one of four queries: bSortByURL groups by url ascending and then newest _id first,
	 * while bHideDropped keeps only rows with dropped=0. At most 4000 rows come back, and the
	 * caller must close the cursor.
	 */
	public Cursor getCursorThreadHistory ( boolean bSortByURL, boolean bHideDropped ) {
		synchronized (Lock.database) {
			mDBGetThreadHistory = getReadableDatabase();
			Cursor cursorTmp;
			if ( bSortByURL ) {
                if ( bHideDropped ) {
                    cursorTmp = mDBGetThreadHistory.rawQuery("SELECT * FROM " + TABLE_THREAD + " WHERE dropped=0 ORDER BY url,_id DESC LIMIT 4000", null );
                }
                else {
                    cursorTmp = mDBGetThreadHistory.rawQuery("SELECT * FROM " + TABLE_THREAD + " ORDER BY url,_id DESC LIMIT 4000", null );
                }
			}
			else {
                if ( bHideDropped ) {
                    cursorTmp = mDBGetThreadHistory.rawQuery("SELECT * FROM " + TABLE_THREAD + " WHERE dropped=0 ORDER BY _id DESC LIMIT 4000", null );
                }
                else {
                    cursorTmp = mDBGetThreadHistory.rawQuery("SELECT * FROM " + TABLE_THREAD + " ORDER BY _id DESC LIMIT 4000", null );
                }
			}
			return ( cursorTmp );
        }
	}

	/**
	 * Newest boards first, capped at 4000. An IllegalStateException from the query is swallowed
	 * and null is returned, so callers must check for null.
	 */
	public Cursor getCursorBoardHistory () {
		synchronized (Lock.database) {
			mDBGetBoardHistory = getReadableDatabase();
			Cursor cursorTmp = null;
			try {
				cursorTmp = mDBGetBoardHistory.rawQuery("SELECT * FROM " + TABLE_BOARD + " ORDER BY _id DESC LIMIT 4000", null );
			}
			catch ( IllegalStateException e ) {
				// do nothing
			}
			return ( cursorTmp );
        }
	}

	/**
	 * If the URL is already stored, its saved title replaces the argument, so a title carrying the
	 * shortcut arrow keeps it. The row is then deleted and inserted again to get a new _id, which
	 * moves the board to the top of the _id DESC history. Returns the new rowid cast to int, or -1
	 * if the insert fails.
	 */
	public int insertHistoryToBoard ( String strBoardTitle, String strBoardURL ) {
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getWritableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery("SELECT board_title FROM " + TABLE_BOARD + " WHERE board_url='" + escapeSQL(strBoardURL) + "' LIMIT 1", null);

            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();
                // The stored title overwrites the parameter that is inserted below.
                strBoardTitle = cursorTmp.getString(0);
                dbTmp.delete(TABLE_BOARD, "board_url='" + escapeSQL(strBoardURL) + "'", null);
            }

            ContentValues values = new ContentValues();
            values.put("board_title", strBoardTitle);
            values.put("board_url", strBoardURL);
            int nID = (int) dbTmp.insert(TABLE_BOARD, null, values);

            cursorTmp.close();

            return (nID);
        }
	}

	/**
	 * Deletes the first row the key lookup finds, then inserts the new cookie, so repeated calls
	 * leave one row under that key. Returns the insert's rowid cast to int, or -1 on failure.
	 */
	public int insertCookie ( String strServer, String strBoard, String strCookie ) {
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getWritableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery("SELECT _id FROM " + TABLE_COOKIE + " WHERE server='ninpo' AND board='ninpo' LIMIT 1", null);

            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();
                dbTmp.delete(TABLE_COOKIE, "_id='" + cursorTmp.getInt(0) + "'", null);
            }

            ContentValues values = new ContentValues();
            values.put("server", "ninpo");
            values.put("board", "ninpo" );
            values.put("cookie", strCookie);
            int nID = (int) dbTmp.insert(TABLE_COOKIE, null, values);

            cursorTmp.close();

            return (nID);
        }
	}

	/**
	 * Removes at most one row, the first one the lookup finds, and returns the count from delete,
	 * which is 0 or 1.
	 */
	public int deleteCookie ( String strServer, String strBoard ) {
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getWritableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery("SELECT _id FROM " + TABLE_COOKIE + " WHERE server='ninpo' AND board='ninpo' LIMIT 1", null);
            int countDeleted = 0;

            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();
                countDeleted = dbTmp.delete(TABLE_COOKIE, "_id='" + cursorTmp.getInt(0) + "'", null);
            }

            cursorTmp.close();

            return (countDeleted);
        }
	}

	/**
	 * Returns the stored cookie text for the key, or null when no row exists.
	 */
	public String getCookie ( String strServer, String strBoard ) {
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getReadableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery("SELECT cookie FROM " + TABLE_COOKIE + " WHERE server='ninpo' AND board='ninpo' LIMIT 1", null);
            String strCookie = null;

            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();
                strCookie = cursorTmp.getString(0);
            }

            cursorTmp.close();

            return (strCookie);
        }
	}

	/**
	 * Removes the kind 1 shortcut for the URL before taking the lock; deleteItemFromShortcut takes
	 * Lock.database itself. Returns the number of board rows deleted.
	 */
	public int deleteHistoryFromBoard ( String strURL ) {
		deleteItemFromShortcut ( 1, "", strURL, "" );
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getWritableDatabase();
            return (dbTmp.delete(TABLE_BOARD, "board_url='" + escapeSQL(strURL) + "'", null));
        }
	}

	/**
	 * strThreadNumber must not be null, because length() is called on it.
	 */
	public int deleteHistoryFromThread ( String strBaseURL, String strThreadNumber, String strFullPathName ) {
		// a thread number that is not all digits is not used in the condition
		boolean bNotNumeric = false;
		// Example: 123 is all digits, so number=123 is added to the condition unquoted. 12a is
		// not, so only url and fullpath are matched.
		for ( int nCnt = 0; nCnt < strThreadNumber.length(); ++nCnt ) {
			char cTmp = strThreadNumber.charAt ( nCnt );
			if ( cTmp < '0' || cTmp > '9' ) {
				bNotNumeric = true;
				break;
			}
		}
		// The matching kind 0 shortcut is removed first, and that also strips the arrow from the
		// history title before the history row is deleted.
		deleteItemFromShortcut ( 0, strThreadNumber, strBaseURL, strFullPathName );
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getWritableDatabase();
            if ( bNotNumeric ) {
                return (dbTmp.delete(TABLE_THREAD, "url='" + escapeSQL(strBaseURL) + "' AND fullpath='" + escapeSQL(strFullPathName) + "'", null));
            }
            // The unquoted number is compared against the TEXT column using that column's
            // affinity, so a digit string matches its stored text.
            return (dbTmp.delete(TABLE_THREAD, "number=" + strThreadNumber + " AND url='" + escapeSQL(strBaseURL) + "' AND fullpath='" + escapeSQL(strFullPathName) + "'", null));
        }
	}
	
	/**
	 * Returns 0 when a row with this number, url and fullpath already exists and 1 when a new row
	 * is inserted. The existing-row update rewrites the same three key values and leaves the
	 * stored title as it is.
	 */
	public int insertHistoryToThread ( String strBaseURL, String strNumber, String strTitle, String strFullPathName ) {
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getWritableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery("SELECT _id FROM " + TABLE_THREAD + " WHERE number='" + escapeSQL(strNumber) + "' AND url='" + escapeSQL(strBaseURL) + "' AND fullpath='" + escapeSQL(strFullPathName) + "' LIMIT 1", null);
            int nRet;

            final ContentValues values = new ContentValues();
            values.put("number", strNumber);
            values.put("url", strBaseURL);
            values.put("fullpath", strFullPathName);
            if (cursorTmp.getCount() > 0) {
                // already exist
                dbTmp.update(TABLE_THREAD, values, "number='" + escapeSQL(strNumber) + "' AND url='" + escapeSQL(strBaseURL) + "' AND fullpath='" + escapeSQL(strFullPathName) + "'", null);
                nRet = 0;
            } 
            else {
                values.put("title", strTitle);
                // Because fullpath is UNIQUE ON CONFLICT REPLACE, an insert with a path already
                // used by another number or url replaces that row.
                dbTmp.insert(TABLE_THREAD, null, values);
                nRet = 1;
            }
            cursorTmp.close();

            return (nRet);
        }
	}

    /**
     * Renames fullpath in both tables and returns the total number of rows changed. In the thread
     * table, an update onto a path another row already holds removes that row through REPLACE
     * conflict handling.
     */
    public int changeFullPathNameIntoThread(String strOldName, String strNewName) {
        synchronized (Lock.database) {
            int nCount = 0;
            SQLiteDatabase dbTmp = getWritableDatabase();
            StringBuilder sbWhere = new StringBuilder();
            sbWhere.append("fullpath='");
            sbWhere.append(escapeSQL(strOldName));
            sbWhere.append("'");

            ContentValues values = new ContentValues();
            values.put("fullpath", strNewName);
            nCount += (int) dbTmp.update(TABLE_THREAD, values, sbWhere.toString(), null);
            nCount += (int) dbTmp.update(TABLE_SHORTCUT, values, sbWhere.toString(), null);

            return (nCount);
        }
    }
	
	/**
	 * Sets auto_downloaded on matching thread and bookmark rows, matching on number and url only.
	 * The count returned covers only the thread table, since the bookmark update goes through
	 * execSQL.
	 */
	public int updateAutoDownlaoded ( String strBaseURL, String strThreadNumber, int nAutoDownloaded ) {
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("auto_downloaded", nAutoDownloaded);
            int nUpdated = dbTmp.update(TABLE_THREAD, values, "number='" + escapeSQL(strThreadNumber) + "' AND url='" + escapeSQL(strBaseURL) + "'", null);
            dbTmp.execSQL("UPDATE " + TABLE_SHORTCUT + " SET auto_downloaded=" + Integer.toString(nAutoDownloaded) + " WHERE number='" + escapeSQL(strThreadNumber) + "' AND url='" + escapeSQL(strBaseURL) + "';");
            return (nUpdated);
        }
	}
	
	/**
	 * Counts thread rows with auto_downloaded above 0. LIMIT 4000 caps the result at 4000.
	 */
	public int getCountAutoDownloaded () {
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getReadableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery("SELECT auto_downloaded FROM " + TABLE_THREAD + " WHERE auto_downloaded > 0 LIMIT 4000", null);
            int nRet = cursorTmp.getCount();
            cursorTmp.close();

            return (nRet);
        }
	}
	
	/**
	 * Returns -1 when no thread row matches url and number; otherwise it returns the downloaded
	 * value of the first match, whatever its fullpath.
	 */
	public int getDownloaded ( String strBaseURL, String strThreadNumber ) {
		int nDownloaded = -1;
		StringBuilder sbThreadNumbers = new StringBuilder();
		sbThreadNumbers.append ( "SELECT downloaded FROM " );
		sbThreadNumbers.append ( TABLE_THREAD );
		sbThreadNumbers.append ( " WHERE url='" );
		sbThreadNumbers.append ( escapeSQL ( strBaseURL ) );
		sbThreadNumbers.append ( "' AND number='" );
		sbThreadNumbers.append ( escapeSQL ( strThreadNumber ) );
		sbThreadNumbers.append ( "' LIMIT 1" );
		
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getReadableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery(sbThreadNumbers.toString(), null);

            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();
                nDownloaded = cursorTmp.getInt(0);
            }

            cursorTmp.close();

            return (nDownloaded);
        }
	}
	
	/**
	 * Returns null, not an empty list, when the URL has no thread rows. Otherwise there is one
	 * entry per row, in the order the query returns them.
	 */
	public List<DownloadedThread> getDownloadedArrayList ( String strBaseURL ) {
		CopyOnWriteArrayList<DownloadedThread> listDownloaded = null;
		StringBuilder sbThreadNumbers = new StringBuilder ();
		sbThreadNumbers.append ( "SELECT number,downloaded FROM " );
		sbThreadNumbers.append ( TABLE_THREAD );
		sbThreadNumbers.append ( " WHERE url='" );
		sbThreadNumbers.append ( escapeSQL ( strBaseURL ) );
		sbThreadNumbers.append ( "'" );
		
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getReadableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery(sbThreadNumbers.toString(), null);

            int nCount = cursorTmp.getCount();
            if (nCount > 0) {
                cursorTmp.moveToFirst();
                listDownloaded = new CopyOnWriteArrayList<DownloadedThread>();
                // Steps through exactly getCount() rows, moving the cursor after each read.
                for (int nCnt = 0; nCnt < nCount; ++nCnt) {
                    DownloadedThread thrdTmp = new DownloadedThread();
                    thrdTmp.mstrThreadNumber = cursorTmp.getString(0);
                    thrdTmp.mnDownloaded = cursorTmp.getInt(1);
                    listDownloaded.add(thrdTmp);
                    cursorTmp.moveToNext();
                }
            }

            cursorTmp.close();
        }

		return ( listDownloaded );
	}
	
	/**
	 * Rebuilds the thread row by delete and insert, so it gets a new _id and moves to the top of
	 * the _id DESC history. title, fullpath, read and dropped are copied from the first match,
	 * downloaded takes the new value and auto_downloaded is reset to 0. first_index and first_top
	 * are not copied, so they fall back to their defaults. Returns the new rowid, or -1 if no row
	 * matched.
	 */
	public int updateDownlaoded ( String strBaseURL, String strThreadNumber, int nDownloaded ) {
		synchronized (Lock.database) {
            int nID = -1;
            SQLiteDatabase dbTmp = getWritableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery("SELECT title,fullpath,read,dropped FROM " + TABLE_THREAD + " WHERE number='" + escapeSQL(strThreadNumber) + "' AND url='" + escapeSQL(strBaseURL) + "' LIMIT 1", null);

            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();

                ContentValues values = new ContentValues();
                values.put("url", strBaseURL);
                values.put("number", strThreadNumber);
                values.put("title", cursorTmp.getString(0));
                values.put("fullpath", cursorTmp.getString(1));
                values.put("read", cursorTmp.getInt(2));
                values.put("downloaded", nDownloaded);
                values.put("auto_downloaded", 0);
                values.put("dropped", cursorTmp.getInt(3));

                // This delete removes every row matching number and url, but only the first
                // match's values are inserted again.
                dbTmp.delete(TABLE_THREAD, "number='" + escapeSQL(strThreadNumber) + "' AND url='" + escapeSQL(strBaseURL) + "'", null);
                nID = (int) dbTmp.insert(TABLE_THREAD, null, values);
            }
            cursorTmp.close();

            // The bookmark rows are updated even when no thread row existed.
            ContentValues values = new ContentValues();
            values.put("downloaded", nDownloaded);
            values.put("auto_downloaded", 0);
            dbTmp.update(TABLE_SHORTCUT, values, "number='" + escapeSQL(strThreadNumber) + "' AND url='" + escapeSQL(strBaseURL) + "'", null);

            return (nID);
        }
	}
	
	/**
	 * Returns 0 when no row matches, the same value a row that was never saved holds by default.
	 */
	public int getFirstTop ( String strBaseURL, String strThreadNumber ) {
		int nIndex = 0;
		StringBuilder sbThreadNumbers = new StringBuilder();
		sbThreadNumbers.append ( "SELECT first_top FROM " );
		sbThreadNumbers.append ( TABLE_THREAD );
		sbThreadNumbers.append ( " WHERE url='" );
		sbThreadNumbers.append ( escapeSQL ( strBaseURL ) );
		sbThreadNumbers.append ( "' AND number='" );
		sbThreadNumbers.append ( escapeSQL ( strThreadNumber ) );
		sbThreadNumbers.append ( "' LIMIT 1" );
		
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getReadableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery(sbThreadNumbers.toString(), null);
            int nCount = 0;

            // Guards against a null cursor before getCount; close below is still called on it.
            if (cursorTmp != null) {
                nCount = cursorTmp.getCount();
            }

            if (nCount > 0) {
                cursorTmp.moveToFirst();
                nIndex = cursorTmp.getInt(0);
            }

            cursorTmp.close();

            return (nIndex);
        }
	}

	/**
	 * Returns -1 when no thread row matches, so it can be told apart from a stored 0.
	 */
	public int getRead ( String strBaseURL, String strThreadNumber ) {
		int nRead = -1;
		StringBuilder sbThreadNumbers = new StringBuilder();
		sbThreadNumbers.append ( "SELECT read FROM " );
		sbThreadNumbers.append ( TABLE_THREAD );
		sbThreadNumbers.append ( " WHERE url='" );
		sbThreadNumbers.append ( escapeSQL ( strBaseURL ) );
		sbThreadNumbers.append ( "' AND number='" );
		sbThreadNumbers.append ( escapeSQL ( strThreadNumber ) );
		sbThreadNumbers.append ( "' LIMIT 1" );
		
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getReadableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery(sbThreadNumbers.toString(), null);
            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();
                nRead = cursorTmp.getInt(0);
            }

            cursorTmp.close();

            return (nRead);
        }
	}

	/**
	 * Like getFirstTop, this returns 0 both for no row and for the default value.
	 */
	public int getFirstIndex ( String strBaseURL, String strThreadNumber ) {
		int nIndex = 0;
		StringBuilder sbThreadNumbers = new StringBuilder();
		sbThreadNumbers.append ( "SELECT first_index FROM " );
		sbThreadNumbers.append ( TABLE_THREAD );
		sbThreadNumbers.append ( " WHERE url='" );
		sbThreadNumbers.append ( escapeSQL ( strBaseURL ) );
		sbThreadNumbers.append ( "' AND number='" );
		sbThreadNumbers.append ( escapeSQL ( strThreadNumber ) );
		sbThreadNumbers.append ( "' LIMIT 1" );
		
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getReadableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery(sbThreadNumbers.toString(), null);
            int nCount = 0;

            if (cursorTmp != null) {
                nCount = cursorTmp.getCount();
            }

            if (nCount > 0) {
                cursorTmp.moveToFirst();
                nIndex = cursorTmp.getInt(0);
            }

            cursorTmp.close();

            return (nIndex);
        }
	}

	/**
	 * Saves the scroll position, first_index and first_top, on every row matching url and number.
	 * The returned value is always true; the number of rows updated is not used.
	 */
	public boolean updateFirstPosition ( String strBaseURL, String strThreadNumber, int nFirstIndex, int nFirstTop ) {
		synchronized (Lock.database) {
			ContentValues values = new ContentValues();
			values.put("first_index", nFirstIndex);
			values.put("first_top", nFirstTop);
			getWritableDatabase().update(TABLE_THREAD, values, "url='" + escapeSQL(strBaseURL) + "' AND number='" + escapeSQL(strThreadNumber) + "'", null);
			return ( true );
        }
	}
	
	/**
	 * Works like updateDownlaoded: delete and reinsert with a new _id, the new read value, copied
	 * title, fullpath, downloaded and dropped, and auto_downloaded reset to 0. Unlike
	 * updateDownlaoded, the bookmark table is left unchanged. Returns the new rowid or -1.
	 */
	public int updateRead ( String strBaseURL, String strThreadNumber, int nRead ) {
		synchronized (Lock.database) {
            int nID = -1;
            SQLiteDatabase dbTmp = getWritableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery("SELECT title,fullpath,downloaded,dropped FROM " + TABLE_THREAD + " WHERE number='" + escapeSQL(strThreadNumber) + "' AND url='" + escapeSQL(strBaseURL) + "' LIMIT 1", null);

            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();

                ContentValues values = new ContentValues();
                values.put("url", strBaseURL);
                values.put("number", strThreadNumber);
                values.put("title", cursorTmp.getString(0));
                values.put("fullpath", cursorTmp.getString(1));
                values.put("read", nRead);
                values.put("downloaded", cursorTmp.getString(2));
                values.put("auto_downloaded", 0);
                values.put("dropped", cursorTmp.getInt(3));

                dbTmp.delete(TABLE_THREAD, "number='" + escapeSQL(strThreadNumber) + "' AND url='" + escapeSQL(strBaseURL) + "'", null);
                nID = (int) dbTmp.insert(TABLE_THREAD, null, values);
            }
            cursorTmp.close();

            return (nID);
        }
	}

	/**
	 * Only kind 0 (thread) shortcuts, ordered by list position and capped at 4000. The caller
	 * closes the cursor.
	 */
	public Cursor getCursorThreadsFromShortcuts () {
		synchronized (Lock.database) {

            mDBGetThreadsFromShortcut = getReadableDatabase();
            String strKindThread = Integer.toString(0);
            Cursor cursorTmp = mDBGetThreadsFromShortcut.rawQuery("SELECT * FROM " + TABLE_SHORTCUT + " WHERE kind=" + strKindThread + " ORDER BY read LIMIT 4000", null);

            return (cursorTmp);
        }
	}

	/**
	 * Every shortcut of any kind in list order, read through getWritableDatabase. The caller
	 * closes the cursor.
	 */
	public Cursor getCursorAllItemFromShortcuts () {
		synchronized (Lock.database) {
            mDBGetShortcut = getWritableDatabase();
            Cursor cursorTmp = mDBGetShortcut.rawQuery("SELECT * FROM " + TABLE_SHORTCUT + " ORDER BY read LIMIT 4000", null);
            return (cursorTmp);
        }
	}

	/**
	 * Any null number, URL or path gives false for every kind, so local-file callers must pass
	 * non-null number and URL too. Kind 0 matches number, url and fullpath. Kind 1 matches url
	 * alone with no kind filter, and kind 2 matches kind and fullpath. Any other kind gives false.
	 */
	public boolean existsInShortcut ( int nKind, String strNumber, String strURL, String strFullPathName ) {
		if ( strFullPathName == null ) {
			return ( false );
		}
		// Quotes in the path are escaped in the queries below, so such a path is matched normally.
		if ( strNumber == null ) {
			return ( false );
		}
		if ( strURL == null ) {
			return ( false );
		}
		
		boolean bExistsInShortcut = false;
		
		if ( nKind == 0 ) {
			StringBuilder sbSQL = new StringBuilder ();
			sbSQL.append ( "SELECT _id FROM " );
			sbSQL.append ( TABLE_SHORTCUT );
			sbSQL.append ( " WHERE  number='" );
			sbSQL.append ( escapeSQL ( strNumber ) );
			sbSQL.append ( "' AND url='" );
			sbSQL.append ( escapeSQL ( strURL ) );
			sbSQL.append ( "' AND fullpath='" );
			sbSQL.append ( escapeSQL ( strFullPathName ) );
			sbSQL.append ( "' LIMIT 1" );
			synchronized (Lock.database) {
				SQLiteDatabase dbTmp = getReadableDatabase();
				Cursor cursorTmp = dbTmp.rawQuery ( sbSQL.toString(), null );
				if ( cursorTmp.getCount() > 0 ) {
					bExistsInShortcut = true;
				}
				cursorTmp.close ();
			}
		} else if ( nKind == 1 /* BOARD_HISTORY */ ) {
			StringBuilder sbSQL = new StringBuilder ();
			sbSQL.append ( "SELECT _id FROM " );
			sbSQL.append ( TABLE_SHORTCUT );
			sbSQL.append ( " WHERE url='" );
			sbSQL.append ( escapeSQL ( strURL ) );
			sbSQL.append ( "' LIMIT 1" );
			synchronized (Lock.database) {
				SQLiteDatabase dbTmp = getReadableDatabase();
				Cursor cursorTmp = dbTmp.rawQuery ( sbSQL.toString(), null );
				if ( cursorTmp.getCount() > 0 ) {
					bExistsInShortcut = true;
				}
				cursorTmp.close ();
	        }
		} else if ( nKind == 2 /* LOCAL_FILE */ ) {
			StringBuilder sbSQL = new StringBuilder ();
			sbSQL.append ( "SELECT _id FROM " );
			sbSQL.append ( TABLE_SHORTCUT );
			sbSQL.append ( " WHERE kind=" );
			sbSQL.append ( nKind );
			sbSQL.append ( " AND fullpath='" );
			sbSQL.append ( escapeSQL ( strFullPathName ) );
			sbSQL.append ( "' LIMIT 1" );
			synchronized (Lock.database) {
				SQLiteDatabase dbTmp = getReadableDatabase();
				Cursor cursorTmp = dbTmp.rawQuery ( sbSQL.toString(), null );
				if ( cursorTmp.getCount() > 0 ) {
					bExistsInShortcut = true;
				}
				cursorTmp.close ();
	        }
		}
		
		return ( bExistsInShortcut );
	}
	
	/**
	 * Finds the history row behind a thread (kind 0) or board (kind 1) shortcut. With bHasMark it
	 * puts the arrow in front of the stored title; without it, one leading arrow is removed if
	 * present. It raises the matching reload flag only when a row was found. Other kinds do
	 * nothing.
	 */
	private void addShortcutMarkIntoTitle ( boolean bHasMark, int nKind, String strNumber, String strURL, String strFullPathName ) {
		synchronized (Lock.database) {
            String strTitle;
            SQLiteDatabase dbTmp = getReadableDatabase();
            if ( nKind == 0 /* THREAD_HISTORY */ ) {
                Cursor cursorTmp = dbTmp.rawQuery ( "SELECT title FROM " + TABLE_THREAD + " WHERE  number='" + escapeSQL ( strNumber ) + "' AND url='" + escapeSQL ( strURL ) + "' AND fullpath='" + escapeSQL ( strFullPathName ) + "' LIMIT 1", null );
                if ( cursorTmp.getCount() > 0 ) {
                    cursorTmp.moveToFirst();
                    if ( bHasMark ) {
                        // The arrow is added to whatever title is stored, with no check for an
                        // arrow already there.
                        strTitle = "\u21e1" + cursorTmp.getString( 0 );		// unicode char "⇡"
                    }
                    else {
                        strTitle = cursorTmp.getString( 0 );
                        if ( strTitle.length() > 0 && strTitle.charAt( 0 ) == '\u21e1' ) {	// unicode char "⇡"
                            strTitle = strTitle.substring ( 1 );
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put( "title", strTitle );
                    dbTmp.update( TABLE_THREAD, values, "number='" + escapeSQL ( strNumber ) + "' AND url='" + escapeSQL ( strURL ) + "' AND fullpath='" + escapeSQL ( strFullPathName ) + "'", null );
                    Lock.mbNeedToReloadThreadHistory = true;
                }
                cursorTmp.close ();
            } else if ( nKind == 1 /* BOARD_HISTORY */ ) {
                Cursor cursorTmp = dbTmp.rawQuery ( "SELECT board_title FROM " + TABLE_BOARD + " WHERE board_url='" + escapeSQL ( strURL ) + "' LIMIT 1", null );
                if ( cursorTmp.getCount() > 0 ) {
                    cursorTmp.moveToFirst();
                    if ( bHasMark ) {
                        strTitle = "\u21e1" + cursorTmp.getString( 0 );		// unicode char "⇡"
                    }
                    else {
                        strTitle = cursorTmp.getString( 0 );
                        if ( strTitle.length() > 0 && strTitle.charAt( 0 ) == '\u21e1' ) {	// unicode char "⇡"
                            strTitle = strTitle.substring ( 1 );
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put( "board_title", strTitle );
                    dbTmp.update( TABLE_BOARD, values, "board_url='" + escapeSQL ( strURL ) + "'", null );
                    Lock.mbNeedToReloadBoardHistory = true;
                }
                cursorTmp.close ();
            }
        }
	}
	
	/**
	 * Position 0 is already the top, and any position at or past the item count is out of range;
	 * both return -1. Example with A0 B1 C2 D3 and nNum 2: C is parked at -1. The shift then also
	 * catches that -1, giving A1 B2 C0 with D3 unchanged. The last statement then finds no -1 row.
	 */
	public int moveItemToTop ( int nNum ) {
		if ( nNum == 0 ) {
			return ( -1 );
		}
		synchronized (Lock.database) {
            int nCount = 0;
            SQLiteDatabase dbTmp = getWritableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery("SELECT COUNT(*) FROM " + TABLE_SHORTCUT + " LIMIT 4000", null);
            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();
                nCount = cursorTmp.getInt(0);
            }
            cursorTmp.close();

            if (nNum >= nCount) {
                return (-1);
            }

            dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=-1 WHERE read=" + Integer.toString(nNum));
            // read<=nNum includes the parked -1 row, so this one statement moves the item to 0.
            dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=read+1 WHERE read<=" + Integer.toString(nNum));
            dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=0 WHERE read=-1");

            return (0);
        }
	}
	
	/**
	 * After the decrement nCount is the last position, and an item already there or past it
	 * returns -1. Example with A0 B1 C2 D3 and nNum 1: B is parked at -1, C and D shift to 1 and
	 * 2, then B is set to 3.
	 */
	public int moveItemToBottom ( int nNum ) {
		synchronized (Lock.database) {
            int nCount = 0;
            SQLiteDatabase dbTmp = getWritableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery("SELECT COUNT(*) FROM " + TABLE_SHORTCUT + " LIMIT 4000", null);
            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();
                nCount = cursorTmp.getInt(0);
            }
            cursorTmp.close();

            --nCount;
            if (nNum >= nCount) {
                return (-1);
            }

            dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=-1 WHERE read=" + Integer.toString(nNum));
            dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=read-1 WHERE read>=" + Integer.toString(nNum));
            // nCount holds the last position here, not the item count.
            dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=" + Integer.toString(nCount) + " WHERE read=-1");

            return (0);
        }
	}
	
	/**
	 * Both positions must be at or above 0 and at or below the last position. Example from 1 to 3:
	 * the row at 3 is parked at -1, the row at 1 takes 3, and the parked row takes 1. Equal
	 * positions leave the list unchanged. Every path returns -1.
	 */
	public int swapItemOrderInShortcut ( int nNumFrom, int nNumTo ) {
		if ( nNumTo < 0 || nNumFrom < 0 /* <- this is error state */ ) {
			return ( -1 );
		}
		synchronized (Lock.database) {
			int nCount = 0;
            SQLiteDatabase dbTmp = getWritableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery( "SELECT COUNT(*) FROM " + TABLE_SHORTCUT + " LIMIT 4000", null );
            if ( cursorTmp.getCount() > 0 ) {
                cursorTmp.moveToFirst();
                nCount = cursorTmp.getInt ( 0 );
            }
            cursorTmp.close ();
            // After the decrement nCount is the last index. Any position beyond it is rejected.
            --nCount;
            if ( ( nNumTo > nCount ) || ( nNumFrom > nCount ) ) {
                return ( -1 );
            }

            dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=-1 WHERE read=" + Integer.toString(nNumTo));
            dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=" + Integer.toString(nNumTo) + " WHERE read=" + Integer.toString(nNumFrom));
            dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=" + Integer.toString(nNumFrom) + " WHERE read=-1");

            return (-1);
        }
	}
	
	/**
	 * Moves one item and shifts the items between the two positions by one. Forward from 1 to 3 on
	 * A0 B1 C2 D3 gives A C D B. Backward from 3 to 1 gives A D B C. Out-of-range or equal
	 * positions return -1, and so does the completed move.
	 */
	public int moveItemOrderInShortcut ( int nNumFrom, int nNumTo ) {
		if ( nNumTo < 0 || nNumFrom < 0 /* <- this is error state */ ) {
			return ( -1 );
		}
		synchronized (Lock.database) {
			int nCount = 0;
            SQLiteDatabase dbTmp = getWritableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery ( "SELECT COUNT(*) FROM " + TABLE_SHORTCUT + " LIMIT 4000", null );
            if ( cursorTmp.getCount() > 0 ) {
                cursorTmp.moveToFirst();
                nCount = cursorTmp.getInt ( 0 );
            }
            cursorTmp.close ();

            if ( ( nNumTo >= nCount ) || ( nNumFrom >= nCount ) || nNumTo == nNumFrom ) {
                return ( -1 );
            }

            if ( nNumTo > nNumFrom ) {
                dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=-1 WHERE read=" + Integer.toString(nNumFrom));
                // Closes the gap: rows after nNumFrom up to nNumTo move back one position.
                dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=read-1 WHERE read>" + Integer.toString(nNumFrom) + " AND read<=" + Integer.toString(nNumTo));
                dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=" + Integer.toString(nNumTo) + " WHERE read=-1");
            }
            else {
                dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=-1 WHERE read=" + Integer.toString(nNumFrom));
                // Opens a gap: rows from nNumTo up to but not including nNumFrom move forward one
                // position.
                dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=read+1 WHERE read<" + Integer.toString(nNumFrom) + " AND read>=" + Integer.toString(nNumTo));
                dbTmp.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=" + Integer.toString(nNumTo) + " WHERE read=-1");
            }

            return (-1);
        }
	}
	
	// add new item at the end of the list
	public boolean insertItemToShortcut ( int nKind, String strNumber, String strURL, String strTitle, String strFullPathName ) {
		// An entry already present, as existsInShortcut judges it for this kind, is not added
		// again.
		if ( existsInShortcut ( nKind, strNumber, strURL, strFullPathName ) ) {
			return ( false );
		}
		
		synchronized (Lock.database) {
			SQLiteDatabase dbShortcuts = getWritableDatabase(); 
			// The title is passed through CommonUtil.deleteArrows before it is stored.
			strTitle = CommonUtil.deleteArrows ( strTitle );
			int nCount = 0;
			// The current count becomes the new item's position, so it is added at the end.
			// Example: 3 items hold 0..2 and the new one gets 3.
			Cursor cursorTmp = dbShortcuts.rawQuery ( "SELECT COUNT(*) FROM " + TABLE_SHORTCUT + " LIMIT 4000", null );
			if ( cursorTmp.getCount() > 0 ) {
				cursorTmp.moveToFirst();
				nCount = cursorTmp.getInt ( 0 );
			}
			cursorTmp.close ();

            int nDownloaded = 0;
            int nAutoDownloaded = 0;
            int nDropped = 0;
            // Thread shortcuts start with the downloaded, auto_downloaded and dropped values of
            // their history row, or 0 when there is no such row.
            if ( nKind == 0 /* THREAD */ ) {
                StringBuilder sbSQL = new StringBuilder();
                sbSQL.append("SELECT downloaded,auto_downloaded,dropped FROM ");
                sbSQL.append(TABLE_THREAD);
                sbSQL.append(" WHERE number='");
                sbSQL.append(escapeSQL(strNumber));
                sbSQL.append("' AND url='");
                sbSQL.append(escapeSQL(strURL));
                sbSQL.append("' AND fullpath='");
                sbSQL.append(escapeSQL(strFullPathName));
                sbSQL.append("' LIMIT 1");
                Cursor cursorThread = dbShortcuts.rawQuery(sbSQL.toString(), null);
                if (cursorThread.getCount() > 0) {
                    cursorThread.moveToFirst();
                    nDownloaded = cursorThread.getInt(0);
                    nAutoDownloaded = cursorThread.getInt(1);
                    nDropped = cursorThread.getInt(2);
                }
                cursorThread.close();
	        }

			if ( nKind == 0 /* THREAD */ ) {
				ContentValues values = new ContentValues();
				values.put ( "number", strNumber );
				values.put ( "url", strURL );
				values.put ( "fullpath", strFullPathName );
				values.put ( "downloaded", nDownloaded );
				values.put ( "auto_downloaded", nAutoDownloaded );
                values.put ( "dropped", nDropped );
                values.put ( "read", nCount );
				values.put ( "kind", nKind );
				values.put ( "title", strTitle );
				dbShortcuts.insert ( TABLE_SHORTCUT, null, values );
				// Called while Lock.database is held; Java monitors are reentrant, so the nested
				// synchronized block in addShortcutMarkIntoTitle does not block.
				addShortcutMarkIntoTitle ( true, nKind, strNumber, strURL, strFullPathName );
				Lock.mbNeedToReloadThreadHistory = true;
				Lock.mbNeedToReloadShortcut = true;
			} else if ( nKind == 1 /* BOARD */ ) {
				ContentValues values = new ContentValues();
				values.put ( "number", strNumber );
				values.put ( "url", strURL );
				values.put ( "fullpath", strFullPathName );
				values.put ( "downloaded", nDownloaded );
				values.put ( "auto_downloaded", nAutoDownloaded );
                values.put ( "read", nCount );
				values.put ( "kind", nKind );
				values.put ( "title", strTitle );
				dbShortcuts.insert ( TABLE_SHORTCUT, null, values );
				addShortcutMarkIntoTitle ( true, nKind, strNumber, strURL, strFullPathName );
				Lock.mbNeedToReloadBoardHistory = true;
				Lock.mbNeedToReloadShortcut = true;
			}
			else if ( nKind == 2 ) {
				ContentValues values = new ContentValues();
				values.put ( "number", strNumber );
				values.put ( "url", strURL );
				values.put ( "fullpath", strFullPathName );
				values.put ( "downloaded", nDownloaded );
				values.put ( "auto_downloaded", nAutoDownloaded );
                values.put ( "read", nCount );
				values.put ( "kind", nKind );
				values.put ( "title", strTitle );
				dbShortcuts.insert ( TABLE_SHORTCUT, null, values );
				Lock.mbNeedToReloadShortcut = true;
			}
			else {
				// An unknown kind returns false with nothing inserted.
				return ( false );
			}
		}
		
		return ( true );
	}
	
	/**
	 * Deletes the shortcut at the given position and moves every later item back by one. Kinds 0
	 * and 1 first have the arrow removed from their history title. Every path returns 1, even when
	 * no item was at that position.
	 */
	public int deleteItemFromShortcutByOrder ( int nOrder ) {
		
        synchronized (Lock.database) {
            SQLiteDatabase dbShortcuts = getWritableDatabase();
            int nNumberOfItem = 0;
            Cursor cursorTmp = dbShortcuts.rawQuery("SELECT COUNT(*) FROM " + TABLE_SHORTCUT + " LIMIT 4000", null);
            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();
                nNumberOfItem = cursorTmp.getInt(0);
            }
            cursorTmp.close();

            cursorTmp = dbShortcuts.rawQuery("SELECT * FROM " + TABLE_SHORTCUT + " WHERE read=" + Integer.toString(nOrder) + " LIMIT 1", null);
            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();
                // Column indexes follow the CREATE TABLE order seen through SELECT *: 1 url, 2
                // number, 4 fullpath, 9 kind.
                int nKind = cursorTmp.getInt(9);
                if (nKind == 0 /* THREAD */ || nKind == 1 /* BORAD_HISTORY */) {
                    addShortcutMarkIntoTitle(false, nKind, cursorTmp.getString(2), cursorTmp.getString(1), cursorTmp.getString(4));
                    Lock.mbNeedToReloadShortcut = true;
                    if (nKind == 0) {
                        Lock.mbNeedToReloadThreadHistory = true;
                    } else {
                        Lock.mbNeedToReloadBoardHistory = true;
                    }
                }
            }
            cursorTmp.close();

            dbShortcuts.delete(TABLE_SHORTCUT, "read=" + Integer.toString(nOrder), null);
            Lock.mbNeedToReloadShortcut = true;
            // Shifting rows at or after nOrder back by one keeps positions gapless. Example:
            // deleting 1 from A0 B1 C2 gives A0 C1.
            dbShortcuts.execSQL("UPDATE  " + TABLE_SHORTCUT + " SET read=read-1 WHERE read>=" + Integer.toString(nOrder));
            return (1);
        }
	}
	
	/**
	 * Looks up the item's list position with a kind-specific query and hands it to
	 * deleteItemFromShortcutByOrder, which takes the lock again after this block has released it.
	 * The kind 1 lookup here filters on kind=1, while existsInShortcut does not. A URL held only
	 * by a different kind therefore passes the first check but yields no position, and false is
	 * returned.
	 */
	public boolean deleteItemFromShortcut ( int nKind, String strNumber, String strURL, String strFullPathName ) {
		
		if ( ! existsInShortcut ( nKind, strNumber, strURL, strFullPathName ) ) {
			return ( false );
		}

		int nShotcutID = -1;
		synchronized (Lock.database) {
            Cursor cursorSC;
            SQLiteDatabase dbContinueReading = getReadableDatabase();
            if ( nKind == 0 ) {
                cursorSC = dbContinueReading.rawQuery("SELECT read FROM " + TABLE_SHORTCUT + " WHERE  number='" + escapeSQL(strNumber) + "' AND url='" + escapeSQL(strURL) + "' AND fullpath='" + escapeSQL(strFullPathName) + "' LIMIT 1", null);
                if (cursorSC.getCount() > 0) {
                    cursorSC.moveToFirst();
                    nShotcutID = cursorSC.getInt(0);
                }
                cursorSC.close();
            } else if (nKind == 1) {
                StringBuilder sbSQL = new StringBuilder();
                sbSQL.append("SELECT read FROM ");
                sbSQL.append(TABLE_SHORTCUT);
                sbSQL.append(" WHERE kind=");
                sbSQL.append(nKind);
                sbSQL.append(" AND url='");
                sbSQL.append(escapeSQL(strURL));
                sbSQL.append("' LIMIT 1");
                cursorSC = dbContinueReading.rawQuery(sbSQL.toString(), null);
                if (cursorSC.getCount() > 0) {
                    cursorSC.moveToFirst();
                    nShotcutID = cursorSC.getInt(0);
                }
                cursorSC.close();
            } else if (nKind == 2) {
                StringBuilder sbSQL = new StringBuilder();
                sbSQL.append("SELECT read FROM ");
                sbSQL.append(TABLE_SHORTCUT);
                sbSQL.append(" WHERE kind=");
                sbSQL.append(nKind);
                sbSQL.append(" AND fullpath='");
                sbSQL.append(escapeSQL(strFullPathName));
                sbSQL.append("' LIMIT 1");
                cursorSC = dbContinueReading.rawQuery(sbSQL.toString(), null);
                if (cursorSC.getCount() > 0) {
                    cursorSC.moveToFirst();
                    nShotcutID = cursorSC.getInt(0);
                }
                cursorSC.close();
            } else {
                return (false);
            }
        }

		// A negative value means no position was found, so nothing is deleted.
		if ( nShotcutID >= 0 ) {
			if ( deleteItemFromShortcutByOrder ( nShotcutID ) > 0 ) {
				return ( true );
			} else {
				return ( false );
			}
		} else {
			return ( false );
		}
	}

	/**
	 * Returns the url of the first thread row matching number and fullpath, or null when none
	 * matches.
	 */
	public String getURLBase ( String strThreadNumber, String strFullPathName ) {
		synchronized (Lock.database) {
            SQLiteDatabase dbTmp = getReadableDatabase();
            Cursor cursorTmp = dbTmp.rawQuery("SELECT url FROM " + TABLE_THREAD + " WHERE number='" + escapeSQL(strThreadNumber) + "' AND fullpath='" + escapeSQL(strFullPathName) + "' LIMIT 1", null);
            String strURL = null;

            if (cursorTmp.getCount() > 0) {
                cursorTmp.moveToFirst();
                strURL = cursorTmp.getString(0);
            }
            cursorTmp.close();

            return (strURL);
        }
	}

}

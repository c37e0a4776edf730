/*
 * Finishes loading a thread into the view, chosen by kind. Kind 0 is a progress step: it refreshes
 * the adapter, shows code as progress and makes the list focusable. Any other kind is the final
 * step. For an externally launched thread it derives the thread id and board, records the thread
 * and its title in the database, and sets the window and action bar titles. It then reads the
 * saved read and scroll marks, writes the downloaded count, settles the scroll position and starts
 * the adapter loading.
 */
package app.reslist;

import android.app.ActionBar;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

import app.core.ThreadDatabase;
import app.download.BbsUtils;
import app.menu.MenuStore;
import app.ui.DialogHolder;
import ms.salt.en2ch2.Globals;

public final class ThreadLoadRunnable implements Runnable {
    public final int kind;
    public final ThreadNavigator owner;
    /**
     * Progress value for kind 0. In the final step it is the downloaded count written to the
     * thread and bookmark rows.
     */
    public final int code;

    public ThreadLoadRunnable(ThreadNavigator owner, int code, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                owner.activity.postAdapter.refreshItems();
                // The window progress and the bar in the layout get the same value. The layout bar
                // may be absent.
                owner.activity.setProgress(this.code);
                ProgressBar progressBar = owner.activity.progressBar;
                if (progressBar != null) {
                    progressBar.setProgress(this.code);
                }

                owner.activity.listView.setFocusable(true);
                return;
            }

            default: {
                // Refreshes first, so visibleItems holds the loaded posts before the size checks
                // and range math below read it.
                owner.activity.postAdapter.refreshItems();
                if (owner.activity.externalLaunch) {
                    // The database is created on demand. When the thread is not externally
                    // launched it can still be null later, which the null checks below allow for.
                    if (owner.activity.database == null) {
                        owner.activity.database = new ThreadDatabase(owner.activity);
                    }

                    String threadUrl = owner.activity.threadUrl;
                    if (threadUrl != null && threadUrl.length() > 0) {
                        int threadStart;
                        int threadEnd;
                        // 47 is '/' and 46 is '.'. For isMachi and isLivedoor the id is the last
                        // segment before a trailing slash, so "a/b/123/" gives "123". Otherwise it
                        // is the file name before its extension, so "host/board/dat/123.dat" gives
                        // "123".
                        if (owner.activity.isMachi) {
                            threadEnd = owner.activity.threadUrl.lastIndexOf(47);
                            threadStart = owner.activity.threadUrl.lastIndexOf(47, threadEnd - 1) + 1;
                        } else if (!owner.activity.isLivedoor) {
                            threadStart = owner.activity.threadUrl.lastIndexOf(47) + 1;
                            threadEnd = owner.activity.threadUrl.lastIndexOf(46);
                        } else {
                            threadEnd = owner.activity.threadUrl.lastIndexOf(47);
                            threadStart = owner.activity.threadUrl.lastIndexOf(47, threadEnd - 1) + 1;
                        }

                        // lastIndexOf returns -1 when nothing is found, which leaves threadStart
                        // at 0 and fails this check.
                        if (threadStart > 0 && threadEnd > 0) {
                            owner.activity.threadId = owner.activity.threadUrl.substring(threadStart, threadEnd);
                            int boardEnd;
                            int boardStart;
                            // For isMachi and isLivedoor the board runs from after ".cgi/" to the
                            // slash before the id. Otherwise it runs from after "//" to the slash
                            // before the last one, so "//host/board/dat/123.dat" yields
                            // "host/board".
                            if (owner.activity.isMachi) {
                                boardEnd = threadStart - 1;
                                boardStart = owner.activity.threadUrl.lastIndexOf(".cgi/") + 5;
                            } else if (!owner.activity.isLivedoor) {
                                boardEnd = owner.activity.threadUrl.lastIndexOf(47, threadStart - 2);
                                boardStart = owner.activity.threadUrl.indexOf("//") + 2;
                            } else {
                                boardEnd = threadStart - 1;
                                boardStart = owner.activity.threadUrl.lastIndexOf(".cgi/") + 5;
                            }

                            if (boardStart > 0 && boardEnd > 0) {
                                owner.activity.boardUrl = owner.activity.threadUrl.substring(boardStart, boardEnd);
                                // titleBackup keeps the parsed title, and the thread row is only
                                // written when a title was parsed.
                                owner.activity.titleBackup = owner.activity.responseReader.title;
                                String altTitle = owner.activity.titleBackup;
                                if (altTitle != null) {
                                    owner.activity.database.upsertThread(owner.activity.boardUrl, owner.activity.threadId, altTitle, owner.activity.logPath);
                                    String boardTitle = MenuStore.BOARD.findBoardName(owner.activity.boardUrl);
                                    if (boardTitle != null) {
                                        // With autoScroll on, the board title stored for
                                        // subject.txt gets the same arrow prefix that thread
                                        // titles get.
                                        if (Globals.autoScroll) {
                                            owner.activity.database.setBoardTitle("\u21e2 ".concat(boardTitle),
                                                    "http://" + owner.activity.boardUrl + "/subject.txt");
                                        } else {
                                            owner.activity.database.setBoardTitle(boardTitle, "http://" + owner.activity.boardUrl + "/subject.txt");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // There is no URL, so the thread comes from a local log file. The id is
                        // the file name without its extension, and the board is left empty.
                        int threadStart = owner.activity.logPath.lastIndexOf(47) + 1;
                        int threadEnd = owner.activity.logPath.lastIndexOf(46);
                        if (threadStart > 0 && threadEnd > 0) {
                            owner.activity.threadId = owner.activity.logPath.substring(threadStart, threadEnd);
                            owner.activity.boardUrl = "";
                            owner.activity.titleBackup = owner.activity.responseReader.title;
                            if (owner.activity.titleBackup != null) {
                                // The prefix is stored in titleBackup itself, so the database row
                                // holds the prefixed title.
                                if (Globals.autoScroll) {
                                    owner.activity.titleBackup = "\u21e2 " + owner.activity.titleBackup;
                                }

                                owner.activity.database.upsertThread(owner.activity.boardUrl, owner.activity.threadId, owner.activity.titleBackup, owner.activity.logPath);
                            }
                        }
                    }

                    if (owner.activity.responseReader.title != null) {
                        // A thread with a URL shows the plain title, and a site tag is added when
                        // the URL contains either checked host name. In the two later branches url
                        // is null or empty, so the tag never appears there. The arrow prefix
                        // depends only on autoScroll.
                        String url = owner.activity.threadUrl;
                        if (url != null && url.length() > 0) {
                            owner.activity.setTitle(owner.activity.responseReader.title);
                            ActionBar ab = owner.activity.getActionBar();
                            if (ab != null) {
                                if (!owner.activity.threadUrl.contains("5ch.net") && !owner.activity.threadUrl.contains("5ch.io")) {
                                    ab.setTitle(Html.fromHtml("<small>" + owner.activity.responseReader.title + "</small>"));
                                } else {
                                    ab.setTitle(Html.fromHtml("<small>[5ch] " + owner.activity.responseReader.title + "</small>"));
                                }
                            }
                        } else if (Globals.autoScroll) {
                            owner.activity.setTitle("\u21e2 " + owner.activity.responseReader.title);
                            ActionBar ab = owner.activity.getActionBar();
                            if (ab != null) {
                                if (url == null || (!url.contains("5ch.net") && !url.contains("5ch.io"))) {
                                    ab.setTitle(Html.fromHtml("<small>\u21e2 " + owner.activity.responseReader.title
                                            + "</small>"));
                                } else {
                                    ab.setTitle(Html.fromHtml("<small>[5ch] \u21e2 " + owner.activity.responseReader.title
                                            + "</small>"));
                                }
                            }
                        } else {
                            owner.activity.setTitle(owner.activity.responseReader.title);
                            ActionBar ab = owner.activity.getActionBar();
                            if (ab != null) {
                                if (url == null || (!url.contains("5ch.net") && !url.contains("5ch.io"))) {
                                    ab.setTitle(Html.fromHtml("<small>" + owner.activity.responseReader.title + "</small>"));
                                } else {
                                    ab.setTitle(Html.fromHtml("<small>[5ch] " + owner.activity.responseReader.title + "</small>"));
                                }
                            }
                        }
                    }
                }

                // savedReadCount and downloadedIndex become the adapter's highlight and recent
                // thresholds. readCount and savedScrollTop become the scroll-restore position.
                ThreadDatabase db = owner.activity.database;
                if (db != null) {
                    owner.activity.savedReadCount = db.getReadStatus(owner.activity.boardUrl, owner.activity.threadId);
                    owner.activity.downloadedIndex = owner.activity.database.getDownloaded(owner.activity.boardUrl, owner.activity.threadId);
                    owner.activity.readCount = owner.activity.database.getFirstIndex(owner.activity.boardUrl, owner.activity.threadId);
                    owner.activity.savedScrollTop = owner.activity.database.getFirstTop(owner.activity.boardUrl, owner.activity.threadId);
                    ResListAdapter adapter = owner.activity.postAdapter;
                    int highlight = owner.activity.savedReadCount;
                    int recent = owner.activity.downloadedIndex;
                    adapter.highlightThreshold = highlight;
                    adapter.recentThreshold = recent;
                }

                // This is the same database object as db, seen through its SQLiteOpenHelper base.
                SQLiteOpenHelper helper = owner.activity.database;
                if (helper != null && !owner.activity.skipSaveProgress) {
                    String boardId = owner.activity.boardUrl;
                    String threadNumber = owner.activity.threadId;
                    int downloaded = this.code;
                    Integer autoDownloaded = 0;
                    // The lock is held across the read, delete, insert and update, so other
                    // holders of cacheLock never see the rows between these steps.
                    synchronized (BbsUtils.cacheLock) {
                        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                        // Bound in placeholder order: number first, then url.
                        String[] whereArgs = {String.valueOf(threadNumber), String.valueOf(boardId)};
                        Cursor cursor = writableDatabase.rawQuery("SELECT title,fullpath,read,dropped FROM thread WHERE number=? AND url=? LIMIT 1", whereArgs);
                        if (cursor.getCount() > 0) {
                            // Re-insert the row so the thread moves to the end of the table
                            cursor.moveToFirst();
                            ContentValues values = new ContentValues();
                            // The row keeps its title, path, read and dropped values from the
                            // query, takes the new downloaded count, and has auto_downloaded reset
                            // to 0.
                            values.put("url", boardId);
                            values.put("number", threadNumber);
                            values.put("title", cursor.getString(0));
                            values.put("fullpath", cursor.getString(1));
                            values.put("read", Integer.valueOf(cursor.getInt(2)));
                            values.put("downloaded", Integer.valueOf(downloaded));
                            values.put("auto_downloaded", autoDownloaded);
                            values.put("dropped", Integer.valueOf(cursor.getInt(3)));
                            // The delete comes first so the old row does not remain beside the
                            // newly inserted one.
                            writableDatabase.delete("thread", "number=? AND url=?", whereArgs);
                            writableDatabase.insert("thread", null, values);
                        }
                        cursor.close();
                        // Any bookmark row for this thread gets the same downloaded count. The
                        // update matches nothing when there is no bookmark.
                        ContentValues values = new ContentValues();
                        values.put("downloaded", Integer.valueOf(downloaded));
                        values.put("auto_downloaded", autoDownloaded);
                        writableDatabase.update("bookmark", values, "number=? AND url=?", whereArgs);
                    }
                }

                owner.activity.hideProgress();
                owner.activity.listView.setFocusableInTouchMode(true);
                owner.activity.listView.bringToFront();
                owner.activity.listView.requestFocus();
                // Caps the saved read position at the number of visible posts.
                if (owner.activity.savedReadCount > owner.activity.postAdapter.visibleItems.size()) {
                    owner.activity.savedReadCount = owner.activity.postAdapter.visibleItems.size();
                    if (owner.activity.savedReadCount < 0) {
                        owner.activity.savedReadCount = 0;
                    }
                }

                // The position is settled only when a reload was requested or the user has not
                // scrolled by hand. The request flag is consumed here.
                if (owner.activity.reloadRequested || !owner.activity.manualScroll) {
                    owner.activity.reloadRequested = false;
                    if (owner.activity.externalLaunch) {
                        List ranges = owner.activity.responseRanges;
                        if (ranges != null && ranges.size() > 0) {
                            int size = owner.activity.responseRanges.size();
                            for (int jx = 0; jx < size; jx++) {
                                IndexRange range = (IndexRange) owner.activity.responseRanges.get(jx);
                                // -2 marks a range counted back from the last post
                                if (range.start == -2) {
                                    int itemCount = owner.activity.postAdapter.visibleItems.size();
                                    // A negative end counts back from the last post. With end -9 and 100
                                    // items, the range becomes posts 90 to 99.
                                    if ((range.start = range.end + itemCount - 1) < 0) {
                                        range.start = 0;
                                    }
                                    // The end becomes the last index, itemCount minus 1, or 0 when
                                    // there are no items.
                                    itemCount--;
                                    range.end = itemCount;
                                    if (itemCount < 0) {
                                        range.end = 0;
                                    }
                                }
                            }
                        }

                        List currentRanges = owner.activity.responseRanges;
                        // With no ranges, no path and no filter, the list jumps straight to a
                        // saved spot. Otherwise selection is posted.
                        if ((currentRanges == null || currentRanges.size() <= 0) && owner.activity.threadKey == null && owner.activity.lastUrl == null) {
                            if (Globals.showNewMarkers) {
                                // When cacheReady is set, the list shows the position just before
                                // the saved read count once and then clears the flag. With
                                // savedReadCount 12 that is position 11.
                                if (Globals.cacheReady) {
                                    ListView listView = owner.activity.listView;
                                    int bookmarkOffset = owner.activity.savedReadCount;
                                    listView.setSelection(bookmarkOffset > 0 ? bookmarkOffset - 1 : 0);
                                    Globals.cacheReady = false;
                                } else {
                                    owner.activity.listView.setSelectionFromTop(owner.activity.readCount, owner.activity.savedScrollTop);
                                }
                            } else {
                                owner.activity.listView.setSelectionFromTop(owner.activity.readCount, owner.activity.savedScrollTop);
                            }
                            owner.activity.isReloading = true;
                        } else {
                            // posted, so that it filters after the refresh that startLoading below asks for
                            owner.activity.listView.post(new SelectionRunnable(this, 0));
                        }
                    } else {
                        // When the thread was not launched externally, selection is handled on the
                        // UI thread by SelectionRunnable kind 1.
                        owner.activity.runOnUiThread(new SelectionRunnable(this, 1));
                    }
                }

                ResListAdapter adapter = owner.activity.postAdapter;
                int savedReadCount = owner.activity.savedReadCount;
                // Passes one below the saved read count, or 0 when none is saved. With
                // savedReadCount 12 it passes 11, the same position the selection above uses.
                adapter.startLoading(savedReadCount > 0 ? savedReadCount - 1 : 0, owner.activity.hideNgPosts, new DialogHolder(this));
                owner.activity.updateMenuState();
                return;
            }
        }
    }
}

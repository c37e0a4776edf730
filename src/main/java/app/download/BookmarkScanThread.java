/*
 * Walks the bookmark rows one by one and refreshes each eligible thread by starting a
 * DownloadTask2 for its dat URL, with at most 16 downloads running at once. Each download gets a
 * BookmarkCounter, which updates this thread's completed and failed counts. The loop itself counts
 * skipped rows and reports row progress through the optional ScanCallback. When the rows run out,
 * or on cancel or lost network, the thread waits for the running downloads, reports the totals and
 * calls onEnd. Callers set callback, cancelled and checkNetwork and then start the thread.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import app.core.ThreadDatabase;

public final class BookmarkScanThread
extends Thread {
    /**
     * Chooses the row source: the raw bookmark query when true, otherwise db.getThreads(false,
     * true).
     */
    public final boolean fromDatabase;
    public final Context context;
    public volatile ScanCallback callback;
    /**
     * Volatile so writes from other threads reach the loop; cancelled stops the scan and silences
     * every later callback, and networkLost ends the scan the same way.
     */
    public volatile boolean cancelled;
    public volatile boolean networkLost;
    /**
     * Only when true does each loop step check that Wi-Fi is connected.
     */
    public boolean checkNetwork;
    /**
     * Row progress scaled to 0..10000 and set by the loop; percent is set by the counters as
     * downloads end.
     */
    public int progress;
    public int percent;
    public int completed;
    public int failed;
    public int skipped;
    /**
     * Set only after a cursor was obtained, even when it had no rows; stays false when db or the
     * cursor is null.
     */
    public boolean done;
    public final ThreadDatabase db;
    public final androidx.appcompat.widget.ProxyConfig settings;

    public BookmarkScanThread(Context context, ThreadDatabase db, boolean fromDatabase, androidx.appcompat.widget.ProxyConfig settings) {
        this.context = context;
        this.db = db;
        this.settings = settings;
        this.fromDatabase = fromDatabase;
    }

    @Override
    public final void run() {
        if (this.db != null) {
            Cursor cursor;
            if (this.fromDatabase) {
                // The raw query shares BbsUtils.cacheLock with other database users. It lists kind 0
                // bookmarks ordered by read.
                synchronized (BbsUtils.cacheLock) {
                    db.database = db.getReadableDatabase();
                    String kind = Integer.toString(0);
                    cursor = ((SQLiteDatabase) db.database)
                            .rawQuery("SELECT * FROM bookmark WHERE kind=" + kind + " ORDER BY read", null);
                }
            } else {
                cursor = db.getThreads(false, true);
            }
            if (cursor != null) {
                // Runs the scan at Thread.MIN_PRIORITY.
                Thread.currentThread().setPriority(1);
                // Sixteen parallel slots; a slot's task and its listener share the same index.
                DownloadTask2[] downloadTaskArray = new DownloadTask2[16];
                TransferListener[] transferListenerArray = new TransferListener[16];
                this.completed = 0;
                this.failed = 0;
                this.skipped = 0;
                // With zero rows no callback is made and no download starts, but done is still
                // set.
                int total = cursor.getCount();
                if (total > 0) {
                    if (this.callback != null && !this.cancelled) {
                        this.callback.onBegin();
                    }
                    cursor.moveToFirst();
                    int used = 0;
                    int i = 0;
                    while (i < total) {
                        // Example: with 4 rows, row 0 gives 2500 and the last row gives 10000.
                        this.progress = (i + 1) * 10000 / total;
                        if (this.callback != null && !this.cancelled) {
                            this.callback.onScanProgress(this.completed, this.failed, this.skipped, total, this.progress);
                        }
                        // Rows with a positive value in column 8, or 1000 or more in column 6, are
                        // counted as skipped without a download.
                        if (cursor.getInt(8) > 0 || cursor.getInt(6) >= 1000) {
                            cursor.moveToNext();
                            ++this.skipped;
                            ++i;
                            continue;
                        }
                        String threadKey = cursor.getString(2);
                        String boardUrl = cursor.getString(1);
                        // A row without a board URL cannot yield a dat URL, so it is skipped too.
                        if (boardUrl == null || boardUrl.length() == 0) {
                            cursor.moveToNext();
                            ++this.skipped;
                            ++i;
                            continue;
                        }
                        String path = cursor.getString(4);
                        // used counts slots ever filled and never goes down, so after 16 starts
                        // every later row has to wait for a finished slot.
                        if (used >= 16) {
                            // all slots busy: reuse a finished one, otherwise the same row is tried again
                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                            for (int slot = 0; slot < 16; ++slot) {
                                // A slot is reused only once its task has set finished, which
                                // onFinished does last, after the counter was told the result.
                                if (downloadTaskArray[slot] == null || !downloadTaskArray[slot].finished) continue;
                                // Detaches the old listener before the slot gets a fresh task and
                                // a mode 1 counter.
                                downloadTaskArray[slot].listener2 = null;
                                transferListenerArray[slot] = null;
                                downloadTaskArray[slot] = null;
                                downloadTaskArray[slot] = new DownloadTask2(this.context, BbsUtils.buildDatUrl(boardUrl, threadKey), path, this.settings, true, 20000);
                                transferListenerArray[slot] = new BookmarkCounter(this, total, 1);
                                DownloadTask2 downloadTask2 = downloadTaskArray[slot];
                                downloadTask2.listener2 = transferListenerArray[slot];
                                downloadTask2.start(1, false);
                                cursor.moveToNext();
                                ++i;
                                break;
                            }
                        } else {
                            downloadTaskArray[used] = new DownloadTask2(this.context, BbsUtils.buildDatUrl(boardUrl, threadKey), path, this.settings, true, 20000);
                            transferListenerArray[used] = new BookmarkCounter(this, total, 0);
                            DownloadTask2 downloadTask2 = downloadTaskArray[used];
                            downloadTask2.listener2 = transferListenerArray[used];
                            downloadTask2.start(1, false);
                            ++used;
                            cursor.moveToNext();
                            ++i;
                        }
                        if (this.checkNetwork) {
                            ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
                            // The network counts as lost when there is no manager, no active
                            // network, or network type 1 (ConnectivityManager.TYPE_WIFI) is not
                            // CONNECTED.
                            if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null || connectivityManager.getNetworkInfo(1).getState() != NetworkInfo.State.CONNECTED) {
                                this.networkLost = true;
                            }
                        }
                        // On cancel or lost network every started task is flagged stopped and no
                        // more rows are read.
                        if (!this.cancelled && !this.networkLost) continue;
                        for (int slot = 0; slot < 16; ++slot) {
                            if (downloadTaskArray[slot] != null) {
                                downloadTaskArray[slot].stopped = true;
                            }
                        }
                        break;
                    }
                    // --tries > 0 allows 359 passes; with one 500 ms sleep per pass, the wait is
                    // bounded to about three minutes.
                    int tries = 360;
                    waitLoop: while (--tries > 0) {
                        // Each pass restarts at slot 0 and sleeps on the first unfinished task; a
                        // pass that finds none leaves through the break after the scan.
                        for (int slot = 0; slot < 16; ++slot) {
                            DownloadTask2 downloadTask2 = downloadTaskArray[slot];
                            if (downloadTask2 != null && !downloadTask2.finished) {
                                Log.d("Salt", "PDT: not finished " + Integer.toString(slot));
                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException interruptedException) {
                                    interruptedException.printStackTrace();
                                }
                                if (this.callback != null && !this.cancelled) {
                                    this.callback.onScanProgress(this.completed, this.failed, this.skipped, total, this.progress);
                                }
                                if (!this.cancelled && !this.networkLost) continue waitLoop;
                                // Cancel or lost network while waiting stops all tasks and ends
                                // the wait at once.
                                for (int other = 0; other < 16; ++other) {
                                    if (downloadTaskArray[other] != null) {
                                        downloadTaskArray[other].stopped = true;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Final counts; completed plus failed plus skipped can be below total when the
                    // scan stopped early.
                    if (this.callback != null && !this.cancelled) {
                        this.callback.onScanUpdate(this.completed, this.failed, this.skipped, total);
                    }
                    // A 4 second pause before onEnd, left out after a cancel.
                    if (!this.cancelled) {
                        try {
                            Thread.sleep(4000L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }
                    if (this.callback != null && !this.cancelled) {
                        this.callback.onEnd();
                    }
                }
                this.done = true;
                // The cursor is closed whether or not it had rows.
                cursor.close();
            }
        }
    }
}

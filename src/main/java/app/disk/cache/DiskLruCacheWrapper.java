/*
 * Serves one of two roles, chosen by constructor, with the same fields holding different objects
 * in each. Built from a File, it is a size-limited disk cache: getCacheFile, put and delete turn a
 * Key into a string through the key generator and then call the SessionHolder that getDiskCache
 * opens on first use. Built from an uploader, send result, event batch, context and int, execute()
 * applies the send result to a SQLite event store and reschedules the context when needed. Each
 * role's methods cast the fields to that role's types, so they work only on an instance built by
 * the matching constructor.
 */
package app.disk.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.appcompat.widget.g2;

import app.callback.AdRequestCallback;
import app.common.ColorPickCallback;
import app.core.BoardLoadTask;
import app.dispatch.TaskParams;
import app.events.EventStore;
import app.events.OpenFailureTracker;
import app.events.SqliteEventStore;
import app.load.Key;
import app.pool.EntryPool;
import app.send.SendResult;
import app.storage.SessionHolder;
import app.sync.GuardedTask;
import app.time.Clock;
import app.transport.EventContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class DiskLruCacheWrapper implements DiskCache, GuardedTask {
    public static DiskLruCacheWrapper instance;
    /**
     * Holds the cache directory in the File role and the Iterable of sent events in the task role.
     */
    public final Object directory;
    /**
     * In the File role this is null until getDiskCache opens the SessionHolder. In the task role
     * it holds the EventContext.
     */
    public Object diskCache;
    /**
     * Holds the key generator (AdRequestCallback) in the File role and the SendResult in the task
     * role.
     */
    public final Object keyGenerator;
    /**
     * In the File role, put uses this as a key-to-lock map (first) with an EntryPool (second). In
     * the task role it holds the uploader.
     */
    public final Object keyLocks;
    /**
     * Holds the cache size limit in the File role. In the task role it holds the int that is
     * passed to schedule, plus one, after a failure.
     */
    public final int maxSize;

    /**
     * Task-role constructor. getDiskCache would fail its File cast on an instance built this way.
     */
    public DiskLruCacheWrapper(g2 uploader, SendResult sendResult, Iterable events, EventContext eventContext, int i) {
        this.keyLocks = uploader;
        this.keyGenerator = sendResult;
        this.directory = events;
        this.diskCache = eventContext;
        this.maxSize = i;
    }

    /**
     * Cache-role constructor. 262144000 is 250 × 1024 × 1024, so the limit is 250 MiB.
     */
    public DiskLruCacheWrapper(File file) {
        this.keyLocks = new ColorPickCallback(18);
        this.directory = file;
        this.maxSize = 262144000;
        this.keyGenerator = new AdRequestCallback(26);
    }

    /**
     * Being synchronized, concurrent first calls open only one SessionHolder. If open throws,
     * diskCache stays null, so the next call tries again.
     */
    public synchronized SessionHolder getDiskCache() throws IOException {
        if (this.diskCache == null) {
            this.diskCache = SessionHolder.open((File) this.directory, this.maxSize);
        }
        return (SessionHolder) this.diskCache;
    }

    @Override
    public Object execute() {
        g2 uploader = (g2) this.keyLocks;
        TaskParams taskParams = (TaskParams) uploader.d;
        EventStore eventStore = (EventStore) uploader.c;
        SendResult sendResult = (SendResult) this.keyGenerator;
        Iterable events = (Iterable) this.directory;
        EventContext eventContext = (EventContext) this.diskCache;
        int status = sendResult.status;
        if (status == 2) {
            // Count a failed attempt and drop events that failed too often
            SqliteEventStore store = (SqliteEventStore) eventStore;
            // With an empty batch the SQL is skipped, but the task is still rescheduled.
            if (events.iterator().hasNext()) {
                String str = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + SqliteEventStore.toIdList(events);
                SQLiteDatabase database = store.getDatabase();
                // The increment and the purge run in one transaction, so both apply or neither
                // does.
                database.beginTransaction();
                try {
                    database.compileStatement(str).execute();
                    database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
            // The retry value grows by one on each failure. For example, a task built with 3
            // reschedules with 4.
            taskParams.schedule(eventContext, this.maxSize + 1);
        } else {
            // Any status other than 2 removes the sent events from the store.
            SqliteEventStore store = (SqliteEventStore) eventStore;
            if (events.iterator().hasNext()) {
                String str = "DELETE FROM events WHERE _id in " + SqliteEventStore.toIdList(events);
                store.getDatabase().compileStatement(str).execute();
            }
            if (status == 1) {
                // The next allowed request time is the clock plus the server-given delay. For
                // example, a time of 1000 plus a delay of 500 stores 1500.
                long time = ((Clock) uploader.g).getTime() + sendResult.delayMillis;
                store.saveNextRequestTime(new OpenFailureTracker(time, eventContext));
            }
            // Checks inside a transaction whether any event is left for this context. A context
            // with no stored id counts as having none.
            SQLiteDatabase database = store.getDatabase();
            database.beginTransaction();
            Boolean hasPending;
            try {
                Long contextId = SqliteEventStore.getContextId(database, eventContext);
                if (contextId == null) {
                    hasPending = Boolean.FALSE;
                } else {
                    Cursor rawQuery = store.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()});
                    try {
                        hasPending = rawQuery.moveToNext();
                    } finally {
                        rawQuery.close();
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // Reschedules with 1 only when events are left to send.
            if (hasPending) {
                taskParams.schedule(eventContext, 1);
            }
        }
        return null;
    }

    @Override
    public File getCacheFile(Key key) {
        String safeKey = ((AdRequestCallback) this.keyGenerator).keyFor(key);
        try {
            AdRequestCallback value = getDiskCache().get(safeKey);
            if (value != null) {
                return ((File[]) value.value)[0];
            }
        } catch (IOException e) {
            if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                Log.w("DiskLruCacheWrapper", "Unable to get from disk cache", e);
            }
        }
        return null;
    }

    @Override
    public void put(Key key, ColorPickCallback cacheWriter) {
        String safeKey = ((AdRequestCallback) this.keyGenerator).keyFor(key);
        ColorPickCallback colorPickCallback = (ColorPickCallback) this.keyLocks;
        LockEntry lockEntry;
        // One lock per key, shared by every writer of that key
        synchronized (colorPickCallback) {
            // The map holds one lock entry per key. A new key takes its entry from the pool.
            lockEntry = (LockEntry) ((HashMap) colorPickCallback.first).get(key);
            if (lockEntry == null) {
                lockEntry = ((EntryPool) colorPickCallback.second).obtain();
                ((HashMap) colorPickCallback.first).put(key, lockEntry);
            }
            // holdCount is raised under the map's monitor before the per-key lock is taken. It is
            // paired with the release(key) in the finally block.
            lockEntry.holdCount++;
        }
        // The per-key lock is taken outside the map's monitor, so writers of different keys do not
        // block each other.
        lockEntry.lock.lock();
        try {
            BoardLoadTask editor;
            try {
                editor = getDiskCache().edit(safeKey);
                // When edit returns null, nothing is written, and the finally block still releases
                // the key.
                if (editor == null) {
                    return;
                }
                try {
                    // The edit is committed only when the writer returns true. A false result
                    // falls through to the abort below.
                    if (cacheWriter.write(editor.getFile())) {
                        SessionHolder.completeEdit((SessionHolder) editor.holder, editor, true);
                        editor.committed = true;
                    }
                } catch (Throwable th) {
                    // On any throwable, an uncommitted edit is aborted, errors from abort are
                    // swallowed, and the original throwable is rethrown.
                    if (!editor.committed) {
                        try {
                            editor.abort();
                        } catch (IOException ignored) {
                        }
                    }
                    throw th;
                }
                if (editor.committed) {
                    return;
                }
            } catch (IOException e) {
                // IOExceptions from opening, editing or committing are logged and swallowed, so
                // put never reports failure to the caller.
                if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                    Log.w("DiskLruCacheWrapper", "Unable to put to disk cache", e);
                }
                return;
            }
            try {
                // Reached only when the writer returned false, so the partial edit is discarded.
                editor.abort();
            } catch (IOException ignored) {
            }
        } finally {
            ((ColorPickCallback) this.keyLocks).release(key);
        }
    }

    @Override
    public void delete(Key key) {
        // Removal failures are logged at WARN and not passed on. A missing key is simply handed to
        // remove.
        String safeKey = ((AdRequestCallback) this.keyGenerator).keyFor(key);
        try {
            getDiskCache().remove(safeKey);
        } catch (IOException e) {
            if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                Log.w("DiskLruCacheWrapper", "Unable to delete from disk cache", e);
            }
        }
    }
}

/*
 * Routes content-change callbacks to one of two targets picked by the constructor: kind 0 stores
 * an s1_2 and registers with a new Handler, while kind 1 stores an n1_2 with no handler. Both
 * overridden methods switch on kind and cast target back, so kind and target must always be set
 * together.
 */
package app.suggest;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import androidx.appcompat.widget.s1_2;

import com.google.android.gms.internal.measurement.n1_2;
import com.google.android.gms.internal.measurement.u1_2;

import java.util.Iterator;

public final class ChangeObserver extends ContentObserver {
    /**
     * 0 or 1, fixed by the constructor that ran; a mismatch with target would make the casts below
     * fail.
     */
    public final int kind;
    public final Object target;

    public ChangeObserver(n1_2 source) {
        super(null);
        this.kind = 1;
        this.target = source;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Kind 0 also hears changes it caused itself; kind 1 keeps the ContentObserver default.
        switch (this.kind) {
            case 0:
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    @Override
    public final void onChange(boolean selfChange) {
        switch (this.kind) {
            case 0:
                s1_2 holder = (s1_2) this.target;
                // Requery happens only when autoRequery is set and the cursor is still open;
                // dataValid keeps requery's boolean result.
                if (holder.autoRequery) {
                    Cursor cursor = holder.cursor;
                    if (cursor != null && !cursor.isClosed()) {
                        holder.dataValid = holder.cursor.requery();
                    }
                }
                return;
            default:
                n1_2 source = (n1_2) this.target;
                // Clears e and increments u1_2.i inside one block that holds the lock on d.
                synchronized (source.d) {
                    source.e = null;
                    u1_2.i.incrementAndGet();
                }
                synchronized (source) {
                    Iterator it = source.f.iterator();
                    if (it.hasNext()) {
                        if (it.next() == null) {
                            throw null;
                        }
                        throw new ClassCastException();
                    }
                }
                return;
        }
    }

    public ChangeObserver(s1_2 cursorAdapter) {
        // new Handler() binds to the constructing thread's looper, so kind 0 callbacks are posted
        // to that thread.
        super(new Handler());
        this.kind = 0;
        this.target = cursorAdapter;
    }
}

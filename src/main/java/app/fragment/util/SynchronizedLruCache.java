package app.fragment.util;

import androidx.core.util.Pools;

/**
 * Runs acquire() and release() of Pools.SimplePool, built with 12, under one private lock. Other
 * inherited methods are not guarded here.
 */
public final class SynchronizedLruCache extends Pools.SimplePool<Object> {
    public final Object lock;

    public SynchronizedLruCache() {
        super(12);
        this.lock = new Object();
    }

    @Override
    public final Object acquire() {
        Object a;
        synchronized (this.lock) {
            a = super.acquire();
        }
        return a;
    }

    @Override
    public final boolean release(Object obj) {
        boolean f;
        synchronized (this.lock) {
            f = super.release(obj);
        }
        return f;
    }
}

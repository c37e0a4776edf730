package app.fragment.util;

import androidx.appcompat.app.j_2;

/**
 * Runs a() and f() of j_2, built with 12, under one private lock. Other inherited methods are not
 * guarded here.
 */
public final class SynchronizedLruCache extends j_2 {
    public final Object lock;

    public SynchronizedLruCache() {
        super(12);
        this.lock = new Object();
    }

    @Override // androidx.appcompat.app.j_2
    public final Object a() {
        Object a;
        synchronized (this.lock) {
            a = super.a();
        }
        return a;
    }

    @Override // androidx.appcompat.app.j_2
    public final boolean f(Object obj) {
        boolean f;
        synchronized (this.lock) {
            f = super.f(obj);
        }
        return f;
    }
}

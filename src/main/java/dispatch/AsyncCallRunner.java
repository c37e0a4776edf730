/*
 * Holds, as public final fields, the executor, listener, settings, pool and call factory passed to
 * the constructor, plus a static logger named after the f_2 class.
 */
package dispatch;

import b2.c_2;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import w1.f_2;

import x1.d_2;

public final class AsyncCallRunner implements DismissListener {

    public static final Logger logger = Logger.getLogger(f_2.class.getName());
    public final c_2 pool;
    public final c2.b_2 callFactory;
    public final Executor executor;
    public final d_2 listener;
    public final a2.d_2 settings;

    public AsyncCallRunner(Executor executor, d_2 listener, a2.d_2 settings, c_2 pool, c2.b_2 callFactory) {
        this.executor = executor;
        this.listener = listener;
        this.settings = settings;
        this.pool = pool;
        this.callFactory = callFactory;
    }
}

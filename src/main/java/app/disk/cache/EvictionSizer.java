/*
 * Bounded cache that weighs each entry by CachedResource.getSize() and, when an eviction handler
 * is set, recycles entries on the main thread as they are evicted.
 */
package app.disk.cache;

import android.os.Handler;

import app.cache.BoundedCache;
import app.engine.CachedResource;
import app.engine.EvictionHandler;
import app.task.ActivityWrapper;
import app.util.MainThreadCheck;

public final class EvictionSizer extends BoundedCache {
    public EvictionHandler evictionQueue;

    public EvictionSizer(int i) {
        super(i);
    }

    @Override
    public final int getSize(Object obj) {
        return ((CachedResource) obj).getSize();
    }

    @Override
    public final void onItemEvicted(Object key, Object value) {
        CachedResource resource = (CachedResource) value;
        EvictionHandler handler = this.evictionQueue;
        // Without a handler, evicted resources are dropped without being recycled.
        if (handler != null) {
            MainThreadCheck.assertMainThread();
            ActivityWrapper activityWrapper = (ActivityWrapper) handler.recycler;
            MainThreadCheck.assertMainThread();
            // While a recycle is already running, post this one to the handler instead
            if (activityWrapper.busy) {
                ((Handler) activityWrapper.handler).obtainMessage(1, resource).sendToTarget();
                return;
            }
            // busy is set only for the span of recycle(). A nested eviction during that span is
            // therefore posted as message 1 instead of recycling reentrantly.
            activityWrapper.busy = true;
            resource.recycle();
            activityWrapper.busy = false;
        }
    }
}

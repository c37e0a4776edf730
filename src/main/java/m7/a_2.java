/*
 * ProxySelector that sends every request direct and ignores connection failures, shared as the
 * single instance a.
 */
package m7;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class a_2 extends ProxySelector {
    public static final a_2 a = new a_2();

    /**
     * Nothing to do here, since there is no proxy to mark as failed.
     */
    @Override // java.net.ProxySelector
    public final void connectFailed(URI uri, SocketAddress socketAddress, IOException exception) {
    }

    @Override // java.net.ProxySelector
    public final List<Proxy> select(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        // A single NO_PROXY entry makes callers connect directly.
        return CollectionsKt.listOf(Proxy.NO_PROXY);
    }
}

package androidx.appcompat.widget;

/**
 * The app's proxy setting under the name its files use (no AndroidX class): whether the HTTP proxy
 * of the settings is on (a), its port (b) and host (c).
 */
public final class a_2 {
    public final boolean a;
    public final int b;
    public final Object c;

    public a_2(String host, int port, boolean enabled) {
        this.c = host;
        this.b = port;
        this.a = enabled;
    }
}

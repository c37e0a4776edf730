package androidx.appcompat.widget;

/**
 * The app's proxy setting (no AndroidX class): whether the HTTP proxy of the settings is on, its
 * port and host.
 */
public final class ProxyConfig {
    public final boolean enabled;
    public final int port;
    public final String host;

    public ProxyConfig(String host, int port, boolean enabled) {
        this.host = host;
        this.port = port;
        this.enabled = enabled;
    }
}

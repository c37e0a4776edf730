package stub.server;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Part of the local board-server stand-in (BoardServer): points the app's own proxy preferences at it. They are the
 * default SharedPreferences under the keys of strings 0x7f0d009b (proxy on), 0x7f0d009c (host) and 0x7f0d009d
 * (port, as text), which the screens read before they download or post.
 */
public final class ProxyPrefs {
    private ProxyPrefs() {
    }

    public static void use(Context context, int port) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(0x7f0d009b), true)
                .putString(context.getString(0x7f0d009c), "127.0.0.1")
                .putString(context.getString(0x7f0d009d), Integer.toString(port))
                .commit();
    }
}

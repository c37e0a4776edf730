/*
 * Loads the native library "salt" during class initialisation and exposes four native methods that
 * take a Context and bytes. getInstance returns the single instance.
 */
package ms.salt.en2ch2.util;

import android.content.Context;

public class LibSalt {
    private static LibSalt instance;

    static
    {
        System.loadLibrary("salt");
        instance = new LibSalt();
    }

    private LibSalt() {
    }

    public native byte[] get(Context context, byte[] src);
    public native byte[] get2(Context context, byte[] src);
    public native byte[] get3(Context context, byte[] src);
    public native byte[] get4(Context context, byte[] src);
    public static LibSalt getInstance() {
        return instance;
    }
}

package j6;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's Intrinsics under the shrinker's name, with the members the app calls.
 */
public final class b_2 {
    /** A non-null parameter check: throws NullPointerException naming the parameter. */
    public static void e(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    /** A lateinit property read before it was set: throws UninitializedPropertyAccessException. */
    public static void i(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }
}

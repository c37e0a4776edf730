package j6;

/**
 * Kotlin's Intrinsics, with the check the colour table's builder calls.
 */
public final class Intrinsics {
    /** Throws NullPointerException with the message when the value is null. */
    public static void checkNotNull(Object value, String message) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(value, message);
    }
}

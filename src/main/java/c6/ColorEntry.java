package c6;

/**
 * Kotlin's Pair in compiled form: a colour slot and its value, for ListBuilder.build.
 */
public final class ColorEntry {
    public final Object first;
    public final Object second;

    public ColorEntry(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}

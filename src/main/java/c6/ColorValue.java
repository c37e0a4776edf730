package c6;

/**
 * Kotlin's UInt in compiled form: an ARGB colour held as its 32 bits.
 */
public final class ColorValue {
    public final int data;

    public ColorValue(int data) {
        this.data = data;
    }
}

/*
 * Starts at 90. For each byte, XORs it in, adds a Rand value, then multiplies by another, drawing
 * two values per byte.
 */
package ms.salt.en2ch2.util;

public class Index003 implements IIndex {
    public int get(byte[] src) {
        int value = 90;
        for (int n : src) {
            value = (value ^ n) + Rand.getInstance().get();
            value *= Rand.getInstance().get();
        }
        return value;
    }
}

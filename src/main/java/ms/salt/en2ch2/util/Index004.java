/*
 * Starts at 170. For each byte, XORs it in, multiplies by a Rand value, then subtracts another,
 * drawing two values per byte.
 */
package ms.salt.en2ch2.util;

public class Index004 implements IIndex{
    public int get(byte[] src) {
        int value = 170;
        for (int n : src) {
            value = (value ^ n) * Rand.getInstance().get();
            value -= Rand.getInstance().get();
        }
        return value;
    }
}

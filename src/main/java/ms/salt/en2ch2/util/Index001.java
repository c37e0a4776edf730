/*
 * Starts at 5435343. For each sign-extended byte, multiplies by it and adds the next shared Rand
 * value.
 */
package ms.salt.en2ch2.util;

public class Index001 implements IIndex{
    public int get(byte[] src) {
        int value = 5435343;
        for (int n : src) {
            value = value * n + Rand.getInstance().get();
        }
        return value;
    }
}

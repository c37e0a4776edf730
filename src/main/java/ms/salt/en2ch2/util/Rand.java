package ms.salt.en2ch2.util;

/**
 * Minimal standard (Park-Miller) random number generator.
 */
public class Rand {
    private static Rand instance = new  Rand();

    public static int seed = 123456789;
    public static final int a = 16807;
    public static final int m = 2147483647;
    public static final int q = 127773;
    public static final int r = 2836;

    private Rand() {
    }

    public void init(int i) {
        seed = i;
    }

    /**
     * Computes the next seed without overflow:
     *
     * NextSeed( X ) = [16807*(X mod 127773) - 2836 * (X / 127773)] mod (2^31-1)
     */
    public int get() {
        int k = seed / q;
        seed = a * (seed  % q) - k * r;
        if (seed <= 0) {
            seed += m;
        }
        return seed;
    }

    public static Rand getInstance() {
        return instance;
    }
}

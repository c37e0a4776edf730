package androidx.fragment.app;

/**
 * The app's string joins (the name is a shrinker's outlined-helper class, not the fragment library).
 */
public final class k_2 {
    public static String j(String first, String second) {
        return first + second;
    }

    public static String k(String first, String second, String third) {
        return first + second + third;
    }
}

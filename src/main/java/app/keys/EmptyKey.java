package app.keys;

import java.security.MessageDigest;

import u0.b_2;

/**
 * Key whose digest contribution is empty: it adds no bytes to any MessageDigest.
 */
public final class EmptyKey implements b_2 {
    public static final EmptyKey instance = new EmptyKey();

    @Override // u0.b_2
    public final void a(MessageDigest messageDigest) {
    }
}

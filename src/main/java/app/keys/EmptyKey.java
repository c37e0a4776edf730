/*
 * Glide key that adds no bytes to the disk cache key digest; one instance is shared.
 */
package app.keys;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptyKey implements Key {
    public static final EmptyKey instance = new EmptyKey();

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}

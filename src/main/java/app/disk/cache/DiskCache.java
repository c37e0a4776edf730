/*
 * Contract for a key-addressed file cache: look up, write through a callback, and delete.
 */
package app.disk.cache;

import java.io.File;

import theme.ColorPickCallback;
import app.load.Key;

public interface DiskCache {
    File getCacheFile(Key key);

    void put(Key key, ColorPickCallback cacheWriter);

    void delete(Key key);
}

package app.load;

/** What a DiskCache entry is addressed by. */
public interface Key {
}

/*
 * Plain mutable holder for a read count and a write count, with no logic.
 */
package app.disk.cache;

public final class EntryCounter {
    public int readCount;
    public int writeCount;
}

package app.core;

/**
 * The thread-history load of NetworkTask kind 7: the database to read, the adapter to fill, whether
 * dropped threads are left out, and the callback that gets the progress and the end of the load.
 */
public final class BoardLoadTask {
    public Object database;
    public Object adapter;
    public boolean hideDropped;
    public Object callback;
}

package app.dispatch;

/**
 * What NetworkTask kinds 4 to 6 work on: the adapter to fill, the source to read (a
 * ThreadDatabase, or the En2ch for the Talk menu) and the callback that gets the progress and the
 * end of the load.
 */
public final class TaskParams {
    public Object adapter;
    public Object source;
    public Object callback;

    /**
     * The id (12 to 14) and the flag name the load at the call site; the load reads neither.
     */
    public TaskParams(int id, boolean flag) {
    }
}

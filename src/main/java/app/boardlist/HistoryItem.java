package app.boardlist;

/**
 * One row of the shortcuts tab, made by NetworkTask kind 6 from a bookmark row of history.db. kind
 * 0 is a thread, 1 a board, 2 a search keyword (title only).
 */
public final class HistoryItem implements Cloneable {
    public int kind;
    /** The thread number. */
    public String id;
    public CharSequence title;
    /** The number of posts downloaded. */
    public String count;
    /** "+N" new posts of the last automatic download, or null. */
    public String delta;
    /** A thread's board ("host/board") or a board's subject.txt URL. */
    public String url;
    /** The log file of the thread. */
    public String logPath;
    /** The thread has dropped from its board. */
    public boolean highlighted;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

package app.boardlist;

/**
 * One row of the thread history tab, made by NetworkTask kind 7 from a thread row of history.db,
 * or a board heading row, whose type is "B".
 */
public final class HistoryEntry implements Cloneable {
    /** The board ("host/board", thread.url), or "B" for a heading row. */
    public String type;
    /** The thread number. */
    public String id;
    public CharSequence title;
    /** The thread has a shortcut (its stored title began with the mark U+21E1). */
    public boolean marked;
    /** The number of posts downloaded. */
    public String count;
    /** "+N" new posts of the last automatic download, or null. */
    public String delta;
    /** The thread has dropped from its board. */
    public boolean highlighted;
    /** The log file of the thread. */
    public String logPath;
    /** Checked in check mode. */
    public boolean selected;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

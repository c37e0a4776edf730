package app.threadlist;

/**
 * One row of the thread list. ThreadLoader fills rawLine and index; ThreadListAdapter.parseItem
 * fills the rest from rawLine. The filter clones rows to highlight their titles and adds one
 * summary row that only has title and the summary texts.
 */
public final class ThreadItem implements Cloneable {
    /** The subject.txt line, "<id>.dat<>title (count)". */
    public String rawLine;
    /** Position in the server's order. */
    public int index;
    public CharSequence title;
    /** Thread number (its creation time in seconds) as text and as a number. */
    public String idText;
    public long idNumber;
    /** Reply count from the line. */
    public String replyText;
    /** Replies per day, as text and in tenths. */
    public String rateText;
    public int rateValue;
    /** Posts already downloaded, or null when the thread was never opened. */
    public String downloadedText;
    public String nameText;
    /** Starred: the line holds the number of a bookmarked thread. */
    public boolean marked;

    // texts of the filter's summary row
    public String dateText;
    public String countText;
    public String extraText;
    public String speedText;
    public String id;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

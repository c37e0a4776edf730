package app.boardlist;

/**
 * Simple holder for a pair of strings.
 */
public final class StringPair {
    /**
     * Both fields stay null until assigned.
     */
    public String first;
    public String second;
}

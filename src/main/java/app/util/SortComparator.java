package app.util;

import java.util.Comparator;

import app.threadlist.ThreadItem;

/**
 * Orders thread-list rows for ThreadListAdapter.resort. Mode 2: replies per day, most first;
 * 3: thread number, newest first; 4: downloaded posts, most first; 5: replies, most first;
 * any other mode: the server's order.
 */
public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        ThreadItem x = (ThreadItem) o1;
        ThreadItem y = (ThreadItem) o2;
        switch (mode) {
        case 2:
            return Integer.compare(y.rateValue, x.rateValue);
        case 3:
            return Long.compare(y.idNumber, x.idNumber);
        case 4:
            return compareCounts(y.downloadedText, x.downloadedText);
        case 5:
            return compareCounts(y.replyText, x.replyText);
        default:
            return Integer.compare(x.index, y.index);
        }
    }

    /**
     * A null count is 0; a count that does not parse makes the pair equal.
     */
    private static int compareCounts(String a, String b) {
        try {
            long l1 = a == null ? 0 : Long.parseLong(a);
            long l2 = b == null ? 0 : Long.parseLong(b);
            return Long.compare(l1, l2);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

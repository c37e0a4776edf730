/*
 * Orders File objects in one of two ways chosen by mode. Mode 0 compares only the first
 * Constants.NAME_PREFIX_LENGTH characters of each name. Any other mode sorts full names in
 * descending order.
 */
package files;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Comparator;

/**
 * Comparators for comparing java.io.File based on various criteria.
 */
public final class FileComparator implements Comparator<File> {

    /** Sorts files by its prefix. */
    public static final FileComparator BY_PREFIX =
            new FileComparator(0);

    /** Sorts in reverse by file name. */
    public static final FileComparator REVERSE_NAME =
            new FileComparator(1);

    public final int mode;

    public FileComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(File f1, File f2) {
        switch (mode) {
            case 0: {
                final Charset charset = Constants.CHARSET;
                String fn1 = f1.getName();
                String fn2 = f2.getName();

                // Throws StringIndexOutOfBoundsException for a name shorter than
                // NAME_PREFIX_LENGTH; names with the same prefix compare as equal.
                return fn1.substring(0, Constants.NAME_PREFIX_LENGTH)
                        .compareTo(fn2.substring(0, Constants.NAME_PREFIX_LENGTH));
            }
            case 1:
            default: {
                final Charset charset = Constants.CHARSET;
                // The arguments are swapped to reverse the order, so "b" sorts before "a".
                return f2.getName().compareTo(f1.getName());
            }
        }
    }
}

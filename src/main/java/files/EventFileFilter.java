package files;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.Charset;

/**
 * FilenameFilter for event files.
 */
public final class EventFileFilter implements FilenameFilter {
    /** Files with the given pattern, with no trailing _ in them. */
    public static final EventFileFilter FILTER_NO_TRAILING_UNDERSCORE =
            new EventFileFilter(0);

    /** All files matching the pattern. */
    public static final EventFileFilter FILTER_ALL = new EventFileFilter(1);

    public final int mode;

    public EventFileFilter(final int mode) {
        this.mode = mode;
    }

    /**
     * Accepts all files with the "event" prefix; in mode 0 names ending
     * with "_" are rejected as well.
     */
    @Override
    public final boolean accept(File dir, String filename) {
        // Any mode other than 0 behaves like FILTER_ALL.
        switch (this.mode) {
            case 0: {
                final Charset charset = Constants.CHARSET;
                // Matching is case-sensitive. For example, "event_1" passes both modes, "event_1_"
                // passes only mode 1, and "Event_1" passes neither.
                return filename.startsWith("event")
                        && !filename.endsWith("_");
            }
            case 1:
            default: {
                final Charset charset = Constants.CHARSET;
                return filename.startsWith("event");
            }
        }
    }
}

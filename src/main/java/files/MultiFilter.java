package files;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashSet;

/**
 * FilenameFilter which supports multiple modes.
 */
public class MultiFilter implements FilenameFilter {

    /** Filter modes. */
    private static final int FILTER_START_WITH = 0;
    private static final int FILTER_NOT_TEMP_AND_CONTAIN = 1;
    private static final int FILTER_NAMES_SUBSET = 2;

    public final int mode;
    public final Serializable arg;

    /**
     * Creates a filter of the specified mode with the specified filter argument.
     * For mode 0 the argument is the String that names start with; for modes 1 and 2
     * it is a String that names contain, mode 2 also rejecting that String plus ".cls";
     * any other mode takes a HashSet of 35-character name prefixes.
     */
    public MultiFilter(final Serializable arg, final int mode) {
        this.mode = mode;
        this.arg = arg;
    }

    @Override
    public boolean accept(final File dir, final String name) {
        // arg must have the type each mode casts it to, or accept throws ClassCastException.
        switch(mode) {
            case FILTER_START_WITH: {
                final Charset charset = Constants.CHARSET;
                return name.startsWith((String) arg);
            }
            case FILTER_NOT_TEMP_AND_CONTAIN:
                return name.contains((String) arg) && !name.endsWith(".cls_temp");
            case FILTER_NAMES_SUBSET:
                // Mode 2 is mode 1 that also rejects the exact name arg + ".cls". For example, arg
                // "x" rejects "x.cls" but accepts "x.cls.bak".
                return !name.equals((String) arg  + ".cls") && name.contains((String) arg) &&
                        !name.endsWith(".cls_temp");
            default: {
                // Names shorter than 35 characters are rejected before substring is reached,
                // because substring would throw on them.
                return name.length() >= 35 &&
                        ((HashSet<?>) arg).contains(name.substring(0, 35));
            }
        }
    }
}

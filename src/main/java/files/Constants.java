package files;

import java.nio.charset.Charset;

/** Shared by the file filters and FileComparator. */
public final class Constants {
    public static final Charset CHARSET = Charset.forName("UTF-8");

    /** The length of the session id that starts a file name (MultiFilter's 35-character prefixes). */
    public static final int NAME_PREFIX_LENGTH = 35;
}

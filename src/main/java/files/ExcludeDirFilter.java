package files;

import java.io.File;
import java.io.FileFilter;
import java.nio.charset.Charset;

/** Accepts directories other than the one with the excluded name. */
public final class ExcludeDirFilter implements FileFilter {
    public final String excludedName;

    /**
     * Creates a directory filter.
     * @param excluded name to exclude
     */
    public ExcludeDirFilter(final String excluded) {
        this.excludedName = excluded;
    }

    @Override
    public final boolean accept(final File path) {
        final Charset charset = Constants.CHARSET;
        // Plain files are always rejected. The name match is exact and case-sensitive, and a null
        // excludedName excludes no directory.
        return path.isDirectory() && !path.getName().equals(excludedName);
    }
}

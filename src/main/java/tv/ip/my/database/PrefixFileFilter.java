/*
 * Accepts file names that start with the prefix given at construction, ignoring the directory
 * argument.
 */
package tv.ip.my.database;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixFileFilter implements FilenameFilter {

    public final String prefix;

    public PrefixFileFilter(final String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith(prefix);
    }
}

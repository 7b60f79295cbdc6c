/*
 * Accepts only file names that begin with my_database, whatever the directory argument holds.
 */
package tv.ip.my.database;

import java.io.File;
import java.io.FilenameFilter;

public final class DatabaseFileFilter implements FilenameFilter {

    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith("my_database");
    }
}

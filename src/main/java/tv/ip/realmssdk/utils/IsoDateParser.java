/*
 * Parses timestamps shaped like yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into epoch milliseconds, reading them
 * as UTC through one shared formatter.
 */
package tv.ip.realmssdk.utils;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class IsoDateParser {

    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    public static final long parseDateTime(final String dateTime) {

        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        try {
            // SimpleDateFormat keeps mutable parse state, so the shared instance is locked while
            // its zone is set and the string parsed; "1970-01-01T00:00:01.000Z" gives 1000.
            synchronized (isoDateFormat) {
                isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = isoDateFormat.parse(dateTime);
                if (date != null) {
                    return date.getTime();
                }
            }
        } catch (Exception error) {
            // unparsable input falls through to -1
        }
        // Unparsable input ends here with -1.
        return -1L;
    }
}

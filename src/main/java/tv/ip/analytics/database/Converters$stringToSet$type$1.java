/*
 * Captures the ArraySet<String> type as a Gson TypeToken, which keeps the generic argument that
 * erasure would otherwise drop.
 */
package tv.ip.analytics.database;

import android.util.ArraySet;

import com.google.gson.reflect.TypeToken;

public final class Converters$stringToSet$type$1 extends TypeToken<ArraySet<String>> {
}

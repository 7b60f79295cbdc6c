/*
 * Captures the TreeMap<String, String> type as a Gson TypeToken, which keeps the generic arguments
 * that erasure would otherwise drop.
 */
package tv.ip.analytics.database;

import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

public final class Converters$stringToMap$type$1 extends TypeToken<TreeMap<String, String>> {
}

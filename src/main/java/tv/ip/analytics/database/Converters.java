package tv.ip.analytics.database;

import android.util.ArraySet;

import com.google.gson.Gson;

import java.util.TreeMap;

/**
 * Room type converters of the fact database: the dimension and metric name sets of a model and the
 * dimension map of a fact are stored as JSON text.
 */
public final class Converters {

    public static ArraySet<String> stringToSet(String value) {
        return new Gson().fromJson(value, new Converters$stringToSet$type$1().getType());
    }

    public static String setToString(ArraySet<String> set) {
        return new Gson().toJson(set);
    }

    public static TreeMap<String, String> stringToMap(String value) {
        return new Gson().fromJson(value, new Converters$stringToMap$type$1().getType());
    }

    public static String mapToString(TreeMap<String, String> map) {
        return new Gson().toJson(map);
    }
}

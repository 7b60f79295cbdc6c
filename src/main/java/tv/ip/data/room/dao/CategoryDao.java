package tv.ip.data.room.dao;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.room.util.StringUtil;

/**
 * DAO holder of the channel categories. Its statics are shared helpers: a drawable from the app's
 * resources, and the "?,?,..." list of an IN (...) clause.
 */
public final class CategoryDao {

    public static Drawable loadDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Appends count placeholders separated by commas, for a query bound with count values.
     */
    public static void appendPlaceholders(StringBuilder builder, int count) {
        StringUtil.appendPlaceholders(builder, count);
    }
}

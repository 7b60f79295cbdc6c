package tv.ip.data.room.dao;

import androidx.room.z;

import androidx.appcompat.view.menu.d;

import com.google.android.material.sidesheet.a_2;

/**
 * Shared SQL statements for the channel table; {@code kind} selects which statement is used.
 */
public final class ChannelStatement extends d {
    public final int kind;

    public ChannelStatement(z database,
                            int kind) {
        super(database);
        this.kind = kind;
        if (kind == 1) {
            a_2.i("database", database);
        }
    }

    @Override
    public final String d() {
        // Kind 0 deletes every channel in a category. Every other kind, not only 1, gets the
        // update statement.
        if (kind == 0) {
            return
                    "DELETE FROM channel WHERE category_id = ?";

        }
        // There are nine placeholders: the first eight are the new column values, and the ninth is
        // the current name matched by WHERE.
        return
                "UPDATE `channel` SET `name` = ?,`topic` = ?,`icon_url` = ?,`banner_url` = ?,`category_id` = ?,`description` = ?,`youtube_url` = ?,`rank` = ? WHERE `name` = ?";


    }
}

package tv.ip.data.room.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.jvm.internal.Intrinsics;

import tv.ip.data.room.entity.ChannelEntity;

/**
 * Shared SQL statements for the channel table; {@code kind} selects which statement is used.
 */
public final class ChannelStatement extends EntityDeletionOrUpdateAdapter {
    public final int kind;

    public ChannelStatement(RoomDatabase database,
                            int kind) {
        super(database);
        this.kind = kind;
        if (kind == 1) {
            Intrinsics.checkNotNullParameter(database, "database");
        }
    }

    @Override
    public final String createQuery() {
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

    /**
     * Binds a channel to the update statement (kind 1), in the order of its placeholders. The
     * delete statement (kind 0) is bound by its caller through acquire().
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        ChannelEntity channel = (ChannelEntity) entity;
        String[] values = {channel.name, channel.topic, channel.iconUrl, channel.bannerUrl,
                channel.categoryId, channel.description, channel.youtubeUrl};
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                statement.bindNull(i + 1);
            } else {
                statement.bindString(i + 1, values[i]);
            }
        }
        statement.bindLong(8, channel.rank);
        statement.bindString(9, channel.name);
    }
}

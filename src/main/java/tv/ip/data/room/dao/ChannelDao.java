package tv.ip.data.room.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import tv.ip.data.room.entity.ChannelEntity;

/**
 * Room DAO of the channel table. RoomModule_Impl wires its database and statements: the delete
 * by category (statement) and the insert-or-update pair (upsertionAdapter).
 */
public final class ChannelDao {
    public RoomDatabase database;
    public ChannelStatement statement;
    public EntityUpsertionAdapter upsertionAdapter;

    /**
     * The channel with this name, emitted again whenever the channel table changes; null while
     * there is none.
     */
    public Flow<ChannelEntity> getChannelByName(String name) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM channel WHERE name = ?", 1);
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        final RoomDatabase db = database;
        return CoroutinesRoom.createFlow(db, false, new String[]{"channel"}, new Callable<ChannelEntity>() {
            @Override
            public ChannelEntity call() {
                Cursor cursor = DBUtil.query(db, query, false, null);
                try {
                    if (!cursor.moveToFirst()) {
                        return null;
                    }
                    int description = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                    int youtubeUrl = CursorUtil.getColumnIndexOrThrow(cursor, "youtube_url");
                    return new ChannelEntity(
                            cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")),
                            cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "topic")),
                            cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "icon_url")),
                            cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "banner_url")),
                            cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "category_id")),
                            cursor.isNull(description) ? null : cursor.getString(description),
                            cursor.isNull(youtubeUrl) ? null : cursor.getString(youtubeUrl),
                            cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "rank")));
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }
}

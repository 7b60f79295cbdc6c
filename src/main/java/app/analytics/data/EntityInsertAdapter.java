package app.analytics.data;

import android.util.ArraySet;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.jvm.internal.Intrinsics;
import com.google.gson.Gson;

import tv.ip.analytics.database.Converters;
import tv.ip.analytics.database.FactModelEntity;
import tv.ip.data.room.entity.ChannelEntity;

/**
 * One Room insertion adapter serves two tables, picked by kind. Each bind index must match its
 * placeholder position in createQuery.
 */
public final class EntityInsertAdapter extends EntityInsertionAdapter {
    // 0 = fact model entity, otherwise channel
    public final int kind;
    public final Object factModelDao;

    /**
     * factModelDao is only read, as a FactModelDao, when kind is 0.
     */
    public EntityInsertAdapter(Object factModelDao, final RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
        this.factModelDao = factModelDao;
        Intrinsics.checkNotNullParameter(database, "database");
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                // nullif turns a bound id of 0 into NULL rather than storing a literal 0 key. OR
                // IGNORE skips a row that breaks a constraint instead of failing.
                return "INSERT OR IGNORE INTO `fact_model_entity` (`fact_model_id`,`user_id`,`fact`,`bucket_interval`,`expires`,`dimensions`,`metrics`,`auth_token`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            default:
                // A plain INSERT, so a constraint conflict raises an error here rather than being
                // skipped.
                return "INSERT INTO `channel` (`name`,`topic`,`icon_url`,`banner_url`,`category_id`,`description`,`youtube_url`,`rank`) VALUES (?,?,?,?,?,?,?,?)";
        }
    }

    /**
     * Bind indices are 1-based and follow the column order of the matching query.
     */
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        switch (this.kind) {
            case 0: {
                FactModelEntity factModelEntity = (FactModelEntity) entity;
                // The id is always bound as a long, even when 0. The query's nullif handles the 0
                // case.
                statement.bindLong(1, factModelEntity.getFactModelId());
                if (factModelEntity.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, factModelEntity.getUserId());
                }
                if (factModelEntity.getFact() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, factModelEntity.getFact());
                }
                statement.bindLong(4, factModelEntity.getBucketInterval());
                statement.bindLong(5, factModelEntity.getExpires());
                FactModelDao dao = (FactModelDao) this.factModelDao;
                Converters converter = (Converters) dao.converter;
                ArraySet<String> dimensions = factModelEntity.getDimensions();
                // getClass() throws NullPointerException when the dao has no converter, before any
                // conversion runs.
                converter.getClass();
                Intrinsics.checkNotNullParameter(dimensions, "set");
                // Sets are stored as JSON array text. A null set fails the precondition above
                // instead of binding NULL.
                String toJson = new Gson().toJson(dimensions);
                Intrinsics.checkNotNullExpressionValue(toJson, "Gson().toJson(set)");
                statement.bindString(6, toJson);
                Converters metricsConverter = (Converters) dao.converter;
                ArraySet<String> metrics = factModelEntity.getMetrics();
                metricsConverter.getClass();
                Intrinsics.checkNotNullParameter(metrics, "set");
                String toJson2 = new Gson().toJson(metrics);
                Intrinsics.checkNotNullExpressionValue(toJson2, "Gson().toJson(set)");
                statement.bindString(7, toJson2);
                // auth_token is the only fact-model column after fact that accepts NULL.
                if (factModelEntity.getAuthToken() == null) {
                    statement.bindNull(8);
                    return;
                } else {
                    statement.bindString(8, factModelEntity.getAuthToken());
                    return;
                }
            }
            default: {
                ChannelEntity channelEntity = (ChannelEntity) entity;
                String str = channelEntity.name;
                if (str == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, str);
                }
                str = channelEntity.topic;
                if (str == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, str);
                }
                str = channelEntity.iconUrl;
                if (str == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, str);
                }
                str = channelEntity.bannerUrl;
                if (str == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, str);
                }
                str = channelEntity.categoryId;
                if (str == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, str);
                }
                str = channelEntity.description;
                if (str == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, str);
                }
                str = channelEntity.youtubeUrl;
                if (str == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, str);
                }
                // rank is a primitive, so it is always bound as a number and never NULL.
                statement.bindLong(8, channelEntity.rank);
                return;
            }
        }
    }
}

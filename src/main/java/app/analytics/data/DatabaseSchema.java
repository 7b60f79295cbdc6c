/*
 * Builds and checks the SQLite schema of one of two Room databases, chosen by variant: 0 for the
 * fact tables, any other value for the user session and channel tables. Room calls createAllTables
 * on a fresh database. It calls onValidateSchema to compare each expected table with what the file
 * really holds, and dropAllTables for a destructive migration. onCreate, onOpen and dropAllTables
 * forward the codes 0, 1 and 2 through onSchemaEvent to the owning database. The DDL strings and
 * the TableInfo descriptions describe the same tables, so a change to one must be mirrored in the
 * other.
 */
package app.analytics.data;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import tv.ip.analytics.database.FactDatabase;
import tv.ip.analytics.database.FactDatabase_Impl;
import tv.ip.room.RoomModule;
import tv.ip.room.RoomModule_Impl;

/**
 * Creates and validates the tables of the fact database (variant 0) or of the room module (variant 1).
 */
public final class DatabaseSchema extends RoomOpenHelper.Delegate {
    /**
     * Read only by onSchemaEvent, which picks its target with instanceof checks. If this is
     * neither database type, every schema event is dropped without error.
     */
    public final RoomDatabase database;
    /**
     * Only the constructors set this, to 0 or 1. createAllTables() and onValidateSchema() treat any value other than 0 as the
     * room module.
     */
    public final int variant;

    /**
     * Instantiates the schema of the fact database.
     *
     * @param db the fact database
     */
    public DatabaseSchema(final FactDatabase_Impl db) {
        // Passes schema version 1 to Room's delegate for the fact database.
        super(1);
        this.variant = 0;
        this.database = db;
    }

    /**
     * Instantiates the schema of the room module database.
     *
     * @param db the room module database
     */
    public DatabaseSchema(final RoomModule_Impl db) {
        // Passes schema version 5 to Room's delegate for the room module database.
        super(5);
        this.variant = 1;
        this.database = db;
    }

    /**
     * Creates the tables and indices of the chosen database.
     * @param db the database
     */
    @Override
    public final void createAllTables(final SupportSQLiteDatabase db) {
        // The switch has only case 0 and default, so the room module tables are created for every
        // variant other than 0.
        switch (this.variant) {
            case 0 -> {
                // The composite primary key (dimensions, metric_name) allows one row per dimension
                // set and metric, and incrementMetric relies on it. Deleting or renumbering a
                // fact_model_entity row cascades to its facts. SQLite checks foreign keys only
                // when rows change, so the parent table may be created after this one.
                db.execSQL("CREATE TABLE IF NOT EXISTS `fact_entity` (`dimensions` TEXT NOT NULL, `metric_name` TEXT NOT NULL, `metric_value` REAL NOT NULL DEFAULT 0, `seq` INTEGER NOT NULL, `model_id` INTEGER NOT NULL, `finish_at` INTEGER NOT NULL, `create_at` INTEGER NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`dimensions`, `metric_name`), FOREIGN KEY(`model_id`) REFERENCES `fact_model_entity`(`fact_model_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
                // Makes seq unique within a model. This unique index also lets the INSERT OR
                // IGNORE in FactSqlQueries skip a row whose computed seq collides.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_fact_entity_seq_model_id` ON `fact_entity` (`seq`, `model_id`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_fact_entity_model_id` ON `fact_entity` (`model_id`)");
                // fact_model_id is AUTOINCREMENT, so ids are never reused after a delete.
                db.execSQL("CREATE TABLE IF NOT EXISTS `fact_model_entity` (`fact_model_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `fact` TEXT NOT NULL, `bucket_interval` INTEGER NOT NULL, `expires` INTEGER NOT NULL, `dimensions` TEXT NOT NULL, `metrics` TEXT NOT NULL, `auth_token` TEXT NOT NULL)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_fact_model_entity_user_id_fact` ON `fact_model_entity` (`user_id`, `fact`)");
                // Room keeps one row with id 42 in this table. INSERT OR REPLACE overwrites that
                // row, so repeated creation never adds a second one. The stored hash is what Room
                // checks on later opens.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ad336ea542eec446740927282521efea')");
            }
            default -> {
                // nick is both the primary key and the parent key for
                // channel_category.user_session_id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_session` (`nick` TEXT NOT NULL, `name` TEXT NOT NULL, `session_id` TEXT NOT NULL, `session_key` TEXT NOT NULL, `session_token` TEXT NOT NULL, `files_base_url` TEXT NOT NULL, `role` TEXT NOT NULL, PRIMARY KEY(`nick`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_session_nick` ON `user_session` (`nick`)");
                // Deleting a user_session deletes its categories (ON DELETE CASCADE). Changing a
                // nick is not propagated (ON UPDATE NO ACTION).
                db.execSQL("CREATE TABLE IF NOT EXISTS `channel_category` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `icon` TEXT NOT NULL, `priority` INTEGER NOT NULL, `user_session_id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`user_session_id`) REFERENCES `user_session`(`nick`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_category_id` ON `channel_category` (`id`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_category_user_session_id` ON `channel_category` (`user_session_id`)");
                // description and youtube_url are the only nullable columns of this table. rank
                // gets 0 when an insert omits it. Deleting a category deletes its channels.
                db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`name` TEXT NOT NULL, `topic` TEXT NOT NULL, `icon_url` TEXT NOT NULL, `banner_url` TEXT NOT NULL, `category_id` TEXT NOT NULL, `description` TEXT, `youtube_url` TEXT, `rank` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`name`), FOREIGN KEY(`category_id`) REFERENCES `channel_category`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_name` ON `channel` (`name`)");
                // This index name must stay identical to the one onValidateSchema describes for
                // channel, or the two methods disagree about the schema.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_category)id` ON `channel` (`category_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The identity hash differs per variant, so each database checks against its own
                // schema.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '18f53b13f4594c1eca499e9deb8de3cd')");
            }
        }
    }

    /**
     * Validates the existing tables against the expected schema.
     * @param db the database
     */
    @Override
    public final RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // For each table the method builds the expected TableInfo (columns, foreign keys, indices)
        // and reads the real one from the file with TableInfo.read. It stops at the first table
        // that differs.
        switch (this.variant) {
            // --- Case 0: FactDatabase Validation ---
            case 0 -> {
                // The Column arguments used here are name, SQL type, not-null flag, position in
                // the primary key (0 when not part of it), default value, and a trailing 1. For
                // example, dimensions at position 1 and metric_name at 2 match PRIMARY
                // KEY(dimensions, metric_name), in that order.
                final HashMap _columnsFactEntity = new HashMap(8);
                _columnsFactEntity.put("dimensions", new TableInfo.Column("dimensions", "TEXT", true, 1, null, 1));
                _columnsFactEntity.put("metric_name", new TableInfo.Column("metric_name", "TEXT", true, 2, null, 1));
                // The default "0" must match DEFAULT 0 in the CREATE statement, or validation
                // fails even though the columns agree.
                _columnsFactEntity.put("metric_value", new TableInfo.Column("metric_value", "REAL", true, 0, "0", 1));
                _columnsFactEntity.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, 1));
                _columnsFactEntity.put("model_id", new TableInfo.Column("model_id", "INTEGER", true, 0, null, 1));
                _columnsFactEntity.put("finish_at", new TableInfo.Column("finish_at", "INTEGER", true, 0, null, 1));
                _columnsFactEntity.put("create_at", new TableInfo.Column("create_at", "INTEGER", true, 0, null, 1));
                _columnsFactEntity.put("last_update", new TableInfo.Column("last_update", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysFactEntity = new HashSet(1);
                // The ForeignKey arguments are the parent table, ON DELETE action, ON UPDATE
                // action, child columns and parent columns. Here both actions are CASCADE, as in
                // the DDL.
                _foreignKeysFactEntity.add(new TableInfo.ForeignKey("fact_model_entity","CASCADE","CASCADE", Arrays.asList("model_id"), Arrays.asList("fact_model_id")));
                final HashSet _indicesFactEntity = new HashSet(2);
                // The flag true marks the unique (seq, model_id) index. The ASC orders are one
                // entry per indexed column.
                _indicesFactEntity.add(new TableInfo.Index("index_fact_entity_seq_model_id",true, Arrays.asList("seq","model_id"), Arrays.asList("ASC","ASC")));
                _indicesFactEntity.add(new TableInfo.Index("index_fact_entity_model_id",false, Arrays.asList("model_id"), Arrays.asList("ASC")));
                final TableInfo _infoFactEntity = new TableInfo("fact_entity", _columnsFactEntity, _foreignKeysFactEntity, _indicesFactEntity);
                // Reads the columns, foreign keys and indices that actually exist in the database
                // file for this table.
                final TableInfo _existingFactEntity = TableInfo.read(db,"fact_entity");
                // On a mismatch the method returns at once, so fact_model_entity is not checked
                // when fact_entity already differs.
                if (!_infoFactEntity.equals(_existingFactEntity)) {
                    // The message names the table and its entity class and prints both
                    // descriptions, so the differing part can be read from the log.
                    return new RoomOpenHelper.ValidationResult(false,"fact_entity(tv.ip.analytics.database.FactEntity).\n"+" Expected:\n"+_infoFactEntity+"\n"+" Found:\n"+_existingFactEntity);
                }
                final HashMap _columnsFactModelEntity = new HashMap(8);
                // The AUTOINCREMENT id is the sole primary-key column, so its position is 1.
                _columnsFactModelEntity.put("fact_model_id", new TableInfo.Column("fact_model_id","INTEGER",true,1, null, 1));
                _columnsFactModelEntity.put("user_id", new TableInfo.Column("user_id","TEXT",true,0, null, 1));
                _columnsFactModelEntity.put("fact", new TableInfo.Column("fact","TEXT",true,0, null, 1));
                _columnsFactModelEntity.put("bucket_interval", new TableInfo.Column("bucket_interval","INTEGER",true,0, null, 1));
                _columnsFactModelEntity.put("expires", new TableInfo.Column("expires","INTEGER",true,0, null, 1));
                _columnsFactModelEntity.put("dimensions", new TableInfo.Column("dimensions","TEXT",true,0, null, 1));
                _columnsFactModelEntity.put("metrics", new TableInfo.Column("metrics","TEXT",true,0, null, 1));
                _columnsFactModelEntity.put("auth_token", new TableInfo.Column("auth_token","TEXT",true,0, null, 1));
                // Capacity 0, because this table declares no foreign keys. An empty set must still
                // be passed so equality compares it.
                final HashSet _foreignKeysFactModelEntity = new HashSet(0);
                final HashSet _indicesFactModelEntity = new HashSet(1);
                _indicesFactModelEntity.add(new TableInfo.Index("index_fact_model_entity_user_id_fact",true, Arrays.asList("user_id","fact"), Arrays.asList("ASC","ASC")));
                final TableInfo _infoFactModelEntity = new TableInfo("fact_model_entity", _columnsFactModelEntity, _foreignKeysFactModelEntity, _indicesFactModelEntity);
                final TableInfo _existingFactModelEntity = TableInfo.read(db,"fact_model_entity");
                if (!_infoFactModelEntity.equals(_existingFactModelEntity)) {
                    return new RoomOpenHelper.ValidationResult(false,"fact_model_entity(tv.ip.analytics.database.FactModelEntity).\n"+" Expected:\n"+_infoFactModelEntity+"\n"+" Found:\n"+_existingFactModelEntity);
                }
                // Reached only when both fact tables matched.
                return new RoomOpenHelper.ValidationResult(true,null);
            }

            // --- Default Case: RoomModule Validation ---
            default -> {
                // Validation follows the order user_session, channel_category, channel, and
                // returns on the first mismatch.
                final HashMap _columnsUserSession = new HashMap(7);
                _columnsUserSession.put("nick", new TableInfo.Column("nick","TEXT",true,1, null, 1));
                _columnsUserSession.put("name", new TableInfo.Column("name","TEXT",true,0, null, 1));
                _columnsUserSession.put("session_id", new TableInfo.Column("session_id","TEXT",true,0, null, 1));
                _columnsUserSession.put("session_key", new TableInfo.Column("session_key","TEXT",true,0, null, 1));
                _columnsUserSession.put("session_token", new TableInfo.Column("session_token","TEXT",true,0, null, 1));
                _columnsUserSession.put("files_base_url", new TableInfo.Column("files_base_url","TEXT",true,0, null, 1));
                _columnsUserSession.put("role", new TableInfo.Column("role","TEXT",true,0, null, 1));
                final HashSet _foreignKeysUserSession = new HashSet(0);
                final HashSet _indicesUserSession = new HashSet(1);
                // A non-unique index on nick, matching the CREATE INDEX statement alongside the
                // table DDL.
                _indicesUserSession.add(new TableInfo.Index("index_user_session_nick",false, Arrays.asList("nick"), Arrays.asList("ASC")));
                final TableInfo _infoUserSession = new TableInfo("user_session", _columnsUserSession, _foreignKeysUserSession, _indicesUserSession);
                final TableInfo _existingUserSession = TableInfo.read(db,"user_session");
                if (!_infoUserSession.equals(_existingUserSession)) {
                    return new RoomOpenHelper.ValidationResult(false,"user_session(tv.ip.data.room.entity.UserSession).\n"+" Expected:\n"+_infoUserSession+"\n"+" Found:\n"+_existingUserSession);
                }

                final HashMap _columnsChannelCategory = new HashMap(5);
                _columnsChannelCategory.put("id", new TableInfo.Column("id","TEXT",true,1, null, 1));
                _columnsChannelCategory.put("name", new TableInfo.Column("name","TEXT",true,0, null, 1));
                _columnsChannelCategory.put("icon", new TableInfo.Column("icon","TEXT",true,0, null, 1));
                _columnsChannelCategory.put("priority", new TableInfo.Column("priority","INTEGER",true,0, null, 1));
                _columnsChannelCategory.put("user_session_id", new TableInfo.Column("user_session_id","TEXT",true,0, null, 1));
                final HashSet _foreignKeysChannelCategory = new HashSet(1);
                // onDelete is CASCADE and onUpdate is NO ACTION, in that argument order, matching
                // the DDL.
                _foreignKeysChannelCategory.add(new TableInfo.ForeignKey("user_session","CASCADE","NO ACTION", Arrays.asList("user_session_id"), Arrays.asList("nick")));
                final HashSet _indicesChannelCategory = new HashSet(2);
                _indicesChannelCategory.add(new TableInfo.Index("index_channel_category_id",false, Arrays.asList("id"), Arrays.asList("ASC")));
                _indicesChannelCategory.add(new TableInfo.Index("index_channel_category_user_session_id",false, Arrays.asList("user_session_id"), Arrays.asList("ASC")));
                final TableInfo _infoChannelCategory = new TableInfo("channel_category", _columnsChannelCategory, _foreignKeysChannelCategory, _indicesChannelCategory);
                final TableInfo _existingChannelCategory = TableInfo.read(db,"channel_category");
                if (!_infoChannelCategory.equals(_existingChannelCategory)) {
                    return new RoomOpenHelper.ValidationResult(false,"channel_category(tv.ip.data.room.entity.ChannelCategory).\n"+" Expected:\n"+_infoChannelCategory+"\n"+" Found:\n"+_existingChannelCategory);
                }

                // Capacity 8 covers the eight columns put below.
                final HashMap _columnsChannel = new HashMap(8);
                _columnsChannel.put("name", new TableInfo.Column("name","TEXT",true,1, null, 1));
                _columnsChannel.put("topic", new TableInfo.Column("topic","TEXT",true,0, null, 1));
                _columnsChannel.put("icon_url", new TableInfo.Column("icon_url","TEXT",true,0, null, 1));
                _columnsChannel.put("banner_url", new TableInfo.Column("banner_url","TEXT",true,0, null, 1));
                _columnsChannel.put("category_id", new TableInfo.Column("category_id","TEXT",true,0, null, 1));
                // The flag false here and for youtube_url matches the two columns created without
                // NOT NULL.
                _columnsChannel.put("description", new TableInfo.Column("description","TEXT",false,0, null, 1));
                _columnsChannel.put("youtube_url", new TableInfo.Column("youtube_url","TEXT",false,0, null, 1));
                // rank is the only column of this table with a default, "0".
                _columnsChannel.put("rank", new TableInfo.Column("rank","INTEGER",true,0,"0", 1));
                final HashSet _foreignKeysChannel = new HashSet(1);
                _foreignKeysChannel.add(new TableInfo.ForeignKey("channel_category","CASCADE","NO ACTION", Arrays.asList("category_id"), Arrays.asList("id")));
                final HashSet _indicesChannel = new HashSet(2);
                _indicesChannel.add(new TableInfo.Index("index_channel_name",false, Arrays.asList("name"), Arrays.asList("ASC")));
                // The name must stay the same as in the CREATE INDEX statement of createAllTables.
                _indicesChannel.add(new TableInfo.Index("index_channel_category)id",false, Arrays.asList("category_id"), Arrays.asList("ASC")));
                final TableInfo _infoChannel = new TableInfo("channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
                final TableInfo _existingChannel = TableInfo.read(db,"channel");
                if (!_infoChannel.equals(_existingChannel)) {
                    return new RoomOpenHelper.ValidationResult(false,"channel(tv.ip.data.room.entity.Channel).\n"+" Expected:\n"+_infoChannel+"\n"+" Found:\n"+_existingChannel);
                }
                // Reached only when all three room module tables matched.
                return new RoomOpenHelper.ValidationResult(true,null);
            }
        }
    }

    /**
     * Drops the tables of the chosen database, children first, for a destructive migration.
     */
    @Override
    public final void dropAllTables(final SupportSQLiteDatabase db) {
        // Children are dropped before their parents: fact_entity before fact_model_entity, and
        // channel, channel_category, user_session in that order. This keeps foreign keys from
        // pointing at a table that is already gone.
        if (this.variant == 0) {
            db.execSQL("DROP TABLE IF EXISTS `fact_entity`");
            db.execSQL("DROP TABLE IF EXISTS `fact_model_entity`");
        } else {
            db.execSQL("DROP TABLE IF EXISTS `channel`");
            db.execSQL("DROP TABLE IF EXISTS `channel_category`");
            db.execSQL("DROP TABLE IF EXISTS `user_session`");
        }
        // Code 2 marks a destructive migration. It is sent after the drops, so the database sees
        // the tables already removed.
        onSchemaEvent(2, db);
    }

    /**
     * Code 0 marks that the tables were just created.
     */
    @Override
    public final void onCreate(final SupportSQLiteDatabase db) {
        onSchemaEvent(0, db);
    }

    /**
     * Code 1 marks each open of the database.
     */
    @Override
    public final void onOpen(final SupportSQLiteDatabase db) {
        onSchemaEvent(1, db);
    }

    /**
     * Hands the event to the database, which alone may touch Room's protected state. A schema
     * built without a database (SchemaMigration) only creates tables.
     */
    public final void onSchemaEvent(final int event, final SupportSQLiteDatabase db) {
        // The cast follows the instanceof check, so each database receives only its own events.
        if (this.database instanceof FactDatabase) {
            ((FactDatabase) this.database).onSchemaEvent(event, db);
        } else if (this.database instanceof RoomModule) {
            ((RoomModule) this.database).onSchemaEvent(event, db);
        }
    }
}

package tv.ip.room;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.analytics.data.DatabaseSchema;

public final class SchemaMigration extends androidx.room.migration.Migration {
  /**
   * Holds the kind passed in, not the start version.
   */
  public final int version;

  public SchemaMigration(int version) {
    // Each migration spans one step: kind 2 gives 3→4, and kind 0 or any unlisted kind gives 1→2.
    super(startVersion(version), startVersion(version) + 1);
    this.version = version;
  }

  // kinds 1, 2 and 3 start at versions 2, 3 and 4; any other kind starts at version 1
  private static int startVersion(int version) {
    switch (version) {
      case 1:
        return 2;
      case 2:
        return 3;
      case 3:
        return 4;
      default:
        return 1;
    }
  }

  /**
   * The statements of the single steps are not in the sources. The module's tables hold a copy
   * of what the server lists (session, categories, channels), so each step rebuilds them in the
   * current shape, children first, and they are filled again on the next load.
   */
  @Override
  public void migrate(SupportSQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS `channel`");
    db.execSQL("DROP TABLE IF EXISTS `channel_category`");
    db.execSQL("DROP TABLE IF EXISTS `user_session`");
    new DatabaseSchema((RoomModule_Impl) null).createAllTables(db);
  }
}

package tv.ip.room;

public final class SchemaMigration extends androidx.room.migration.a_2 {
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
}

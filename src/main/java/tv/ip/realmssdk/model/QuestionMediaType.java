/*
 * Names the kinds of media a question can carry, each paired with a lowercase wire name kept in
 * typeName.
 */
package tv.ip.realmssdk.model;

public enum QuestionMediaType {
    LINK("link"),
    VIDEO("video"),
    IMG("img"),
    PDF("pdf"),
    VIDEO_PLAYER("video_player");

    public static final QuestionMediaTypeCompanion Companion = new QuestionMediaTypeCompanion();
    private final String typeName;

    QuestionMediaType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * toString is not overridden here, unlike QuestionType, so it returns the constant name, such
     * as VIDEO_PLAYER rather than video_player.
     */
    public final String getTypeName() {
        return this.typeName;
    }
}

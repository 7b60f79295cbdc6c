/*
 * Names the media kinds an answer option can use, each with a lowercase wire string. getTypeName
 * returns that string, while toString keeps the constant name.
 */
package tv.ip.realmssdk.model;

public enum QuestionOptionsMediaType {
    IMG("img"),
    FUNCTION("function");

    public static final QuestionOptionsMediaTypeCompanion Companion = new QuestionOptionsMediaTypeCompanion();
    private final String typeName;

    QuestionOptionsMediaType(String typeName) {
        this.typeName = typeName;
    }

    public final String getTypeName() {
        return this.typeName;
    }
}

/*
 * Enumerates question kinds, each with a wire name: most are lowercase words, some are hyphenated,
 * and TEXT_AI uses an underscore.
 */
package tv.ip.realmssdk.model;

public enum QuestionType {
    SINGLE("single"),
    MULTI("multi"),
    TEXT("text"),
    TEXT_AI("text_ai"),
    CLOUD("cloud"),
    FILL_WORDS("fill-words"),
    FILL_LETTERS("fill-letters"),
    ORDER_SENTENCES("order-sentences"),
    TRUE_FALSE("true-false"),
    MEDIA("media"),
    INFO("info"),
    SECTION("section"),
    ESSAY("essay");

    public static final QuestionTypeCompanion Companion = new QuestionTypeCompanion();
    private final String typeName;

    QuestionType(String typeName) {
        this.typeName = typeName;
    }

    public final String getTypeName() {
        return this.typeName;
    }

    /**
     * Returns the wire name, so string concatenation or logging of FILL_WORDS yields fill-words,
     * not the constant name.
     */
    @Override
    public String toString() {
        return this.typeName;
    }
}

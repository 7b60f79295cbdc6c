/*
 * Lists the four answer states and parses a status name case-insensitively by delegating to the
 * companion's fromName.
 */
package tv.ip.realmssdk.model;

public enum AnswerStatus {
    DRAFT,
    SUBMITTED,
    PENDING,
    FINISHED;

    public static final AnswerStatusCompanion Companion = new AnswerStatusCompanion();

    public static AnswerStatus fromName(String status) {
        return AnswerStatusCompanion.fromName(status);
    }
}

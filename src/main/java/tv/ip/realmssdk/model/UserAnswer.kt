/*
 * Immutable record of one user's answers to a task; answerMap, when present, keys each
 * QuestionAnswer by a Long.
 */
package tv.ip.realmssdk.model

data class UserAnswer(
    val id: Long,
    val taskId: Long,
    val nick: String,
    val status: AnswerStatus?,
    val duration: Float,
    val deliveredAt: Long?,
    val updatedAt: Long?,
    val accessedOn: String?,
    val executedOn: String?,
    val enableDisplayAnswers: Boolean,
    val answerMap: Map<Long, QuestionAnswer>?
)

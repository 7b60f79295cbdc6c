/*
 * Holds one answer record as immutable values with no logic of its own; Kotlin generates equals,
 * hashCode, copy and toString from every constructor property.
 */
package tv.ip.realmssdk.model

/**
 * Every nullable property, including status and pendingAgreement, may be absent, so callers must
 * handle null rather than assume a value.
 */
data class Answer(
    val id: Long,
    val taskId: Long,
    val taskTitle: String,
    val taskDescription: String?,
    val taskAuthor: String?,
    val obs: String?,
    val nick: String,
    val status: AnswerStatus?,
    val revised: Boolean,
    val publicationTarget: String,
    val taskPublishAt: Long?,
    val taskExpireAt: Long?,
    val createdAt: Long,
    val updatedAt: Long?,
    val deliveredAt: Long?,
    val requestedAt: Long?,
    val duration: Float,
    val type: TaskType,
    val resultScore: Float,
    val taskDisplayAnswerAt: Long?,
    val enableDisplayAnswers: Boolean,
    val taskQuestionInvalidIds: List<Long>,
    val accessedOn: String,
    val executedOn: String,
    val taskCategoryIds: List<Long>?,
    val taskPublishedBy: String?,
    val pendingAgreement: Boolean?,
)

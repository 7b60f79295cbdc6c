/*
 * Holds a user's answer to a task as decoded by Gson, where snake_case JSON keys map onto the
 * properties through SerializedName. Calling toUserAnswer turns it into the UserAnswer domain
 * model, parsing the status, timestamps and nested answers along the way.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName
import tv.ip.realmssdk.model.AnswerStatus
import tv.ip.realmssdk.model.UserAnswer
import tv.ip.realmssdk.utils.IsoDateParser

/**
 * User answer response
 */
data class UserAnswerResponse(
    val id: Long,
    @SerializedName("task_id") val taskId: Long,
    val nick: String,
    @SerializedName("publication_target") val publicationTarget: String?,
    @SerializedName("result_score") val resultScore: Float?,
    @SerializedName("delivered_at") val deliveredAt: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("updated_at") val updatedAt: String?,
    val revised: Boolean?,
    val obs: String?,
    @SerializedName("obs-audio-url") val obsAudioUrl: String?,
    @SerializedName("deleted_at") val deletedAt: String?,
    @SerializedName("accessed_on") val accessedOn: String?,
    @SerializedName("executed_on") val executedOn: String?,
    val status: String,
    val duration: Float?,
    @SerializedName("enable_display_answers") val enableDisplayAnswers: Boolean?,
    @SerializedName("allowed_display_answer") val allowedDisplayAnswer: Boolean?,
    val title: String?,
    val answers: Map<Long, QuestionAnswerResponse>?
) {
    /**
     * Convert to domain model
     */
    fun toUserAnswer(): UserAnswer {
        // Null duration becomes 0f. Delivered and updated timestamps are parsed only when present.
        // The display flag takes allowedDisplayAnswer first, then enableDisplayAnswers, then
        // false: allowed=false with enable=true yields false, while allowed=null with enable=true
        // yields true. A null answers map stays null; otherwise each value is converted and keeps
        // its key.
        return UserAnswer(
            id = id,
            taskId = taskId,
            nick = nick,
            status = AnswerStatus.fromName(status),
            duration = duration ?: 0f,
            deliveredAt = deliveredAt?.let { IsoDateParser.parseDateTime(it) },
            updatedAt = updatedAt?.let { IsoDateParser.parseDateTime(it) },
            accessedOn = accessedOn,
            executedOn = executedOn,
            enableDisplayAnswers = allowedDisplayAnswer ?: enableDisplayAnswers ?: false,
            answerMap = answers?.mapValues { it.value.toQuestionAnswer() }
        )
    }
}

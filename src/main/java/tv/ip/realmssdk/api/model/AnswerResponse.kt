/*
 * Converts a Gson-deserialized answer record into the domain Answer. Gson fills the constructor
 * fields from snake_case JSON keys. Callers then call toAnswer, which parses the date strings,
 * maps the status string and the essay/exam flags to their enums, and adjusts the score when some
 * questions were invalidated.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName
import tv.ip.realmssdk.model.Answer
import tv.ip.realmssdk.model.AnswerStatus
import tv.ip.realmssdk.model.TaskType
import tv.ip.realmssdk.utils.parseDateTime

internal data class AnswerResponse(
    val id: Long,
    @SerializedName("task_id") val taskId: Long,
    @SerializedName("task_title") val taskTitle: String,
    val obs: String?,
    val nick: String,
    val status: String,
    val revised: Boolean,
    @SerializedName("publication_target") val publicationTarget: String,
    @SerializedName("task_publish_at") val taskPublishAt: String?,
    @SerializedName("task_expire_at") val taskExpireAt: String?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String?,
    @SerializedName("delivered_at") val deliveredAt: String?,
    @SerializedName("task_is_exam") val taskIsExam: Boolean,
    @SerializedName("task_is_essay") val taskIsEssay: Boolean,
    @SerializedName("result_score") val resultScore: Float,
    @SerializedName("task_display_answer_at") val taskDisplayAnswerAt: String?,
    @SerializedName("enable_display_answers") val enableDisplayAnswers: Boolean,
    @SerializedName("task_question_invalid_ids") val taskQuestionInvalidIds: List<Long>,
    @SerializedName("accessed_on") val accessedOn: String,
    @SerializedName("executed_on") val executedOn: String,
    @SerializedName("task_category_ids") val taskCategoryIds: List<Long>?,
    val duration: Float,
    @SerializedName("task_description") val taskDescription: String?,
    @SerializedName("task_author") val taskAuthor: String?,
    @SerializedName("task_created_at") val taskCreatedAt: String?,
    @SerializedName("task_updated_at") val taskUpdatedAt: String?,
    @SerializedName("task_published_by") val taskPublishedBy: String?,
    @SerializedName("task_publication_target") val taskPublicationTarget: String?,
    @SerializedName("pending_agreement") val pendingAgreement: Boolean?,
    val answers: Map<Long, QuestionAnswerResponse>?
) {
    // answeredAt comes from the caller, not from the JSON, and becomes requestedAt; null gives
    // null. createdAt is the only date that is always parsed, because it is non-null.
    fun toAnswer(answeredAt: String?): Answer {
        // With invalidated questions, the score is recomputed from the remaining answers only
        val resultScore = if (taskQuestionInvalidIds.isNotEmpty()) {
            // Keeps only the answers whose question id is not in taskQuestionInvalidIds. If the
            // map is absent, the chain below yields 0f. If every answered question is invalid, the
            // filtered map is empty and the sum is also 0f.
            val answers = answers?.let {
                // The inner it is the map key and shadows the outer it. contains scans the list
                // once for each key.
                it.filterKeys { !taskQuestionInvalidIds.contains(it) }
            }
            // A missing per-question score counts as 0f. For example, scores {1: 2.0, 2: 3.0, 3:
            // null} with invalid ids [2] give 2.0 + 0 = 2.0.
            answers?.values
                ?.map { it.score ?: 0f }
                ?.sum() ?: 0f
        } else this.resultScore
        // The task type is derived from both the essay flag and the exam flag together. The
        // server's status string is resolved through AnswerStatus.fromName.
        return Answer(
            id = id,
            taskId = taskId,
            taskTitle = taskTitle,
            taskDescription = taskDescription,
            taskAuthor = taskAuthor,
            obs = obs,
            nick = nick,
            status = AnswerStatus.fromName(status),
            revised = revised,
            publicationTarget = publicationTarget,
            taskPublishAt = taskPublishAt?.parseDateTime(),
            taskExpireAt = taskExpireAt?.parseDateTime(),
            createdAt = createdAt.parseDateTime(),
            updatedAt = updatedAt?.parseDateTime(),
            deliveredAt = deliveredAt?.parseDateTime(),
            requestedAt = answeredAt?.parseDateTime(),
            duration = duration,
            type = TaskType.typeOf(taskIsEssay, taskIsExam),
            resultScore = resultScore,
            taskDisplayAnswerAt = taskDisplayAnswerAt?.parseDateTime(),
            enableDisplayAnswers = enableDisplayAnswers,
            taskQuestionInvalidIds = taskQuestionInvalidIds,
            accessedOn = accessedOn,
            executedOn = executedOn,
            taskCategoryIds = taskCategoryIds,
            taskPublishedBy = taskPublishedBy,
            pendingAgreement = pendingAgreement
        )
    }
}

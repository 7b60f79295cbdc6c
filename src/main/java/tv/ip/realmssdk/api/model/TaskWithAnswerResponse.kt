/*
 * Turns one flat server record, holding a task and optionally its answer as answer_-prefixed
 * fields, into the domain Task with an Answer attached when present. Gson fills the properties
 * from the SerializedName keys. toTask then parses the ISO date strings through IsoDateParser and
 * derives the task type from the isEssay and isExam flags. When both answerId and answerNick are
 * non-null, it also builds an Answer, recomputing its score if any questions are invalidated. The
 * caller passes serverNow, and both objects use it as requestedAt.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName
import tv.ip.realmssdk.model.Answer
import tv.ip.realmssdk.model.AnswerStatus
import tv.ip.realmssdk.model.Task
import tv.ip.realmssdk.model.TaskType
import tv.ip.realmssdk.utils.IsoDateParser

/**
 * Each instance describes a single task, with the answer's data flattened into the same record.
 * Every answer-related property is nullable, so a record with no answer still deserializes. The
 * keys of the answers map are compared with the Long ids in questionInvalidIds, so both must use
 * the same id space for the filtering in toTask to work.
 */
internal data class TaskWithAnswerResponse(
    val id: Long,

    val type: String,

    val title: String,
    val description: String?,
    val author: String,

    @SerializedName("publication_target")
    val publicationTarget: String,

    @SerializedName("publish_at")
    val publishAt: String,

    @SerializedName("expire_at")
    val expireAt: String?,

    @SerializedName("created_at")
    val createdAt: String,

    @SerializedName("updated_at")
    val updatedAt: String,

    val tags: List<String>,
    @SerializedName("parent_id")
    val parentId: Long,
    val realm: String,
    val publication: String,

    @SerializedName("deleted_at")
    val deletedAt: String?,

    @SerializedName("published_by")
    val publishedBy: String?,

    @SerializedName("is_exam")
    val isExam: Boolean,

    @SerializedName("is_essay")
    val isEssay: Boolean,

    @SerializedName("question_count")
    val questionCount: Int,

    @SerializedName("display_answer_at")
    val displayAnswerAt: String?,

    val shuffle: Boolean,

    @SerializedName("question_invalid_ids")
    val questionInvalidIds: List<Long>,

    @SerializedName("is_public")
    val isPublic: Boolean,

    @SerializedName("deleted_by")
    val deletedBy: String?,

    val score: Float,

    @SerializedName("is_objective")
    val isObjective: Boolean,

    @SerializedName("category_ids")
    val categoryIds: List<Long>?,

    @SerializedName("target_label")
    val targetLabel: String?,

    @SerializedName("target_value")
    val targetValue: String?,

    @SerializedName("answer_id")
    val answerId: Long?,

    @SerializedName("answer_nick")
    val answerNick: String?,

    @SerializedName("answer_result_score")
    val answerResultScore: Float?,

    @SerializedName("answer_revised")
    val answerRevised: Boolean?,

    @SerializedName("answer_delivered_at")
    val answerDeliveredAt: String?,

    @SerializedName("answer_created_at")
    val answerCreatedAt: String?,

    @SerializedName("answer_updated_at")
    val answerUpdatedAt: String?,

    @SerializedName("answer_obs")
    val answerObs: String?,

    @SerializedName("answer_deleted_at")
    val answerDeletedAt: String?,

    @SerializedName("answer_duration")
    val answerDuration: Float?,

    @SerializedName("answer_accessed_on")
    val answerAccessedOn: String?,

    @SerializedName("answer_executed_on")
    val answerExecutedOn: String?,

    @SerializedName("answer_status")
    val answerStatus: String?,

    @SerializedName("answer_enable_display_answers")
    val answerEnableDisplayAnswers: Boolean?,

    @SerializedName("task_expired")
    val taskExpired: Boolean?,

    @SerializedName("answer_answers")
    val answers: Map<Long, QuestionAnswerResponse>?,

    @SerializedName("answer_pending_agreement")
    val answerPendingAgreement: Boolean?
) {
    /**
     * Converte esta response para um Task, incluindo informações de Answer se disponíveis
     */
    fun toTask(serverNow: String?): Task {
        // The type comes from the isEssay and isExam pair, not from the raw type string. Nullable
        // date strings stay null instead of being parsed, and requestedAt is taken from serverNow
        // rather than from any field of this response.
        val task = Task(
            id = id,
            type = TaskType.typeOf(isEssay, isExam),
            title = title,
            description = description,
            author = author,
            publicationTarget = publicationTarget,
            targetLabel = targetLabel,
            targetValue = targetValue,
            publishAt = IsoDateParser.parseDateTime(publishAt),
            expireAt = expireAt?.let { IsoDateParser.parseDateTime(it) },
            createdAt = IsoDateParser.parseDateTime(createdAt),
            updatedAt = IsoDateParser.parseDateTime(updatedAt),
            requestedAt = serverNow?.let { IsoDateParser.parseDateTime(it) },
            tags = tags,
            parentId = parentId,
            deletedAt = deletedAt?.let { IsoDateParser.parseDateTime(it) },
            publishedBy = publishedBy,
            questionCount = questionCount,
            displayAnswerAt = displayAnswerAt?.let { IsoDateParser.parseDateTime(it) },
            questionInvalidIds = questionInvalidIds,
            isPublic = isPublic,
            deletedBy = deletedBy,
            score = score,
            isObjective = isObjective,
            taskExpired = taskExpired,
            categoryIds = categoryIds
        )

        // Gera o answer, se disponivel
        if (answerId != null && answerNick != null) {
            // The result score starts as the server's answerResultScore and falls back to the
            // task's own score when that is null. For example, with answerResultScore null and
            // score 10, the starting value is 10. This value is kept only when no question has
            // been invalidated.
            var calculatedResultScore = answerResultScore ?: this.score
            // If even one question is invalid, the starting value is thrown away completely,
            // including a score the server did send, and the total is rebuilt from the
            // per-question scores.
            if (questionInvalidIds.isNotEmpty()) {
                // Soma apenas as notas das respostas de questões válidas
                val validAnswers = answers?.filterKeys { key -> !questionInvalidIds.contains(key) }
                // Entries whose key is listed in questionInvalidIds are dropped, and the remaining
                // scores are summed, with a null score counting as 0. For example, answers {1:
                // 2.0, 2: null, 3: 5.0} with invalid ids [3] keep keys 1 and 2, giving 2.0 + 0 =
                // 2.0. A null answers map gives 0, and so does a map whose entries are all
                // filtered out, because the sum of an empty list is 0.
                calculatedResultScore = validAnswers?.values?.map { answer -> answer.score ?: 0f }?.sum() ?: 0f
            }

            // An answer is attached only when both answerId and answerNick are present. Its
            // createdAt falls back to the task's createdAt. Missing flags default to revised =
            // false and enableDisplayAnswers = true, and a missing duration becomes 0. requestedAt is the
            // same serverNow instant that the task uses for requestedAt.
            val answer = Answer(
                id = answerId,
                taskId = id,
                taskTitle = title,
                taskDescription = description,
                taskAuthor = author,
                obs = answerObs,
                nick = answerNick,
                status = answerStatus?.let { AnswerStatus.fromName(it) },
                revised = answerRevised ?: false,
                publicationTarget = publicationTarget,
                taskPublishAt = IsoDateParser.parseDateTime(publishAt),
                taskExpireAt = expireAt?.let { IsoDateParser.parseDateTime(it) },
                createdAt = IsoDateParser.parseDateTime(answerCreatedAt ?: createdAt),
                updatedAt = answerUpdatedAt?.let { IsoDateParser.parseDateTime(it) },
                deliveredAt = answerDeliveredAt?.let { IsoDateParser.parseDateTime(it) },
                requestedAt = serverNow?.let { IsoDateParser.parseDateTime(it) },
                duration = answerDuration?.toFloat() ?: 0f,
                type = TaskType.typeOf(isEssay, isExam),
                resultScore = calculatedResultScore,
                taskDisplayAnswerAt = displayAnswerAt?.let { IsoDateParser.parseDateTime(it) },
                enableDisplayAnswers = answerEnableDisplayAnswers ?: true,
                taskQuestionInvalidIds = questionInvalidIds,
                accessedOn = answerAccessedOn!!,
                executedOn = answerExecutedOn!!,
                taskCategoryIds = categoryIds,
                taskPublishedBy = publishedBy,
                pendingAgreement = answerPendingAgreement
            )
            // The answer is attached by setting the property after the Task is built, so Task must
            // expose answer as a mutable property. When the id/nick check fails, this assignment
            // is skipped and task.answer keeps whatever value Task gives it by default.
            task.answer = answer
        }

        // The same Task object is returned whether or not an answer was attached. Callers tell the
        // two cases apart by checking task.answer, not by the return type.
        return task
    }
}

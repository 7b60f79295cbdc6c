package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName

import tv.ip.realmssdk.model.TaskType
import tv.ip.realmssdk.model.TaskWithQuestions
import tv.ip.realmssdk.utils.parseDateTime

/**
 * A task with its questions, as the apply and expired task calls return it. When the call asks for
 * an answer (answer_id and answer_fields), that answer comes in answer.
 */
data class TaskWithQuestionsResponse(
    val id: Long,
    @SerializedName("is_essay") val isEssay: Boolean,
    @SerializedName("is_exam") val isExam: Boolean,
    val title: String,
    val description: String?,
    val author: String,
    @SerializedName("publication_target") val publicationTarget: String,
    @SerializedName("target_type") val targetType: String?,
    @SerializedName("target_value") val targetValue: String?,
    @SerializedName("target_label") val targetLabel: String?,
    @SerializedName("publish_at") val publishAt: String,
    @SerializedName("expire_at") val expireAt: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("updated_at") val updatedAt: String?,
    @SerializedName("display_answer_at") val displayAnswerAt: String?,
    val style: StyleResponse?,
    val shuffle: Boolean,
    @SerializedName("allow_check_answer") val allowCheckAnswer: Boolean?,
    @SerializedName("allow_audio_question") val allowAudioQuestion: Boolean?,
    @SerializedName("question_invalid_ids") val questionInvalidIds: List<Long>?,
    @SerializedName("min_execution_time") val minExecutionTime: Long?,
    @SerializedName("show_timer") val showTimer: Boolean?,
    @SerializedName("first_apply_at") val firstApplyAt: String?,
    @SerializedName("requested_at") val requestedAt: String?,
    @SerializedName("max_question_checks") val maxQuestionChecks: Long?,
    val questions: List<QuestionResponse>?,
    val answer: UserAnswerResponse?
) {
    /**
     * Same mapping as AnswerWithTaskAndQuestionsResponse.toTaskWithQuestions, with the dates of the
     * task itself. obs, obsAudioUrl and resultScore come from the answer, and stay null without one.
     */
    fun toTaskWithQuestions(): TaskWithQuestions {
        val result = TaskWithQuestions(
            id = id,
            type = TaskType.typeOf(isEssay, isExam),
            title = title,
            description = description,
            author = author,
            publicationTarget = publicationTarget,
            targetType = targetType,
            targetValue = targetValue,
            targetLabel = targetLabel,
            publishAt = parseDateTime(publishAt),
            expireAt = expireAt?.let { parseDateTime(it) },
            createdAt = createdAt?.let { parseDateTime(it) },
            updatedAt = updatedAt?.let { parseDateTime(it) },
            obs = answer?.obs,
            obsAudioUrl = answer?.obsAudioUrl,
            displayAnswerAt = displayAnswerAt?.let { parseDateTime(it) },
            backgroundColor = style?.backgroundColor,
            resultScore = answer?.resultScore,
            shuffle = shuffle,
            allowCheckAnswer = allowCheckAnswer ?: false,
            allowAudioQuestion = allowAudioQuestion ?: false,
            taskQuestionInvalidIds = questionInvalidIds ?: emptyList(),
            minExecutionTime = minExecutionTime,
            showTimer = showTimer ?: false,
            firstApplyAt = firstApplyAt?.let { parseDateTime(it) },
            requestedAt = requestedAt?.let { parseDateTime(it) },
            maxQuestionChecks = maxQuestionChecks
        )
        result.questions = questions?.map(QuestionResponse::toQuestion)
        result.userAnswer = answer?.toUserAnswer()
        return result
    }
}

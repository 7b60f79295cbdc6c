/*
 * Turns one deserialized answer record, which embeds its task, into the domain TaskWithQuestions
 * with the user's UserAnswer attached. Gson fills this class by field name, and @SerializedName
 * binds the snake_case keys. toTaskWithQuestions reads most task fields from the nested task,
 * parses each date string with parseDateTime, and puts defaults in place of missing optional
 * values.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName

import tv.ip.realmssdk.model.AnswerStatus
import tv.ip.realmssdk.model.TaskType
import tv.ip.realmssdk.model.TaskWithQuestions
import tv.ip.realmssdk.model.UserAnswer
import tv.ip.realmssdk.utils.parseDateTime

/**
 * toTaskWithQuestions uses createdAt, accessedOn, executedOn, status and task with no null checks,
 * so each payload must carry them; it handles the nullable properties when they are absent.
 */
data class AnswerWithTaskAndQuestionsResponse(
    val id: Long,
    @SerializedName("task_id") val taskId: Long,
    val nick: String,
    @SerializedName("publication_target") val publicationTarget: String,
    @SerializedName("result_score") val resultScore: Float,
    val revised: Boolean,
    @SerializedName("delivered_at") val deliveredAt: String?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String?,
    val obs: String?,
    @SerializedName("obs_audio") val obsAudio: QuestionStatementAudio?,
    @SerializedName("deleted_at") val deletedAt: String?,
    val duration: Float?,
    @SerializedName("accessed_on") val accessedOn: String,
    @SerializedName("executed_on") val executedOn: String,
    val status: String,
    @SerializedName("enable_display_answers") val enableDisplayAnswers: Boolean,
    val answers: Map<Long, QuestionAnswerResponse>?,
    val task: TaskWithQuestionsResponse
) {
    fun toTaskWithQuestions(): TaskWithQuestions {
        // createdAt, updatedAt, obs, obsAudio and resultScore come from this answer record, not
        // from the task, so the result mixes both sources. Optional dates are parsed only when
        // present and stay null otherwise. Null flags become false, and null invalid ids become an
        // empty list.
        val result = TaskWithQuestions(
            id = task.id,
            type = TaskType.typeOf(task.isEssay, task.isExam),
            title = task.title,
            description = task.description,
            author = task.author,
            publicationTarget = task.publicationTarget,
            targetType = task.targetType,
            targetValue = task.targetValue,
            targetLabel = task.targetLabel,
            publishAt = parseDateTime(task.publishAt),
            expireAt = task.expireAt?.let { parseDateTime(it) },
            createdAt = parseDateTime(createdAt),
            updatedAt = updatedAt?.let { parseDateTime(it) },
            obs = obs,
            obsAudioUrl = obsAudio?.url,
            displayAnswerAt = task.displayAnswerAt?.let { parseDateTime(it) },
            backgroundColor = task.style?.backgroundColor,
            resultScore = resultScore,
            shuffle = task.shuffle,
            allowCheckAnswer = task.allowCheckAnswer ?: false,
            allowAudioQuestion = task.allowAudioQuestion ?: false,
            taskQuestionInvalidIds = task.questionInvalidIds ?: emptyList(),
            minExecutionTime = task.minExecutionTime,
            showTimer = task.showTimer ?: false,
            firstApplyAt = task.firstApplyAt?.let { parseDateTime(it) },
            requestedAt = task.requestedAt?.let { parseDateTime(it) },
            maxQuestionChecks = task.maxQuestionChecks
        )

        // questions and userAnswer are assigned after construction. A task without a questions
        // list leaves questions null, not empty.
        result.questions = task.questions?.map(QuestionResponse::toQuestion)
        // A null duration becomes 0.0 and the status string maps through AnswerStatus.fromName.
        // Each answer entry is converted and keeps its Long key, and a null answers map stays
        // null.
        result.userAnswer = UserAnswer(
            id = id,
            taskId = taskId,
            nick = nick,
            status = AnswerStatus.fromName(status),
            duration = duration ?: 0.0F,
            deliveredAt = deliveredAt?.let { parseDateTime(it) },
            updatedAt = updatedAt?.let { parseDateTime(it) },
            accessedOn = accessedOn,
            executedOn = executedOn,
            enableDisplayAnswers = enableDisplayAnswers,
            answerMap = answers?.mapValues { it.value.toQuestionAnswer() }
        )

        return result
    }
}

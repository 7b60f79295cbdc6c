/*
 * Gson-mapped graded answer for one question, turned into a domain QuestionAnswer by
 * toQuestionAnswer. Nested responses are converted through their own mappers, and loosely typed
 * fields such as answer and iaValidation are passed on as they are. Gson parses the JSON object
 * keys of assessed_skills into Int map keys.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName

import tv.ip.realmssdk.model.QuestionAnswer
import tv.ip.realmssdk.model.QuestionType

data class QuestionAnswerResponse(
    val score: Float?,
    @SerializedName("question_id")
    val questionId: Long,
    @SerializedName("question_type")
    val questionType: String,
    @SerializedName("question_invalid")
    val questionInvalid: Boolean?,
    val feedback: String?,
    @SerializedName("feedback_audio")
    val feedbackAudio: QuestionStatementAudio?,
    val answer: Any?,
    val validation: List<EssayValidationResponse>?,
    @SerializedName("assessed_skills")
    val assessedSkills: Map<Int, AssessedSkillsResponse>?,
    @SerializedName("ia_validation")
    val iaValidation: Any?,
    val agreed: Boolean?,
) {
    /**
     * Defaults questionInvalid to false when it is absent, keeps only the URL of the feedback
     * audio, and maps each assessed skill under its original integer key.
     */
    fun toQuestionAnswer(): QuestionAnswer {
        return QuestionAnswer(
            score,
            questionId,
            // Unknown type names fall back to INFO
            QuestionType.values().firstOrNull { it.typeName.equals(questionType, ignoreCase = true) } ?: QuestionType.INFO,
            questionInvalid ?: false,
            feedback,
            feedbackAudio?.url,
            answer,
            validation?.map {
                it.getEssayValidation()
            },
            assessedSkills?.entries?.associate { (key, value) ->
                key to value.toAssessedSkills()
            },
            iaValidation,
            agreed
        )
    }
}

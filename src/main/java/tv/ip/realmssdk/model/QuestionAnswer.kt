/*
 * Holds one graded answer to a question, with an optional score, feedback text and audio link,
 * essay validations and assessed skills keyed by integer.
 */
package tv.ip.realmssdk.model

data class QuestionAnswer(
    val score: Float?,
    val questionId: Long,
    val questionType: QuestionType,
    val questionInvalid: Boolean,
    val feedback: String?,
    val feedbackAudioUrl: String?,
    val answer: Any?,
    val validation: List<EssayValidation>?,
    val assessedSkills: Map<Int, AssessedSkills>?,
    val iaValidation: Any?,
    val agreed: Boolean?,
)

/*
 * Gson-mapped check result, copied into a new QuestionCheck each time questionCheck is read.
 */
package tv.ip.realmssdk.api.model

import tv.ip.realmssdk.model.QuestionCheck

internal data class QuestionCheckResponse(
    val score: Float?,
    val correct: Boolean,
    val comment: String?,
) {

    val questionCheck: QuestionCheck get() {
        return QuestionCheck(score, correct, comment)
    }
}

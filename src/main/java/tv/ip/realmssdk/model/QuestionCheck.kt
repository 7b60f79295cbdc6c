/*
 * Holds the result of checking an answer: a required correctness flag, plus an optional score and
 * comment.
 */
package tv.ip.realmssdk.model

data class QuestionCheck(
    val score: Float?,
    val correct: Boolean,
    val comment: String?,
)

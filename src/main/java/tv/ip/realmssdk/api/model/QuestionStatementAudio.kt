/*
 * Holds the single audio URL behind the statement and comment audio fields.
 */
package tv.ip.realmssdk.api.model

data class QuestionStatementAudio(
    val url: String
)

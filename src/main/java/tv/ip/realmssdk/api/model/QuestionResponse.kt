/*
 * Turns a question record read by Gson, with snake_case JSON keys bound through SerializedName,
 * into the SDK's Question model. toQuestion matches the type and media strings against each enum's
 * typeName, ignoring case. It reduces the nested audio objects to their URLs and passes the other
 * fields through unchanged, including the untyped options.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName
import tv.ip.realmssdk.model.Question
import tv.ip.realmssdk.model.QuestionMediaType
import tv.ip.realmssdk.model.QuestionType

data class QuestionResponse(
    val id: Long,
    @SerializedName("task_id")
    val taskId: Long,
    val type: String,
    val order: Int,
    val section: Int,
    val statement: String?,
    @SerializedName("statement_audio")
    val statementAudio: QuestionStatementAudio?,
    val score: Float?,
    @SerializedName("media_type")
    val mediaType: String?,
    @SerializedName("media_url")
    val mediaUrl: String?,
    val required: Boolean,
    val shuffle: Boolean,
    val comment: String?,
    @SerializedName("comment_audio")
    val commentAudio: QuestionStatementAudio?,
    @SerializedName("category_ids")
    val categoryIds: List<Long>?,
    val invalid: Boolean,
    val options: Any?,
    @SerializedName("max_checks")
    val maxChecks: Long?) {

    fun toQuestion(): Question {
        // Unknown question types fall back to INFO; unknown media types map to null
        val type = QuestionType.values().find { it.typeName.equals(type, ignoreCase = true) } ?: QuestionType.INFO
        // A missing statement becomes an empty string, but comment stays nullable.
        val statement = statement ?: ""
        val statementAudioUrl = statementAudio?.url
        val commentAudioUrl = commentAudio?.url
        // Inside both lambdas, type and mediaType still mean the properties, because a local is
        // not in scope in its own initializer; a null mediaType equals no typeName, so the result
        // is null.
        val mediaType = QuestionMediaType.values().find { it.typeName.equals(mediaType, ignoreCase = true) }

        return Question(
            id,
            type,
            order,
            section,
            statement,
            statementAudioUrl,
            comment,
            commentAudioUrl,
            score,
            mediaType,
            mediaUrl,
            required,
            shuffle,
            invalid,
            options,
            maxChecks)
    }
}

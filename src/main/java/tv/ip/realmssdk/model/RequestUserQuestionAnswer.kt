/*
 * Request body that pairs a question's id and type with an answer of any type; Gson writes each
 * field under the snake_case key named in its annotation.
 */
package tv.ip.realmssdk.model

import com.google.gson.annotations.SerializedName

data class RequestUserQuestionAnswer(
    @SerializedName("question_id")
    val questionId: Long,
    @SerializedName("question_type")
    val questionType: String,
    @SerializedName("answer")
    val answer: Any?
)

/*
 * Gson maps the snake_case JSON keys onto this question answer, which converts to a request
 * carrying the type's typeName string.
 */
package tv.ip.realmssdk.model

import com.google.gson.annotations.SerializedName

data class UserQuestionAnswer(
    @SerializedName("question_id")
    val questionId: Long,

    @SerializedName("question_type")
    val questionType: QuestionType,

    @SerializedName("answer")
    val answer: Any?
) {

    fun toRequestUserQuestionAnswer(): RequestUserQuestionAnswer {
        // Arguments are positional, so they must follow the request constructor's parameter order.
        return RequestUserQuestionAnswer(
            questionId,
            questionType.typeName,
            answer
        )
    }

}

/*
 * Describes an answer submission for Gson; the SerializedName keys stay fixed if properties are
 * renamed, and answers may be null.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName

data class AnswerRequest(
    @SerializedName("status") val status: String,
    @SerializedName("accessed_on") val accessedOn: String,
    @SerializedName("executed_on") val executedOn: String,
    @SerializedName("duration") val duration: Float,
    @SerializedName("answers") val answers: Map<String, Any>?
)

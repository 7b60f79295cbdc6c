/*
 * Request body that sends an essay's title and body text under the JSON keys of the same names.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName

data class EssayCheckRequest(
    @SerializedName("title") val title: String,
    @SerializedName("body") val body: String
)

/*
 * Holds a channel payload parsed with Gson, whose snake_case JSON keys are bound through
 * SerializedName, and turns it into the app's Channel model when asked.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName
import tv.ip.realmssdk.model.Channel

data class ChannelResponse(
    val name: String,
    val rank: Int,
    val category: String,
    val topic: String?,
    @SerializedName("enable_csm") val enableCsm: Boolean? = false,
    @SerializedName("enable_metaverse") val enableMetaverse: Boolean? = false,
    @SerializedName("enable_avconf") val enableAvconf: Boolean? = false,
    @SerializedName("avatar_id") val avatarId: String? = null,
    @SerializedName("featured_id") val featuredId: String? = null,
    val extras: ChannelExtras? = null,
    @SerializedName("enable_my_djinni") val enableMyDjinni: Boolean? = false,
    @SerializedName("is_template") val isTemplate: Boolean? = false,
    @SerializedName("my_djinni_initial") val myDjinniInitial: Boolean? = false,
    @SerializedName("my_djinni_language") val myDjinniLanguage: String? = null,
    @SerializedName("my_djinni_context") val myDjinniContext: String? = null
) {
    /**
     * This is a getter, so each read builds a new Channel; the nested extras object is flattened
     * into description and youtubeUrl, and both are null when extras is absent.
     */
    val channel get() = Channel(
        name, rank, category, topic,
        enableCsm, enableMetaverse, enableAvconf,
        avatarId, featuredId,
        extras?.description, extras?.youtubeUrl,
        enableMyDjinni, isTemplate, myDjinniInitial, myDjinniLanguage, myDjinniContext)
}

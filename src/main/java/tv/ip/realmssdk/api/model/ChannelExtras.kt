package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName

/**
* Informações extras do canal
*/
data class ChannelExtras (
    /**
     * Descrição do canal
     */
    val description: String? = null,
    /**
     * Url de conteúdo no Youtube
     */
    @SerializedName("youtube_url")val youtubeUrl:String? = null
)

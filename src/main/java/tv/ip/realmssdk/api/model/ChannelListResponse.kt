package tv.ip.realmssdk.api.model

/**
* Listagem de canais
*/
data class ChannelListResponse (
    /**
     * Lista de canais
     */
    val channels: List<ChannelResponse>
)

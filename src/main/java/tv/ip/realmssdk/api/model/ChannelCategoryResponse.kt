package tv.ip.realmssdk.api.model

import tv.ip.realmssdk.model.ChannelCategory

/**
* Categorias de canais
*/
data class ChannelCategoryResponse (
    /**
     * Id da categoria de canal
     */
    val id: String,
    /**
     * Nome da categoria de canal
     */
    val name: String?,
    /**
     * É a principal categoria de canais?
     */
    val primary: Boolean = false,
    /**
     * Prioridade de apresentação de acordo com o servidor
     */
    val priority: Int,
    /**
     * Ícone da categoria de canal
     */
    var icon: String?,
    val tag: String?
) {
    /**
     * Fields are passed positionally, so their order must follow ChannelCategory's constructor.
     * Nullable name, icon and tag pass through unchanged.
     */
    val channelCategory: ChannelCategory get() {
        return ChannelCategory(id, name, primary, priority, icon, tag)
    }
}

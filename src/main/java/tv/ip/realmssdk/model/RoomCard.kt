/*
 * Describes one room card with its link, light and dark icons and label; only the type is
 * required.
 */
package tv.ip.realmssdk.model

data class RoomCard(
    val id: Long?,
    val url: String?,
    val icon: String?,
    val darkIcon: String?,
    val type: String,
    val label: String?,
    val embeddable: Boolean?,
    val urlPlaceholders: List<String>?
)

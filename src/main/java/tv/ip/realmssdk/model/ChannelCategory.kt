/*
 * Channel category entry where only icon can be reassigned after construction.
 */
package tv.ip.realmssdk.model

data class ChannelCategory(
    val id: String,
    val name: String?,
    val primary: Boolean = false,
    val priority: Int,
    var icon: String?,
    val tag: String?
)

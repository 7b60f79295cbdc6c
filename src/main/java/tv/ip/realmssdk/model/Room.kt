/*
 * Describes a room and its optional groups; when no categories or cards are passed, each list
 * defaults to empty.
 */
package tv.ip.realmssdk.model

data class Room(
    val id: Long,
    val name: String,
    val topic: String,
    val meta: String?,
    val categoryId: Long?,
    val groups: List<RoomGroup>?,
    val categoryList: List<Category> = listOf(),
    val cards: List<RoomCard> = listOf()
)

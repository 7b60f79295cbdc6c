/*
 * Holds a room group as an immutable value pairing a numeric id with a name.
 */
package tv.ip.realmssdk.model

data class RoomGroup(
	val id: Long,
	val name: String,
)

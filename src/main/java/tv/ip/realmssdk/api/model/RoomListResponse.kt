/*
 * Top-level room list payload; all three parts may be absent, so each is nullable.
 */
package tv.ip.realmssdk.api.model

data class RoomListResponse(
        val rooms: List<RoomResponse>?,
        val server: List<String>?,
        val config: RoomConfigResponse?,
)

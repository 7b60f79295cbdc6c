/*
 * Gson-mapped group category with a non-nullable id and name.
 */
package tv.ip.realmssdk.api.model

import tv.ip.realmssdk.model.RoomGroup

data class RoomGroupResponse(
        val id: Long,
        val name: String,
) {

    /**
     * Builds a new RoomGroup on every read.
     */
    val roomGroup: RoomGroup
        get() = RoomGroup(
                id,
                name
        )
}

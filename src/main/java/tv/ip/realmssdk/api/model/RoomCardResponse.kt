/*
 * Gson-mapped card from a room response; the card getter turns it into the app's RoomCard model.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName
import tv.ip.realmssdk.model.RoomCard

data class RoomCardResponse(
        val id: Long?,
        val url: String?,
        val icon: String?,
        @SerializedName("dark_icon")
        val darkIcon: String?,
        val type: String, // required
        val label: String?,
        val embeddable: Boolean?,
        @SerializedName("url_placeholders")
        val urlPlaceholders: List<String>?,
) {

    /**
     * Builds a new RoomCard on every read, passing fields in constructor order; toList gives the
     * card its own copy of urlPlaceholders and keeps null when absent.
     */
    val card: RoomCard
        get() = RoomCard(
                id,
                url,
                icon,
                darkIcon,
                type,
                label,
                embeddable,
                urlPlaceholders?.toList()
        )
}

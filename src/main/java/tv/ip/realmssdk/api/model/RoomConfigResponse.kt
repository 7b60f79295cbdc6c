/*
 * Gson-mapped room settings; SerializedName maps each snake_case JSON key to a camelCase field,
 * and all five fields are non-nullable.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName

data class RoomConfigResponse(
        @SerializedName("msg_per_day")
        val msgPerDay: Int,
        @SerializedName("msg_delay")
        val msgDelay: Int,
        @SerializedName("tx_duration")
        val txDuration: Int,
        @SerializedName("tx_interval")
        val txInterval: Int,
        @SerializedName("attachment_disabled")
        val attachmentDisabled: Boolean,
)

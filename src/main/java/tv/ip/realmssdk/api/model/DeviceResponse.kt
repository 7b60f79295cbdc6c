/*
 * Holds a device reply and turns it into a UserSession, wrapping the device id, password and auth
 * token in typed session values.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName
import tv.ip.realmssdk.model.SessionId
import tv.ip.realmssdk.model.SessionKey
import tv.ip.realmssdk.model.SessionToken
import tv.ip.realmssdk.model.UserSession

data class DeviceResponse(
    val id: String,
    val nick: String,
    val name: String?,
    val role: String,
    val email: String?,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("password") var devicePassword: String,
    @SerializedName("auth_token") val authToken: String,
    @SerializedName("files_base_url") val filesBaseUrl: String,
    @SerializedName("traffic_urls") val whitelistDomains: List<String>?
) {
    /**
     * Rebuilt on each read; whitelistDomains comes from the traffic_urls key and may be null.
     */
    val userSession get() = UserSession(
        id, nick, name,
        role, email,
        SessionId(deviceId), SessionKey(devicePassword), SessionToken(authToken),
        filesBaseUrl,
        whitelistDomains)
}

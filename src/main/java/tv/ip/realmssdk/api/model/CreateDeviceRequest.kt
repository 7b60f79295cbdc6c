/*
 * Request body for creating a device; only password must be given, and nick and username default
 * to null.
 */
package tv.ip.realmssdk.api.model

data class CreateDeviceRequest(
    val nick: String? = null,
    val username: String? = null,
    val password: String
)

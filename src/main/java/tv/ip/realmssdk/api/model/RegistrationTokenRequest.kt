/*
 * Holds the single token string sent in a registration request.
 */
package tv.ip.realmssdk.api.model

internal data class RegistrationTokenRequest(
    val token: String
)

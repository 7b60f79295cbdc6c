/*
 * Holds the id and password sent together in a registration request.
 */
package tv.ip.realmssdk.api.model

internal data class RegistrationRequest(
    val id: String,
    val password: String
)

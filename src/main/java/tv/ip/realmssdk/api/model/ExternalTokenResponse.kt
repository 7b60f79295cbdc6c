/*
 * Gson-mapped token reply whose fields are both nullable, so absent keys read as null.
 */
package tv.ip.realmssdk.api.model

internal data class ExternalTokenResponse(
    val token: String?,
    val success: Boolean?,
)

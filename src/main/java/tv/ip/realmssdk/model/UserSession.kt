/*
 * Immutable user session record holding identity fields plus session id, key and token; name,
 * email and whitelistDomains may be null.
 */
package tv.ip.realmssdk.model

data class UserSession(
    val id: String,
    val nick: String,
    val name: String?,
    val role: String,
    val email: String?,
    val sessionId: SessionId,
    val sessionKey: SessionKey,
    val sessionToken: SessionToken,
    val filesBaseUrl: String,
    val whitelistDomains: List<String>?
)

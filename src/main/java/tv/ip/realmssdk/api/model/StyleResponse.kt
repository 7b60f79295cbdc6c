/*
 * Style payload; with no SerializedName, the JSON key must match backgroundColor exactly.
 */
package tv.ip.realmssdk.api.model

data class StyleResponse(
        val backgroundColor: String?,
)

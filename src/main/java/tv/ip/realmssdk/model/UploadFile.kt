/*
 * Holds a file's name and URL, with an optional etag.
 */
package tv.ip.realmssdk.model

data class UploadFile(
    val name: String,
    val url:  String,
    val etag: String?,
)

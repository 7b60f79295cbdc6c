/*
 * Gson-mapped upload result, exposed as the domain UploadFile.
 */
package tv.ip.realmssdk.api.model

import com.google.gson.annotations.SerializedName
import tv.ip.realmssdk.model.UploadFile

data class UploadFileResponse(
    val name: String,
    val url: String,
    @SerializedName("ETag")
    val etag: String?
) {
    /**
     * A getter, so each read builds a fresh UploadFile.
     */
    val uploadFile: UploadFile
        get() = UploadFile(name, url, etag)
}

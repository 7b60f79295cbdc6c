/*
 * Wraps a call result: an optional payload, status code, error text and internal headers.
 */
package tv.ip.realmssdk.api.model

data class ResponseData<T>(
    val data: T? = null,
    val statusCode: Int = 0,
    val errorMessage: String = "",
    internal val headers: Map<String, String>? = null
)

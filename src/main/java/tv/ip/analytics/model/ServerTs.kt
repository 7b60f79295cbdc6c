package tv.ip.analytics.model

/**
 * serverTs defaults to 0 when no value is passed.
 */
internal class ServerTs(
        val serverTs: Long = 0, // Timestamp when the server time was received
) {
    override fun toString(): String {
        return "serverTs: $serverTs"
    }
}

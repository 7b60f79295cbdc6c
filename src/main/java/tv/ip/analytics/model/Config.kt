package tv.ip.analytics.model

import tv.ip.analytics.database.FactModelEntity

/**
 * Intervals are in seconds. Defaults cover only omitted arguments; facts has none and must always
 * be given.
 */
class Config(
        val flushInterval: Long = 300, // Minimum interval (in seconds) for flushing data to the server.
        val collectInterval: Long = 60, // Minimum interval for metrics collecting duration (in seconds)
        val serverTs: Long = 0, // Timestamp when the configuration was received
        val facts: List<FactModelEntity>, // Fact model to collect.
) {
    override fun toString(): String {
        return "serverTs: $serverTs, flushInterval: $flushInterval, collectInterval: $collectInterval, facts: $facts"
    }
}

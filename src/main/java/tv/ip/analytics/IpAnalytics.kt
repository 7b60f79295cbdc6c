package tv.ip.analytics

/**
 * The log tag of the fact upload.
 */
object IpAnalytics {
    const val TAG = "IpAnalytics"
}

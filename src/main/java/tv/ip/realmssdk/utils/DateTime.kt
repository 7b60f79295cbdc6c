package tv.ip.realmssdk.utils

/** An ISO date of the API (yyyy-MM-dd'T'HH:mm:ss.SSS'Z', UTC) in milliseconds, or -1 when it can't be read. */
fun parseDateTime(dateTime: String): Long = IsoDateParser.parseDateTime(dateTime)

@JvmName("parseDateTimeOf")
fun String.parseDateTime(): Long = IsoDateParser.parseDateTime(this)

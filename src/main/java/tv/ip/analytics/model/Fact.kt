package tv.ip.analytics.model

import com.google.firebase.components.AppLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TreeMap
import kotlinx.coroutines.channels.CommonUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.AppHelpers
import okhttp3.internal.platform.PlatformCalls
import tv.ip.analytics.database.FactDatabase
import tv.ip.analytics.database.FactModelEntity

class Fact(
        /**
         * Fact
         *
         * @param model - The dimension configuration of the fact instance, obtained from the tracking manager's configuration.
         * @param database - An instance of the database to manage access to counting data.
         * @param scope - The coroutine scope in which metric updates are launched.
         * @param collectInterval - Minimum interval for metrics collecting duration (in seconds)
         * @param lastUpdate - Last timestamp for metrics collecting (in seconds)
         */

        internal val model: FactModelEntity,
        private val database: FactDatabase,
        private val scope: CoroutineScope,
        collectInterval: Long,
        lastUpdate: Long
) {

    private var startTime: Long = 0
    private var lastUpdate: Long
    private var collectInterval: Long

    /**
     * Sorted map, so dimension keys keep a stable order; it is copied on every metric increment.
     */
    private val dimensionValues = TreeMap<String, String>()

    init {
        this.lastUpdate = lastUpdate
        this.collectInterval = collectInterval

        val message = "init: ${model.fact}, lastUpdate: ${this.lastUpdate}, collectInterval: ${this.collectInterval}"
        AppLog.log(TAG, 1, message)
        // Set directly, so "fact" is present even when the model does not declare it, which
        // setDimension would refuse.
        dimensionValues["fact"] = model.fact
    }

    private fun setBucketTime(currentTs: Long) {
        if (PlatformCalls.containsBucketTime(model.dimensions)) {
            // Floors to the bucket start: 3725 with a 3600 interval gives 3600. bucketInterval
            // must be non-zero or the remainder throws.
            val bucketTs = currentTs - currentTs % model.bucketInterval
            val calendar: Calendar = Calendar.getInstance()
            // Subtracting the raw offset makes the local-zone formatter print UTC wall time;
            // daylight saving is not part of rawOffset.
            calendar.timeInMillis = bucketTs * 1000 - calendar.timeZone.rawOffset // convert to UTC
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val date = sdf.format(calendar.time)
            setDimension("bucket_time", date)
        }

        if (PlatformCalls.containsTime(model.dimensions)) {
            setDimension("time", "$currentTs")
        }
    }

    private fun incrementMetric(metric: String, value: Any) {
        try {
            if (!model.metrics.contains(metric)) return
            // A non-Number value fails this cast and is only logged, so the metric is dropped.
            val number = (value as Number).toDouble()
            // Snapshot, so later setDimension calls do not change the launched update.
            val dimensions = TreeMap(dimensionValues)
            scope.launch {
                IncrementMetric(
                        model,
                        database,
                        metric,
                        dimensions,
                        number
                )()
            }
        } catch (e: Exception) {
            val message = e.message
            message?.let { AppHelpers.logAnalytics(TAG, it, TAG, it) }
            e.printStackTrace()
        }
    }

    private fun update(last: Boolean) {
        if (!PlatformCalls.containsDuration(model.metrics)) return

        val currentTs = CommonUtils.nowSeconds()
        val lu = lastUpdate
        val ci = collectInterval
        var newLastUpdate = lu + ci
        if (currentTs >= newLastUpdate || last) {
            // restart from now on the first update or after a long gap
            if (lu == 0L || currentTs > 2 * ci + lu) {
                newLastUpdate = currentTs
            }

            // The final update is uncapped and counts from startTime while lastUpdate is 0;
            // regular updates never report more than ci.
            val diff: Number = if (last) {
                currentTs - (if (lu == 0L) startTime else lu)
            } else {
                val elapsed = if (lu == 0L && startTime != 0L) {
                    currentTs - startTime
                } else {
                    newLastUpdate - lu
                }
                val elapsedDouble = elapsed.toDouble()
                val ciDouble = ci.toDouble()
                if (elapsedDouble > ciDouble) ciDouble else elapsedDouble
            }

            // bucket_time must be set before incrementMetric copies the dimensions, and follows
            // newLastUpdate rather than now.
            setBucketTime(newLastUpdate)
            lastUpdate = newLastUpdate
            incrementMetric("duration", diff)
        }
    }

    /**
     * getDimension
     * @param name -  dimension name
     * @return Dimension value or null if there is no dimension value
     */
    internal fun getDimension(name: String): String? {
        // Declared but unset dimensions also return null.
        return dimensionValues[name]
    }

    /**
     * setDimension method for setting some custom fact dimensions values.
     * @param name - The name of the dimension property to use.
     * @param value - The new value for the dimension to store in the fact dimensions collection.
     */
    fun setDimension(name: String, value: String) {
        if (model.dimensions.contains(name)) {
            dimensionValues[name] = value
        }
    }

    /**
     * updateMetric / setMetric
     *
     * @param metric - The metric key to use. For custom metrics, the metric key should correspond to one of the metrics that have been declared in the fact.
     * @param value - The metric new value for the specified metric key. This value represents the current metric value set in the program manually.
     */
    internal fun updateMetric(metric: String, value: Any = 0.0) {
        if (!model.metrics.contains(metric)) return
        // Duration comes from elapsed time, so value is ignored.
        if (metric == "duration") {
            update(false)
            return
        }
        setBucketTime(CommonUtils.nowSeconds())
        incrementMetric(metric, value)
    }

    /**
     * Unlike updateMetric, bucket_time is not refreshed here.
     */
    internal fun setMetric(name: String, value: Any) {
        incrementMetric(name, value)
    }

    /**
     * setStartTime
     * @param value - The new timestamp to be used to set the start time value.
     */
    fun setStartTime(value: Any) {
        // Must be a boxed Long; an Int argument fails the cast.
        startTime = value as Long
    }

    /**
     * setCollectInterval
     * @param value - new collecting interval for metrics
     */
    fun setCollectInterval(value: Long) {
        val message = "setCollectInterval: $collectInterval to $value"
        AppHelpers.logAnalytics(TAG, message, TAG, message)
        collectInterval = value
    }

    /**
     * stop
     *
     * This method should be called when sending data to the server is completed, and we want to stop the metrics collecting data process.
     * It will calculate the fact transaction time, set the duration metric if the fact has a 'duration' metric.
     */
    fun stop() {
        // The final, uncapped update runs only once a start time was set.
        if (startTime != 0L) {
            update(true)
        }
    }

    override fun toString(): String {
        return "dimensions: ${dimensionValues}, model: ${model.factModelId}"
    }

    companion object {
        const val TAG = "ANALYTICS_LOG"
        @Suppress("MemberVisibilityCanBePrivate")
        fun computeNextUpdate(fact: Fact): Long {
            val currentTs = CommonUtils.nowSeconds()
            // takeIf rejects zero or negative intervals, which the remainder below cannot use.
            val bucketDiff = fact.model.bucketInterval.takeIf {
                it > 0 && PlatformCalls.containsBucketTime(
                        fact.model.dimensions
                )
            }

            return if (bucketDiff != null) {
                // Next bucket boundary: 3725 with a 3600 interval gives 7200; otherwise 300
                // seconds ahead.
                currentTs - currentTs % bucketDiff + fact.model.bucketInterval
            } else {
                currentTs + 300
            }
        }
    }
}

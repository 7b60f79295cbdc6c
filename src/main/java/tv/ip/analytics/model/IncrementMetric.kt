package tv.ip.analytics.model

import java.util.TreeMap
import kotlinx.coroutines.channels.CommonUtils
import tv.ip.analytics.database.FactDatabase
import tv.ip.analytics.database.FactModelEntity

/**
 * The update that Fact launches for one metric reading: value is added to the stored fact of
 * these dimensions and metric, which is created when missing.
 */
class IncrementMetric(
        private val model: FactModelEntity,
        private val database: FactDatabase,
        private val metric: String,
        private val dimensions: TreeMap<String, String>,
        private val value: Double,
) {
    suspend operator fun invoke() {
        database.factDao().incrementMetric(dimensions, metric, value, model.factModelId, CommonUtils.nowSeconds())
    }
}

/*
 * Builds a Fact for a fact model and registers it in the manager's factMap. For names in
 * startupFactNames, the fact resumes from the newest last_update stored for its model, if that
 * lies within collectInterval of now; any other fact starts from 0. Each model dimension is filled
 * from the global dimensions, then overridden by a props value when present.
 * internal_bucket_time_long in props sets the start time. CreateFactCoroutine only forwards to
 * createFact.
 */
package tv.ip.analytics

import android.os.Bundle
import androidx.room.RoomSQLiteQuery
import kotlin.jvm.internal.Intrinsics
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.CommonUtils
import tv.ip.analytics.database.FactModelEntity
import tv.ip.analytics.model.Fact

/**
 * The coroutine that AnalyticsManager.startFact launches for a fact that is not active yet.
 */
class CreateFactCoroutine(
  private val fact: String,
  private val manager: AnalyticsManager,
  private val factModelEntity: FactModelEntity,
  private val props: Bundle?,
  @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = manager.createFact(fact, factModelEntity, props)
}

suspend fun AnalyticsManager.createFact(
  fact: String,
  factModelEntity: FactModelEntity,
  props: Bundle?,
) {
  val startupFactNames = AnalyticsConstants.startupFactNames
  val contains = startupFactNames.contains(fact)
  val instance = this
  val millis = if (contains) {
    val factDao = instance.database.factDao()
    val modelId = factModelEntity.factModelId
    val query = RoomSQLiteQuery.acquire(
      "\n            SELECT MAX(last_update) \n            FROM fact_entity\n            WHERE model_id = ? \n    ",
      1,
    )
    // The model's id, set when syncFactModels upserted it, limits the maximum to this model's
    // stored facts.
    query.bindLong(1, modelId)
    factDao.roomDatabase.assertNotSuspendingTransaction()
    val cursor = factDao.roomDatabase.query(query, null)
    var lastUpdate = try {
      if (cursor.moveToFirst()) {
        cursor.getLong(0)
      } else {
        0L
      }
    } finally {
      cursor.close()
      query.release()
    }
    // a stored update outside the collect interval around now is not resumed
    if (lastUpdate > CommonUtils.nowSeconds() + instance.collectInterval || lastUpdate < CommonUtils.nowSeconds() - instance.collectInterval) {
      // With now 1000 and collectInterval 60, lastUpdate 930 falls below 940 and is reset to 0,
      // while 950 is kept.
      lastUpdate = 0L
    }
    lastUpdate
  } else {
    0L
  }

  val newFact = Fact(
    factModelEntity,
    instance.database,
    instance.scope,
    instance.collectInterval,
    millis,
  )

  val iterator = factModelEntity.dimensions.iterator()
  val dimensions = instance.globalDimensions

  while (true) {
    if (!iterator.hasNext()) {
      break
    }
    val next = iterator.next()

    // The global value is set first so that a props value for the same dimension overwrites it.
    val globalDimensionValue = dimensions.get(next)
    if (globalDimensionValue != null) {
      newFact.setDimension(next, globalDimensionValue)
    }
    if (props != null) {
      val propValue = props.get(next)
      if (propValue != null) {
        // Props values of any type are stored as their toString() text.
        newFact.setDimension(next, propValue.toString())
      }
    }
  }

  if (props != null) {
    val bucketTime = props.get("internal_bucket_time_long")
    if (bucketTime != null) {
      newFact.setStartTime(bucketTime)
    }
  }

  Intrinsics.checkNotNullParameter("createFact: fact -> ".plus(newFact), "message")

  // The key is the model's fact name, and an earlier Fact under that name is replaced.
  instance.factMap.put(factModelEntity.fact, newFact)
  Intrinsics.checkNotNullParameter("createFact: factMap -> ".plus(instance.factMap.keys), "message")
}

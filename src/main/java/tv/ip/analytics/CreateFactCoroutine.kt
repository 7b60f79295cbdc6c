package tv.ip.analytics

import android.os.Bundle
import androidx.room.c0
import com.google.android.material.sidesheet.a_2
import kotlinx.coroutines.channels.r
import tv.ip.analytics.database.FactModelEntity
import tv.ip.analytics.model.Fact

suspend fun AnalyticsManager.createFact(
  fact: String,
  factModelEntity: FactModelEntity,
  props: Bundle?,
) {
  val startupFactNames = AnalyticsConstants.getStartupFactNames()
  val contains = startupFactNames.contains(fact)
  val instance = this
  // Only startup facts resume from stored data; every other fact starts at 0.
  val millis = if (contains) {
    val factDao = instance.database.factDao()
    val modelId = factModelEntity.factModelId
    val query = c0.a(
      1,
      "\n            SELECT MAX(last_update) \n            FROM fact_entity\n            WHERE model_id = ? \n    ",
    )
    query.u(1, modelId)
    factDao.roomDatabase.b()
    // MAX always returns one row, even when the model has no facts.
    val cursor = androidx.profileinstaller.e.t(factDao.roomDatabase, query)
    var lastUpdate = try {
      if (cursor.moveToFirst()) {
        cursor.getLong(0)
      } else {
        0L
      }
    } finally {
      cursor.close()
      query.v()
    }
    // a stored update outside the collect interval around now is not resumed
    if (lastUpdate > r.c() + instance.collectInterval || lastUpdate < r.c() - instance.collectInterval) {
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

    // Props are applied after global values, so a prop overrides a global dimension with the same
    // name.
    val globalDimensionValue = dimensions.get(next)
    if (globalDimensionValue != null) {
      newFact.setDimension(next, globalDimensionValue)
    }
    // Only dimensions listed by the model are set; extra props are ignored.
    if (props != null) {
      val propValue = props.get(next)
      if (propValue != null) {
        newFact.setDimension(next, propValue.toString())
      }
    }
  }

  if (props != null) {
    val bucketTime = props.get("internal_bucket_time_long")
    if (bucketTime != null) {
      // The caller's bucket time replaces the start time the Fact was built with.
      newFact.setStartTime(bucketTime)
    }
  }

  val p3 = "createFact: fact -> "
  a_2.i(
    "message",
    p3.plus(newFact),
  )

  // A running fact with the same name is replaced in the map.
  instance.factMap.put(factModelEntity.fact, newFact)
  val p4 = "createFact: factMap -> "
  a_2.i(
    "message",
    p4.plus(instance.factMap.keys),
  )
}

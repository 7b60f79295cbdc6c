package tv.ip.analytics

import com.google.android.material.sidesheet.a_2
import okhttp3.internal.platform.c_2
import tv.ip.analytics.model.Config

suspend fun AnalyticsManager.syncFactModels(configResponseModel: Config) {
  // The map is emptied first, so it holds only the facts in this config.
  factModelMap.clear()
  val factModels = configResponseModel.facts
  val iterator = factModels.iterator()
  val db = database
  val modelMap = factModelMap
  val instance = this

  while (true) {
    if (!iterator.hasNext()) {
      break
    }
    val next = iterator.next()
    // Each model is stored for the current user and key, so findByUserId below sees it.
    next.userId = userId
    next.authToken = apiKey

    if (next.metrics.isEmpty()) {
      val metrics = next.metrics
      c_2.i(metrics)
    }

    a_2.i("message", """getConfig:onSuccess: upsert model: $next""")

    val data = db.modelDao()
    data.roomDatabase.c()
    val id = try {
      val insertedId = kotlinx.coroutines.z.a(data, next)
      data.roomDatabase.m()
      insertedId
    } finally {
      data.roomDatabase.j()
    }
    // The id returned by the insert is kept so a later delete can target the row.
    next.factModelId = id
    val fact = next.fact
    // Models are keyed by fact name, so a later duplicate name replaces the earlier one.
    modelMap[fact] = next
  }

  val userId3 = userId
  val models =
    db.modelDao()
      .findByUserId(
        userId3,
      )
  val iterator2 = models.iterator()

  // stored models that the new config no longer lists are removed
  while (true) {
    if (!iterator2.hasNext()) {
      break
    }
    val next = iterator2.next()

    val fact2 = next.fact
    // Only the fact name is compared; a stored row whose name is still listed stays.
    val get = modelMap.get(fact2)
    if (get == null) {
      a_2.i(
        "message",
        """getConfig:onSuccess: delete model: $next""",
      )

      val data2 = db.modelDao()
      val factModelId = next.factModelId
      data2.roomDatabase.b()
      val statement = data2.deleteByIdStatement.c()
      statement.u(1, factModelId)
      data2.roomDatabase.c()
      try {
        statement.B()
        data2.roomDatabase.m()
      } finally {
        data2.roomDatabase.j()
        data2.deleteByIdStatement.f(statement)
      }
    }
  }

  a_2.i(
    "message",
    """getConfig:onSuccess: factModelMap -> $modelMap""",
  )

  // A config with no facts makes the manager DISABLED, and eventLoop then quits.
  if (modelMap.isNotEmpty()) {
    instance.state = 2

    kotlinx.coroutines.z.b(
      "ANALYTICS_LOG",
      "createDefaultFacts",
      "ANALYTICS_LOG",
      "createDefaultFacts",
    )

    val iterator3 = AnalyticsConstants.getStartupFactNames().iterator()

    while (true) {
      if (!iterator3.hasNext()) {
        break
      }
      val next = iterator3.next()
      startFact(next, null)
    }
    return
  }

  instance.state = 3
}

/*
 * Replaces the manager's in-memory fact models with those of a fetched config and brings the
 * database in line with it. Each config model is stamped with the current userId and apiKey. It is
 * upserted in its own transaction and takes the returned id. Stored models for the user that the
 * config no longer names are then deleted. If any models remain, the state becomes 2 and each
 * startup fact is started; otherwise the state becomes 3, which makes eventLoop quit.
 * FactModelSync only forwards to syncFactModels.
 */
package tv.ip.analytics

import kotlin.jvm.internal.Intrinsics
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import okhttp3.internal.platform.PlatformCalls
import tv.ip.analytics.model.Config

/**
 * The coroutine that ConfigFetchCallback launches with a received config.
 */
class FactModelSync(
  private val manager: AnalyticsManager,
  private val config: Config,
  @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = manager.syncFactModels(config)
}

suspend fun AnalyticsManager.syncFactModels(configResponseModel: Config) {
  // Clearing first keeps models of an older config from surviving in memory.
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
    next.userId = userId
    next.authToken = apiKey

    if (next.metrics.isEmpty()) {
      val metrics = next.metrics
      PlatformCalls.addCount(metrics)
    }

    Intrinsics.checkNotNullParameter("""getConfig:onSuccess: upsert model: $next""", "message")

    val data = db.modelDao()
    data.roomDatabase.beginTransaction()
    val id = try {
      val insertedId = data.upsert(next)
      data.roomDatabase.setTransactionSuccessful()
      insertedId
    } finally {
      data.roomDatabase.endTransaction()
    }
    // The id returned by upsert is what createFact later binds in its last_update query.
    next.factModelId = id
    val fact = next.fact
    modelMap[fact] = next
  }

  val models =
    db.modelDao()
      .findByUserId(
        userId,
      )
  val storedIterator = models.iterator()

  // stored models that the new config no longer lists are removed
  while (true) {
    if (!storedIterator.hasNext()) {
      break
    }
    val next = storedIterator.next()

    val factName = next.fact
    // Stored rows are matched to the new config only by fact name.
    val get = modelMap.get(factName)
    if (get == null) {
      Intrinsics.checkNotNullParameter("""getConfig:onSuccess: delete model: $next""", "message")

      val dao = db.modelDao()
      val factModelId = next.factModelId
      dao.roomDatabase.assertNotSuspendingTransaction()
      val statement = dao.deleteByIdStatement.acquire()
      statement.bindLong(1, factModelId)
      // Each delete runs in its own transaction, and the statement is released back to the DAO
      // even when the delete throws.
      dao.roomDatabase.beginTransaction()
      try {
        statement.executeUpdateDelete()
        dao.roomDatabase.setTransactionSuccessful()
      } finally {
        dao.roomDatabase.endTransaction()
        dao.deleteByIdStatement.release(statement)
      }
    }
  }

  Intrinsics.checkNotNullParameter("""getConfig:onSuccess: factModelMap -> $modelMap""", "message")

  if (modelMap.isNotEmpty()) {
    // State 2 is the value eventLoop treats as ready, so it moves on to durations and sending.
    instance.state = 2

    kotlinx.coroutines.AppHelpers.logAnalytics(
      "ANALYTICS_LOG",
      "createDefaultFacts",
      "ANALYTICS_LOG",
      "createDefaultFacts",
    )

    val nameIterator = AnalyticsConstants.startupFactNames.iterator()

    while (true) {
      if (!nameIterator.hasNext()) {
        break
      }
      val next = nameIterator.next()
      // Null props means startup facts get only global dimensions and no bundle start time.
      startFact(next, null)
    }
    return
  }

  // An empty config leaves state 3, and the next eventLoop calls quit().
  instance.state = 3
}

/*
 * Fills the manager's factModelMap with the models stored for the current userId, keyed by fact
 * name. LoadFactModelsCoroutine only forwards to loadFactModels, and its companion exposes
 * reservedKeys as aggregateDimensions.
 */
package tv.ip.analytics

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine that AnalyticsManager.initialize launches to load the user's stored models.
 */
class LoadFactModelsCoroutine(
  private val manager: AnalyticsManager,
  @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = manager.loadFactModels()

  companion object {
    /**
     * Dimensions that are not sent with a fact line.
     */
    @JvmField
    val aggregateDimensions: Set<String> = AnalyticsConstants.reservedKeys
  }
}

suspend fun AnalyticsManager.loadFactModels() {
  val list = database
    .modelDao()
    .findByUserId(
      userId,
    )
  val iterator = list.iterator()
  // The map is cleared only after the query has returned, so the query runs before any entry is
  // dropped.
  factModelMap.clear()
  val instance = this
  while (true) {
    if (!iterator.hasNext()) {
      break
    }
    val next = iterator.next()
    // Two stored rows with the same fact name leave the later one in the map.
    instance.factModelMap.put(next.fact, next)
  }
  val message = "loadFactModelMap: factModelMap -> "
  Intrinsics.checkNotNullParameter(message.plus(instance.factModelMap), "message")
}

package tv.ip.analytics

import com.google.android.material.sidesheet.a_2

suspend fun AnalyticsManager.loadFactModels() {
  // Only models of the current user are loaded, so another user's rows never enter the map.
  val list = database
    .modelDao()
    .findByUserId(
      userId,
    )
  val iterator = list.iterator()
  factModelMap.clear()
  val instance = this
  while (true) {
    if (!iterator.hasNext()) {
      break
    }
    val next = iterator.next()
    instance.factModelMap.put(next.fact, next)
  }
  val message = "loadFactModelMap: factModelMap -> "
  a_2.i(
    "message",
    message.plus(instance.factModelMap),
  )
}
